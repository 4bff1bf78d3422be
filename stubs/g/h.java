/* Stand-in for AppCompat's saved-state provider, which MainActivity's constructor registers. */
package g;

import android.app.Activity;

public final class h {
  public h(Activity activity) {}
}
