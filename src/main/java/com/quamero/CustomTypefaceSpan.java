/*
 * Text span that draws and measures with a typeface picked once, at construction, from the saved
 * language.
 */
package com.quamero;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

final class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    CustomTypefaceSpan(Context context) {
        if (AppUtils.isKhmerLocale(context))
            typeface = Typeface.createFromAsset(context.getAssets(), "HanumanUI-Regular.ttf");
        else
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * The draw state and the measure state get the same typeface and flag, so the measured width
     * matches what is drawn. The subpixel flag is OR-ed in, which keeps any flags already set.
     */
    @Override
    public final void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public final void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
