/*
 * Holds the app's JPush message permission name as a string constant for code to reference.
 */
package com.evbebex;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.evbebex.permission.JPUSH_MESSAGE";
  }
}
