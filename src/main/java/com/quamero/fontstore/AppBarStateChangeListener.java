/*
 * Turns AppBarLayout offset callbacks into three states and calls onStateChanged only when the
 * state changes. currentState starts as IDLE, so the first in-range callback always reports.
 */
package com.quamero.fontstore;

import android.support.design.widget.AppBarLayout;

/**
 * onStateChanged(int state), State.EXPANDED, COLLAPSED, IDLE
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public static final class State{
        public static final int EXPANDED = 1, COLLAPSED = 2, IDLE = 3;
    }

    private int currentState = State.IDLE;

    abstract void onStateChanged(int state);

    @Override 
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Example: with a scroll range of 200, offset -150 is EXPANDED, even though the bar is
        // partly collapsed, and offset -200 is COLLAPSED.
        int absOffset = Math.abs(offset), scrollRange = appBarLayout.getTotalScrollRange();
        if (absOffset < scrollRange) {
            if (currentState != State.EXPANDED) onStateChanged(State.EXPANDED);
            currentState = State.EXPANDED;
        } else if(absOffset == scrollRange) {
            if (currentState != State.COLLAPSED) onStateChanged(State.COLLAPSED);
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) onStateChanged(State.IDLE);
            currentState = State.IDLE;
        }
    }
}
