package com.belnotor.vinlandrevival;

public final class Manifest {
    /**
     * Must match the permission name declared in the app manifest.
     */
    public static final class permission {
        /**
         * Permission required to receive messages GCM
        */
        public static final String C2D_MESSAGE="com.belnotor.vinlandrevival.permission.C2D_MESSAGE";
    }
}
