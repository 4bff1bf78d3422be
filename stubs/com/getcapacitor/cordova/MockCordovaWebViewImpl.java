/*
 * Stand-in for the Cordova layer's web view: pause and resume fire those document events in the
 * page. This app has no Cordova plugins, so start, stop, destroy and new intents reach nothing more.
 */
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginManager;

public class MockCordovaWebViewImpl {
  private WebView webView;
  private PluginManager pluginManager;

  public MockCordovaWebViewImpl(Context context) {}

  public void init(MockCordovaInterfaceImpl cordova, List<Object> pluginEntries, CordovaPreferences preferences, WebView webView) {
    this.webView = webView;
    pluginManager = new PluginManager();
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public void handlePause(boolean keepRunning) {
    fireDocumentEvent("pause");
  }

  public void handleResume(boolean keepRunning) {
    fireDocumentEvent("resume");
  }

  public void handleStart() {}

  public void handleStop() {}

  public void handleDestroy() {}

  public void onNewIntent(Intent intent) {}

  private void fireDocumentEvent(String event) {
    webView.evaluateJavascript("document.dispatchEvent(new Event('" + event + "'))", null);
  }
}
