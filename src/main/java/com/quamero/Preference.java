/*
 * Preference whose bound title and summary use the Khmer or default typeface chosen from the saved
 * language. The constructors only forward to the superclass.
 */
package com.quamero;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

public class Preference extends android.support.v7.preference.Preference {

    public Preference(Context context) {
        super(context);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs on every bind, including recycled holders, so the font is set each time after the
     * superclass has filled in the views. The typeface is loaded from assets on each call. The
     * title or summary may be absent from the layout, hence the null checks.
     */
    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        Typeface tf;

        if (AppUtils.isKhmerLocale(getContext()))
            tf = Typeface.createFromAsset(getContext().getAssets(), "HanumanUI-Regular.ttf");
        else
            tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf");

        final android.widget.TextView title = (android.widget.TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            title.setTypeface(tf);
        }

        final android.widget.TextView summary = (android.widget.TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTypeface(tf);
        }
    }
}
