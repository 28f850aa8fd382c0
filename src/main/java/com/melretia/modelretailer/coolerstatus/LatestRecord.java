/*
 * Holds the latest health readings of one cooler, plus a nested Vision with the stock and purity
 * percentages. Every field has a getter and no setter.
 */
package com.melretia.modelretailer.coolerstatus;

/**
 * The cooler's latest health record. latestHealthRecordOn is "MM/dd/yyyy hh:mm:ss a";
 * currentTemperature ends with its unit, e.g. "4.5C".
 */
public class LatestRecord {

    private String latestHealthRecordOn;
    /**
     * The numbers are boxed Doubles and may be null; unboxing one into a double throws
     * NullPointerException.
     */
    private Double doorOpening;
    /**
     * The value is text with the unit appended, so the unit must be removed before it is parsed as
     * a number.
     */
    private String currentTemperature;
    private Double currentLight;
    private Vision vision;

    public String getLatestHealthRecordOn() {
        return latestHealthRecordOn;
    }

    public Double getDoorOpening() {
        return doorOpening;
    }

    public String getCurrentTemperature() {
        return currentTemperature;
    }

    public Double getCurrentLight() {
        return currentLight;
    }

    public Vision getVision() {
        return vision;
    }

    /**
     * The vision readings. The record's vision field and either percentage here may be null.
     */
    public static class Vision {

        private Double stockPercent;
        private Double purityPercent;

        public Double getStockPercent() {
            return stockPercent;
        }

        public Double getPurityPercent() {
            return purityPercent;
        }
    }
}
