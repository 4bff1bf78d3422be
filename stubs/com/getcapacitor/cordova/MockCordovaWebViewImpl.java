/*
 * Stand-in for the Cordova layer's web view: pause and resume fire those document events in the
 * page. This app has no Cordova plugins, so start, stop, destroy and new intents reach nothing more.
 */
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import t1.i0_2;
import t1.p_2;

public class MockCordovaWebViewImpl {
  private WebView webView;
  private i0_2 pluginManager;

  public MockCordovaWebViewImpl(Context context) {}

  public void init(MockCordovaInterfaceImpl cordova, List<Object> pluginEntries, p_2 preferences, WebView webView) {
    this.webView = webView;
    pluginManager = new i0_2();
  }

  public i0_2 getPluginManager() {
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
