/*
 * Stand-in for the bridge library's Bridge, with the fields that MainActivity uses: it starts the
 * plugin thread, registers one instance of each plugin class under the name in its
 * @CapacitorPlugin, and makes the message handler the web view's JavaScript interface.
 */
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import java.util.ArrayList;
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
  public final App app = new App();
  public final MessageHandler msgHandler;
  public final HandlerThread handlerThread = new HandlerThread("CapacitorPlugins");
  public final Map<String, PluginHandle> plugins = new LinkedHashMap<>();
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
        plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), new PluginHandle(plugin));
      } catch (ReflectiveOperationException e) {
        Logger.error("Unable to load plugin " + pluginClass.getName(), e);
      }
    }
  }

  /** The entry whose plugin asks Android with this request code, or null. */
  public PluginHandle getPluginWithRequestCode(int requestCode) {
    for (PluginHandle entry : plugins.values()) {
      if (entry.instance.requestCode == requestCode) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Stand-in for the bridge library's activity setup: the saved state, the plugin classes, the
   * bridge's configuration, the activity and the route processor.
   */
  public static final class Builder {
    public Bundle instanceState;
    public final ArrayList<Class<? extends Plugin>> plugins = new ArrayList<>();
    public Object config;
    public final Activity activity;
    public Object routeProcessor;

    public Builder(Activity activity) {
      this.activity = activity;
    }
  }
}
