/*
 * Stand-in for the App plugin of the bridge library: it listens to the app state that
 * MainActivity sets and tells the web page with the event appStateChange {isActive}.
 */
package com.capacitorjs.plugins.app;

import com.getcapacitor.App;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "App")
public class AppPlugin extends Plugin {

  @Override
  public void load() {
    bridge.app.statusChangeListener = new App.AppStatusChangeListener(this);
  }

  public static void onAppStatusChanged(AppPlugin plugin, Boolean isActive) {
    JSObject data = new JSObject();
    data.put("isActive", isActive);
    plugin.bridge.msgHandler.sendEvent("App", "appStateChange", data);
  }
}
