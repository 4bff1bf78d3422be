/*
 * Stand-in for the App plugin of the bridge library: it listens to the app state that
 * MainActivity sets and tells the web page with the event appStateChange {isActive}.
 */
package com.capacitorjs.plugins.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

import x0.a_2;

@CapacitorPlugin(name = "App")
public class AppPlugin extends Plugin {

  @Override
  public void load() {
    bridge.app.b = new a_2(this);
  }

  public static void d(AppPlugin plugin, Boolean isActive) {
    JSObject data = new JSObject();
    data.put("isActive", isActive);
    plugin.bridge.msgHandler.sendEvent("App", "appStateChange", data);
  }
}
