/*
 * Defines the Android flashlight permission name as a constant in a nested class.
 */
package com.talsarix.snagbag;

public final class Manifest {
   public static final class permission {
      public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
   }
}
