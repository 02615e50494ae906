package com.quamero.fontstore;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does (the README's start command, not part of the test run): the
 * manifest's MAIN/LAUNCHER activity, then each activity it hands on to, printing what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startApp();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quamero.fontstore");
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== " + type.getSimpleName());
            for (String text : TestSupport.texts(activity)) {
                System.out.println("  " + text);
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
