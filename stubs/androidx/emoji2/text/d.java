/*
 * Stand-in for the bridge library's logger, which the obfuscated build placed under this name:
 * c is a debug line, d a warning and e an error with its throwable, all to Logcat.
 */
package androidx.emoji2.text;

import android.util.Log;

public final class d {
  private static final String TAG = "Capacitor";

  public static void c(String message) {
    Log.d(TAG, message);
  }

  public static void d(String message) {
    Log.w(TAG, message);
  }

  public static void e(String message, Throwable error) {
    Log.e(TAG, message, error);
  }
}
