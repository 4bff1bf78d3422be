/*
 * Stand-in for AppCompat's activity: a plain Activity with the saved-state registry and
 * addOnContextAvailableListener, which MainActivity's constructor uses. This app's views need
 * nothing more of it.
 */
package androidx.appcompat.app;

import android.app.Activity;

import androidx.savedstate.SavedStateRegistryController;

public class AppCompatActivity extends Activity {
  public final SavedStateRegistryController mSavedStateRegistryController = new SavedStateRegistryController();

  public final void addOnContextAvailableListener(DelegateContextAvailableListener listener) {}

  /** Stand-in for AppCompat's saved-state provider, which MainActivity's constructor registers. */
  public static final class DelegateSavedStateProvider {
    public DelegateSavedStateProvider(Activity activity) {}
  }

  /** Stand-in for AppCompat's context-available listener, which MainActivity's constructor adds. */
  public static final class DelegateContextAvailableListener {
    public DelegateContextAvailableListener(Activity activity) {}
  }
}
