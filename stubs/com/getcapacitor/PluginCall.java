/*
 * Stand-in for the bridge library's plugin call: b the plugin id, c the page's callback id, d_2
 * the method name, e the options. resolve and reject send the answer back through the handler a.
 */
package com.getcapacitor;

public class PluginCall {
  public final MessageHandler a;
  public final String b;
  public final String c;
  public final String d_2;
  public final JSObject e;

  public PluginCall(MessageHandler handler, String pluginId, String callbackId, String methodName, JSObject options) {
    a = handler;
    b = pluginId;
    c = callbackId;
    d_2 = methodName;
    e = options;
  }

  public String getString(String name, String defaultValue) {
    Object value = e.opt(name);
    return value instanceof String ? (String) value : defaultValue;
  }

  public Integer getInt(String name, Integer defaultValue) {
    Object value = e.opt(name);
    return value instanceof Number ? ((Number) value).intValue() : defaultValue;
  }

  public Boolean getBoolean(String name, Boolean defaultValue) {
    Object value = e.opt(name);
    return value instanceof Boolean ? (Boolean) value : defaultValue;
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject data) {
    a.sendResponse(this, data, null);
  }

  public void reject(String message) {
    reject(message, null, null);
  }

  public void reject(String message, Exception exception) {
    reject(message, null, exception);
  }

  public void reject(String message, String code, Exception exception) {
    if (exception != null) {
      Logger.error(message, exception);
    }
    JSObject error = new JSObject();
    error.put("message", message);
    error.put("code", code);
    a.sendResponse(this, null, error);
  }
}
