/*
 * Base activity that applies the saved language to its context before resources are resolved. When
 * created, it loads the locale's typeface for subclasses to use through setTextWithTypeface.
 */
package com.quamero;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Static and shared by all activities. Each onCreate reloads it, and it stays null until the
     * first onCreate runs.
     */
    public static Typeface appTypeface;

    public final void setTextWithTypeface(int id, String text) {
        final android.widget.TextView textView = (android.widget.TextView) findViewById(id);
        textView.setTypeface(appTypeface);
        textView.setText(text);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads from newBase because the activity's own context is not attached yet at this point.
        final String languageCode = AppUtils.getPreference(newBase, "language_code", String.class, "");
        super.attachBaseContext(AppUtils.wrapWithLocale(newBase, languageCode));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.isKhmerLocale(this)) {
            appTypeface = Typeface.createFromAsset(getAssets(), "HanumanUI-Regular.ttf");
        } else {
            appTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        }

        AppUtils.noOp();
    }
}
