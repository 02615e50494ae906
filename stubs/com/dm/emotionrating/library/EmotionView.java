// Stand-in for the emotion-rating library's EmotionView (not the real library): a small
// working replacement. It draws one filled circle whose colour follows the rating it is
// given: red at 1 through orange, yellow, lime to green at 5; grey at 0.
package com.dm.emotionrating.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EmotionView extends View {

    private static final int SIZE_DP = 96;
    private static final int NO_RATING_COLOR = 0xFF9E9E9E;
    private static final int[] RATING_COLORS = {
            0xFFE53935, // 1 red
            0xFFFB8C00, // 2 orange
            0xFFFDD835, // 3 yellow
            0xFFC0CA33, // 4 lime
            0xFF43A047, // 5 green
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rating;

    public EmotionView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public EmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Shows newRating (0..5; null counts as 0). oldRating is not needed here. */
    public void setRating(Integer oldRating, Integer newRating) {
        rating = newRating == null ? 0 : Math.max(0, Math.min(5, newRating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int size = Math.round(SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float w = getWidth() - getPaddingLeft() - getPaddingRight();
        final float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        paint.setColor(rating == 0 ? NO_RATING_COLOR : RATING_COLORS[rating - 1]);
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
                Math.min(w, h) / 2f, paint);
    }
}
