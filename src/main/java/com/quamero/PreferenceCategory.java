/*
 * Category header that works like Preference but asks for a bold title; the summary keeps the
 * normal style.
 */
package com.quamero;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

public class PreferenceCategory extends android.support.v7.preference.PreferenceCategory {

    public PreferenceCategory(Context context) {
        super(context);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called on each bind after the superclass sets the text, so the font survives holder reuse.
     * Both views are looked up by framework ids and are skipped if missing. The typeface asset is
     * loaded again on every call.
     */
    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        Typeface tf;

        if (AppUtils.isKhmerLocale(getContext())) {
            tf = Typeface.createFromAsset(getContext().getAssets(), "HanumanUI-Regular.ttf");
        } else {
            tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf");
        }

        final android.widget.TextView title = (android.widget.TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            // Passing Typeface.BOLD asks for the bold style of the loaded face, which Android
            // synthesizes if the font has no bold variant.
            title.setTypeface(tf, Typeface.BOLD);
        }

        final android.widget.TextView summary = (android.widget.TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTypeface(tf);
        }
    }
}
