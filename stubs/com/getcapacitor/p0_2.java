/*
 * Stand-in for the Cordova layer's config parser: b the Cordova plugin entries, e the
 * preferences. This app has no Cordova plugins and no Cordova config file, so f has nothing to read.
 */
package com.getcapacitor;

import android.content.Context;

import java.util.ArrayList;

import t1.p_2;

public final class p0_2 {
  public final ArrayList<Object> b = new ArrayList<>();
  public final Object e = new p_2();

  public void f(Context context) {}
}
