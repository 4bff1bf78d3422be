/*
 * Stand-in for the App plugin's app-state listener, which the bridge keeps in its app state
 * (a_2.b) so that MainActivity can reach the plugin.
 */
package x0;

import com.capacitorjs.plugins.app.AppPlugin;

public final class a_2 {
  public final AppPlugin a;

  public a_2(AppPlugin plugin) {
    a = plugin;
  }
}
