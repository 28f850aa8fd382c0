package com.melretia.modelretailer.coolerstatus;

/**
 * One day of cooler status. date is "EEE dd MMM yyyy"; temperature, light, planogram, frontStock
 * and purity are 0 for a problem and 1 for good.
 */
public class Summary {

    private String date;
    private Integer doorOpenCount;
    private String doorOpenCountColorCode;
    private Integer temperature;
    private Integer light;
    private Integer planogram;
    private Integer frontStock;
    private Integer purity;

    public String getDate() {
        return date;
    }

    public Integer getDoorOpenCount() {
        return doorOpenCount;
    }

    public String getDoorOpenCountColorCode() {
        return doorOpenCountColorCode;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public Integer getLight() {
        return light;
    }

    public Integer getPlanogram() {
        return planogram;
    }

    public Integer getFrontStock() {
        return frontStock;
    }

    public Integer getPurity() {
        return purity;
    }
}
