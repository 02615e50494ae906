/*
 * Language picker: the Khmer title and button use a typeface from the app's assets. Either button
 * stores a language code with first_run set to false and then opens CheckerActivity.
 */
package com.quamero.fontstore;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamero.AppUtils;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        final String filePath = "HanumanUI-Regular.ttf";
        final AssetManager am = getAssets();
        // createFromAsset throws a RuntimeException if the asset path does not exist, which would
        // fail onCreate.
        final Typeface customTypeface = Typeface.createFromAsset(am, filePath);
        final TextView title = findViewById(R.id.text_language_title_km);
        title.setTypeface(customTypeface);
        title.setText(R.string.text_title_language_km);

        final Button khmerButton = findViewById(R.id.button_language_khmer);
        khmerButton.setTypeface(customTypeface);
        khmerButton.setText(R.string.action_language_km);
        khmerButton.setOnClickListener(this);

        // Only a click listener is attached to the English button; its typeface is not changed
        // here.
        final View englishButton = findViewById(R.id.button_language_english);
        englishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {

            case R.id.button_language_english: {

                // Once first_run is stored, MainActivity's hasPreference check is true, so later
                // launches skip this screen and go straight to CheckerActivity.
                AppUtils.setPreference(this, "first_run", false);
                AppUtils.setPreference(this, "language_code", "en");
                AppUtils.openActivity(this, CheckerActivity.class);

                break;
            }

            case R.id.button_language_khmer: {

                AppUtils.setPreference(this, "first_run", false);
                AppUtils.setPreference(this, "language_code", "km");
                AppUtils.openActivity(this, CheckerActivity.class);

                break;
            }
        }
    }
}
