/*
 * Shows a paged list of fonts with AdView entries placed between them. Pages are loaded by
 * FontLoadTask, and the results come back through the FontLoadCallback methods. loadFonts builds
 * each request from url, designerId and offset. onFontListLoaded appends the page, advances
 * offset, inserts AdView entries into items and records their indices in adPositions, then sets up
 * the footer or the status view. Swipe refresh clears the lists and offset and loads again. Font
 * entries, offset and adPositions are saved in onSaveInstanceState and rebuilt in
 * onActivityCreated, where the AdView entries are created afresh.
 */
package com.quamero.fontstore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamero.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Paged list of fonts. items mixes Font entries with AdView entries from createAdView, and
 * adPositions records each index where an AdView entry was inserted, in insertion order.
 */
public final class FontListFragment extends Fragment implements FontLoadCallback {
    private FontLoadTask loader;
    private FontListInteractionListener listener;
    private FontListAdapter adapter;
    private String url, designerId;
    /**
     * Counts the fonts of completed pages in steps of 10 and is used as the paging value in
     * buildUrl.
     */
    private int offset = 0;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView statusView;
    private List<Object> items;
    private List<Integer> adPositions;
    /**
     * url is stored as a format pattern. designerId is stored only when it is non-null, so reading
     * it back later gives null and the designer branches are skipped.
     */
    private static Bundle newInstanceArgs(String url, String designerId) {
        Bundle args = new Bundle();
        args.putString("font_list_url", url);
        if (designerId != null) {
            args.putString("font_list_designer_id", designerId);
        }
        return args;
    }

    /**
     * Each show helper stops the refresh spinner. The two footer helpers set the adapter's footer
     * fields and then call notifyDataSetChanged, because the adapter reads those fields only at
     * bind time.
     */
    private void showLoadMoreFooter() {
        refreshLayout.setRefreshing(false);
        statusView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.loadMoreVisibility = View.VISIBLE;
        adapter.loadMoreEnabled = true;
        adapter.loadMoreText = getString(R.string.action_load_more);
        adapter.notifyDataSetChanged();
    }

