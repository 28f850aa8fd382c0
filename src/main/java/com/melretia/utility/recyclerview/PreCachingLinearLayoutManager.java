package com.melretia.utility.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager that lays out rows beyond the visible area, so they are ready before
 * they scroll into view.
 */
public class PreCachingLinearLayoutManager extends LinearLayoutManager {

    private int mExtraLayoutSpace = -1;

    public PreCachingLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Pixels to lay out beyond the visible area; 0 or less keeps the default.
     */
    public void setExtraLayoutSpace(int extraLayoutSpace) {
        mExtraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (mExtraLayoutSpace > 0) {
            return mExtraLayoutSpace;
        }
        return super.getExtraLayoutSpace(state);
    }
}
