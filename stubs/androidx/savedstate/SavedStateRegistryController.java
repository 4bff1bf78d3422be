/* Stand-in for AppCompat's saved-state registry controller, which holds the registry. */
package androidx.savedstate;

public final class SavedStateRegistryController {
  public final SavedStateRegistry savedStateRegistry = new SavedStateRegistry();
}
