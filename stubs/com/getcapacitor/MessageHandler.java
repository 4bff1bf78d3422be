/*
 * Stand-in for the bridge library's message handler, the web page's way in: postMessage takes
 * {callbackId, pluginId, methodName, options} and runs that @PluginMethod on the plugin thread;
 * each answer and event goes back into the web view as JSON given to window.Capacitor.fromNative.
 */
package com.getcapacitor;

import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every message is dispatched as a plugin call; the library's handler also reads the message's
 * type and sends Cordova messages to Cordova plugins, which this stub never does.
 */
public class MessageHandler {
  private final Bridge bridge;

  MessageHandler(Bridge bridge) {
    this.bridge = bridge;
  }

  @JavascriptInterface
  public void postMessage(String message) {
    PluginCall call;
    try {
      JSObject json = new JSObject(message);
      JSONObject options = json.optJSONObject("options");
      call = new PluginCall(
        this,
        json.getString("pluginId"),
        json.getString("callbackId"),
        json.getString("methodName"),
        new JSObject(options == null ? "{}" : options.toString())
      );
    } catch (JSONException e) {
      Logger.error("Unable to read a message from the web page", e);
      return;
    }
    PluginHandle entry = bridge.plugins.get(call.pluginId);
    Method method = null;
    for (Method candidate : entry == null ? new Method[0] : entry.instance.getClass().getMethods()) {
      if (candidate.getName().equals(call.methodName) && candidate.isAnnotationPresent(PluginMethod.class)) {
        method = candidate;
      }
    }
    if (method == null) {
      call.reject("Method " + call.methodName + " of plugin " + call.pluginId + " is not implemented", "UNIMPLEMENTED", null);
      return;
    }
    Method pluginMethod = method;
    bridge.pluginHandler.post(() -> {
      try {
        pluginMethod.invoke(entry.instance, call);
      } catch (ReflectiveOperationException e) {
        call.reject("Plugin method failed: " + e.getCause(), null, e);
      }
    });
  }

  void sendResponse(PluginCall call, JSObject data, JSObject error) {
    JSObject message = new JSObject();
    message.put("callbackId", call.callbackId);
    message.put("pluginId", call.pluginId);
    message.put("methodName", call.methodName);
    message.put("success", error == null);
    message.put(error == null ? "data" : "error", error == null ? data : error);
    send(message);
  }

  public void sendEvent(String pluginId, String eventName, JSObject data) {
    JSObject message = new JSObject();
    message.put("pluginId", pluginId);
    message.put("eventName", eventName);
    message.put("data", data);
    send(message);
  }

  private void send(JSObject message) {
    String script = "window.Capacitor.fromNative(" + message + ")";
    bridge.activity.runOnUiThread(() -> bridge.webView.evaluateJavascript(script, null));
  }
}
