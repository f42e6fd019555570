/*
 * Holds one custom permission name, prefixed with the package, as a string constant.
 */
package com.talsano.strtk.google;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talsano.strtk.google.permission.C2D_MESSAGE";
    }
}
