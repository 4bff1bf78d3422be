/*
 * Stand-in for the bridge library's activity setup: a the saved state, b the plugin classes,
 * c the bridge's configuration, d the activity, e the route processor.
 */
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public final class f_2 {
  public Bundle a;
  public final ArrayList<Class<? extends Plugin>> b = new ArrayList<>();
  public Object c;
  public final Activity d;
  public Object e;

  public f_2(Activity activity) {
    d = activity;
  }
}
