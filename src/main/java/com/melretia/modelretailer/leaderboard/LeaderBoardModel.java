/*
 * Holds the leaderboard reply: a success flag, a message and the ranked list of LeaderData
 * entries.
 */
package com.melretia.modelretailer.leaderboard;

import java.util.List;

/**
 * Reply of info/getLeaderBoard: the outlets ranked by points.
 */
public class LeaderBoardModel {

    private boolean success;
    private String message;
    /**
     * Has a getter but no setter here, so it is null unless filled from outside this class's
     * methods.
     */
    private List<LeaderData> data;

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

    public List<LeaderData> getData() {
        return data;
    }
}
