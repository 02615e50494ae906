/*
 * Runs the font browser: a pager whose pages 1 to 4 stay in step with a bottom navigation bar, a
 * collapsing app bar that swaps between two copies of the download counter, and a bottom sheet of
 * action buttons. Fragments call back into it to open font details, add fonts to the shared
 * download queue and ask for downloads. A download request shows an interstitial ad first when one
 * is loaded, and starts the download on the right dialog only after the ad closes; with no ad
 * ready it starts at once. The queue and the last navigation selection go into the saved instance
 * state, and updateCounters has to run after every queue change to keep the counters and the
 * download button correct.
 */
package com.quamero.fontstore;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.content.res.AppCompatResources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quamero.AppUtils;
import com.quamero.BaseActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class FontListActivity extends BaseActivity implements
        View.OnClickListener,
        DownloadableBottomSheetFragment.DownloadableListener,
        FontDetailFragment.FontDetailListener,
        FontListFragment.FontListInteractionListener {

    /**
     * Static, so it is shared rather than held per instance; onCreate replaces it every time,
     * either with an empty list or with the list from saved state. onDownloadClicked caps it at 10
     * entries.
     */
    static List<DownloadItem> downloadQueue;
    private TextView counterText, counterTextCollapsed, fabLabel;
    private ViewPager viewPager;
    private FontPagerAdapter pagerAdapter;
    private ViewGroup countersContainer, countersContainerCollapsed;
    private BottomSheetBehavior bottomSheetBehavior;
    private ImageView expandArrow;
    private BottomNavigationView bottomNavigation;
    private AppBarLayout appBar;
    private FloatingActionButton fab;
    private MaterialRippleLayout rippleActionMenu, rippleActionBasket, rippleActionBasketCollapsed;
    private FragmentManager fragmentManager;
    @SuppressWarnings("FieldCanBeLocal")
    private InterstitialAd interstitialAd;
    /**
     * Menu item id of the last bottom navigation selection. It defaults to the popular tab and is
     * written to the saved state under page_position_state_key.
     */
    private int selectedItemId;
    /**
     * Blinks the expand arrow for 7 seconds. Each 500 ms tick flips it between visible and gone,
     * roughly 14 flips in all, and onFinish leaves it hidden. It is started only on a fresh launch
     * and is cancelled in onDestroy.
     */
    private final CountDownTimer uiTimer = new CountDownTimer(7000, 500) {

        public void onTick(long millisUntilFinished) {
            if (expandArrow.getVisibility() == View.VISIBLE) {
                expandArrow.setVisibility(View.GONE);
            } else {
                expandArrow.setVisibility(View.VISIBLE);
            }
        }

        public void onFinish() {
            expandArrow.setVisibility(View.GONE);
        }
    };
    /**
     * Only the two end states act: fully collapsed shows the compact counters, fully expanded
     * shows the full ones. Any state in between leaves both as they were.
     */
    private final AppBarStateChangeListener offsetListener = new AppBarStateChangeListener() {
        @Override
        void onStateChanged(int state) {
            if (state == State.COLLAPSED) {
                countersContainer.setVisibility(View.GONE);
                countersContainerCollapsed.setVisibility(View.VISIBLE);
            }

            if (state == State.EXPANDED) {
                countersContainer.setVisibility(View.VISIBLE);
                countersContainerCollapsed.setVisibility(View.GONE);
            }
        }
    };
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @SuppressWarnings("Switch")
        @Override
        public void onPageSelected(int i) {
            if (i == 0) {
                appBar.setExpanded(false);
                if (rippleActionBasketCollapsed.getVisibility() == View.VISIBLE) {
                    rippleActionBasketCollapsed.setVisibility(View.GONE);
                }
            } else {
                appBar.setExpanded(true);
                if (rippleActionBasketCollapsed.getVisibility() == View.GONE) {
                    rippleActionBasketCollapsed.setVisibility(View.VISIBLE);
                }
            }

            switch (i) {
                case 1:
                    bottomNavigation.setSelectedItemId(R.id.navigation_popular);
                    break;
                case 2:
                    bottomNavigation.setSelectedItemId(R.id.navigation_new);
                    break;
                case 3:
                    bottomNavigation.setSelectedItemId(R.id.navigation_favorite);
                    break;
                case 4:
                    bottomNavigation.setSelectedItemId(R.id.navigation_all);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Recorded before the switch, so even an id with no page gets saved. An unknown id
            // returns false, and the bar then does not mark it as selected.
            selectedItemId = item.getItemId();

            switch (selectedItemId) {
                case R.id.navigation_popular:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.navigation_new:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.navigation_favorite:
                    viewPager.setCurrentItem(3);
                    return true;
                case R.id.navigation_all:
                    viewPager.setCurrentItem(4);
                    return true;
            }
            return false;
        }
    };
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(@NonNull View view, float v) {

        }

        @Override
        public void onStateChanged(@NonNull View view, int state) {
            if (state == BottomSheetBehavior.STATE_EXPANDED) {
                expandArrow.setVisibility(View.VISIBLE);
                expandArrow.setImageDrawable(AppCompatResources.getDrawable(FontListActivity.this, R.drawable.ic_expand_down));
            } else {
                expandArrow.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Relies on onCreate having already found every view and built the adapter and the ad object.
     * It wires the listeners first, then the pager, then chooses the start page, then handles the
     * ad, the rating counter and any store-link extra.
     */
    private void initialize(Bundle state) {
        appBar.addOnOffsetChangedListener(offsetListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        bottomSheetBehavior.setBottomSheetCallback(sheetCallback);
        rippleActionMenu.setOnClickListener(this::toggleBottomSheet);
        rippleActionBasket.setOnClickListener(this::onBasketClick);
        rippleActionBasketCollapsed.setOnClickListener(this::onBasketCollapsedClick);
        fab.setOnClickListener(this);
        // Shows the count from the restored queue right away. When the queue is empty this hides
        // the download button and its label.
        updateCounters();

        viewPager.setAdapter(pagerAdapter);
        // Pages 0 to 4 are reached through navigation and back presses, so a limit of 5 keeps all
        // of them alive while any one of them is shown.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        // Build styled bottom bar text.
        Menu navigationMenu = bottomNavigation.getMenu();
        for (int i = 0; i < navigationMenu.size(); i++) {
            MenuItem menuItem = navigationMenu.getItem(i);
            String text = menuItem.getTitle().toString();
            menuItem.setTitle(AppUtils.buildStyledText(getBaseContext(), text));
        }

        // Set bottom buttons drawables.
        for (int i = 0; i < ButtonIcons.buttonIds.length; i++) {
            // ButtonIcons pairs each sheet button id with the icon at the same index, so the two
            // arrays must be the same length. Every one of these buttons sends its clicks to
            // onClick.
            Button button = findViewById(ButtonIcons.buttonIds[i]);
            button.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(FontListActivity.this, ButtonIcons.iconIds[i]), null, null, null);
            button.setOnClickListener(this);
        }

        // The hasExtra check covers the false default. A true alert opens the New tab through the
        // navigation listener. Without one, the home page starts with the bar collapsed and the
        // compact basket hidden, which matches what onPageSelected does for page 0.
        if (getIntent().hasExtra("new_font_alert") &&
                getIntent().getBooleanExtra("new_font_alert", false)) {
            bottomNavigation.setSelectedItemId(R.id.navigation_new);
        } else {
            viewPager.setCurrentItem(0);
            appBar.setExpanded(false);
            if (rippleActionBasketCollapsed.getVisibility() == View.VISIBLE) {
                rippleActionBasketCollapsed.setVisibility(View.GONE);
            }
        }

        // The blinking hint runs only on a fresh launch. After recreation the arrow starts hidden.
        if (state == null) {
            uiTimer.start();
        } else {
            expandArrow.setVisibility(View.GONE);
        }

        // Load ads
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Skips a new request while one is still pending or while an ad is already loaded.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialAdRequest);
        }

        // Counts this launch toward the rating prompt.
        requestRating(true);
        // An incoming package name opens that app's store page. The market scheme is tried first,
        // and the web address is used if no app can handle it.
        if(getIntent().hasExtra("package_name")){
            String packageName = getIntent().getStringExtra("package_name");
            try {
                startActivity(AppUtils.buildViewIntent("market://details", packageName));
            } catch (ActivityNotFoundException anfe) {
                startActivity(AppUtils.buildViewIntent("https://play.google.com/store/apps/details", packageName));
            }
        }
    }

    private void onBasketCollapsedClick(View view) {
        showDownloadDialog();
    }

    private void openWebView(String title, String url) {
        // Open action.
        Intent intent = new Intent(FontListActivity.this, WebViewActivity.class);
        intent.putExtra("web_view_title_tag", title);
        intent.putExtra("web_view_url_tag", url);
        startActivity(intent);
    }

    private void onBasketClick(View view) {
        showDownloadDialog();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestRating(boolean needReset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (needReset) {
                Integer showRating = AppUtils.getPreference(
                        FontListActivity.this,
                        "show_rating",
                        Integer.class,
                        0);

                if (showRating > 0 && showRating == 5) {
                    // Launch rating activity.
                    Intent intent = new Intent(FontListActivity.this, RateActivity.class);
                    startActivity(intent);
                } else {
                    // Increase with each time the app is used.
                    AppUtils.setPreference(FontListActivity.this, "show_rating", showRating + 1);
                }
            } else {
                // Launch rating activity.
                Intent intent = new Intent(FontListActivity.this, RateActivity.class);
                startActivity(intent);
            }
        } else {
            if (!needReset) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("%s?id=%s", "market://details", getPackageName())));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("%s?id=%s", "https://play.google.com/store/apps/details", getPackageName())));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(intent);
                }
            }
        }
    }

    private void toggleBottomSheet(View view) {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppUtils.noOp();
        // The designer list and settings both use request code 32. Coming back from either
        // refreshes the counters, as the designer list may have queued or downloaded fonts.
        if (requestCode == 32) {
            updateCounters();
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves one page toward page 0 and leaves the activity only from page 0. For example,
        // from page 3 it goes to page 2.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click collapses the sheet first, including a click on the floating button.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        switch (view.getId()) {
            case R.id.button_font_list_action_designer_list:
                // Open action.
                Intent intentDesignerList = new Intent(FontListActivity.this, DesignerListActivity.class);
                // Request code 32 is the code onActivityResult checks before refreshing the
                // counters.
                startActivityForResult(intentDesignerList, 32);
                break;
            case R.id.button_font_list_action_font_management:
                // Open action.
                Intent intentFontManager = new Intent(FontListActivity.this, FontManagementActivity.class);
                // Passes PageType.MANAGER as the type extra for the management screen.
                intentFontManager.putExtra("font_management_type_tag", PageType.MANAGER);
                startActivity(intentFontManager);
                break;
            case R.id.button_font_list_action_settings:
                // Open action.
                Intent intentSettings = new Intent(FontListActivity.this, PreferenceActivity.class);
                startActivityForResult(intentSettings, 32);
                break;
            case R.id.button_font_list_action_rate:
                requestRating(false);
                break;
            case R.id.button_font_list_action_privacy:
                openWebView(getString(R.string.activity_title_privacy), "http://www.appmaker.example/privacy");
                break;
            case R.id.button_font_list_action_about:
                openWebView(getString(R.string.activity_title_about), "http://www.appmaker.example/font/about");
                break;
            case R.id.fab_font_list:
                showDownloadDialog();
                break;
            case R.id.button_font_list_action_exit:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The steps must stay in this order: the layout first, then the adapter and the ad object,
        // then the view lookups, because initialize uses all of them.
        setContentView(R.layout.activity_font_list);
        AppUtils.noOp();

        fragmentManager = getSupportFragmentManager();
        String[] categoryUrls = getResources().getStringArray(R.array.category_url);
        pagerAdapter = new FontPagerAdapter(fragmentManager, categoryUrls);

        interstitialAd = new InterstitialAd(FontListActivity.this);

        // Preserve data on rotation.
        if (state == null) {
            downloadQueue = new ArrayList<>();
            selectedItemId = R.id.navigation_popular;
        } else {
            // On recreation, the queue and the selection come back from the bundle under the same
            // keys that onSaveInstanceState writes.
            downloadQueue = state.getParcelableArrayList("downloadable_data_state_key");
            selectedItemId = state.getInt("page_position_state_key");
        }

        // Set views.
        expandArrow = findViewById(R.id.image_view_font_list_expand_bottom_sheet);
        appBar = findViewById(R.id.app_bar_font_list);
        countersContainer = findViewById(R.id.container_font_list_counters);
        countersContainerCollapsed = findViewById(R.id.container_font_list_counters_collapsed);
        viewPager = findViewById(R.id.pager_font_list);

        View bottomSheet = findViewById(R.id.container_font_list_bottom_sheet_behavior);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        bottomNavigation = findViewById(R.id.navigation_font_list);
        rippleActionMenu = findViewById(R.id.ripple_view_font_list_action_menu);
        rippleActionBasket = findViewById(R.id.ripple_view_font_list_action_basket);
        rippleActionBasketCollapsed = findViewById(R.id.ripple_view_font_list_action_basket_collapsed);
        counterText = findViewById(R.id.text_view_font_list_action_counter);
        counterTextCollapsed = findViewById(R.id.text_view_font_list_action_counter_collapsed);
        fabLabel = findViewById(R.id.text_view_font_list_fab_label);
        fab = findViewById(R.id.fab_font_list);

        initialize(state);
    }

    @Override
    public void onDestroy() {
        // Stops the blink timer so that no tick reaches the arrow after the activity is destroyed.
        uiTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Handles the same two extras as initialize, for an activity that is already running. When
        // no alert is set, the current page is left alone.
        super.onNewIntent(intent);
        AppUtils.noOp();
        if (intent.hasExtra("new_font_alert") &&
                intent.getBooleanExtra("new_font_alert", false)) {
            bottomNavigation.setSelectedItemId(R.id.navigation_new);
        }
        if(intent.hasExtra("package_name")){
            String packageName = intent.getStringExtra("package_name");
            try {
                startActivity(AppUtils.buildViewIntent("market://details", packageName));
            } catch (ActivityNotFoundException anfe) {
                startActivity(AppUtils.buildViewIntent("https://play.google.com/store/apps/details", packageName));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the queue into an ArrayList, the type putParcelableArrayList takes. This needs
        // DownloadItem to be Parcelable.
        outState.putParcelableArrayList("downloadable_data_state_key", new ArrayList<>(downloadQueue));
        outState.putInt("page_position_state_key", selectedItemId);
        super.onSaveInstanceState(outState);
    }

    private void showDownloadDialog() {
        // The sheet opens only when at least one font is queued. Otherwise an indefinite snackbar
        // asks the user to add one.
        if (downloadQueue.size() > 0) {
            DownloadableBottomSheetFragment fragment = new DownloadableBottomSheetFragment();
            fragment.show(getSupportFragmentManager(), "downloadable_dialog_tag");
        } else {
            AppUtils.showIndefiniteSnackbar(this, findViewById(R.id.snack_bar_font_list), getString(R.string.text_add_at_least_one_font));
        }
    }

    @Override
    public void onMoreInfoClicked(String fontId) {
        FontDetailFragment fragment = FontDetailFragment.newInstance(fontId);
        // The dialog goes through the activity's fragment manager under font_detail_dialog_tag,
        // the tag findDetailFragment looks up later.
        fragment.show(fragmentManager, "font_detail_dialog_tag");
    }

    @Override
    public void onDownloadClicked(
            String fontId,
            String title,
            String fileName,
            String type) {
        // Caps the queue at 10: the tenth add is accepted (size 9 < 10), while the eleventh shows
        // the limit message and adds nothing. Nothing checks for duplicates, so the same font can
        // be queued twice.
        if (downloadQueue.size() < 10) {
            DownloadItem downloadableFont = new DownloadItem(fontId, title, fileName, type);
            downloadQueue.add(downloadableFont);
            updateCounters();
            // The title is inserted through String.format into the resource text.
            String format = String.format(getString(R.string.text_added_to_download_queue), title);
            AppUtils.showIndefiniteSnackbar(this, findViewById(R.id.snack_bar_font_list), format);
        } else {
            AppUtils.showIndefiniteSnackbar(this, findViewById(R.id.snack_bar_font_list), getString(R.string.text_download_queue_reach_limit));
        }
    }

    @Override
    public void onDownloadStarted() {
        // Only recounts from the shared queue; it does not change the queue itself.
        updateCounters();
    }

    private void updateCounters() {
        int size = downloadQueue.size();
        if (size == 0) {
            fabLabel.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        } else {
            fabLabel.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
        // Both counter texts get the same number, so whichever copy the app bar shows is correct.
        counterText.setText(String.valueOf(size));
        counterTextCollapsed.setText(String.valueOf(size));
    }

    @Override
    public void onDownloadRequested() {
        // With a loaded ad, the download starts only once the ad is closed, and the listener set
        // here replaces any earlier one. Without a loaded ad, the download starts at once. Either
        // way the dialog is made non-cancelable as soon as the download starts.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Be sure to load a new one.
                    AdRequest interstitialAdRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(interstitialAdRequest);

                    FontDetailFragment detailDialog = findDetailFragment();
                    if (detailDialog != null) {
                        detailDialog.startDownload();
                        detailDialog.setCancelable(false);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Only error codes 0 and 3 trigger a new request. After any other error no ad
                    // is loaded, so later requests take the path that starts the download right
                    // away.
                    if (i == 3 || i == 0) {
                        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(interstitialAdRequest);
                    }
                }
            });
            interstitialAd.show();
        } else {
            FontDetailFragment detailDialog = findDetailFragment();
            if (detailDialog != null) {
                detailDialog.startDownload();
                detailDialog.setCancelable(false);
            }
        }
    }

    /**
     * The detail dialog under its tag or, with none shown while the pager shows page 0, the home
     * page's detail fragment, which made the request.
     */
    private FontDetailFragment findDetailFragment() {
        Fragment detail = getSupportFragmentManager().findFragmentByTag("font_detail_dialog_tag");
        if (detail == null && viewPager.getCurrentItem() == 0) {
            // Returns the first FontDetailFragment in the manager's list, so which one is picked
            // depends on the order of that list.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FontDetailFragment) {
                    return (FontDetailFragment) fragment;
                }
            }
        }
        // Casting null gives null, so callers only need a null check.
        return (FontDetailFragment) detail;
    }

    @Override
    public void onListChanged() {
        updateCounters();
    }

    @Override
    public void onQueueDownloadRequested() {
        // Same flow as onDownloadRequested, except that the target is the queue sheet found under
        // downloadable_dialog_tag.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Be sure to load a new one.
                    AdRequest interstitialAdRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(interstitialAdRequest);

                    DownloadableBottomSheetFragment detailDialog = (DownloadableBottomSheetFragment) getSupportFragmentManager().findFragmentByTag("downloadable_dialog_tag");
                    if (detailDialog != null) {
                        detailDialog.startDownload();
                        detailDialog.setCancelable(false);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if (i == 3 || i == 0) {
                        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(interstitialAdRequest);
                    }
                }
            });
            interstitialAd.show();
        } else {
            DownloadableBottomSheetFragment detailDialog = (DownloadableBottomSheetFragment) getSupportFragmentManager().findFragmentByTag("downloadable_dialog_tag");
            if (detailDialog != null) {
                detailDialog.startDownload();
                detailDialog.setCancelable(false);
            }
        }
    }
}
