package com.ixnelin.melon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the package-qualified name of the app's C2D_MESSAGE permission.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixnelin.melon.permission.C2D_MESSAGE";
    }
}
