/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.seltarix.mw3;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE="com.seltarix.mw3.permission.C2D_MESSAGE";

    }

}
