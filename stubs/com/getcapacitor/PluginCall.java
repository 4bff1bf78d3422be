/*
 * Stand-in for the bridge library's plugin call: the plugin id, the page's callback id, the method
 * name and the options. resolve and reject send the answer back through the message handler.
 */
package com.getcapacitor;

public class PluginCall {
  public final MessageHandler msgHandler;
  public final String pluginId;
  public final String callbackId;
  public final String methodName;
  public final JSObject data;

  public PluginCall(MessageHandler handler, String pluginId, String callbackId, String methodName, JSObject options) {
    msgHandler = handler;
    this.pluginId = pluginId;
    this.callbackId = callbackId;
    this.methodName = methodName;
    data = options;
  }

  public String getString(String name, String defaultValue) {
    Object value = data.opt(name);
    return value instanceof String ? (String) value : defaultValue;
  }

  /**
   * Any JSON number counts here and loses its fraction, so 2.7 gives 2; the library's getInt takes
   * only an Integer and otherwise returns the default.
   */
  public Integer getInt(String name, Integer defaultValue) {
    Object value = data.opt(name);
    return value instanceof Number ? ((Number) value).intValue() : defaultValue;
  }

  public Boolean getBoolean(String name, Boolean defaultValue) {
    Object value = data.opt(name);
    return value instanceof Boolean ? (Boolean) value : defaultValue;
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject data) {
    msgHandler.sendResponse(this, data, null);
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
    msgHandler.sendResponse(this, null, error);
  }
}
