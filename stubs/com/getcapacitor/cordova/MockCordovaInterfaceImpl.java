/*
 * Stand-in for the Cordova layer's interface to the activity. This app has no Cordova plugins, so
 * none waits for an activity result or a permission: it answers false or null.
 */
package com.getcapacitor.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.PluginManager;
import org.json.JSONException;

public class MockCordovaInterfaceImpl {

  public MockCordovaInterfaceImpl(Activity activity) {}

  public void restoreInstanceState(Bundle savedInstanceState) {}

  public void onCordovaInit(PluginManager pluginManager) {}

  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    return false;
  }

  public Object getActivityResultCallback() {
    return null;
  }
}
