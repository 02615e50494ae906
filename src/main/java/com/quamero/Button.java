/*
 * Button that sets the Khmer or default typeface, chosen from the saved language, in every
 * constructor after the superclass has applied its attributes. The face is loaded from assets
 * again for each instance.
 */
package com.quamero;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);

        applyFont();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFont();
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyFont();
    }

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
