/*
 * Holds the point thresholds for five tiers plus a total, chosen from one of two fixed tables at
 * construction. The small table runs 250, 500, 750, 1000, 3000 with a total of 3000. The large one
 * runs 200, 1000, 2000, 5000, 10000 with a total of 10000. In both tables the last tier equals the
 * total.
 */
package com.melretia.config;

public class PointSystem {
    private int TOTAL_POINT = 0;
    private int BRONZE_POINT = 0;
    private int SILVER_POINT = 0;
    private int GOLD_POINT = 0;
    private int PLATINUM_POINT = 0;
    private int DIAMOND_POINT = 0;

    public PointSystem(boolean isSmallPoint) {
        if(isSmallPoint) {
            TOTAL_POINT = 3000;
            BRONZE_POINT= 250;
            SILVER_POINT = 500;
            GOLD_POINT = 750;
            PLATINUM_POINT = 1000;
            DIAMOND_POINT = 3000;
        }else {
            TOTAL_POINT = 10000;
            BRONZE_POINT= 200;
            SILVER_POINT = 1000;
            GOLD_POINT = 2000;
            PLATINUM_POINT = 5000;
            DIAMOND_POINT = 10000;
        }
    }

    public int getTOTAL_POINT() {
        return TOTAL_POINT;
    }

    /**
     * Each setter replaces one value on its own; nothing keeps the tiers ascending or the top tier
     * equal to the total after a change.
     */
    public void setTOTAL_POINT(int TOTAL_POINT) {
        this.TOTAL_POINT = TOTAL_POINT;
    }

    public int getBRONZE_POINT() {
        return BRONZE_POINT;
    }

    public void setBRONZE_POINT(int BRONZE_POINT) {
        this.BRONZE_POINT = BRONZE_POINT;
    }

    public int getSILVER_POINT() {
        return SILVER_POINT;
    }

    public void setSILVER_POINT(int SILVER_POINT) {
        this.SILVER_POINT = SILVER_POINT;
    }

    public int getGOLD_POINT() {
        return GOLD_POINT;
    }

    public void setGOLD_POINT(int GOLD_POINT) {
        this.GOLD_POINT = GOLD_POINT;
    }

    public int getPLATINUM_POINT() {
        return PLATINUM_POINT;
    }

    public void setPLATINUM_POINT(int PLATINUM_POINT) {
        this.PLATINUM_POINT = PLATINUM_POINT;
    }

    public int getDIAMOND_POINT() {
        return DIAMOND_POINT;
    }

    public void setDIAMOND_POINT(int DIAMOND_POINT) {
        this.DIAMOND_POINT = DIAMOND_POINT;
    }
}
