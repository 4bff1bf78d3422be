/* Stand-in for AppCompat's context-available listener, which MainActivity's constructor adds. */
package g;

import android.app.Activity;

public final class i_2 {
  public i_2(Activity activity) {}
}
