/*
 * Stand-in for the bridge library's plugin base class: its context, plugin thread, permission
 * aliases from @CapacitorPlugin, the saved call that waits for Android's answer, and the
 * lifecycle hooks that MainActivity forwards (empty unless a plugin overrides them).
 */
package com.getcapacitor;

import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

import java.lang.reflect.Method;

public class Plugin {
  protected Bridge bridge;
  int requestCode;
  private PluginCall savedCall;
  private String permissionCallback;

  public Context getContext() {
    return bridge.activity;
  }

  public void load() {}

  public void execute(Runnable runnable) {
    bridge.pluginHandler.post(runnable);
  }

  public PermissionState getPermissionState(String alias) {
    for (String permission : aliasPermissions(alias)) {
      if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        return PermissionState.DENIED;
      }
    }
    return PermissionState.GRANTED;
  }

  /** Saves the call as the bridge's pending call and asks Android; the answer goes to callbackName. */
  public void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
    saveCall(call);
    permissionCallback = callbackName;
    bridge.pluginCallForLastActivity = call;
    String[] permissions = aliasPermissions(alias);
    bridge.activity.runOnUiThread(() -> bridge.activity.requestPermissions(permissions, requestCode));
  }

  public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    PluginCall call = savedCall;
    savedCall = null;
    try {
      Method callback = getClass().getDeclaredMethod(permissionCallback, PluginCall.class);
      callback.setAccessible(true);
      callback.invoke(this, call);
    } catch (ReflectiveOperationException e) {
      Logger.error("Unable to run the permission callback " + permissionCallback, e);
    }
  }

  public PluginCall getSavedCall() {
    return savedCall;
  }

  public void saveCall(PluginCall call) {
    savedCall = call;
  }

  /** The state to keep across the activity's recreation while a call waits, else null. */
  public Bundle saveInstanceState() {
    if (savedCall == null) {
      return null;
    }
    Bundle state = new Bundle();
    state.putString("permissionCallback", permissionCallback);
    return state;
  }

  /** Takes back the call that the bridge rebuilt after the activity's recreation. */
  public void restoreState(Bundle state) {
    savedCall = bridge.pluginCallForLastActivity;
    permissionCallback = state.getString("permissionCallback");
  }

  private String[] aliasPermissions(String alias) {
    for (Permission permission : getClass().getAnnotation(CapacitorPlugin.class).permissions()) {
      if (permission.alias().equals(alias)) {
        return permission.strings();
      }
    }
    return new String[0];
  }

  public void handleOnStart() {}

  public void handleOnRestart() {}

  public void handleOnResume() {}

  public void handleOnPause() {}

  public void handleOnStop() {}

  public void handleOnDestroy() {}

  public void handleOnNewIntent(Intent intent) {}

  public void handleOnConfigurationChanged(Configuration newConfig) {}

  public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {}
}
