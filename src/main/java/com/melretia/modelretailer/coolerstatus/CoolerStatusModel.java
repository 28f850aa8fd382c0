/*
 * Holds the cooler-status reply: a success flag and message, the latest health record, and a
 * Result wrapping the list of daily Summary rows. Screens read the latest record and the summary
 * list only through getters.
 */
package com.melretia.modelretailer.coolerstatus;

import java.util.List;

/**
 * Reply of info/coolerStatus: the latest cooler record and the daily summaries.
 */
public class CoolerStatusModel {

    private boolean success;
    private String message;
    /**
     * Neither latestRecord nor result has a setter in this class, so both stay null unless filled
     * from outside these methods; readers must handle null.
     */
    private LatestRecord latestRecord;
    private Result result;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LatestRecord getLatestRecord() {
        return latestRecord;
    }

    public Result getResult() {
        return result;
    }

    /**
     * A wrapper whose only content is the summary list; a null Result and a null list are separate
     * cases to check.
     */
    public static class Result {

        private List<Summary> summary;

        public List<Summary> getSummary() {
            return summary;
        }
    }
}
