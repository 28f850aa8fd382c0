/*
 * Holds the custom MAPS_RECEIVE permission name as a string constant.
 */
package com.melretia.iredarca;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = "com.melretia.iredarca.permission.MAPS_RECEIVE";
    }

}
