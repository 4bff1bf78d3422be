/* Stand-in for the Cordova layer's plugin manager; this app has no Cordova plugins for it to hold. */
package org.apache.cordova;

public final class PluginManager {}
