/* Stand-in for the Cordova layer's plugin manager; this app has no Cordova plugins for it to hold. */
package t1;

public final class i0_2 {}
