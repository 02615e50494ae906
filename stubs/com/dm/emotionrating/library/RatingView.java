// Stand-in for the emotion-rating library's RatingView (not the real library): a small
// working replacement. Five solid squares, filled up to the current rating.
// A tap is taken on ACTION_UP (ACTION_DOWN is accepted so the gesture reaches this view):
// the tap at x gives rating = 1 + (int) (x * 5 / width), clamped to 1..5.
package com.dm.emotionrating.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class RatingView extends View {

    private static final int GRADES = 5;
    private static final int CELL_DP = 48;
    private static final int FILLED_COLOR = 0xFFFFB300;   // amber
    private static final int EMPTY_COLOR = 0xFFD6D6D6;    // light grey

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentRating;
    private Function2<Integer, Integer, Unit> listener;

    public RatingView(Context context) {
        super(context);
        init();
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        setClickable(true);
    }

    /** 0 until the first tap, then 1..5. */
    public int getCurrentRating() {
        return currentRating;
    }

    /** The listener gets (oldRating, newRating) each time the rating changes. */
    public void setRatingChangeListener(Function2<Integer, Integer, Unit> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int cell = Math.round(CELL_DP * getResources().getDisplayMetrics().density);
        final int wantedWidth = GRADES * cell + getPaddingLeft() + getPaddingRight();
        final int wantedHeight = cell + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                final int width = getWidth();
                if (width > 0) {
                    int rating = 1 + (int) (event.getX() * GRADES / width);
                    rating = Math.max(1, Math.min(GRADES, rating));
                    setRatingFromTap(rating);
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    private void setRatingFromTap(int rating) {
        final int oldRating = currentRating;
        if (rating == oldRating) {
            return;
        }
        currentRating = rating;
        invalidate();
        if (listener != null) {
            listener.invoke(oldRating, rating);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final float cellWidth = (getWidth() - left - getPaddingRight()) / (float) GRADES;
        final float cellHeight = getHeight() - top - getPaddingBottom();
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        final float side = Math.min(cellWidth, cellHeight) * 0.8f;
        final float cy = top + cellHeight / 2f;
        for (int i = 0; i < GRADES; i++) {
            final float cx = left + cellWidth * (i + 0.5f);
            paint.setColor(i < currentRating ? FILLED_COLOR : EMPTY_COLOR);
            canvas.drawRect(cx - side / 2f, cy - side / 2f, cx + side / 2f, cy + side / 2f, paint);
        }
    }
}
