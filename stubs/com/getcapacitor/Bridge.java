/*
 * Stand-in for the bridge library's Bridge, under the field names that MainActivity uses: it
 * starts the plugin thread r, registers one instance of each plugin class under the name in its
 * @CapacitorPlugin, and makes the message handler q the web view's JavaScript interface.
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
  public final WebView k;
  public final MockCordovaInterfaceImpl l;
  public MockCordovaWebViewImpl m;
  public final CordovaPreferences n;
  public final a_2 p = new a_2();
  public final MessageHandler q;
  public final HandlerThread r = new HandlerThread("CapacitorPlugins");
  public final Map<String, i0_2> v = new LinkedHashMap<>();
  public PluginCall y;
  public Object A;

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
    k = webView;
    l = cordovaInterface;
    n = preferences;
    r.start();
    pluginHandler = new Handler(r.getLooper());
    q = new MessageHandler(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(q, "androidBridge");
    for (Class<? extends Plugin> pluginClass : pluginClasses) {
      try {
        Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        plugin.bridge = this;
        plugin.requestCode = FIRST_REQUEST_CODE + v.size();
        plugin.load();
        v.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), new i0_2(plugin));
      } catch (ReflectiveOperationException e) {
        Logger.error("Unable to load plugin " + pluginClass.getName(), e);
      }
    }
  }

  /** The entry whose plugin asks Android with this request code, or null. */
  public i0_2 c(int requestCode) {
    for (i0_2 entry : v.values()) {
      if (entry.e.requestCode == requestCode) {
        return entry;
      }
    }
    return null;
  }
}
