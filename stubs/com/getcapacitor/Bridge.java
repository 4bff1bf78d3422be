/*
 * Stand-in for the bridge library's Bridge, with the fields that MainActivity uses: it starts the
 * plugin thread, registers one instance of each plugin class under the name in its
 * @CapacitorPlugin, and makes the message handler the web view's JavaScript interface.
 */
package com.getcapacitor;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaPreferences;

public class Bridge {
  private static final int FIRST_REQUEST_CODE = 9000;

  final Activity activity;
  final Handler pluginHandler;
  public final WebView webView;
  public final MockCordovaInterfaceImpl cordovaInterface;
  public MockCordovaWebViewImpl cordovaWebView;
  public final CordovaPreferences preferences;
  public final a_2 app = new a_2();
  public final MessageHandler msgHandler;
  public final HandlerThread handlerThread = new HandlerThread("CapacitorPlugins");
  public final Map<String, i0_2> plugins = new LinkedHashMap<>();
  public PluginCall pluginCallForLastActivity;
  public Object routeProcessor;

  public Bridge(
    Activity activity,
    WebView webView,
    List<Class<? extends Plugin>> pluginClasses,
    Object config,
    MockCordovaInterfaceImpl cordovaInterface,
    org.apache.cordova.PluginManager cordovaPluginManager,
    CordovaPreferences preferences
  ) {
    this.activity = activity;
    this.webView = webView;
    this.cordovaInterface = cordovaInterface;
    this.preferences = preferences;
    handlerThread.start();
    pluginHandler = new Handler(handlerThread.getLooper());
    msgHandler = new MessageHandler(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(msgHandler, "androidBridge");
    for (Class<? extends Plugin> pluginClass : pluginClasses) {
      try {
        Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        plugin.bridge = this;
        plugin.requestCode = FIRST_REQUEST_CODE + plugins.size();
        plugin.load();
        plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), new i0_2(plugin));
      } catch (ReflectiveOperationException e) {
        Logger.error("Unable to load plugin " + pluginClass.getName(), e);
      }
    }
  }

  /** The entry whose plugin asks Android with this request code, or null. */
  public i0_2 getPluginWithRequestCode(int requestCode) {
    for (i0_2 entry : plugins.values()) {
      if (entry.e.requestCode == requestCode) {
        return entry;
      }
    }
    return null;
  }
}
