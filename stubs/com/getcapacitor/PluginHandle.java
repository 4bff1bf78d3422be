/* Stand-in for the bridge library's plugin entry: instance is the registered plugin. */
package com.getcapacitor;

public final class PluginHandle {
  public final Plugin instance;

  public PluginHandle(Plugin plugin) {
    instance = plugin;
  }
}
