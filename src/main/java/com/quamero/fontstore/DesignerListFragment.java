/*
 * Loads a designer list page by page and shows it with a load-more footer. The host activity must
 * implement DesignerListListener. Each load formats the URL pattern with the current offset and
 * runs a FontLoadTask for PageType.DESIGNER. Results arrive in onDesignersLoaded, which appends to
 * the list shared with the adapter, advances the offset by 10, and picks load-more, end-of-list,
 * empty or error. Pull-to-refresh clears everything and starts again from offset 0.
 * onSaveInstanceState and onActivityCreated carry the URL, offset and rows across recreation.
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

import java.util.ArrayList;
import java.util.List;

public final class DesignerListFragment extends Fragment 
        implements FontLoadCallback {

    /**
     * Implemented by the host; the adapter's row buttons reach it through adapterListener.
     */
    interface DesignerListListener {
        void openFontList(String id, String nameEn);
        void openWebsite(String website);
    }

    private DesignerListListener listener;

    private SwipeRefreshLayout refresher;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DesignerListAdapter adapter;
    private TextView statusText;

    /**
     * Format pattern; buildUrl fills its first placeholder with the offset.
     */
    private String url;
    /**
     * Start of the next page to request, in steps of 10. After the first full page it is 10.
     */
    private int offset = 0;
    /**
     * The same instance is given to the adapter, so it is only cleared or appended to, never
     * replaced.
     */
    private List<Object> items;
    /**
     * Only its size is used here, added to the scroll target. It is also saved and restored.
     */
    private List<Integer> adPositions;
    private FontLoadTask loadTask;

    /**
     * onRetry, from the footer button, loads the next page at the current offset.
     */
    private final DesignerListAdapter.AdapterListener adapterListener
            = new DesignerListAdapter.AdapterListener() {

        @Override 
        public final void onRetry() {
            loadDesigners();
        }

        @Override
        public final void onFontListClick(String id, String nameEn) {
            listener.openFontList(id, nameEn);
        }

        @Override 
        public final void onWebsiteClick(String website) {
            listener.openWebsite(website);
        }

    };

    // Used by Android whenever it needs to recreate the fragment
    public DesignerListFragment() {}

    /** Change the display state to Loading More and remove retry mode */
    private void showLoadMore() {
        refresher.setRefreshing(false);
        statusText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        adapter.footerVisibility = View.VISIBLE;
        adapter.footerEnabled = true;
        adapter.footerText = getString(R.string.action_load_more);
        // Rebinds all rows, so the footer picks up the new visibility, label and enabled state.
        adapter.notifyDataSetChanged();
    }

    /** Change the display state to End of List and disable the footer button */
    private void showEndOfList() {
        refresher.setRefreshing(false);
        statusText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        adapter.footerVisibility = View.VISIBLE;
        adapter.footerEnabled = false;
        adapter.footerText = getString(R.string.action_end_of_list);
        adapter.notifyDataSetChanged();
    }

    /** Hide the list and show the empty-list message */
    private void showEmpty() {
        refresher.setRefreshing(false);
        recyclerView.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.text_empty_font_list);
    }

    /** Build a URL with an offset */
    private String buildUrl() {
        // Example: offset 20 puts the text "20" in the pattern's first placeholder.
        return String.format(url, String.valueOf(offset));
    }

    public static DesignerListFragment newInstance(String url) {
        DesignerListFragment fragment = new DesignerListFragment();

        Bundle args = new Bundle();
        args.putString("designer_list_url", url);
        fragment.setArguments(args);

        return fragment;
    }

    /** start downloading designer list from API */
    private void loadDesigners() {
        // A new task starts on every call and cancels the one before, so only the latest appends.
        if (loadTask != null) loadTask.cancel(true);
        // Passing this fragment as the callback is how the results reach onDesignersLoaded.
        loadTask = new FontLoadTask(PageType.DESIGNER, this);
        loadTask.execute(buildUrl());
    }

    @Override 
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_designer_list, container, false);
    }

    @Override 
    public final void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof DesignerListListener) {
            listener = (DesignerListListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override 
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built with newInstance; without arguments, items, the adapter and
        // the layout manager are never created.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("designer_list_url");

            items = new ArrayList<>();
            adPositions = new ArrayList<>();

            // Created before any view exists. onActivityCreated attaches them to the RecyclerView.
            layoutManager = new LinearLayoutManager(getActivity());
            adapter = new DesignerListAdapter(getContext(), adapterListener, items);
        }
    }

    @Override 
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        refresher = view.findViewById(R.id.container_designer_list_refresher);
        recyclerView = view.findViewById(R.id.recycler_view_designer_list);
        statusText = view.findViewById(R.id.text_view_designer_list_status);

        // Refresh the data when it's manually triggered
        refresher.setOnRefreshListener(() -> {
            // Resets paging so the next load requests the first page. The footer stays hidden
            // until a result chooses its new state.
            offset = 0;
            adPositions.clear();
            items.clear();
            adapter.footerVisibility = View.GONE;
            adapter.notifyDataSetChanged();
            loadDesigners();
        });

        refresher.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3, R.color.refresh_progress_4, R.color.refresh_progress_5);
    }

    @Override
    public final void onLoadStarted() {
        // The footer field changes here, but it shows only at the next rebind, such as the notify
        // in showLoadMore.
        refresher.setRefreshing(true);
        adapter.footerVisibility = View.GONE;
    }

    @Override
    public final void onFontLoaded(boolean success, Font font) {}

    @Override
    public final void onFontListLoaded(boolean success, List<Font> fonts) {}

    @Override
    public final void onDesignersLoaded(boolean success, List<DesignerItem> designers) {
        // Rows are appended before success is checked. designers must not be null, since addAll
        // rejects null.
        items.addAll(designers);

        if (success) {
            // More items than the offset means this page added rows. Example: at offset 10 with 14
            // items, the scroll target is 10, offset becomes 20, and 14 < 20 shows the end of the
            // list.
            if (items.size() > offset) {
                int position = offset + adPositions.size();
                offset += 10;

                if (items.size() < offset) {
                    showEndOfList();
                } else {
                    showLoadMore();
                }

                // Scrolls so the first row of the new page sits 10 pixels below the top.
                layoutManager.scrollToPositionWithOffset(position, 10);
            } else if (items.isEmpty()) {
                showEmpty();
            } else {
                // An empty page after a full one: the list ends there.
                showEndOfList();
            }
        } else {
            // The list is hidden but items are kept, so a later load appends to them.
            refresher.setRefreshing(false);
            recyclerView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.text_error_404);
        }
    }

    @Override 
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First creation: wire the RecyclerView and request the first page.
        if (savedInstanceState == null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // load designer names
            loadDesigners();
        } else {
            // Restored values replace the defaults set in onCreate. The saved rows are appended to
            // the list the adapter already holds.
            url = savedInstanceState.getString("url_state_key");
            offset = savedInstanceState.getInt("init_offset_state_key");
            adPositions = savedInstanceState.getIntegerArrayList("native_ad_view_state_key");

            ArrayList<DesignerItem> restoredList 
                    = savedInstanceState.getParcelableArrayList("designer_data_state_key");

            if (restoredList != null) {
                items.addAll(restoredList);
            }

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // The saved offset already counts the last page, so offset - 10 is where that page
            // began. For example, offset 20 with 15 items shows the end of the list, and with 20
            // items it shows load-more. With no items there is nothing to restore (the first load was
            // cut short, empty or failed), so the first page loads again.
            if (!items.isEmpty() && items.size() > offset - 10) {
                if (items.size() < offset) {
                    showEndOfList();
                } else {
                    showLoadMore();
                }
            } else if (items.isEmpty()) {
                // Here the restored list is empty, so the first page is loaded again.
                loadDesigners();
            }
        }
    }

    @Override 
    public final void onDetach() {
        super.onDetach();
        listener = null;

        // Stops a running load once the fragment leaves its activity, since its listener is now
        // null.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString("url_state_key", url);
        outState.putInt("init_offset_state_key", offset);

        // Only DesignerItem entries can be stored as parcelables; any other object in the list is
        // dropped from the saved state.
        ArrayList<DesignerItem> transformedList = new ArrayList<>();
        for (Object designer : items) {
            if (designer instanceof DesignerItem) {
                transformedList.add((DesignerItem) designer);
            }
        }
        outState.putParcelableArrayList("designer_data_state_key", transformedList);
        // putIntegerArrayList needs an ArrayList, so the list is copied into one.
        outState.putIntegerArrayList("native_ad_view_state_key", new ArrayList<>(adPositions));
        super.onSaveInstanceState(outState);
    }

}
