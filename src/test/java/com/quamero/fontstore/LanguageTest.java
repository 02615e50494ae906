/*
 * Drives the app's language flow under Robolectric. A first MainActivity start leads to the
 * language picker, and choosing Khmer stores the language code and clears the first-run flag, so
 * later starts go straight to CheckerActivity with a Khmer locale and typeface. The other tests
 * open settings from the font list and check the App language and System language rows in English
 * and in Khmer, with and without the companion package installed. Each test sets the preferences
 * it needs through AppUtils before building activities, except the first, which relies on a fresh
 * start.
 */
package com.quamero.fontstore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.TextView;

import com.quamero.AppUtils;
import com.quamero.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Application context, used to read and write preferences through AppUtils and, in the Khmer
     * settings test, to reach the package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void khmerIsStoredAndLaterStartsGoToTheChecker() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent the first MainActivity started is replayed to build the picker, so the picker
        // is built as the app starts it.
        Intent language = shadowOf(first).getNextStartedActivity();
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, language).setup().get();

        picker.findViewById(R.id.button_language_khmer).performClick();

        assertEquals(CheckerActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // The defaults passed here ("" and true) would be returned if the choice had not been
        // written, so these checks fail on a missed write.
        assertEquals("km", AppUtils.getPreference(app, "language_code", String.class, ""));
        assertFalse(AppUtils.getPreference(app, "first_run", Boolean.class, true));

        // This second start reads the stored preferences, so it skips the picker and applies the
        // "km" locale to its resources.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CheckerActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertEquals("km", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("HanumanUI-Regular.ttf", fontOf(BaseActivity.appTypeface));
    }

    @Test
    public void settingsOpensLanguagePickerAndWithoutCompanionShowsSnackbar() {
        TestSupport.startApp();
        AppUtils.setPreference(app, "first_run", false);
        AppUtils.setPreference(app, "language_code", "en");
        FontListActivity list = Robolectric.buildActivity(FontListActivity.class).setup().get();
        // Clears what FontListActivity started during setup, so the next lookup sees only the
        // settings launch.
        shadowOf(list).clearNextStartedActivities();

        list.findViewById(R.id.button_font_list_action_settings).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(32, forResult.requestCode);
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, forResult.intent)
                .setup().get();
        shadowOf(settings).clearNextStartedActivities();

        ActionBar bar = settings.getSupportActionBar();
        assertEquals("Settings", bar.getTitle().toString());
        // "Settings" has 8 characters, so exactly one metric-affecting span over 0 to 8 means the
        // app's typeface is applied once to the whole title.
        assertEquals(1, ((Spanned) bar.getTitle()).getSpans(0, 8, MetricAffectingSpan.class).length);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        View appLanguage = row(settings, "App language");
        assertTrue(TestSupport.texts(appLanguage).contains("English"));
        assertEquals("Roboto-Regular.ttf", fontOf(((TextView) appLanguage.findViewById(android.R.id.title)).getTypeface()));
        appLanguage.performClick();
        Intent reopened = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), reopened.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the picker open in place of the current task.
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        row(settings, "System language").performClick();
        // The message is posted to the main looper, so it only appears in the view tree after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.texts(settings).contains(
                "Install the system language patch and restart the device."));
        // With no companion package installed, the row shows the message and starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void inKhmerSettingsUseKhmerAndSystemLanguageOpensTheCompanionApp() {
        AppUtils.setPreference(app, "language_code", "km");
        PackageInfo kcl = new PackageInfo();
        kcl.packageName = "com.blogspot.androidsanctum.kui.kcl";
        // Installing a package with this name is what makes the System language row launch the
        // companion instead of showing the message.
        shadowOf(app.getPackageManager()).installPackage(kcl);
        ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class).setup();
        // A rotation keeps one settings list.
        controller.recreate();
        PreferenceActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Counting LanguageFragment instances checks that recreation did not add a second settings
        // list on top of the restored one.
        assertEquals(1, settings.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof LanguageFragment).count());

        View appLanguage = row(settings, "App language");
        assertTrue(TestSupport.texts(appLanguage).contains("ខ្មែរ"));
        assertEquals("HanumanUI-Regular.ttf", fontOf(((TextView) appLanguage.findViewById(android.R.id.title)).getTypeface()));

        row(settings, "System language").performClick();
        assertEquals("com.android.settings.morelocale.ui.KCL",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** The preference row whose title is the given text. */
    private static View row(PreferenceActivity settings, String title) {
        // Idling first lets pending fragment transactions and layout finish, so the fragment and
        // its rows exist before the search.
        shadowOf(Looper.getMainLooper()).idle();
        LanguageFragment fragment = (LanguageFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.content_preference);
        // Only laid-out children are searched; a row that is not on screen is not found, and the
        // helper throws.
        RecyclerView list = fragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        // The error lists every visible text, which shows which titles the list did hold.
        throw new AssertionError("no row " + title + " in " + TestSupport.texts(list));
    }

    private static String fontOf(android.graphics.Typeface typeface) {
        assertNotNull(typeface);
        // Reads the family name recorded by Robolectric's typeface shadow; the null check above
        // makes a missing typeface fail as an assertion.
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }
}
