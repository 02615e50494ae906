/*
 * Rating prompt. The rating widget drives the emotion face and the background gradient, and submit
 * is enabled only for a rating above zero. Submit logs the rating, stores show_rating as -1 and
 * opens the store listing. Later stores 0 and closes the screen.
 */
package com.quamero.fontstore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quamero.AppUtils;
import com.quamero.BaseActivity;
import com.dm.emotionrating.library.EmotionView;
import com.dm.emotionrating.library.GradientBackgroundView;
import com.dm.emotionrating.library.RatingView;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Unit;

public class RateActivity extends BaseActivity {

    private EmotionView ratingEmotion;
    private RatingView ratingView;
    private GradientBackgroundView ratingGradient;
    private Button submitButton;
    private Button laterButton;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        analytics = FirebaseAnalytics.getInstance(this);

        ratingView = findViewById(R.id.rating_rate);
        ratingEmotion = findViewById(R.id.emotion_rate);
        ratingGradient = findViewById(R.id.gradient_rate);
        submitButton = findViewById(R.id.button_rate_submit);
        laterButton = findViewById(R.id.button_rate_later);

        // The listener is a Kotlin function type that expects a Unit result, which is why
        // onRatingChanged declares Unit.
        ratingView.setRatingChangeListener((oldRating, newRating) -> onRatingChanged(oldRating, newRating));
        submitButton.setOnClickListener(this::onSubmitClicked);
        laterButton.setOnClickListener(this::onLaterClicked);
    }

    private void onLaterClicked(final View view) {

        AppUtils.setPreference(this, "show_rating", 0);
        finish();
    }

    private void onSubmitClicked(final View view) {

        final Bundle params = new Bundle();
        params.putInt("rating", ratingView.getCurrentRating());

        // Log the "user_rating" event through the analytics measurement service.
        analytics.logEvent("user_rating", params);

        AppUtils.setPreference(this, "show_rating", -1);

        try {

            // The market: scheme is tried first; if no activity handles it, the https listing is
            // opened.
            startActivity(buildStoreIntent("market://details"));
        }
        catch (final ActivityNotFoundException e) {

            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    private Unit onRatingChanged(final Integer oldRating,
                                 final Integer newRating) {

        ratingEmotion.setRating(oldRating, newRating);
        ratingGradient.changeBackground(oldRating, newRating);

        // Unboxes the Integer: a rating of 0 disables submit and a rating of 3 enables it.
        submitButton.setEnabled(newRating > 0);
        return null;
    }

    private Intent buildStoreIntent(final String baseUri) {

        final String packageName = getPackageName();
        final Uri url = Uri.parse(String.format("%s?id=%s", baseUri, packageName));
        final Intent intent = new Intent(Intent.ACTION_VIEW, url);


        // NO_HISTORY drops the store page once the user leaves it. NEW_DOCUMENT with MULTIPLE_TASK
        // opens it in a separate new task each time.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        return intent;
    }
}
