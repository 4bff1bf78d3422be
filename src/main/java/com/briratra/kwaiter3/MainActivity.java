/*
 * Hosts a Capacitor bridge inside the activity. onCreate registers three local plugin classes,
 * then loadWebView inflates the web view layout, gathers more plugin classes, wires up the Cordova
 * compatibility objects, builds the Bridge and restores any plugin call saved before the activity
 * was recreated. Every lifecycle callback forwards to each plugin entry in bridge.plugins and,
 * where present, to the Cordova web view in bridge.cordovaWebView. The bridge field stays null
 * until loadWebView finishes, and stays null if the layout fails to inflate, so every callback
 * checks it first.
 * onSaveInstanceState and loadWebView share four bundle keys that carry a pending plugin call
 * across recreation.
 */
package com.briratra.kwaiter3;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.capacitorjs.plugins.app.AppPlugin;
import com.getcapacitor.Bridge;
import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.App;
import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginLoadException;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.briratra.kwaiter3.plugins.KemetDatabasePlugin;
import com.briratra.kwaiter3.plugins.KemetDirectPrintPlugin;
import com.briratra.kwaiter3.plugins.KemetSecureStoragePlugin;

import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginManager;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

  /**
   * Plugin classes appended after the asset-scanned ones in loadWebView; the constructor leaves
   * the list empty.
   */
  public final ArrayList<Class<? extends Plugin>> initialPlugins;
  public final Bridge.Builder bridgeBuilder;
  /**
   * Counts onStart calls not yet matched by onStop; onStop marks the app inactive only when the
   * count returns to zero.
   */
  public int activityDepth;
  /**
   * Null until the end of loadWebView, so a lifecycle callback that arrives earlier, or after a
   * failed inflate, skips all plugin work.
   */
  public Bridge bridge;

  public MainActivity() {
    // AppCompat initialisation
    mSavedStateRegistryController.savedStateRegistry.registerSavedStateProvider(
      "androidx:appcompat",
      new DelegateSavedStateProvider(this)
    );
    addOnContextAvailableListener(new DelegateContextAvailableListener(this));
    activityDepth = 0;
    initialPlugins = new ArrayList<>();
    bridgeBuilder = new Bridge.Builder(this);
  }

  /**
   * Runs the platform onCreate here rather than in onCreate, then builds the bridge. It must run
   * once, after the local plugin classes are in bridgeBuilder.plugins, because localPlugins is that
   * same list and the Bridge is built from it.
   */
  public final void loadWebView(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.bridgeBuilder.instanceState = savedInstanceState;

    ArrayList<Class<? extends Plugin>> localPlugins = this.bridgeBuilder.plugins;

    // Both the application and the activity get the theme before setContentView, so the inflated
    // layout is styled with it.
    getApplication().setTheme(R.style.AppTheme_NoActionBar);
    this.setTheme(R.style.AppTheme_NoActionBar);

    // Fall back to a placeholder layout when the WebView layout cannot be inflated
    try {
      this.setContentView(R.layout.capacitor_bridge_layout_main);
    } catch (Exception ex) {
      this.setContentView(R.layout.no_webview);
      // Returning here leaves bridge null, so every override below skips its plugin work for the
      // rest of the activity's life.
      return;
    }

    com.getcapacitor.PluginManager scanner = new com.getcapacitor.PluginManager(getAssets());
    try {
      // Classes yielded by scanner.loadPluginClasses() are appended after the local ones. If it
      // throws PluginLoadException, none are added, the error is logged and startup continues with
      // the classes already in the list.
      for (Class<? extends Plugin> pluginClass : scanner.loadPluginClasses()) {
        localPlugins.add(pluginClass);
      }
    } catch (PluginLoadException e) {
      Logger.error("Error loading plugins.", e);
    }

    Logger.debug("Starting BridgeActivity");

    // The final list order is local plugins, then scanned classes, then initialPlugins.
    for (Class<? extends Plugin> pluginClass : this.initialPlugins) {
      localPlugins.add(pluginClass);
    }

    ConfigXmlParser parser = new ConfigXmlParser();

    parser.parse(this.bridgeBuilder.activity.getApplicationContext());

    CordovaPreferences preferences = parser.prefs;
    this.bridgeBuilder.activity.getIntent().getExtras();

    MockCordovaInterfaceImpl cordovaInterface = new MockCordovaInterfaceImpl(
      this.bridgeBuilder.activity
    );
    // Saved state goes to the Cordova interface before the Cordova web view is initialised with
    // that interface.
    if (savedInstanceState != null) {
      cordovaInterface.restoreInstanceState(savedInstanceState);
    }

    WebView webView = this.bridgeBuilder.activity.findViewById(R.id.webview);

    MockCordovaWebViewImpl cordovaWebView = new MockCordovaWebViewImpl(
      this.bridgeBuilder.activity.getApplicationContext()
    );
    cordovaWebView.init(cordovaInterface, parser.pluginEntries, preferences, webView);

    PluginManager pluginManager = cordovaWebView.getPluginManager();

    // The plugin manager exists only after init, so onCordovaInit must follow it.
    cordovaInterface.onCordovaInit(pluginManager);

    Bridge bridge = new Bridge(
      this.bridgeBuilder.activity,
      webView,
      localPlugins,
      this.bridgeBuilder.config,
      cordovaInterface,
      pluginManager,
      preferences
    );

    // Only a CapacitorWebView can hold a reference back to the bridge; a plain WebView from the
    // layout is used as it is.
    if (webView instanceof CapacitorWebView) {
      ((CapacitorWebView) webView).setBridge(bridge);
    }

    // Later callbacks forward start, pause, resume, stop, new intents and destroy to
    // bridge.cordovaWebView only while it is non-null.
    bridge.cordovaWebView = cordovaWebView;

    bridge.routeProcessor = this.bridgeBuilder.routeProcessor;

    if (savedInstanceState != null) {
      String lastActivityPluginId = savedInstanceState.getString("capacitorLastActivityPluginId");
      String lastActivityPluginMethod = savedInstanceState.getString("capacitorLastActivityPluginMethod");
      String lastPluginCallOptions = savedInstanceState.getString("capacitorLastPluginCallOptions");
      // The call is rebuilt only when both the plugin id and its JSON options were saved, and it
      // uses the fixed callback id "-1". If the JSON does not parse, bridge.pluginCallForLastActivity
      // stays unset, but the plugin's own bundle below is still restored.
      if (lastActivityPluginId != null) {
        if (lastPluginCallOptions != null) {
          try {
            JSObject options = new JSObject(lastPluginCallOptions);
            bridge.pluginCallForLastActivity = new PluginCall(
              bridge.msgHandler,
              lastActivityPluginId,
              "-1",
              lastActivityPluginMethod,
              options
            );
          } catch (JSONException e) {
            Logger.error("Unable to restore plugin call, unable to parse persisted JSON object", e);
          }
        }

        // The plugin's bundle is restored whenever the id was saved and both the bundle and a
        // plugin entry for that id exist, whether or not the call itself was rebuilt.
        Bundle lastPluginCallBundle = savedInstanceState.getBundle("capacitorLastPluginCallBundle");
        PluginHandle plugin = bridge.plugins.get(lastActivityPluginId);
        if (lastPluginCallBundle != null && plugin != null) {
          plugin.instance.restoreState(lastPluginCallBundle);
        } else {
          Logger.warn("Unable to restore last plugin call");
        }
      }
    }

    // Assigned only now, so no lifecycle callback reaches a half-built bridge.
    this.bridge = bridge;
    // Reads the KeepRunning preference; the result is not used here
    bridge.preferences.getBoolean("KeepRunning", true);

    // Delivers the launch intent to plugins and the Cordova web view by the same path as intents
    // that arrive later.
    this.onNewIntent(this.getIntent());
  }

  @Override
  public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (null == this.bridge) {
      return;
    }

    boolean handled = false;
    // bridge.getPluginWithRequestCode maps the request code to a plugin entry; a null entry, or one
    // without a plugin, falls through to Cordova plugins.
    final PluginHandle pluginEntry = this.bridge.getPluginWithRequestCode(requestCode);
    if (null != pluginEntry && null != pluginEntry.instance) {
      // A call rebuilt in loadWebView is given to the plugin only when the plugin holds no saved
      // call of its own. bridge.pluginCallForLastActivity is cleared afterwards, so the rebuilt call
      // is used at most once.
      if (null == pluginEntry.instance.getSavedCall()) {
        PluginCall pcall = this.bridge.pluginCallForLastActivity;
        if (pcall != null) {
          pluginEntry.instance.saveCall(pcall);
        }
      }

      pluginEntry.instance.handleOnActivityResult(requestCode, resultCode, data);
      this.bridge.pluginCallForLastActivity = null;
      handled = true;
    } else {
      Logger.debug("Unable to find a Capacitor plugin to handle requestCode, trying Cordova plugins " + requestCode);
      handled = this.bridge.cordovaInterface.onActivityResult(requestCode, resultCode, data);
    }

    // The superclass sees the result only when neither a Capacitor nor a Cordova plugin took it.
    if (!handled) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (this.bridge == null) {
      return;
    }
    for (PluginHandle entry : this.bridge.plugins.values()) {
      entry.instance.handleOnConfigurationChanged(newConfig);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // These classes must be added before loadWebView constructs the Bridge from this list;
    // super.onCreate runs inside loadWebView.
    this.bridgeBuilder.plugins.add(KemetSecureStoragePlugin.class);
    this.bridgeBuilder.plugins.add(KemetDatabasePlugin.class);
    this.bridgeBuilder.plugins.add(KemetDirectPrintPlugin.class);
    loadWebView(savedInstanceState);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (this.bridge == null) {
      return;
    }
    // Plugins are notified first; only then is bridge.handlerThread quit and the Cordova web view
    // destroyed.
    for (PluginHandle entry : this.bridge.plugins.values()) {
      entry.instance.handleOnDestroy();
    }
    this.bridge.handlerThread.quitSafely();
    if (this.bridge.cordovaWebView != null) {
      this.bridge.cordovaWebView.handleDestroy();
    }
    Logger.debug("App destroyed");
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (this.bridge != null) {
      WebView wv = this.bridge.webView;
      // Child views are removed from the bridge's WebView before it is destroyed.
      wv.removeAllViews();
      wv.destroy();
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (this.bridge == null) {
      return;
    }
    for (PluginHandle entry : this.bridge.plugins.values()) {
      entry.instance.handleOnNewIntent(intent);
    }
    if (this.bridge.cordovaWebView != null) {
      this.bridge.cordovaWebView.onNewIntent(intent);
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    if (this.bridge == null) {
      return;
    }
    for (PluginHandle entry : this.bridge.plugins.values()) {
      entry.instance.handleOnPause();
    }
    if (this.bridge.cordovaWebView != null) {
      // The Cordova web view is told to keep running when the KeepRunning lookup (default true)
      // yields true, or when bridge.cordovaInterface still holds an activity-result callback.
      boolean keepRunning =
        this.bridge.preferences.getBoolean("KeepRunning", true) ||
        this.bridge.cordovaInterface.getActivityResultCallback() != null;
      this.bridge.cordovaWebView.handlePause(keepRunning);
    }
    Logger.debug("App paused");
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (null == this.bridge) {
      return;
    }

    // hasPlugin starts true. It becomes false only when no Capacitor entry matches and the Cordova
    // path either returns false or throws JSONException; only then does the superclass get the
    // result.
    boolean hasPlugin = true;
    PluginHandle pluginEntry = this.bridge.getPluginWithRequestCode(requestCode);
    if (null == pluginEntry) {
      hasPlugin = false;
      Logger.debug("Unable to find a Capacitor plugin to handle permission requestCode, trying Cordova plugins " + requestCode);
      try {
        hasPlugin = this.bridge.cordovaInterface.handlePermissionResult(requestCode, permissions, grantResults);
      } catch (JSONException e) {
        Logger.debug("Error on Cordova plugin permissions request " + e.getMessage());
      }
    } else {
      pluginEntry.instance.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    if (!hasPlugin) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public final void onRestart() {
    super.onRestart();
    if (this.bridge == null) {
      return;
    }
    for (PluginHandle entry : this.bridge.plugins.values()) {
      entry.instance.handleOnRestart();
    }
    Logger.debug("App restarted");
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (this.bridge == null) {
      return;
    }
    // Mark the app active and notify the status listener
    App app = this.bridge.app;
    app.isActive = true;
    App.AppStatusChangeListener statusChangeListener = app.statusChangeListener;
    if (statusChangeListener != null) {
      AppPlugin.onAppStatusChanged(statusChangeListener.plugin, Boolean.TRUE);
    }
    for (PluginHandle entry : this.bridge.plugins.values()) {
      entry.instance.handleOnResume();
    }
    if (this.bridge.cordovaWebView != null) {
      this.bridge.cordovaWebView.handleResume(this.bridge.preferences.getBoolean("KeepRunning", true));
    }
    Logger.debug("App resumed");
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.bridge == null) {
      return;
    }
    Logger.debug("Saving instance state!");

    PluginCall pluginCall = this.bridge.pluginCallForLastActivity;
    // State is written only when a call is pending, its plugin entry is still registered and the
    // plugin returns a non-null bundle. The four keys are exactly those loadWebView reads back.
    if (null != pluginCall) {
      String lastPluginId = pluginCall.pluginId;
      String lastPluginCallMethodName = pluginCall.methodName;
      PluginHandle lastPluginEntry = this.bridge.plugins.get(lastPluginId);
      if (null != lastPluginEntry) {
        Bundle bundle = lastPluginEntry.instance.saveInstanceState();
        if (null != bundle) {
          outState.putString("capacitorLastActivityPluginId", lastPluginId);
          outState.putString("capacitorLastActivityPluginMethod", lastPluginCallMethodName);
          // Options are stored as JSON text so that loadWebView can rebuild them with new
          // JSObject(String).
          outState.putString("capacitorLastPluginCallOptions", pluginCall.data.toString());
          outState.putBundle("capacitorLastPluginCallBundle", bundle);
        } else {
          Logger.warn("Couldn't save last " + lastPluginId + "'s Plugin " + lastPluginCallMethodName + " call");
        }
      }
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    this.activityDepth++;
    if (this.bridge == null) {
      return;
    }
    for (PluginHandle entry : this.bridge.plugins.values()) {
      entry.instance.handleOnStart();
    }
    if (this.bridge.cordovaWebView != null) {
      this.bridge.cordovaWebView.handleStart();
    }
    Logger.debug("App started");
  }

  @Override
  public final void onStop() {
    super.onStop();
    if (this.bridge == null) {
      return;
    }
    // Math.max keeps the count at zero when a stop arrives without a matching start. Example:
    // start, start, stop leaves 1 and the app stays active; a second stop reaches 0 and marks it
    // inactive.
    this.activityDepth = Math.max(0, this.activityDepth - 1);
    if (this.activityDepth == 0) {
      // Mark the app inactive and notify the status listener
      App app = this.bridge.app;
      app.isActive = false;
      App.AppStatusChangeListener statusChangeListener = app.statusChangeListener;
      if (statusChangeListener != null) {
        AppPlugin.onAppStatusChanged(statusChangeListener.plugin, Boolean.FALSE);
      }
    }
    // The inactive notice above goes out before plugins and the Cordova web view hear about the
    // stop.
    for (PluginHandle entry : this.bridge.plugins.values()) {
      entry.instance.handleOnStop();
    }
    if (this.bridge.cordovaWebView != null) {
      this.bridge.cordovaWebView.handleStop();
    }
    Logger.debug("App stopped");
  }
}
