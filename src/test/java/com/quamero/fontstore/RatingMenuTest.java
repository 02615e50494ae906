package com.quamero.fontstore;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quamero.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the rating prompt and the bottom-sheet menu's rate, web pages, management and exit. */
@RunWith(RobolectricTestRunner.class)
public class RatingMenuTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    private static int showRating() {
        return AppUtils.getPreference(RuntimeEnvironment.getApplication(), "show_rating", Integer.class, 0);
    }

    private static Intent startFontList() {
        FontListActivity activity = Robolectric.buildActivity(FontListActivity.class).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String className(Intent intent) {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Taps the rating view at the middle of the given grade (1..5), as a finger would. */
    private static void tapRating(View ratingView, int grade) {
        assertTrue(ratingView.getWidth() > 0);
        float x = ratingView.getWidth() * (grade - 0.5f) / 5;
        ratingView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        ratingView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void theStartThatFindsShowRatingAtFiveOpensRateActivityAndTheOneBeforeDoesNot() {
        assertNotEquals(RateActivity.class.getName(), className(startFontList()));
        assertEquals(1, showRating());
        // Three more starts bring the counter to 4, as on a new install before its fifth start.
        AppUtils.setPreference(RuntimeEnvironment.getApplication(), "show_rating", 4);

        assertNotEquals(RateActivity.class.getName(), className(startFontList()));
        assertEquals(5, showRating());

        assertEquals(RateActivity.class.getName(), className(startFontList()));
        // Found at 5, the counter stays there, so the prompt comes back on every later start.
        assertEquals(5, showRating());
    }

    @Test
    public void ratingFourEnablesSubmitWhichStoresMinusOneAndOpensTheStorePage() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        View submit = rate.findViewById(R.id.button_rate_submit);
        View gradient = rate.findViewById(R.id.gradient_rate);
        int greyBackground = ((ColorDrawable) gradient.getBackground()).getColor();
        assertFalse(submit.isEnabled());

        tapRating(rate.findViewById(R.id.rating_rate), 4);

        assertTrue(submit.isEnabled());
        assertNotEquals(greyBackground, ((ColorDrawable) gradient.getBackground()).getColor());
        submit.performClick();
        assertEquals(-1, showRating());
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quamero.fontstore", store.getDataString());
    }

    @Test
    public void withoutAStoreAppSubmitOpensTheWebStorePage() {
        String web = "https://play.google.com/store/apps/details?id=com.quamero.fontstore";
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(web)), browser);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();

        tapRating(rate.findViewById(R.id.rating_rate), 5);
        rate.findViewById(R.id.button_rate_submit).performClick();

        assertEquals(web, shadowOf(rate).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterStoresZeroAndCloses() {
        AppUtils.setPreference(RuntimeEnvironment.getApplication(), "show_rating", 5);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();

        rate.findViewById(R.id.button_rate_later).performClick();

        assertEquals(0, showRating());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void aboutOpensWebViewActivityWhichLoadsTheAboutPageUnderItsTitle() {
        FontListActivity list = Robolectric.buildActivity(FontListActivity.class).setup().get();
        list.findViewById(R.id.button_font_list_action_about).performClick();
        Intent about = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), className(about));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();

        assertEquals("About", ((TextView) web.findViewById(R.id.text_view_web_view_title)).getText().toString());
        assertEquals("http://www.appmaker.example/font/about",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void theOtherMenuButtonsRatePrivacyFontManagementAndExit() {
        FontListActivity list = Robolectric.buildActivity(FontListActivity.class).setup().get();
        assertNull(shadowOf(list).getNextStartedActivity());

        list.findViewById(R.id.button_font_list_action_rate).performClick();
        assertEquals(RateActivity.class.getName(), className(shadowOf(list).getNextStartedActivity()));

        list.findViewById(R.id.button_font_list_action_privacy).performClick();
        Intent privacy = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), className(privacy));
        assertEquals("Privacy policy", privacy.getStringExtra("web_view_title_tag"));
        assertEquals("http://www.appmaker.example/privacy", privacy.getStringExtra("web_view_url_tag"));

        list.findViewById(R.id.button_font_list_action_font_management).performClick();
        Intent management = shadowOf(list).getNextStartedActivity();
        assertEquals(FontManagementActivity.class.getName(), className(management));
        assertEquals(PageType.MANAGER, management.getSerializableExtra("font_management_type_tag"));

        list.findViewById(R.id.button_font_list_action_exit).performClick();
        assertTrue(list.isFinishing());
    }
}
