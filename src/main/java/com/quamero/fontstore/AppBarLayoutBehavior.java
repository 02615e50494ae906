package com.quamero.fontstore;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    public AppBarLayoutBehavior() {
        super();
    }

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops a non-touch (fling) nested scroll once the app bar has reached either end.
     *
     * @param dy           vertical scroll delta
     * @param appBarLayout child view of CoordinatorLayout
     * @param target       the nested scrolling target
     * @param type         ViewCompat.TYPE_TOUCH or ViewCompat.TYPE_NON_TOUCH
     */
    private void maybeStopFling(int dy, AppBarLayout appBarLayout, View target, int type) {
        // Only fling scrolls (TYPE_NON_TOUCH) are stopped here; finger-driven scrolls pass through
        // unchanged.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int currentOffset = getTopAndBottomOffset();
            // && binds tighter than ||. The fling stops when scrolling up with the offset at 0, or
            // scrolling down with the offset at minus the full range (for a range of 200, at
            // -200).
            if (dy < 0 && currentOffset == 0 || dy > 0 && currentOffset == -appBarLayout.getTotalScrollRange()) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

    @Override
    public final void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Uses the unconsumed delta, the part the target could not scroll itself.
        maybeStopFling(dyUnconsumed, child, target, type);
    }

    @Override
    public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        maybeStopFling(dy, child, target, type);
    }
}
