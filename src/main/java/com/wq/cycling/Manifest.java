/*
 * Permission name strings, each built on the app's package name, grouped in a nested permission
 * class.
 */
package com.wq.cycling;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "com.wq.cycling.permission.C2D_MESSAGE";
    public static final java.lang.String JPUSH_MESSAGE = "com.wq.cycling.permission.JPUSH_MESSAGE";
    public static final java.lang.String MIPUSH_RECEIVE = "com.wq.cycling.permission.MIPUSH_RECEIVE";
  }
}
