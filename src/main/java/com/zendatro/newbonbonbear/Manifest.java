/*
 * Exposes the name of the app's own permission, scoped under its package, as a string constant.
 */
package com.zendatro.newbonbonbear;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.zendatro.newbonbonbear.permission.JPUSH_MESSAGE";
  }
}
