/* Stand-in for the bridge library's app state: a is whether the app is active, b its listener. */
package com.getcapacitor;

public final class a_2 {
  public boolean a;
  public Object b;
}
