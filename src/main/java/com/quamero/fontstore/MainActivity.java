/*
 * Launch router that initializes analytics and the Mobile Ads SDK, then opens the next screen.
 * Push extras come first. A non-empty "ad" value opens CheckerActivity with package_name, and a
 * "font" key opens it with new_font_alert. Otherwise a first run goes to LanguageActivity, and any
 * other launch goes to CheckerActivity with no extras.
 */
package com.quamero.fontstore;

import android.content.Intent;
import android.os.Bundle;

import com.quamero.AppUtils;
import com.quamero.BaseActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        // Initialize the Mobile Ads SDK once.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        if (getIntent().getExtras() != null) {

            String packageName = null;
            boolean isFontUpdate = false;

            // Keys are matched ignoring case. If "ad" appears under several casings, the last one
            // iterated wins. A non-String value under it throws ClassCastException.
            for (final String key : getIntent().getExtras().keySet()) {

                if (key.equalsIgnoreCase("ad")) {

                    packageName = (String) getIntent().getExtras().get(key);
                }
                else if (key.equalsIgnoreCase(("font"))) {

                    isFontUpdate = true;
                }
            }

            // "ad" takes priority over "font" when both are present. If neither applies, the code
            // falls through to the first-run check.
            if (packageName != null && !packageName.isEmpty()) {

                openCheckerActivity(false, packageName);
                return;
            }
            else if (isFontUpdate) {

                openCheckerActivity(true, null);
                return;
            }
        }

        // LanguageActivity stores first_run, so after a language is chosen hasPreference is true
        // and this branch is skipped.
        if (!AppUtils.hasPreference(this, "first_run") &&
                AppUtils.getPreference(this, "first_run", Boolean.class, true)) {

            AppUtils.openActivity(this, LanguageActivity.class);
        }
        else {

            openCheckerActivity(false, null);
        }
    }

    private void openCheckerActivity(final boolean newFontAlert,
                                     final String packageName) {

        final Intent intent = new Intent(this, CheckerActivity.class);

        if (newFontAlert) {

            intent.putExtra("new_font_alert", true);
        }

        // A null or empty package name adds no extra, so CheckerActivity gets a plain intent.
        if (packageName != null && !packageName.isEmpty()) {

            intent.putExtra("package_name", packageName);
        }

        startActivity(intent);
    }
}
