/*
 * Settings screen that hosts a LanguageFragment and a banner ad, with the ad paused, resumed and
 * destroyed along with the activity. The fragment's two callbacks either launch a locale activity
 * in an external package or restart the app into LanguageActivity.
 */
package com.quamero.fontstore;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.quamero.AppUtils;
import com.quamero.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PreferenceActivity extends BaseActivity implements LanguageFragment.LanguageListener {

    private AdView adView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        final ActionBar supportActionBar = getSupportActionBar();

        // The up arrow enabled here is handled in onOptionsItemSelected as a back press.
        if (supportActionBar != null) {

            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar title becomes the Spannable built by AppUtils.buildTitleSpan.
            final Spannable title = AppUtils.buildTitleSpan(getBaseContext());
            supportActionBar.setTitle(title);
        }

        // Must exist before setupAd, which configures it and adds it to the layout.
        adView = new AdView(this);

        final LanguageFragment languageFragment = new LanguageFragment();

        // A recreated activity gets its language fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_preference, languageFragment)
                    .commit();
        }

        this.setupAd();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {

                onBackPressed();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        if (adView != null) {

            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (adView != null) {

            adView.resume();
        }
    }

    @Override
    public void onDestroy() {

        if (adView != null) {

            adView.destroy();
        }

        super.onDestroy();
    }

    private void setupAd() {

        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        final FrameLayout container = findViewById(R.id.ad_view_preference);
        container.addView(adView);

        final AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    /**
     * If the package is enabled, its activity is started by explicit component name, and any
     * exception is logged and dropped. Otherwise a snackbar asks the user to patch and restart.
     */
    @Override
    public final void onSystemLanguageSelected() {

        if (AppUtils.isPackageEnabled(getBaseContext(), "com.blogspot.androidsanctum.kui.kcl")) {

            try {

                final Intent intent = new Intent();

                intent.setComponent(new ComponentName(
                        "com.blogspot.androidsanctum.kui.kcl",
                        "com.android.settings.morelocale.ui.KCL"));

                startActivity(intent);

                AppUtils.noOp();
            }
            catch (final Exception e) {

                e.printStackTrace();

                AppUtils.noOp();
            }
        }
        else {

            final String message = getString(R.string.text_patch_system_and_restart);
            final View root = findViewById(R.id.snack_bar_preference);
            AppUtils.showShortSnackbar(this, root, message);
        }
    }

    @Override
    public final void onAppLanguageSelected() {

        final Intent intent = new Intent(this, LanguageActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task, so LanguageActivity becomes its only activity
        // and back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
