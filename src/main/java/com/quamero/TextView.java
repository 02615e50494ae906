/*
 * Text view that, like Button, applies the Khmer or default typeface from the saved language in
 * each constructor, after the superclass has processed its attributes.
 */
package com.quamero;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextView extends AppCompatTextView {

    public TextView(Context context) {
        super(context);

        applyFont();
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFont();
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyFont();
    }

    /**
     * Loads the face from assets for each instance, so a language change affects only views
     * created afterwards.
     */
    private void applyFont() {
        Typeface tf;
        if (AppUtils.isKhmerLocale(getContext())) {
            tf = Typeface.createFromAsset(getContext().getAssets(), "HanumanUI-Regular.ttf");
        } else {
            tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf");
        }

        setTypeface(tf);
    }
}
