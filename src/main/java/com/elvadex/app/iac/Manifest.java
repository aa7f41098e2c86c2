/*
 * Exposes the package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.elvadex.app.iac;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.elvadex.app.iac.permission.C2D_MESSAGE";
    }
}
