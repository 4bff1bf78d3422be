/* Stand-in for the bridge library's plugin entry: e is the registered plugin. */
package com.getcapacitor;

public final class i0_2 {
  public final Plugin e;

  public i0_2(Plugin plugin) {
    e = plugin;
  }
}