    private void showEndOfList() {
        refreshLayout.setRefreshing(false);
        statusView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.loadMoreVisibility = View.VISIBLE;
        adapter.loadMoreEnabled = false;
        adapter.loadMoreText = getString(R.string.action_end_of_list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the list and shows the status text in its place. The adapter's footer fields are left
     * as they were.
     */
    private void showEmptyState() {
        refreshLayout.setRefreshing(false);
        recyclerView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.text_empty_font_list);
    }

    /**
     * Each call makes a new medium-rectangle AdView and starts loading its ad at once. The AdView
     * needs the activity as its Context, so without an activity the method returns null.
     */
    private AdView createAdView() {
        if (getActivity() != null) {
            AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.loadAd(new AdRequest.Builder().build());
            return adView;
        }
        return null;
    }

    /**
     * With a designer, the pattern receives the designer id and then the offset; otherwise it
     * receives only the offset. For example, offset 20 is filled in as the text 20.
     */
    private String buildUrl() {
        if (designerId != null) {
            return String.format(url, designerId, String.valueOf(offset));
        }
        return String.format(url, String.valueOf(offset));
    }

    /**
     * The arguments are kept in the fragment's Bundle so they survive recreation, and onCreate
     * reads them back.
     */
    public static FontListFragment newInstance(String url, String designerId) {
        FontListFragment f = new FontListFragment();
        f.setArguments(newInstanceArgs(url, designerId));
        return f;
    }

    /**
     * Starts a new task on every call and cancels the one before, so a second tap or a refresh
     * leaves one page to append; offset is advanced only in onFontListLoaded after a successful
     * page.
     */
    private void loadFonts() {
        if (loader != null) loader.cancel(true);
        loader = new FontLoadTask(PageType.FONT, this);
        loader.execute(buildUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_font_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement FontListInteractionListener, because adapterListener
        // forwards the info and download clicks to it.
        if (context instanceof FontListInteractionListener) {
            listener = (FontListInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * items, adPositions, layoutManager and adapter are created only when getArguments() is non-null; otherwise
     * they stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("font_list_url");
            designerId = getArguments().getString("font_list_designer_id");
            items = new ArrayList<>();
            adPositions = new ArrayList<>();
            layoutManager = new LinearLayoutManager(getActivity());
            // The adapter gets this same items list, so every later change to items shows up in
            // the list once the adapter is notified.
            adapter = new FontListAdapter(getContext(), adapterListener, items, getResources().getDisplayMetrics().densityDpi);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container_font_list_refresher);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_font_list);
        statusView = (TextView) view.findViewById(R.id.text_view_font_list_status);
        // onActivityCreated runs after this method and connects recyclerView to layoutManager and
        // the adapter.
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                                              R.color.refresh_progress_2, R.color.refresh_progress_3,
                                              R.color.refresh_progress_4, R.color.refresh_progress_5);
    }

    /**
     * A fresh start fetches the first page. A restore rebuilds items from the saved fonts and then
     * replays adPositions in their recorded order, so each index already allows for the AdView
     * entries inserted before it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            // On a fresh start the list is connected and the first page, at offset 0, is
            // requested.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            loadFonts();
        }
        else {
            if (designerId != null) {
                // The designer id set in onCreate is replaced by the saved value only when it is
                // non-null.
                designerId = savedInstanceState.getString("designer_id_state_key");
            }
            url = savedInstanceState.getString("url_state_key");
            offset = savedInstanceState.getInt("init_offset_state_key");
            // Replaces the list made in onCreate with the saved indices of the AdView entries.
            adPositions = savedInstanceState.getIntegerArrayList("native_ad_view_state_key");
            ArrayList<Font> fontData = savedInstanceState.getParcelableArrayList("font_data_state_key");
            if (fontData != null) {
                // items now holds only fonts. The loops below put the AdView entries back at their
                // saved indices.
                items.addAll(fontData);
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            if (designerId != null) {
                if (items.size() > 0) {
                    // Same result as a designer load: the end-of-list footer is shown, then the
                    // AdView entries are put back.
                    showEndOfList();
                    for (int position : adPositions) {
                        try {
                            items.add(position, createAdView());
                            adapter.notifyItemInserted(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String.format("Exception: %s", e.toString());
                            AppUtils.noOp();
                        }
                    }
                }
                else {
                    showEmptyState();
                }
            }
            else {
                // Without a designer, offset counts the fonts of completed pages. Example with
                // offset 30: 25 fonts is more than 20 but less than 30, so the end-of-list branch
                // runs; 30 fonts take the load-more branch.
                if (!items.isEmpty() && items.size() > offset - 10) {
                    if (items.size() >= offset) {
                        showLoadMoreFooter();
                        for (int position : adPositions) {
                            try {
                                items.add(position, createAdView());
                                adapter.notifyItemInserted(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                                String.format("Exception: %s", e.toString());
                                AppUtils.noOp();
                            }
                        }
                    }
                    else {
                        showEndOfList();
                        // The AdView entries are put back only if at least offset - 8 fonts were
                        // restored. With offset 30, 22 fonts pass this check and 21 do not.
                        if (items.size() >= offset - 8) {
                            for (int position : adPositions) {
                                try {
                                    items.add(position, createAdView());
                                    adapter.notifyItemInserted(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    String.format("Exception: %s", e.toString());
                                    AppUtils.noOp();
                                }
                            }
                        }
                    }
                }
                else {
                    // With no fonts there is nothing to restore (the first load was cut short, empty
                    // or failed), so the first page loads again; otherwise the views are left
                    // untouched.
                    if (items.isEmpty()) {
                        loadFonts();
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Removes the activity listener, then cancels the loader with cancel(true) unless it is
        // already cancelled.
        if (loader != null && !loader.isCancelled()) {
            loader.cancel(true);
        }
    }

    /**
     * Only Font entries are saved. AdView entries are recreated on restore from the saved adPositions
     * indices.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (designerId != null) {
            outState.putString("designer_id_state_key", designerId);
        }
        outState.putString("url_state_key", url);
        outState.putInt("init_offset_state_key", offset);
        ArrayList<Font> fontData = new ArrayList<>();
        // AdView entries are left out because they cannot go into a Bundle. Font entries are
        // stored with putParcelableArrayList, so Font has to be Parcelable.
        for (Object obj : items) {
            if (obj instanceof Font) {
                fontData.add((Font) obj);
            }
        }
        outState.putParcelableArrayList("font_data_state_key", fontData);
        outState.putIntegerArrayList("native_ad_view_state_key", new ArrayList<>(adPositions));
        super.onSaveInstanceState(outState);
    }

    /**
     * Each of these three callbacks forwards to every AdView entry in items before calling super.
     */
    @Override
    public void onResume() {
        for (Object obj : items) {
            if (obj instanceof AdView) {
                ((AdView) obj).resume();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        for (Object obj : items) {
            if (obj instanceof AdView) {
                ((AdView) obj).pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        for (Object obj : items) {
            if (obj instanceof AdView) {
                ((AdView) obj).destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLoadStarted() {
        // Shows the spinner and hides the footer. The footer change appears at the next bind,
        // which the show helpers trigger with notifyDataSetChanged.
        refreshLayout.setRefreshing(true);
        adapter.loadMoreVisibility = View.GONE;
    }

    @Override
    public void onFontLoaded(boolean success, Font font) {
        // Not implemented
    }

    @Override
    public void onFontListLoaded(boolean success, List<Font> fonts) {
        // The page is added to the shared list at once. The branches below then place AdView
        // entries and set up the footer or the status view.
        items.addAll(fonts);
        if (success) {
            int position;
            if (designerId != null) {
                // Interleave ad views starting at position 2, every eighth slot
                position = 2;
                // A designer list is a single page and always ends with showEndOfList. With 20
                // fonts, AdView entries go in at 2, 10 and 18; each insert grows the list by one,
                // leaving seven fonts between them.
                if (items.size() > 0) {
                    showEndOfList();
                    // The limit grows with each insert, and an index equal to the size adds the
                    // entry at the end. With 1 font, 2 > 1, so nothing is inserted; with 2 fonts,
                    // the AdView entry goes last.
                    while (position <= items.size()) {
                        try {
                            items.add(position, createAdView());
                            adPositions.add(position);
                            adapter.notifyItemInserted(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String.format("Exception: %s", e.toString());
                            AppUtils.noOp();
                        }
                        position += 8;
                    }
                }
                else {
                    showEmptyState();
                }
            }
            else {
                // items.size() here also counts AdView entries from earlier pages; the end-of-list
                // check below leaves them out and counts fonts alone.
                if (items.size() > offset) {
                    // This is the index of the first font of this page: earlier pages added offset
                    // fonts plus adPositions.size() AdView entries. After one full page with one ad,
                    // it is 10 + 1 = 11.
                    final int firstNewPosition = offset + adPositions.size();
                    // offset always grows by a full page of 10, whatever this page held. A short
                    // page is caught by the check below.
                    offset += 10;
                    if (items.size() - adPositions.size() < offset) {
                        showEndOfList();
                        // A short third page: offset is now 30 with 2 earlier AdView entries, so 30 +
                        // 2 - 8 = 24. The insert is skipped when that index is past the end.
                        position = offset + adPositions.size() - 8;
                        String.format(Locale.US, "nativeAdPosition: %d", position);
                        AppUtils.noOp();
                        try {
                            if (position <= items.size()) {
                                items.add(position, createAdView());
                                adPositions.add(position);
                                adapter.notifyItemInserted(position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String.format("Exception: %s", e.toString());
                            AppUtils.noOp();
                        }
                    }
                    else {
                        showLoadMoreFooter();
                        // Full page: the AdView entry goes 8 entries before the end, e.g. 21 entries
                        // gives index 13.
                        position = items.size() - 8;
                        try {
                            items.add(position, createAdView());
                            adPositions.add(position);
                            adapter.notifyItemInserted(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                            String.format("Exception: %s", e.toString());
                            AppUtils.noOp();
                        }
                    }

                    // Scrolls so the first font of the new page sits near the top, 10 pixels from
                    // the start edge.
                    layoutManager.scrollToPositionWithOffset(firstNewPosition, 10);
                }
                else {
                    // This page added no fonts past offset. An empty list shows the empty state;
                    // otherwise the current rows stay as they are.
                    if (items.isEmpty()) {
                        showEmptyState();
                    }
                }
            }
        }
        else {
            // A failed load hides the list and shows the error text. offset and adPositions stay
            // unchanged.
            refreshLayout.setRefreshing(false);
            recyclerView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.text_error_404);
        }
    }

    @Override
    public void onDesignersLoaded(boolean success, List<DesignerItem> designers) {
        // Not implemented
    }

    /**
     * The host activity implements this interface; onAttach checks it.
     */
    interface FontListInteractionListener {
        void onMoreInfoClicked(String fontId);
        void onDownloadClicked(String fontId, String title, String fileName, String type);
    }

    private final FontListAdapter.FontItemListener adapterListener = new FontListAdapter.FontItemListener() {
        @Override
        public void onLoadMoreClicked() {
            loadFonts();
        }

        @Override
        public void onMoreInfoClicked(String fontId) {
            listener.onMoreInfoClicked(fontId);
        }

        @Override
        public void onDownloadClicked(String fontId, String title, String fileName, String type) {
            listener.onDownloadClicked(fontId, title, fileName, type);
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Paging state is reset and the list is cleared and bound again before loading. The
            // empty list shows until the first page arrives, and buildUrl asks for offset 0.
            offset = 0;
            adPositions.clear();
            items.clear();
            adapter.loadMoreVisibility = View.GONE;
            adapter.notifyDataSetChanged();
            loadFonts();
        }
    };
}
