/*
 * Stand-in for the Cordova layer's config parser: pluginEntries the Cordova plugin entries, prefs
 * the preferences. This app has no Cordova plugins and no Cordova config file, so parse has
 * nothing to read.
 */
package org.apache.cordova;

import android.content.Context;

import java.util.ArrayList;

public final class ConfigXmlParser {
  public final ArrayList<Object> pluginEntries = new ArrayList<>();
  public final CordovaPreferences prefs = new CordovaPreferences();

  public void parse(Context context) {}
}
