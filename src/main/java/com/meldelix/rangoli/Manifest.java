/*
 * Holds a custom permission name string as Manifest.permission.C2D_MESSAGE.
 */
package com.meldelix.rangoli;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.meldelix.rangoli.permission.C2D_MESSAGE";
    }
}
