/*
 * Turns incoming push messages into a notification on the "khmerfont" channel. Both notify calls
 * use ID 6666, so each new notification replaces the one before. Data key "ad" adds package_name
 * and uses the message title if there is one. "font" adds new_font_alert when its value is "true".
 * Other messages show only the body under the app name. A message without a notification part
 * never shows anything. The channel is created before each notify.
 */
package com.quamero.fontstore;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quamero.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        String.format("From: %s", remoteMessage.getFrom());
        AppUtils.noOp();

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            final Map<String, String> data = remoteMessage.getData();

            final String packageName = data.get("ad");
            final String isFontUpdate = data.get("font");

            if (packageName != null && !packageName.isEmpty()) {

                if (remoteMessage.getNotification() != null) {

                    final String title = remoteMessage.getNotification().getTitle();
                    final String body = remoteMessage.getNotification().getBody();

                    final NotificationManager manager;
                    manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    createChannel(manager);

                    // ACTION_MAIN with CATEGORY_LAUNCHER and CLEAR_TOP|SINGLE_TOP bring an
                    // existing FontListActivity to the front instead of stacking another. NEW_TASK
                    // is required because a service starts it.
                    final Intent intent = new Intent(this, FontListActivity.class);
                    intent.putExtra("package_name", packageName);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Request code 0 and FLAG_UPDATE_CURRENT mean every notification here shares
                    // one PendingIntent, and each call overwrites the extras of the previous one.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(
                            this, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    final Uri soundUri;
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    final NotificationCompat.Builder builder;

                    // A null or empty title falls back to the app name, so the notification always
                    // has a title.
                    if (title == null || title.isEmpty()) {

                        builder = new NotificationCompat.Builder(this, "khmerfont")
                                .setSmallIcon(R.drawable.ic_kfs_notification)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText(body).setAutoCancel(true)
                                .setSound(soundUri);
                    }
                    else {

                        builder = new NotificationCompat.Builder(this, "khmerfont")
                                .setSmallIcon(R.drawable.ic_kfs_notification)
                                .setContentTitle(title)
                                .setContentText(body).setAutoCancel(true)
                                .setSound(soundUri);
                    }

                    builder.setContentIntent(pendingIntent);

                    if (manager != null) {

                        manager.notify(6666, builder.build());
                    }
                }
            }
            else if (isFontUpdate != null && !isFontUpdate.isEmpty()) {

                if (remoteMessage.getNotification() != null) {

                    // Only the text "true", in any case, sets the alert flag. A value such as "1"
                    // still notifies, but without new_font_alert.
                    final boolean notify = isFontUpdate.equalsIgnoreCase("true");
                    showNotification(remoteMessage.getNotification().getBody(), notify);
                }
            }
            else {

                // Check if message contains a notification payload.
                if (remoteMessage.getNotification() != null) {

                    showNotification(remoteMessage.getNotification().getBody(), false);
                }
            }
        }
        else {

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {

                showNotification(remoteMessage.getNotification().getBody(), false);
            }
        }
    }

    @Override
    public final void onNewToken(final String token) {

        String.format("Refreshed token: %s", token);
        AppUtils.noOp();
    }

    /**
     * Channels exist only from API 26 on, so on earlier versions this does nothing. Creating a
     * channel whose ID already exists just updates its name and description, so repeated calls are
     * harmless.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(final NotificationManager manager) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel
            final String name = getString(R.string.notification_channel_news_name);
            final String description = getString(R.string.notification_channel_news_description);
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final NotificationChannel mChannel = new NotificationChannel("khmerfont", name, importance);
            mChannel.setDescription(description);

            // Register the channel with the system.
            if (manager != null) {

                manager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * Same flow as the "ad" branch, except the title is always the app name and no package name is
     * attached.
     */
    private void showNotification(final String message, final boolean notifyNewFont) {

        AppUtils.noOp();

        final NotificationManager manager;
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        createChannel(manager);

        final Intent intent = new Intent(this, FontListActivity.class);

        if (notifyNewFont) {

            intent.putExtra("new_font_alert", true);
        }

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        final PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Uri defaultSoundUri;
        defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "khmerfont")
                .setSmallIcon(R.drawable.ic_kfs_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message).setAutoCancel(true)
                .setSound(defaultSoundUri);

        notificationBuilder.setContentIntent(pendingIntent);

        if (manager != null) {

            manager.notify(6666, notificationBuilder.build());
        }
    }
}
