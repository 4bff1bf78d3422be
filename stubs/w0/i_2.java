/*
 * Stand-in for the bridge library's plugin scanner: z() gives the plugin classes listed in the
 * asset capacitor.plugins.json.
 */
package w0;

import android.content.res.AssetManager;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginLoadException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;

public final class i_2 {
  private final AssetManager assets;

  public i_2(int type, AssetManager assets) {
    this.assets = assets;
  }

  public List<Class<? extends Plugin>> z() throws PluginLoadException {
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
