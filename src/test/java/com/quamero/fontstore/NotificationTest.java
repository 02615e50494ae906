package com.quamero.fontstore;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: push messages become notifications, and tapping one opens the right page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private NotificationManager manager;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Hands the service a message as the push service would; returns the notification 6666. */
    private Notification receive(Map<String, String> data, String title, String body) {
        service.onMessageReceived(new RemoteMessage("sender", data,
                body == null ? null : new RemoteMessage.Notification(title, body)));
        Notification notification = shadowOf(manager).getNotification(6666);
        assertNotNull(notification);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("khmerfont", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("khmerfont"));
        return notification;
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** What tapping the notification starts. */
    private static Intent tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FontListActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int page(FontListActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager_font_list)).getCurrentItem();
    }

    @Test
    public void anAdMessageShowsItsTitleAndTappingOpensThatPackagesStorePage() {
        Notification notification = receive(Collections.singletonMap("ad", "com.example.fonts"),
                "Try Font Maker", "Make your own fonts");

        assertEquals("Try Font Maker", title(notification));
        assertEquals("Make your own fonts", text(notification));
        Intent intent = tap(notification);
        assertEquals("com.example.fonts", intent.getStringExtra("package_name"));

        FontListActivity list = Robolectric.buildActivity(FontListActivity.class, intent).setup().get();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.fonts", store.getDataString());

        // An empty title falls back to the app name.
        assertEquals("Font Store", title(receive(Collections.singletonMap("ad", "com.example.fonts"), "", "Hello")));
    }

    @Test
    public void aNewFontMessageShowsItsBodyUnderTheAppNameAndTappingShowsTheNewPage() {
        Notification notification = receive(Collections.singletonMap("font", "true"), "ignored", "Three new fonts");

        assertEquals("Font Store", title(notification));
        assertEquals("Three new fonts", text(notification));
        Intent intent = tap(notification);
        assertTrue(intent.getBooleanExtra("new_font_alert", false));

        // Tapped with the app closed: the list opens on the New page.
        FontListActivity started = Robolectric.buildActivity(FontListActivity.class, intent).setup().get();
        assertEquals(2, page(started));

        // Tapped with the list already running (singleTop): onNewIntent moves it to the New page.
        ActivityController<FontListActivity> running = Robolectric.buildActivity(FontListActivity.class).setup();
        assertEquals(0, page(running.get()));
        running.newIntent(intent);
        assertEquals(2, page(running.get()));
        assertEquals(R.id.navigation_new,
                ((BottomNavigationView) running.get().findViewById(R.id.navigation_font_list)).getSelectedItemId());
    }

    @Test
    public void aMessageWithOnlyANotificationPartShowsItsBodyUnderTheAppName() {
        Notification notification = receive(null, "ignored", "Welcome to Font Store");

        assertEquals("Font Store", title(notification));
        assertEquals("Welcome to Font Store", text(notification));
        Intent intent = tap(notification);
        assertFalse(intent.hasExtra("new_font_alert"));
        assertFalse(intent.hasExtra("package_name"));
    }

    @Test
    public void aDataMessageWithoutANotificationPartShowsNothing() {
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("ad", "com.example.fonts"), null));
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("font", "true"), null));

        assertEquals(0, shadowOf(manager).size());
    }
}
