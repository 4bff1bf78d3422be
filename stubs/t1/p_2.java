/*
 * Stand-in for the Cordova layer's preferences: a(name, default) gives a preference, or the
 * default. This app has no Cordova config file, so every preference is its default.
 */
package t1;

public final class p_2 {
  public boolean a(String name, boolean defaultValue) {
    return defaultValue;
  }
}
