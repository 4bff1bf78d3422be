/*
 * Stand-in for the bridge library's app state: whether the app is active, and its listener.
 */
package com.getcapacitor;

import com.capacitorjs.plugins.app.AppPlugin;

public final class App {
  public boolean isActive;
  public AppStatusChangeListener statusChangeListener;

  /**
   * Stand-in for the App plugin's app-state listener, which the bridge keeps in its app state so
   * that MainActivity can reach the plugin.
   */
  public static final class AppStatusChangeListener {
    public final AppPlugin plugin;

    public AppStatusChangeListener(AppPlugin plugin) {
      this.plugin = plugin;
    }
  }
}
