/*
 * Stand-in for AppCompat's activity: a plain Activity with the saved-state registry d_2.c and
 * f(listener), which MainActivity's constructor uses. This app's views need nothing more of it.
 */
package g;

import android.app.Activity;

import k.t_2;

public class j_2 extends Activity {
  public final SavedStateController d_2 = new SavedStateController();

  public final void f(i_2 listener) {}

  public static final class SavedStateController {
    public final Object c = new t_2();
  }
}
