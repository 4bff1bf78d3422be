/* Stand-in for the bridge library's error when the plugin list can't be read or loaded. */
package com.getcapacitor;

public class PluginLoadException extends Exception {
  public PluginLoadException(String message, Throwable cause) {
    super(message, cause);
  }
}
