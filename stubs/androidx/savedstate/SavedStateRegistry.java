/*
 * Stand-in for AppCompat's saved-state registry; registerSavedStateProvider registers a provider
 * under a key. The stand-in activity saves no AppCompat state, so nothing asks the providers for it.
 */
package androidx.savedstate;

public final class SavedStateRegistry {
  public void registerSavedStateProvider(String key, Object provider) {}
}
