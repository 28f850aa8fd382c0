package com.melretia.config;

/**
 * Compile-time switches and thresholds. The test flags are all off, and the time values carry
 * their unit in the name.
 */
public class Config {

    /**
     * LOCATION TEST PUBLISH REMOVE TRUE ENABLE DEVELOPER OPTION
     * USING TEST PUBLISHER
     */
    public static final boolean LOCATION_TEST_ENABLE = false;
    /**
     * VH TEST ENABLE NOTIFICATION TO TEST NOTIFICATION
     */
    public static final boolean VH_TEST_ENABLE = false;

    /**
     * FOR FEEDBACK BLE ENABLE TO SHOW BLE LIST
     */
    public static final boolean FEEDBACK_BLE_ENABLE = false;

    /**
     * FETCH DATA RESPONSE ONCE IN A DAY. 24 HOURS
     */
    public static final long ONCE_IN_A_DAY_TIME_HOURS = 24;

    public static final long HOME_LAST_UPDATE_MINUTES = 15;
    public static final float HOME_LOCATION_3500DISTANCE_UPDATE = 3500;
}
