/*
 * Declares a single string constant, the C2D_MESSAGE permission name, nested under a permission
 * class.
 */
package com.google.unity.mediation.adcolony.support;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.game.android.permission.C2D_MESSAGE";
  }
}
