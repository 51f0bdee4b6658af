package com.beltato;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name scoped under the com.beltato package namespace.
         */
        public static final String MAPS_RECEIVE = "com.beltato.permission.MAPS_RECEIVE";
    }
}
