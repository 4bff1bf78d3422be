/* Stand-in for the bridge library's logger: a debug line, a warning or an error, all to Logcat. */
package com.getcapacitor;

import android.util.Log;

public final class Logger {
  private static final String TAG = "Capacitor";

  public static void debug(String message) {
    Log.d(TAG, message);
  }

  public static void warn(String message) {
    Log.w(TAG, message);
  }

  public static void error(String message, Throwable error) {
    Log.e(TAG, message, error);
  }
}
