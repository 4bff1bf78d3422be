/*
 * Drives MainActivity through Robolectric as Android and the page would. The tests launch the
 * activity and check the bridge and plugin list it builds, then post plugin calls through Page and
 * read the answers from the scripts sent to the web view. They also step the controller through
 * pause, stop, restart, new intents, configuration changes, recreation and destroy. The nested
 * Probe plugin records which lifecycle calls reach plugins, and permission and activity results
 * are delivered by hand to see which plugin receives them.
 */
package com.briratra.kwaiter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /** A plugin that the activity's initialPlugins adds, noting each lifecycle call it hears. */
  @CapacitorPlugin(name = "Probe")
  public static class Probe extends Plugin {
    /**
     * Static because the bridge creates Probe reflectively, so the test has no other way to read
     * what its instance heard.
     */
    static final List<String> heard = new ArrayList<>();

    @Override
    public void handleOnStart() {
      heard.add("start");
    }

    @Override
    public void handleOnRestart() {
      heard.add("restart");
    }

    @Override
    public void handleOnNewIntent(Intent intent) {
      heard.add("intent " + intent.getAction());
    }

    @Override
    public void handleOnConfigurationChanged(Configuration newConfig) {
      heard.add("configuration");
    }

    @Override
    public void handleOnDestroy() {
      heard.add("destroy");
    }
  }

  @Test
  public void launchBuildsTheBridgeWithThePluginsAndTheLayoutsWebView() {
    MainActivity activity = Page.launch();

    // plugins is a LinkedHashMap filled in the order the bridge loaded the classes, so this checks
    // both the names and their order.
    assertEquals(List.of("KemetSecureStorage", "KemetDatabase", "KemetDirectPrint", "App"), new ArrayList<>(activity.bridge.plugins.keySet()));
    assertTrue(activity.findViewById(R.id.webview) instanceof CapacitorWebView);
    // The same instance, not just an equal view: the bridge must hold the web view from the
    // layout.
    assertSame(activity.findViewById(R.id.webview), activity.bridge.webView);
  }

  @Test
  public void pageCallsAreAnsweredThroughTheBridge() throws Exception {
    MainActivity activity = Page.launch();

    JSONObject resolved = Page.call(activity, "KemetDatabase", "list", new JSONObject().put("store", "drafts"));
    assertTrue(resolved.getBoolean("success"));
    // With no rows yet, the drafts store answers success with an empty values array.
    assertEquals(0, resolved.getJSONObject("data").getJSONArray("values").length());

    JSONObject rejected = Page.call(activity, "KemetDatabase", "list", new JSONObject().put("store", "nope"));
    assertFalse(rejected.getBoolean("success"));
    assertEquals("invalid store", rejected.getJSONObject("error").getString("message"));

    // drop is no method of the plugin, so the answer carries the code UNIMPLEMENTED instead of a
    // plugin message.
    JSONObject unknown = Page.call(activity, "KemetDatabase", "drop", new JSONObject());
    assertFalse(unknown.getBoolean("success"));
    assertEquals("UNIMPLEMENTED", unknown.getJSONObject("error").getString("code"));
  }

  @Test
  public void appStateAndDocumentEventsFollowTheLifecycle() {
    // setup() takes the activity through create, start and resume, and the two scripts checked
    // next come from those steps.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    List<String> scripts = Page.scripts(activity);
    String active = "{\"pluginId\":\"App\",\"eventName\":\"appStateChange\",\"data\":{\"isActive\":true}}";
    String inactive = active.replace("true", "false");

    // The page gets the active state through fromNative first, and the document gets its resume
    // event after it.
    assertEquals(List.of("window.Capacitor.fromNative(" + active + ")", "document.dispatchEvent(new Event('resume'))"), scripts);

    // Two starts and one stop: the app stays active.
    activity.activityDepth++;
    // Stopping with the raised depth sends only the pause event: the size of 3 shows that no
    // appStateChange was sent.
    controller.pause().stop();
    assertEquals("document.dispatchEvent(new Event('pause'))", scripts.get(2));
    assertEquals(3, scripts.size());
    assertTrue(activity.bridge.app.isActive);

    controller.restart().resume().pause();
    // Lowering the depth back means the next stop ends the last start, so the page must get
    // isActive false and the app state must follow it.
    activity.activityDepth--;
    controller.stop();
    assertEquals("window.Capacitor.fromNative(" + inactive + ")", scripts.get(scripts.size() - 1));
    assertFalse(activity.bridge.app.isActive);
  }

  @Test
  public void lifecycleReachesEveryPluginAndDestroyEndsTheBridge() throws Exception {
    // heard is static, so entries left by earlier tests are cleared first.
    Probe.heard.clear();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent("launch"));
    // Added before setup(), so the class is already in the list when the bridge is built from it.
    controller.get().initialPlugins.add(Probe.class);
    controller.setup();
    MainActivity activity = controller.get();

    controller.newIntent(new Intent("later"));
    controller.configurationChange(new Configuration());
    // The first cycle yields restart and then start, and the second ends in destroy. Probe
    // overrides no pause or stop handler, so those steps add nothing to heard.
    controller.pause().stop().restart();
    controller.pause().stop().destroy();
    // Waits up to 5 seconds for the plugin thread to end after destroy, then checks that it is no
    // longer alive.
    activity.bridge.handlerThread.join(5000);
    // Called directly; the last assertion expects this call to destroy the web view.
    activity.onDetachedFromWindow();

    // The launch intent reaches plugins as a new intent, before the first start.
    assertEquals(List.of("intent launch", "start", "intent later", "configuration", "restart", "start", "destroy"), Probe.heard);
    assertFalse(activity.bridge.handlerThread.isAlive());
    assertTrue(shadowOf(activity.bridge.webView).wasDestroyCalled());
  }

  @Test
  public void resultsGoToThePluginThatAskedElseOnwards() throws Exception {
    MainActivity activity = Page.launch();
    // Posted rather than called, because the answer comes only once the permission result is
    // delivered below.
    String callbackId = Page.post(activity, "KemetDirectPrint", "requestBluetoothPermissions", new JSONObject());
    ShadowActivity shadow = shadowOf(activity);
    // The request is made asynchronously, so await runs the main looper until it appears on the
    // shadow.
    Page.await(() -> shadow.getLastRequestedPermission() != null);
    int requestCode = shadow.getLastRequestedPermission().requestCode;
    int scripts = Page.scripts(activity).size();

    // The bridge numbers request codes one after another from a single base, so a code 100 higher
    // belongs to no plugin. Both results must pass on without adding a script or dropping the
    // saved call.
    activity.onRequestPermissionsResult(requestCode + 100, new String[0], new int[0]);
    activity.onActivityResult(requestCode + 100, 0, null);
    assertEquals(scripts, Page.scripts(activity).size());
    assertSame(activity.bridge.pluginCallForLastActivity, activity.bridge.plugins.get("KemetDirectPrint").instance.getSavedCall());

    // The matching code clears the call kept for the last activity.
    activity.onActivityResult(requestCode, 0, null);
    assertNull(activity.bridge.pluginCallForLastActivity);

    // -1 is PackageManager.PERMISSION_DENIED for both requested permissions, so the waiting call
    // is rejected with this message.
    activity.onRequestPermissionsResult(requestCode, shadow.getLastRequestedPermission().requestedPermissions, new int[] {-1, -1});
    assertEquals("Bluetooth permission denied", Page.answer(activity, callbackId).getJSONObject("error").getString("message"));
  }

  @Test
  public void aPendingCallIsRebuiltAfterRecreation() throws Exception {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    Page.post(controller.get(), "KemetDirectPrint", "requestBluetoothPermissions", new JSONObject().put("why", "print"));
    Page.await(() -> shadowOf(controller.get()).getLastRequestedPermission() != null);
    ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();

    // recreate saves the instance state and builds a new activity from it; the new bridge must
    // rebuild the pending call from that state.
    controller.recreate();
    MainActivity activity = controller.get();
    PluginCall rebuilt = activity.bridge.pluginCallForLastActivity;
    // The rebuilt call takes the callback id -1, not the page's original id, but it keeps the
    // plugin, the method and the options.
    assertEquals("-1", rebuilt.callbackId);
    assertEquals("KemetDirectPrint", rebuilt.pluginId);
    assertEquals("requestBluetoothPermissions", rebuilt.methodName);
    assertEquals("print", rebuilt.data.getString("why"));

    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    int granted = PackageManager.PERMISSION_GRANTED;
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {granted, granted});
    // The answer to the rebuilt call comes back under -1.
    assertTrue(Page.answer(activity, "-1").getJSONObject("data").getBoolean("granted"));
  }
}
