/*
 * Runs a timed series of start-up checks on a background task: a network connection, storage write
 * permission, and whether a specific external package offers an enabled font-switch activity. Each
 * check animates the progress bar and marks its status row with a tick or a cross. The activity
 * owns the task and a countdown timer, and the task reaches back through a weak reference to drive
 * the views and to start a new timer for each progress update. If the network check passes and the
 * task is not cancelled, the start button is enabled and opens the font list with this screen's
 * extras forwarded. Otherwise an exit dialog is added, and its action finishes the activity.
 */
package com.quamero.fontstore;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamero.AppUtils;
import com.quamero.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Implements the dialog listener so that the no-network alert added by the task can close this
 * screen.
 */
public class CheckerActivity
        extends BaseActivity
        implements AlertDialogFragment.AlertListener {
    //#################### Click handlers ############################################################
    private void openFontList(View v) {
        // Forwards the package name and the new-font flag only when the launching intent carries
        // them, so an absent flag stays absent instead of being written as false.
        Intent intent = new Intent(this, FontListActivity.class);
        if (getIntent() != null) {
            if (getIntent().hasExtra("package_name")) {
                intent.putExtra("package_name", getIntent().getStringExtra("package_name"));
            }
            if (getIntent().hasExtra("new_font_alert")) {
                intent.putExtra("new_font_alert", getIntent().getBooleanExtra("new_font_alert", false));
            }
        }
        // With CLEAR_TOP and SINGLE_TOP together, a font list instance already in the task is
        // reused and gets this as a new intent, and activities above it are finished, so no second
        // copy is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //#################### Fields ####################################################################
    private AdView adView;
    /**
     * Started in onCreate and cancelled in onDestroy.
     */
    private CheckerTask checkerTask;
    /**
     * Replaced on every progress update, so only the latest timer is held here, and it is the one
     * the task's cancel callbacks stop.
     */
    private CountDownTimer countDownTimer;
    private Button startButton;
    /**
     * Package-private so the static nested task can reach it through the activity reference.
     */
    ProgressBar progressBar;

    //#################### Interface implementations #################################################
    // Dialog listener
    @Override
    public final void onDialogAction(PageType page) {
        // Only the no-network alert ends the screen; other page types are ignored.
        switch (page) {
            case ALERT_NO_INTERNET:
                finish();
                break;
            default:
                break;
        }
    }

    //#################### Lifecycle ################################################################
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checker);

        // Initialize ads
        adView = new AdView(this);
        // Initialize button
        startButton = (Button) findViewById(R.id.button_checker_start);
        // Initialize progress bar
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_checker_status);

        // The listener is attached now, but the task's onPreExecute disables the button until the
        // checks succeed.
        startButton.setOnClickListener(view -> openFontList(view));
        // Configure ads
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // Set ads
        FrameLayout ad = (FrameLayout) findViewById(R.id.ad_view_checker);
        ad.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        // Start checker
        checkerTask = new CheckerTask(this);
        // execute calls onPreExecute on this thread before returning, so the button and progress
        // bar looked up above must already be assigned.
        checkerTask.execute();
    }

    /**
     * cancel(true) interrupts the sleeping worker, and AsyncTask then calls onCancelled instead of
     * onPostExecute, so neither the button update nor the dialog is attempted for a destroyed
     * screen.
     */
    @Override
    public void onDestroy() {
        // Cancel check execution
        if (checkerTask != null && !checkerTask.isCancelled())
            checkerTask.cancel(true);
        // Ads destruction
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    /**
     * The ad is paused before the activity's own pause handling and resumed after the activity's
     * resume, keeping the ad's state inside the visible period.
     */
    @Override
    public void onPause() {
        // Ads pause
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads resume
        if (adView != null) adView.resume();
    }
    //#################### Inner classes #############################################################
    final static class CheckerTask extends AsyncTask<Void, Integer, Integer> {
        //#################### Fields ################################################################
        private final WeakReference<CheckerActivity> activityRef;

        //#################### Constructors ##########################################################
        CheckerTask(CheckerActivity context) {
            // The weak reference does not keep the activity alive while the task sleeps in the
            // background.
            activityRef = new WeakReference<>(context);
        }

        //#################### Helper functions ######################################################
        private Integer runChecks() {
            // Returns 42 only when the network check passes and the last step runs uncancelled. A
            // failed network check, an interrupt, or a cancellation before the last step gives
            // 404. The permission and feature results are only reported and never fail the run.
            try {
                // Run check for internet connection
                if (!isCancelled()) {
                    boolean internetConnected = false;
                    ConnectivityManager manager = (ConnectivityManager) activityRef.get().getSystemService(CONNECTIVITY_SERVICE);
                    if (manager != null) {
                        // getActiveNetworkInfo gives null when no network is active, which leaves
                        // the flag false and counts as not connected.
                        final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                        if (activeNetwork != null) {
                            internetConnected = activeNetwork.isConnected();
                        }
                    }
                    if (internetConnected) {
                        // The progress values are: timer length in ms, tick interval in ms, the
                        // status text to show next, and 1 or 0 for the check just finished. The
                        // text is the next check's message, and onProgressUpdate maps it back to
                        // the row of the check that just completed.
                        publishProgress(2000, 60, R.string.text_checking_for_storage_permission, 1);
                        // Sleeps as long as the timer runs, so the animation for one step finishes
                        // before the next step publishes.
                        Thread.sleep(2000);
                        AppUtils.noOp();
                    } else {
                        // A 1000 ms timer ticking every 10 ms adds about 100 steps, enough to fill
                        // the bar before the failure dialog appears.
                        publishProgress(1000, 10, R.string.text_checking_for_storage_permission, 0);
                        Thread.sleep(1000);
                        AppUtils.noOp();
                        // Returning here skips the permission and feature checks entirely.
                        return 404;
                    }
                }

                // Run check for storage permission
                if (!isCancelled()) {
                    // The permission result only picks the tick or the cross; a denied permission
                    // still lets the run continue.
                    boolean isStoragePermission = ContextCompat.checkSelfPermission(activityRef.get(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;

                    publishProgress(2000, 60, R.string.text_checking_for_special_feature,
                            isStoragePermission ? 1 : 0);
                    Thread.sleep(2000);
                    AppUtils.noOp();
                }
                // Run check for special feature (Switch Font)
                if (!isCancelled()) {
                    // A missing or disabled package is reported as a cross, but the run still ends
                    // with 42.
                    boolean isSwitchEnabled = isSwitchFontEnabled();

                    publishProgress(2000, 60, R.string.text_press_start_to_continue,
                            isSwitchEnabled ? 1 : 0);
                    Thread.sleep(2000);
                    AppUtils.noOp();
                    return 42;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that catching the exception cleared, so the
                // interruption stays visible on the worker thread.
                Thread.currentThread().interrupt();
                return 404;
            }
            // Reached only when the task was cancelled before the last step.
            return 404;
        }


        /**
         * True only if the package is installed and enabled and some activity resolves the
         * switch-font action. getApplicationInfo throws when the package is absent, and any
         * exception here yields false.
         */
        private boolean isSwitchFontEnabled() {
            try {
                PackageManager manager = activityRef.get().getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo("com.blogspot.androidsanctum.kui", 0);
                Intent intentSwitchFont = new Intent("com.blogspot.androidsanctum.action.SWITCH_FONT");
                return info.enabled && intentSwitchFont.resolveActivity(manager) != null;
            } catch (Exception e) {
                String.format("Exception: %s", e.toString());
                AppUtils.noOp();
                e.printStackTrace();
            }
            return false;
        }

        //#################### Overridden methods ####################################################
        @Override
        protected final Integer doInBackground(Void... voids) {
            return runChecks();
        }

        /**
         * Stops the current countdown so it does not keep moving the bar and writing rows after
         * cancellation.
         */
        @Override
        protected final void onCancelled() {
            AppUtils.noOp();
            CheckerActivity context = activityRef.get();
            if (context.countDownTimer != null) {
                context.countDownTimer.cancel();
            }
        }

        /**
         * The overload that receives the result does the same timer cancellation as the one
         * without it.
         */
        @Override
        protected final void onCancelled(Integer status) {
            AppUtils.noOp();
            CheckerActivity context = activityRef.get();
            if (context.countDownTimer != null) {
                context.countDownTimer.cancel();
            }
        }

        @Override
        protected final void onPostExecute(Integer status) {
            String.format(Locale.US, "Checker task completed with result: %d", status);
            AppUtils.noOp();
            final CheckerActivity context = activityRef.get();

            // Ticks are approximate: 2000 ms at 60 ms intervals gives about 33 per step, or about
            // 99 over three steps, so the bar is topped up to 100 at the end.
            if (context.progressBar.getProgress() < 100) {
                context.progressBar.setProgress(100);
            }
            // Change layout if checks passed
            if (status == 42) {
                Integer resId = R.string.action_start;
                Button btn = (Button) context.findViewById(R.id.button_checker_start);
                btn.setTypeface(BaseActivity.appTypeface);
                btn.setText(resId);
                btn.setEnabled(true);
            } else {
                // The ALERT_NO_INTERNET page type is what onDialogAction matches in order to
                // finish the activity when the dialog's action is chosen.
                try {
                    // Added allowing state loss, so checks that end while the screen is in the
                    // background still leave the exit dialog.
                    context.getSupportFragmentManager().beginTransaction().add(AlertDialogFragment
                            .newInstance(
                                    PageType.ALERT_NO_INTERNET,
                                    context.getString(R.string.alert_title_network_connection),
                                    context.getString(R.string.alert_message_network_connection),
                                    context.getString(R.string.action_exit), false
                            ), "kui_alert_dialog_tag")
                            .commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                    String.format("Exception: %s", e.toString());
                    AppUtils.noOp();
                }
            }
        }

        /**
         * Runs on the main thread before the worker starts. It resets the bar to 0, sets every row
         * to a pending mark, and shows the first check's message.
         */
        @Override
        protected final void onPreExecute() {
            AppUtils.noOp();
            final CheckerActivity context = activityRef.get();

            // Disable start button
            context.findViewById(R.id.button_checker_start).setEnabled(false);
            // Initialize progress bar
            context.progressBar.setProgress(0);
            // Set default text to status
            context.setTextWithTypeface(R.id.text_checker_internet_status, context.getString(R.string.text_internet_connected, "⋯"));
            context.setTextWithTypeface(R.id.text_checker_permission_status, context.getString(R.string.text_permission_granted, "⋯"));
            context.setTextWithTypeface(R.id.text_checker_feature_status, context.getString(R.string.text_feature_enabled, "⋯"));
            // Set info text
            context.setTextWithTypeface(R.id.text_view_checker_status, context.getString(R.string.text_checking_for_internet_connection));
        }

        @Override
        protected final void onProgressUpdate(Integer[] values) {
            String.format(Locale.US, "Checker progressed with resId: %d, status: %d", values[2], values[3]);
            AppUtils.noOp();
            final CheckerActivity context = activityRef.get();
            // Values are captured per update, so each timer applies its own result even after a
            // later update has replaced the timer field.
            final Integer[] valuesFinal = values;
            // Each update starts its own timer. For example, (2000, 60) adds one to the bar
            // roughly every 60 ms for 2 s and then writes the result mark.
            context.countDownTimer = new CountDownTimer(valuesFinal[0], valuesFinal[1]) {
                @Override
                public final void onFinish() {
                    // The text id names the next step, so it selects the row of the previous one:
                    // storage-permission text goes to the internet row, special-feature text to
                    // the permission row, and press-start text to the feature row. A result other
                    // than 0 or 1 leaves the row unchanged.
                    switch (valuesFinal[2]) {
                        case R.string.text_checking_for_storage_permission:
                            if (valuesFinal[3] == 0) {
                                context.setTextWithTypeface(R.id.text_checker_internet_status, context.getString(R.string.text_internet_connected, "✗"));
                            }
                            if (valuesFinal[3] == 1) {
                                context.setTextWithTypeface(R.id.text_checker_internet_status, context.getString(R.string.text_internet_connected, "✓"));
                            }
                            break;
                        case R.string.text_checking_for_special_feature:
                            if (valuesFinal[3] == 0) {
                                context.setTextWithTypeface(R.id.text_checker_permission_status, context.getString(R.string.text_permission_granted, "✗"));
                            }
                            if (valuesFinal[3] == 1) {
                                context.setTextWithTypeface(R.id.text_checker_permission_status, context.getString(R.string.text_permission_granted, "✓"));
                            }
                            break;
                        case R.string.text_press_start_to_continue:
                            if (valuesFinal[3] == 0) {
                                context.setTextWithTypeface(R.id.text_checker_feature_status, context.getString(R.string.text_feature_enabled, "✗"));
                            }
                            if (valuesFinal[3] == 1) {
                                context.setTextWithTypeface(R.id.text_checker_feature_status, context.getString(R.string.text_feature_enabled, "✓"));
                            }
                            break;
                        default:
                            break;
                    }
                    // The status line then switches to the message carried in the update, which is
                    // why each step publishes the next step's text.
                    TextView view = (TextView) context.findViewById(R.id.text_view_checker_status);
                    view.setTypeface(BaseActivity.appTypeface);
                    view.setText(valuesFinal[2]);
                }

                @Override
                public final void onTick(long millisUntilFinished) {
                    // One increment per tick is all the bar movement there is, apart from the
                    // final top-up in onPostExecute.
                    context.progressBar.incrementProgressBy(1);
                }
            };
            context.countDownTimer.start();
        }
    }
}
