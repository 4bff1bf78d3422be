/* Stand-in for the bridge library's permission alias: a name for a group of Android permissions. */
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
  String alias();

  String[] strings();
}
