/*
 * Drives CheckerActivity under Robolectric, both with a network and without one, and follows a
 * tapped notification's extras from MainActivity through the checker to FontListActivity. Each
 * test builds the checker, then calls runChecks. That helper pumps the main looper on its virtual
 * clock while real time passes, until some condition on screen holds, such as Start becoming
 * enabled or the alert fragment appearing. The two notification tests share
 * throughCheckerToFontList, which builds each activity from the intent the previous one started,
 * so the extras travel the way they would on a device.
 */
package com.quamero.fontstore;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void withNetworkOnlyTheNetworkLineTicksAndStartIsEnabled() {
        // Start begins disabled. The checks run in the background and enable it when they end, and
        // runChecks waits for that.
        CheckerActivity checker = Robolectric.buildActivity(CheckerActivity.class).setup().get();
        Button start = checker.findViewById(R.id.button_checker_start);
        assertFalse(start.isEnabled());

        runChecks(start::isEnabled);

        // Only the internet line ticks, yet the progress bar still reaches 100 with two checks
        // failed, so the bar is full once the checks have finished.
        assertEquals("Internet connection ✓", text(checker, R.id.text_checker_internet_status));
        assertEquals("Storage permission ✗", text(checker, R.id.text_checker_permission_status));
        assertEquals("Font switching feature ✗", text(checker, R.id.text_checker_feature_status));
        assertEquals(100, ((ProgressBar) checker.findViewById(R.id.progress_bar_checker_status)).getProgress());
        assertEquals("Start", start.getText().toString());
    }

    @Test
    public void withoutNetworkTheAlertExitFinishesTheScreen() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check fail, and the checker shows the alert
        // instead of enabling Start.
        shadowOf(cm).setActiveNetworkInfo(null);
        CheckerActivity checker = Robolectric.buildActivity(CheckerActivity.class).setup().get();

        // The wait ends once the fragment manager holds a fragment under the alert's tag.
        runChecks(() -> checker.getSupportFragmentManager().findFragmentByTag("kui_alert_dialog_tag") != null);

        DialogFragment alert = (DialogFragment) checker.getSupportFragmentManager()
                .findFragmentByTag("kui_alert_dialog_tag");
        assertTrue(TestSupport.texts(alert.getDialog().getWindow().getDecorView()).contains("Exit"));
        assertFalse(checker.findViewById(R.id.button_checker_start).isEnabled());
        // The positive button is the one labelled Exit, and tapping it finishes the checker.
        alert.getDialog().findViewById(R.id.button_dialog_alert_kui_positive).performClick();
        assertTrue(checker.isFinishing());
    }

    @Test
    public void adExtraEndsInTheStorePageOfThePackage() {
        // The "ad" extra names a package, and after the checks the font list opens a market
        // details URI whose id is that package name.
        Intent tapped = new Intent(app, MainActivity.class).putExtra("ad", "com.example.app");

        FontListActivity list = throughCheckerToFontList(tapped);

        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app", store.getDataString());
    }

    @Test
    public void fontExtraOpensTheNewPage() {
        // With the "font" extra, the font list lands on pager page 2 with the new tab selected,
        // and it starts no further activity.
        Intent tapped = new Intent(app, MainActivity.class).putExtra("font", "true");

        FontListActivity list = throughCheckerToFontList(tapped);

        assertEquals(2, ((ViewPager) list.findViewById(R.id.pager_font_list)).getCurrentItem());
        assertEquals(R.id.navigation_new,
                ((BottomNavigationView) list.findViewById(R.id.navigation_font_list)).getSelectedItemId());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** MainActivity with the tapped notification's extras, CheckerActivity, Start, FontListActivity. */
    private FontListActivity throughCheckerToFontList(Intent tapped) {
        // Each screen is built from the intent the previous one started, so the final asserts pass
        // only if MainActivity and the checker both forward the tapped intent's extras.
        TestSupport.startApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Intent toChecker = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckerActivity.class.getName(), toChecker.getComponent().getClassName());

        CheckerActivity checker = Robolectric.buildActivity(CheckerActivity.class, toChecker).setup().get();
        Button start = checker.findViewById(R.id.button_checker_start);
        // Waits for the checks to enable Start, so it is tapped in the state a user would tap it.
        runChecks(start::isEnabled);
        start.performClick();

        Intent toList = shadowOf(checker).getNextStartedActivity();
        assertEquals(FontListActivity.class.getName(), toList.getComponent().getClassName());
        return Robolectric.buildActivity(FontListActivity.class, toList).setup().get();
    }

    /** Lets the background checks run and moves the clock on for their timers, until the condition holds. */
    private static void runChecks(BooleanSupplier condition) {
        // The deadline is 30 seconds of wall-clock time, because the checks run on real threads
        // that the looper's clock does not drive.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("checks did not end");
            }
            // Each round moves the main looper's clock on 100 ms, which fires any timers due in
            // that span, then sleeps 10 ms of real time so background work can post its results.
            // For example, a 1-second timer fires after ten rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interruption is rethrown as an AssertionError, so the test fails instead of
                // continuing without its wait.
                throw new AssertionError(e);
            }
        }
    }

    private static String text(CheckerActivity checker, int id) {
        // getText returns a CharSequence, and toString lets assertEquals compare it with plain
        // strings.
        return ((TextView) checker.findViewById(id)).getText().toString();
    }
}
