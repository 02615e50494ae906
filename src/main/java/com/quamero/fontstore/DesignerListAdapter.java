/*
 * Feeds a RecyclerView with one row per designer, plus one footer row that always sits after the
 * last designer. The adapter keeps the caller's list reference rather than its own copy, so the
 * owner adds items and then calls a notify method. The owner also sets the footer fields before
 * notifying, and every bind of the footer reads them again. Button clicks become AdapterListener
 * calls that carry the item's id, name or website.
 */
package com.quamero.fontstore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

final class DesignerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer state set directly by the owning fragment. footerVisibility takes View visibility
     * constants such as View.GONE.
     */
    String footerText;
    int footerVisibility;
    boolean footerEnabled;

    interface AdapterListener {
        void onRetry();
        void onFontListClick(String id, String nameEn);
        void onWebsiteClick(String website);
    }

    /**
     * Every element must be a DesignerItem, because binding casts each row entry to that type.
     */
    private final List<Object> items;
    private final AdapterListener callback;


    /** load more view holder */
    static final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private final Button loadMoreButton;

        LoadMoreViewHolder(View view) {
            super(view);
            loadMoreButton = view.findViewById(R.id.button_font_list_item_load_more);
        }
    }

    /** loaded designer list item view holder */
    static final class DesignerViewHolder extends RecyclerView.ViewHolder {
        private final TextView counterView;
        private final TextView nameView;
        private final TextView websiteView;
        private final Button fontListButton;
        private final Button visitButton;

        DesignerViewHolder(View view) {
            super(view);
            counterView = view.findViewById(R.id.text_view_designer_list_item_counter);
            nameView = view.findViewById(R.id.text_view_designer_list_item_name);
            websiteView = view.findViewById(R.id.text_view_designer_list_item_website);
            fontListButton = view.findViewById(R.id.button_designer_list_item_font_list);
            visitButton = view.findViewById(R.id.button_designer_list_item_visit_website);
        }
    }

    DesignerListAdapter(Context context, final AdapterListener callback, final List<Object> items) {
        this.callback = callback;
        this.items = items;
    }

    private void onLoadMoreClick(View v) {
        callback.onRetry();
    }

    private void onWebsiteClick(DesignerItem item, View v) {
        callback.onWebsiteClick(item.website);
    }

    private void onFontListClick(DesignerItem item, View v) {
        callback.onFontListClick(item.id, item.name);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType comes from getItemViewType: 1 for the footer position, 0 for everything else.
        switch (viewType) {
            case 1: // Load more footer view
                View footer = inflater.inflate(R.layout.fragment_font_list_footer, parent, false);
                return new LoadMoreViewHolder(footer);

            default: // Designer list view
                View nameView = inflater.inflate(R.layout.fragment_designer_list_item, 
                        parent, false);
                return new DesignerViewHolder(nameView);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type 0 is a designer row and 1 is the footer, matching getItemViewType(int).
        int viewType = holder.getItemViewType();

        // Designer list view
        if (viewType == 0) {
            final DesignerViewHolder itemHolder = (DesignerViewHolder) holder;
            // The counter is 1-based, so the row at adapter position 0 shows "1".
            final DesignerItem item = (DesignerItem) items.get(itemHolder.getAdapterPosition());

            itemHolder.counterView.setText(String.valueOf(itemHolder.getAdapterPosition() + 1));
            itemHolder.nameView.setText(item.name);
            itemHolder.websiteView.setText(item.website);

            // Listeners are set on every bind, so a recycled holder captures the item it shows
            // now, not an earlier one.
            itemHolder.fontListButton.setOnClickListener((View v) -> onFontListClick(item, v));
            itemHolder.visitButton.setOnClickListener((View v) -> onWebsiteClick(item, v));
        }

        // Load more footer view
        if (viewType == 1) {
            LoadMoreViewHolder footerHolder = (LoadMoreViewHolder) holder;
            footerHolder.itemView.setVisibility(footerVisibility);
            footerHolder.loadMoreButton.setEnabled(footerEnabled);
            footerHolder.loadMoreButton.setText(footerText);
            footerHolder.loadMoreButton.setOnClickListener((View v) -> onLoadMoreClick(v));
        }
    }

    @Override 
    public final int getItemCount() {
        // The extra 1 is the footer. An empty list still yields a count of 1, the footer alone.
        return items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: with 10 items, positions 0 to 9 are designer rows and position 10 is the
        // footer.
        return (position == items.size()) ? 1 : 0;
    }

}
