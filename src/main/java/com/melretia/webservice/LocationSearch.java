/*
 * Collects the request parameter names and fixed values used for a location search in two nested
 * constant classes, adding no state or methods of its own.
 */
package com.melretia.webservice;

/**
 * Being final, this class cannot be subclassed to add further constants.
 */
public final class LocationSearch extends WebConfig {
    /**
     * Request parameter names for the location search.
     */
    public static final class RQ_KEY{
        /**
         * Each key is the exact parameter name sent, so renaming a value changes the request.
         */
        public static final String SALESREP = "SalesRep";
        public static final String AUTHTOKEN = "AuthToken";
        public static final String LOCATIONNAME = "LocationName";
        public static final String ADDRESS = "Address";
        public static final String LATITUDE = "Latitude";
        public static final String LONGITUDE = "Longitude";
        public static final String OUTLETCODE = "OutletCode";
        public static final String POSTALCODE = "PostalCode";
        public static final String PAGENO = "PageNo";
    }

    /**
     * Page numbering starts at 0. The FILTER_* values are distinct codes from 1 to 5.
     */
    public static final class RQ_VALUE
    {
        public static final int FIRST_PAGE = 0;

        /**
         * A new filter needs an unused code, such as 6, to stay distinct from these.
         */
        public static final int FILTER_CUSTOMER = 1;
        public static final int FILTER_OUTLETCODE = 2;
        public static final int FILTER_ADDRESS = 3;
        public static final int FILTER_POSTALCODE = 4;
        public static final int FILTER_SALESREP = 5;
    }


}
