// Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper (swipe row library, not served).
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open/closed state of swipe rows by item id, so a recycled row view shows the state of
 * the item it is bound to.
 */
public class ViewBinderHelper {

    private final Map<String, Boolean> mOpenedById = new HashMap<>();

    public void bind(SwipeRevealLayout swipeLayout, final String id) {
        swipeLayout.setStateListener(null);
        Boolean opened = mOpenedById.get(id);
        if (opened != null && opened) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
        swipeLayout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout layout, boolean isOpened) {
                mOpenedById.put(id, isOpened);
            }
        });
    }
}
