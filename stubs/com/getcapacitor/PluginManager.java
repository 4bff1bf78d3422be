/*
 * Stand-in for the bridge library's plugin scanner: loadPluginClasses() gives the plugin classes
 * listed in the asset capacitor.plugins.json.
 */
package com.getcapacitor;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;

public final class PluginManager {
  private final AssetManager assets;

  public PluginManager(AssetManager assets) {
    this.assets = assets;
  }

  public List<Class<? extends Plugin>> loadPluginClasses() throws PluginLoadException {
    try (InputStream stream = assets.open("capacitor.plugins.json")) {
      JSONArray entries = new JSONArray(new Scanner(stream, "UTF-8").useDelimiter("\\A").next());
      List<Class<? extends Plugin>> classes = new ArrayList<>();
      for (int i = 0; i < entries.length(); i++) {
        classes.add(Class.forName(entries.getJSONObject(i).getString("classpath")).asSubclass(Plugin.class));
      }
      return classes;
    } catch (Exception e) {
      throw new PluginLoadException("Could not load the plugins in capacitor.plugins.json", e);
    }
  }
}
