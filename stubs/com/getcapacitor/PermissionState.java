/* Stand-in for the bridge library's state of a permission alias. */
package com.getcapacitor;

public enum PermissionState {
  GRANTED,
  DENIED
}
