/*
 * Stand-in for the Cordova layer's preferences: getBoolean(name, default) gives a preference, or
 * the default. This app has no Cordova config file, so every preference is its default.
 */
package org.apache.cordova;

public final class CordovaPreferences {
  public boolean getBoolean(String name, boolean defaultValue) {
    return defaultValue;
  }
}
