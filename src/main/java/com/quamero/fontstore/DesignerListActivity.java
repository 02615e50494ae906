/*
 * Shows a list of designers and, when one is picked, pushes that designer's font list on top of
 * it, with the header title following the visible list. Fonts picked in any fragment go into the
 * static download queue owned by FontListActivity, which is capped at 10 here. The two counters
 * and the download FAB always show the queue size. Single and queued downloads are held back
 * behind an interstitial ad when one is loaded, and they resume from the detail dialog or the
 * bottom sheet, found by tag, once the ad closes. The title survives recreation through the
 * saved-state bundle.
 */
package com.quamero.fontstore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quamero.AppUtils;
import com.quamero.BaseActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Listens to the designer list, font list, font detail and download-sheet fragments, and routes
 * their callbacks to the shared queue, the counters and the dialogs.
 */
public class DesignerListActivity
        extends BaseActivity
        implements DesignerListFragment.DesignerListListener,
        DownloadableBottomSheetFragment.DownloadableListener,
        FontDetailFragment.FontDetailListener,
        FontListFragment.FontListInteractionListener {

    //#################### Click handlers ###########################################################
    private void onBackClick(View v) {
        // The header back action goes through onBackPressed, so it gets the same title reset and
        // result handling as the system back key.
        onBackPressed();
    }

    /**
     * The basket icons in both app-bar states and the FAB all open the same download dialog.
     */
    private void onBasketClick(View v) {
        showDownloadDialog();
    }

    private void onBasketCollapsedClick(View v) {
        showDownloadDialog();
    }

    private void onDownloadFabClick(View v) {
        showDownloadDialog();
    }

    private void showDownloadDialog() {
        // The sheet is shown only when the queue is non-empty. Its tag is the one
        // onQueueDownloadRequested looks up later.
        if (FontListActivity.downloadQueue.size() > 0) {
            new DownloadableBottomSheetFragment()
                    .show(getSupportFragmentManager(), "downloadable_dialog_tag");
        } else {
            AppUtils.showIndefiniteSnackbar(this,
                    findViewById(R.id.snack_bar_designer_list),
                    getString(R.string.text_add_at_least_one_font));
        }
    }

    //#################### Fields ###################################################################
    private final AppBarStateChangeListener appBarStateListener = new AppBarStateChangeListener() {
        @Override
        final void onStateChanged(int state) {
            // States other than collapsed and expanded leave visibility as it is. The containers
            // read here are assigned in onCreate before this listener is registered.
            if (state == State.COLLAPSED) {
                countersContainer.setVisibility(View.GONE);
                countersCollapsedContainer.setVisibility(View.VISIBLE);
            }
            if (state == State.EXPANDED) {
                countersContainer.setVisibility(View.VISIBLE);
                countersCollapsedContainer.setVisibility(View.GONE);
            }
        }
    };
    private android.support.v4.app.FragmentManager fragmentManager;
    private AppBarLayout appBarLayout;
    private FloatingActionButton fab;
    /**
     * Shown before a download when loaded, and reloaded after each close.
     */
    private InterstitialAd interstitialAd;
    private MaterialRippleLayout basketCollapsedRipple;
    private MaterialRippleLayout backRipple;
    private MaterialRippleLayout basketRipple;
    /**
     * The current header text, written out in onSaveInstanceState and read back in onCreate so a
     * recreated screen keeps the designer name.
     */
    private String title;
    private TextView actionCounter;
    private TextView actionCounterCollapsed;
    private TextView fabLabel;
    private TextView titleView;
    private ViewGroup countersCollapsedContainer;
    private ViewGroup countersContainer;

    //#################### Overridden methods ########################################################
    @Override
    public final void onDownloadClicked(String fontId, String title, String fileName, String type) {
        String text;
        View container;
        // The shared queue is capped at 10: with 9 items an add succeeds and makes 10, and with 10
        // items the limit message is shown instead and nothing is added.
        if (FontListActivity.downloadQueue.size() < 10) {
            FontListActivity.downloadQueue.add(new DownloadItem(fontId, title, fileName, type));
            updateCounters();
            container = findViewById(R.id.container_designer_list);
            text = String.format(getString(R.string.text_added_to_download_queue), title);
        } else {
            container = findViewById(R.id.container_designer_list);
            text = getString(R.string.text_download_queue_reach_limit);
        }
        AppUtils.showIndefiniteSnackbar(this, container, text);
    }

    @Override
    public final void onDownloadRequested() {
        // When an ad is ready, the download is deferred until onAdClosed; otherwise it starts at
        // once.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    // Only error codes 0 and 3 trigger a reload. After any other failure the ad
                    // stays unloaded, so later requests download without showing an ad.
                    switch (errorCode) {
                        case 3:
                        case 0:
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public final void onAdClosed() {
                    // A new ad is requested for the next download before this one goes ahead.
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    // The tag matches the one used in onMoreInfoClicked. If the dialog is gone by
                    // the time the ad closes, nothing is downloaded.
                    FontDetailFragment dialogFragment = (FontDetailFragment) DesignerListActivity.this.getSupportFragmentManager().findFragmentByTag("font_detail_dialog");

                    if (null != dialogFragment) {
                        dialogFragment.startDownload();
                    }
                }
            });
            interstitialAd.show();
        } else {
            FontDetailFragment dialogFragment = (FontDetailFragment) getSupportFragmentManager().findFragmentByTag("font_detail_dialog");

            if (null != dialogFragment) {
                dialogFragment.startDownload();
            }
        }
    }

    @Override
    public final void onQueueDownloadRequested() {
        // Uses the same ad gating as onDownloadRequested, but resumes the bottom sheet opened by
        // showDownloadDialog.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    switch (errorCode) {
                        case 3:
                        case 0:
                            interstitialAd.loadAd(new AdRequest.Builder().build());
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public final void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    DownloadableBottomSheetFragment dialogFragment = (DownloadableBottomSheetFragment) DesignerListActivity.this.getSupportFragmentManager().findFragmentByTag("downloadable_dialog_tag");

                    if (null != dialogFragment) {
                        dialogFragment.startDownload();
                    }
                }
            });
            interstitialAd.show();
        } else {
            DownloadableBottomSheetFragment dialogFragment = (DownloadableBottomSheetFragment) getSupportFragmentManager().findFragmentByTag("downloadable_dialog_tag");

            if (null != dialogFragment) {
                dialogFragment.startDownload();
            }
        }
    }

    /**
     * The queue shrinks or changes as a download starts, so the counters are refreshed.
     */
    @Override
    public final void onDownloadStarted() {
        updateCounters();
    }

    @Override
    public final void onListChanged() {
        updateCounters();
    }

    @Override
    public final void onMoreInfoClicked(String fontId) {
        // The tag given here is the one both download paths use to find the dialog again.
        FontDetailFragment.newInstance(fontId).show(fragmentManager, "font_detail_dialog");
    }

    @Override
    public final void openFontList(String designerId, String designerTitle) {
        String url = "http://www.fontcatalog.example/designer/json?fonts=%s&offset=%s";
        FontListFragment newFragment = FontListFragment.newInstance(url, designerId);

        // add plus addToBackStack keeps the designer list underneath, so back pops to it, and
        // onBackPressed then restores the list title.
        fragmentManager
                .beginTransaction()
                .add(R.id.content_designer_list, newFragment, "designer_font_list_fragment_tag")
                .addToBackStack(null)
                .commit();
        // Stored as well as shown, so the designer name survives a configuration change.
        title = designerTitle;
        titleView.setText(designerTitle);
    }

    @Override
    public final void openWebsite(String designerWebsite) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(designerWebsite)));
    }

    //#################### Helper functions #########################################################
    private void updateCounters() {
        int count = 0;
        // The null guard makes a missing queue count as empty.
        if (FontListActivity.downloadQueue != null) {
            count = FontListActivity.downloadQueue.size();
        }
        // With an empty queue the FAB and its label are hidden, since there is nothing to
        // download.
        if (count == 0) {
            fabLabel.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        } else {
            fabLabel.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
        actionCounter.setText(String.valueOf(count));
        actionCounterCollapsed.setText(String.valueOf(count));
    }

    //#################### Lifecycle ################################################################
    @Override
    public void onBackPressed() {
        // If the designer's font list is showing, back will pop it, so the title reverts to the
        // list heading. Otherwise the activity finishes and reports RESULT_OK only when the queue
        // holds items.
        android.support.v4.app.Fragment fontListFragment = fragmentManager.findFragmentByTag("designer_font_list_fragment_tag");

        if (fontListFragment != null && fontListFragment.isAdded()) {
            title = getString(R.string.action_designer_list);
            titleView.setText(title);
        } else {
            if (FontListActivity.downloadQueue.size() > 0)
                setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_list);

        fragmentManager = getSupportFragmentManager();

        interstitialAd = new InterstitialAd(this);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_designer_list);
        countersContainer = (ViewGroup) findViewById(R.id.container_designer_list_counters);
        countersCollapsedContainer = (ViewGroup) findViewById(R.id.container_designer_list_counters_collapsed);
        fab = (FloatingActionButton) findViewById(R.id.fab_designer_list);
        titleView = (TextView) findViewById(R.id.text_view_designer_list_title);
        actionCounter = (TextView) findViewById(R.id.text_view_designer_list_action_counter);
        actionCounterCollapsed = (TextView) findViewById(R.id.text_view_designer_list_action_counter_collapsed);
        fabLabel = (TextView) findViewById(R.id.text_view_designer_list_fab_label);
        backRipple = (MaterialRippleLayout) findViewById(R.id.ripple_view_designer_list_action_back);
        basketRipple = (MaterialRippleLayout) findViewById(R.id.ripple_view_designer_list_action_basket);
        basketCollapsedRipple = (MaterialRippleLayout) findViewById(R.id.ripple_view_designer_list_action_basket_collapsed);

        // Fragments are added only on first creation. On recreation the fragment manager restores
        // them, so only the title needs to be read back.
        if (savedInstanceState == null) {
            DesignerListFragment fragment = DesignerListFragment.newInstance("http://www.fontcatalog.example/designer/json?offset=%s");

            fragmentManager
                    .beginTransaction()
                    .replace(R.id.content_designer_list, fragment, "designer_list_fragment_tag")
                    .commit();

            title = getString(R.string.action_designer_list);
        } else {
            title = savedInstanceState.getString("title_state_key");
        }

        titleView.setText(title);
        // Registered after the counter containers are assigned, because the listener uses them on
        // the first offset change.
        appBarLayout.addOnOffsetChangedListener(appBarStateListener);
        // Set listeners
        backRipple.setOnClickListener(this::onBackClick);
        basketRipple.setOnClickListener(this::onBasketClick);
        basketCollapsedRipple.setOnClickListener(this::onBasketCollapsedClick);

        fab.setOnClickListener(this::onDownloadFabClick);

        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // Skips the request when one is already in flight or already completed.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // The queue is static, so items queued before this screen opened show up in the counters
        // right away.
        updateCounters();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Uses the key onCreate reads when restoring.
        savedInstanceState.putString("title_state_key", title);
        super.onSaveInstanceState(savedInstanceState);
    }
}
