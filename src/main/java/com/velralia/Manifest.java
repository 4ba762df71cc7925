/*
 * Holds one permission name string constant, nested under a permission class.
 */
package com.velralia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
  }
}
