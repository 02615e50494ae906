/*
 * Hosts two swipeable pages, a font downloader at pager position 0 and a font manager at position
 * 1, and keeps them in step with a bottom navigation bar through two listeners. Startup depends on
 * the external-storage write permission. Without it, onCreate only shows a permission alert, and
 * onRequestPermissionsResult later either builds the screen or shows an error fragment. The page
 * type and the download list are held in static fields. restoreState fills them from saved state
 * or from launch extras, and onSaveInstanceState writes them back. A chosen font is handed to an
 * external package under request code 777, and the result is reported in a snackbar.
 */
package com.quamero.fontstore;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.quamero.AppUtils;
import com.quamero.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FontManagementActivity extends BaseActivity
        implements ProgressDialogFragment.ProgressListener,
        AlertDialogFragment.AlertListener,
        DownloaderFragment.DownloaderListener,
        ManagerFragment.FontInteractionListener {

    /**
     * Static, so every instance of this activity shares it. It is set by restoreState or by the
     * permission-denied path, and setupViews reads it to choose the first page.
     */
    static PageType fontManagementType;
    /**
     * Can be replaced with null when the bundle has no list under the key being read, so
     * onSaveInstanceState checks it before copying.
     */
    static List<DownloadItem> downloadableList = new ArrayList<>();

    private BottomNavigationView bottomNavigation;
    private ViewPager pager;
    /**
     * Created in restoreState. The callbacks cast getFragment(0) to DownloaderFragment and
     * getFragment(1) to ManagerFragment, and either may be null.
     */
    private TabsPagerAdapter pagerAdapter;
    /**
     * Also created in restoreState, so it stays null when onCreate returns early for a missing
     * permission; the null checks in onPause, onResume and onDestroy cover that case.
     */
    private AdView adView;

    /**
     * Keeps the bottom bar in step when the user swipes. Selecting the bar item fires
     * navigationItemListener, which sets the same page again.
     */
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public final void onPageSelected(int position) {

            // Only positions 0 and 1 are mapped; any other position leaves the bar selection
            // unchanged.
            switch (position) {

                case 0: {

                    bottomNavigation.setSelectedItemId(R.id.navigation_font_downloader);
                    break;
                }

                case 1: {

                    bottomNavigation.setSelectedItemId(R.id.navigation_font_manager);
                    break;
                }

                default: {

                    break;
                }
            }
        }
    };

    /**
     * Maps a bar item to a pager position. Returning true marks the item as selected; any other
     * item ID returns false and the selection stays as it was.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationItemListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public final boolean onNavigationItemSelected(MenuItem item) {

                    switch (item.getItemId()) {

                        case R.id.navigation_font_downloader: {

                            pager.setCurrentItem(0);
                            return true;
                        }

                        case R.id.navigation_font_manager: {

                            pager.setCurrentItem(1);
                            return true;
                        }
                    }

                    return false;
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_management);

        // Without write permission, nothing is bound here. The alert's action reaches
        // onDialogAction(ALERT_PERMISSION), which requests the permission with code 42, and
        // onRequestPermissionsResult builds the views afterwards.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            final AlertDialogFragment alertDialog;

            alertDialog = AlertDialogFragment.newInstance(
                    PageType.ALERT_PERMISSION,
                    getString(R.string.alert_title_storage_permission),
                    getString(R.string.alert_message_storage_permission),
                    getString(R.string.alert_action_ok),
                    false);

            alertDialog.show(getSupportFragmentManager(), "kui_alert_dialog_tag");

            return;
        }

        // The order matters: restoreState creates the adapter and AdView, bindViews finds the
        // pager and bar, and setupViews needs all four.
        this.restoreState(savedInstanceState);
        this.bindViews();
        this.setupViews();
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

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        // The list is copied into a new ArrayList because putParcelableArrayList takes an
        // ArrayList while the field is typed as List.
        if (downloadableList != null) {

            final ArrayList<DownloadItem> downloadableState =
                    new ArrayList<>(downloadableList);

            outState.putParcelableArrayList("downloadable_data_state_key", downloadableState);
        }

        outState.putSerializable("type_state_key", fontManagementType);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 777 is the request code onFontSelected uses when it starts the font-switch action; other
        // codes are ignored.
        if (requestCode == 777) {

            switch (resultCode) {

                case Activity.RESULT_CANCELED: {

                    AppUtils.noOp();

                    break;
                }

                case Activity.RESULT_OK: {

                    if (data != null) {

                        // The result carries the applied font path under the same extra key that
                        // onFontSelected sent. The snackbar shows the file name taken from that
                        // path, followed by a localized suffix.
                        final String fontPath = data.getStringExtra("kfs_to_kui_font_path_tag");
                        final String fontName = AppUtils.getFileName(fontPath);
                        final View snackBarView = findViewById(R.id.snack_bar_font_management);
                        final String message = String.format("%s %s", fontName, getString(R.string.text_set_as_system_font));

                        AppUtils.showShortSnackbar(this, snackBarView, message);
                    }

                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 42 matches the request code used in onDialogAction and in the re-request below.
        switch (requestCode) {

            case 42: {

                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // After a grant the permission is checked again. If it still reads as not
                    // granted, the request is repeated with the same code; otherwise the screen is
                    // built the way onCreate builds it with no saved state.
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(
                                this,
                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                42);
                    }
                    else {

                        // Passing null makes restoreState read from the launch extras instead of a
                        // saved bundle.
                        this.restoreState(null);
                        this.bindViews();
                        this.setupViews();
                    }
                }
                else {

                    // Denial path: the type is still taken from the extras, and the list only for
                    // DOWNLOADER. The bar and ad container are hidden, and an ErrorFragment fills
                    // the content area in place of the pager.
                    final Bundle extras = getIntent().getExtras();

                    if (extras != null) {

                        fontManagementType = (PageType) extras.getSerializable("font_management_type_tag");

                        if (fontManagementType == PageType.DOWNLOADER) {

                            final List<DownloadItem> downloadData;
                            downloadData = extras.getParcelableArrayList("downloadable_list_tag");

                            downloadableList = downloadData;
                        }
                    }

                    bottomNavigation = findViewById(R.id.navigation_font_management);
                    bottomNavigation.setVisibility(View.GONE);

                    findViewById(R.id.ad_view_font_management).setVisibility(View.GONE);

                    final String message = getString(R.string.fragment_message_error_storage_permission_required);
                    final ErrorFragment errorFragment = ErrorFragment.newInstance(message);

                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.content_font_management, errorFragment)
                            .commit();
                }
            }
        }
    }

    @Override
    public final void onDialogAction(final PageType pageType) {

        // Both ALERT_KUI_* cases open the store page for the external package, and
        // ALERT_PERMISSION requests the storage permission. Any other page type does nothing.
        switch (pageType) {

            case ALERT_KUI_REQUIRED:
                /* fall through */
            case ALERT_KUI_FEATURE: {

                // The market: scheme is tried first. If no activity handles it, the https store
                // page is opened instead.
                try {

                    final Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.blogspot.androidsanctum.kui"));

                    startActivity(intent);
                }
                catch (final ActivityNotFoundException e) {

                    e.printStackTrace();

                    final Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.blogspot.androidsanctum.kui"));

                    startActivity(intent);
                }

                break;
            }

            case ALERT_PERMISSION: {

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        42);

                break;
            }
        }
    }

    /**
     * The path is the fonts directory followed directly by the file name, with no separator added.
     * For example, "/x/fonts/" and "a.ttf" give "/x/fonts/a.ttf".
     */
    @Override
    public final void onFontSelected(final String fileName) {

        // There are three outcomes. If the package is enabled and the action resolves, the
        // activity is started for result 777. If it is enabled but the action is missing, the
        // ALERT_KUI_FEATURE dialog is shown. If the package is not enabled, the ALERT_KUI_REQUIRED
        // dialog is shown.
        if (AppUtils.isPackageEnabled(this, "com.blogspot.androidsanctum.kui")) {

            final String fontPath = String.format(
                    "%s%s",
                    AppUtils.getFontsDirectory(),
                    fileName);

            try {

                final Intent intent = new Intent("com.blogspot.androidsanctum.action.SWITCH_FONT");
                // setFlags(0) replaces any flags the intent already holds with none.
                intent.setFlags(0);
                intent.putExtra("kfs_to_kui_font_path_tag", fontPath);
                startActivityForResult(intent, 777);
            }
            catch (final ActivityNotFoundException e) {

                e.printStackTrace();

                final PageType pageType = PageType.ALERT_KUI_FEATURE;
                final String title = getString(R.string.alert_title_kui_feature);
                final String message = getString(R.string.alert_message_kui_feature);
                final String action = getString(R.string.alert_action_update_kui);

                final AlertDialogFragment alertDialog;

                alertDialog = AlertDialogFragment.newInstance(
                        pageType,
                        title,
                        message,
                        action,
                        true);

                alertDialog.show(getSupportFragmentManager(), "kui_alert_dialog_tag");
            }
        }
        else {

            final PageType pageType = PageType.ALERT_KUI_REQUIRED;
            final String title = getString(R.string.alert_title_kui_required);
            final String message = getString(R.string.alert_message_kui_required);
            final String action = getString(R.string.alert_action_install_kui);

            final AlertDialogFragment alertDialog;

            alertDialog = AlertDialogFragment.newInstance(
                    pageType,
                    title,
                    message,
                    action,
                    true);

            alertDialog.show(getSupportFragmentManager(), "kui_alert_dialog_tag");
        }
    }

    /**
     * Does nothing until the manager page exists. Enabling batch mode always jumps to the manager
     * page. Disabling it jumps there only when the download list is empty. Both cases reload the
     * manager's list.
     */
    @Override
    public final void onBatchModeChanged(final boolean isEnabled) {

        final ManagerFragment manager =
                (ManagerFragment) pagerAdapter.getFragment(1);

        if (manager != null) {

            if (isEnabled) {

                bottomNavigation.setSelectedItemId(R.id.navigation_font_manager);
                manager.clearAndReload();
            }
            else {

                if (downloadableList.size() == 0) {

                    bottomNavigation.setSelectedItemId(R.id.navigation_font_manager);
                }

                manager.clearAndReload();
            }
        }
        else {

            AppUtils.noOp();
        }
    }

    @Override
    public final void onFontListRequested() {

        // Hides only the banner container; the AdView stays attached and keeps its lifecycle
        // calls.
        findViewById(R.id.ad_view_font_management).setVisibility(View.GONE);
    }

    @Override
    public final void onPositiveAction() {

        // Called from the progress dialog; it cancels the download only if the downloader page
        // exists.
        final DownloaderFragment downloader =
                (DownloaderFragment) pagerAdapter.getFragment(0);

        if (downloader != null) {

            downloader.cancelDownload();
        }
    }

    /**
     * A saved bundle takes precedence over the intent extras. With no extras, the type becomes
     * MANAGER and the list keeps its previous static value. With extras, both values are read
     * directly and can be null when their keys are absent.
     */
    private void restoreState(final Bundle savedState) {

        if (savedState != null) {

            downloadableList = savedState.getParcelableArrayList("downloadable_data_state_key");
            fontManagementType = (PageType) savedState.getSerializable("type_state_key");
        }
        else {

            final Bundle extras = getIntent().getExtras();

            if (extras == null) {

                fontManagementType = PageType.MANAGER;
            }
            else {

                final List<DownloadItem> downloadData;
                downloadData = extras.getParcelableArrayList("downloadable_list_tag");

                downloadableList = downloadData;
                fontManagementType = (PageType) extras.getSerializable("font_management_type_tag");
            }
        }

        // Each call makes a new adapter and a new AdView. The permission-grant path calls it only
        // after onCreate returned early, so only one set is ever made.
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        adView = new AdView(this);
    }

    private void bindViews() {

        bottomNavigation = findViewById(R.id.navigation_font_management);
        pager = findViewById(R.id.pager_font_management);
    }

    private void setupViews() {

        pager.addOnPageChangeListener(pageChangeListener);
        // With two pages, a limit of 2 keeps both page fragments attached instead of destroying
        // the one off screen.
        pager.setOffscreenPageLimit(2);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(pagerAdapter);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationItemListener);

        final Menu menu = bottomNavigation.getMenu();

        // Replaces each bar item's plain title with the Spannable that AppUtils.buildStyledText
        // returns.
        for (int i = 0; i < menu.size(); i++) {

            final MenuItem defaultItem = menu.getItem(i);
            final String notStyledTitle = defaultItem.getTitle().toString();
            final Spannable styledTitle = AppUtils.buildStyledText(
                    getBaseContext(),
                    notStyledTitle);

            defaultItem.setTitle(styledTitle);
        }

        // Selecting an item fires navigationItemListener, which moves the pager. Any other type,
        // including null, leaves the pager on page 0.
        if (fontManagementType == PageType.DOWNLOADER) {

            bottomNavigation.setSelectedItemId(R.id.navigation_font_downloader);
        }

        if (fontManagementType == PageType.MANAGER) {

            bottomNavigation.setSelectedItemId(R.id.navigation_font_manager);
        }

        this.setupAd();
    }

    private void setupAd() {

        // The unit ID and size must be set before loadAd is called; the view is added to its
        // container before loading.
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        final FrameLayout layout = findViewById(R.id.ad_view_font_management);
        layout.addView(adView);

        final AdRequest adRequest = buildAdRequest();
        adView.loadAd(adRequest);
    }

    /**
     * Builds a request with no extra targeting options.
     */
    private static AdRequest buildAdRequest() {

        final AdRequest.Builder adBuilder = new AdRequest.Builder();

        return adBuilder.build();
    }
}
