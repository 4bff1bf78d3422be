package com.briratra.kwaiter3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part, for the start and the tests: Android launching MainActivity (on a system with
 * the Android Keystore), and the web page, which posts plugin calls to the bridge's JavaScript
 * interface and reads every script that comes back into the web view. robolectric.properties
 * makes this the WebView's shadow, so that no script is missed.
 */
@Implements(WebView.class)
public class Page extends ShadowWebView {
  private static int lastCallbackId;
  final List<String> scripts = new ArrayList<>();

  @Implementation
  @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    scripts.add(script);
    super.evaluateJavascript(script, callback);
  }

  public static MainActivity launch() {
    Security.addProvider(new AndroidKeyStoreProvider());
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  public static List<String> scripts(MainActivity activity) {
    return ((Page) Shadow.extract(activity.bridge.webView)).scripts;
  }

  /** Posts a call as the page does; its answer comes back under the returned callback id. */
  public static String post(MainActivity activity, String pluginId, String methodName, JSONObject options) throws JSONException {
    String callbackId = String.valueOf(++lastCallbackId);
    JSONObject message = new JSONObject()
      .put("callbackId", callbackId)
      .put("pluginId", pluginId)
      .put("methodName", methodName)
      .put("options", options);
    ((MessageHandler) shadowOf(activity.bridge.webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
    return callbackId;
  }

  public static JSONObject answer(MainActivity activity, String callbackId) {
    JSONObject[] answer = new JSONObject[1];
    await(() -> (answer[0] = find(activity, callbackId)) != null);
    return answer[0];
  }

  public static JSONObject call(MainActivity activity, String pluginId, String methodName, JSONObject options) throws JSONException {
    return answer(activity, post(activity, pluginId, methodName, options));
  }

  /** Runs the main thread's tasks until the condition holds, for at most 20 seconds. */
  public static void await(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("timed out");
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The message of fromNative(...) scripts that carries this callback id, or null. */
  private static JSONObject find(MainActivity activity, String callbackId) {
    for (String script : scripts(activity)) {
      JSONObject message = fromNative(script);
      if (message != null && callbackId.equals(message.optString("callbackId"))) {
        return message;
      }
    }
    return null;
  }

  private static JSONObject fromNative(String script) {
    String prefix = "window.Capacitor.fromNative(";
    try {
      return script.startsWith(prefix) ? new JSONObject(script.substring(prefix.length(), script.length() - 1)) : null;
    } catch (JSONException e) {
      return null;
    }
  }
}
