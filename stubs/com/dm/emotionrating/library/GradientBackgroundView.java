// Stand-in for the emotion-rating library's GradientBackgroundView (not the real library):
// a small working replacement. Its background is one solid colour chosen by the rating
// (pale red at 1 through pale green at 5; light grey at 0).
package com.dm.emotionrating.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GradientBackgroundView extends View {

    private static final int NO_RATING_COLOR = 0xFFE0E0E0;
    private static final int[] RATING_COLORS = {
            0xFFFFCDD2, // 1
            0xFFFFE0B2, // 2
            0xFFFFF9C4, // 3
            0xFFF0F4C3, // 4
            0xFFC8E6C9, // 5
    };

    public GradientBackgroundView(Context context) {
        super(context);
        setBackgroundColor(NO_RATING_COLOR);
    }

    public GradientBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            // Starts grey unless the layout gave a background.
            setBackgroundColor(NO_RATING_COLOR);
        }
    }

    /** Sets the background for newRating (0..5; null counts as 0). */
    public void changeBackground(Integer oldRating, Integer newRating) {
        final int rating = newRating == null ? 0 : Math.max(0, Math.min(5, newRating));
        setBackgroundColor(rating == 0 ? NO_RATING_COLOR : RATING_COLORS[rating - 1]);
    }
}
