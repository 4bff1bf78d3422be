/*
 * Stand-in for AppCompat's saved-state registry; e registers a provider under a key. The stand-in
 * activity saves no AppCompat state, so nothing asks the providers for it.
 */
package k;

public final class t_2 {
  public void e(String key, Object provider) {}
}
