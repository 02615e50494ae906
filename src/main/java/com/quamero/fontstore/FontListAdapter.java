/*
 * Turns the shared items list into RecyclerView rows. getItemViewType sorts each position into a
 * footer, an AdView entry or a font row, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder fills it in. Only one font row is expanded at a time:
 * selectedPosition marks the open row, and a tap on a row's ripple layout calls toggleExpanded,
 * which updates selectedPosition and asks for the old and tapped rows to be bound again. The
 * footer shows the loadMoreVisibility, loadMoreEnabled and loadMoreText values the fragment sets
 * before notifying, and every click is passed on to the FontItemListener.
 */
package com.quamero.fontstore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quamero.AppUtils;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Binds the fragment's shared items list, Font and AdView entries, plus one trailing footer row. The
 * fragment changes that list, and counts always follow its current size.
 */
final class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final FontItemListener listener;
    private final List<Object> items;
    /**
     * Screen density, given to AppUtils.getDensityBucket when building the address of each preview
     * image.
     */
    private final int densityDpi;
    /**
     * These footer fields are written directly by the fragment and are read only when the footer
     * row is bound, so a change shows only after the adapter is notified.
     */
    boolean loadMoreEnabled;
    String loadMoreText;
    int loadMoreVisibility;
    /**
     * -1 means no row is expanded. previousSelectedPosition is the last row bound as expanded, so
     * toggleExpanded can bind it again and close it when another row is tapped.
     */
    private int selectedPosition = -1, previousSelectedPosition = -1;

    /**
     * The item view itself is the container that the AdView entry is added to at bind time.
     */
    static final class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View itemView) {
            super(itemView);
        }
    }

    static final class LoadMoreHolder extends RecyclerView.ViewHolder {
        private final Button loadMoreButton;

        LoadMoreHolder(View itemView) {
            super(itemView);
            loadMoreButton = (Button) itemView.findViewById(R.id.button_font_list_item_load_more);
        }
    }

    /**
     * Looks up every view of a font row once, so that binding only sets values and listeners.
     */
    static final class FontHolder extends RecyclerView.ViewHolder {
        private final TextView nameView, counterView, typeView, versionView, technologyView, sizeView, glyphCountView, designerView;
        private final ImageView previewView;
        private final Button moreInfoButton, downloadButton;
        private final LinearLayout fontContainer, infoContainer;
        private final MaterialRippleLayout rippleLayout;

        FontHolder(View itemView) {
            super(itemView);
            counterView = (TextView) itemView.findViewById(R.id.text_view_font_list_item_counter);
            nameView = (TextView) itemView.findViewById(R.id.text_view_font_list_item_font_name);
            typeView = (TextView) itemView.findViewById(R.id.text_view_font_list_item_font_type);
            versionView = (TextView) itemView.findViewById(R.id.text_view_font_list_item_font_version);
            technologyView = (TextView) itemView.findViewById(R.id.text_view_font_list_item_font_technology);
            sizeView = (TextView) itemView.findViewById(R.id.text_view_font_list_item_font_size);
            glyphCountView = (TextView) itemView.findViewById(R.id.text_view_font_list_item_font_glyph_count);
            designerView = (TextView) itemView.findViewById(R.id.text_view_font_list_item_designer_name);
            previewView = (ImageView) itemView.findViewById(R.id.image_view_font_list_item_preview);
            downloadButton = (Button) itemView.findViewById(R.id.button_font_list_item_download);
            moreInfoButton = (Button) itemView.findViewById(R.id.button_font_list_item_more_info);
            fontContainer = (LinearLayout) itemView.findViewById(R.id.container_font_list_item_font);
            infoContainer = (LinearLayout) itemView.findViewById(R.id.container_font_list_item_font_info);
            rippleLayout = (MaterialRippleLayout) itemView.findViewById(R.id.ripple_view_font_list_item_container);
        }
    }

    FontListAdapter(Context context, FontItemListener listener, List<Object> items, int dpi) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        densityDpi = dpi;
    }

    /**
     * View types: 1 is the footer, 2 an AdView entry, and anything else a font row. This must stay in
     * step with getItemViewType(int).
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.fragment_font_list_footer, parent, false);
                return new LoadMoreHolder(view);
            case 2:
                view = inflater.inflate(R.layout.fragment_font_list_ad, parent, false);
                return new AdHolder(view);
            default:
                view = inflater.inflate(R.layout.fragment_font_list_item, parent, false);
                return new FontHolder(view);
        }
    }

    /**
     * The fragment's adapterListener answers this by loading the page at the current offset.
     */
    private void onLoadMoreClicked(View view) {
        listener.onLoadMoreClicked();
    }

    /**
     * The font's id, name, fontName and type are passed in the listener's order: id, title, file
     * name, type.
     */
    private void onDownloadClick(Font f, View v) {
        listener.onDownloadClicked(f.id, f.name, f.fontName, f.type);
    }

    private void onMoreInfoClick(Font f, View v) {
        listener.onMoreInfoClicked(f.id);
    }

    /**
     * expanded is the row's state captured when it was last bound. Tapping an open row sets
     * selectedPosition to -1, and tapping a closed row selects it. For example, with row 3 open,
     * tapping row 5 sets selectedPosition to 5 and binds row 3 (previousSelectedPosition) and row
     * 5 again, so row 3 closes and row 5 opens.
     */
    private void toggleExpanded(boolean expanded, FontHolder holder, View v) {
        selectedPosition = expanded ? -1 :  holder.getAdapterPosition();
        notifyItemChanged(previousSelectedPosition);
        notifyItemChanged(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View v;
        // The holder's view type came from getItemViewType: 0 is a font row, 1 the footer and 2 an
        // AdView entry.
        int type = holder.getItemViewType();
        if (type == 0) {
            FontHolder h = (FontHolder) holder;
            // The entry is read at the holder's current adapter position. getItemViewType gave 0
            // for it, so it is taken to be a Font.
            Font f = (Font) items.get(h.getAdapterPosition());
            // The density bucket for densityDpi becomes one path segment, placed between the cache
            // folder and imageName.
            String image = "http://www.fontcatalog.example/images/cache/" + AppUtils.getDensityBucket(densityDpi) + "/" + f.imageName;
            h.counterView.setText(f.id);
            h.nameView.setText(f.name);
            h.typeView.setText(f.type);
            h.versionView.setText(f.version);
            h.technologyView.setText(f.technology);
            h.sizeView.setText(f.size);
            h.glyphCountView.setText(f.glyphCount);
            // The text_design_by string resource is a format pattern, and designerName is its
            // argument.
            h.designerView.setText(String.format(context.getString(R.string.text_design_by), f.designerName));
            h.moreInfoButton.setOnClickListener(vv -> onMoreInfoClick(f, vv));
            // This value is worked out on each bind, and the ripple click listener below captures
            // it. A tap therefore toggles the row from the state it had when it was last bound.
            final boolean isExpanded = h.getAdapterPosition() == selectedPosition;
            if (isExpanded) {
                h.fontContainer.setBackgroundResource(R.drawable.font_header_background_primary);
                // The preview is requested only for the expanded row. Picasso loads it into
                // previewView with no callback.
                Picasso.get().load(image).into(h.previewView, null);
            }
            else {
                h.fontContainer.setBackgroundResource(R.drawable.font_header_background);
            }
            h.infoContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            if (isExpanded) {
                // Recorded here so that the next toggleExpanded binds this row again and closes
                // it.
                previousSelectedPosition = h.getAdapterPosition();
            }
            h.downloadButton.setOnClickListener(vv -> onDownloadClick(f, vv));
            h.rippleLayout.setOnClickListener(vv -> toggleExpanded(isExpanded, h, vv));
        }
        if (type == 1) {
            LoadMoreHolder h = (LoadMoreHolder) holder;
            // loadMoreVisibility holds a View visibility constant. onLoadStarted sets it to GONE,
            // which hides the footer at its next bind.
            h.itemView.setVisibility(loadMoreVisibility);
            h.loadMoreButton.setEnabled(loadMoreEnabled);
            h.loadMoreButton.setText(loadMoreText);
            h.loadMoreButton.setOnClickListener(vv -> onLoadMoreClicked(vv));
        }
        if (type == 2) {
            AdHolder h = (AdHolder) holder;
            v = h.itemView;
            // The entry is the AdView object itself, and the same object is reused across binds,
            // so it is moved into whichever container is bound.
            AdView adView = (AdView) items.get(h.getAdapterPosition());
            ViewGroup container = (ViewGroup) v;
            // A view can have only one parent. The AdView entry is detached from any earlier
            // container before it is added, or addView throws IllegalStateException.
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer. With an empty list the count is 1, and the footer is the
        // only row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position after the last item is the load-more footer
        if (position == items.size()) {
            return 1;
        }
        // Any entry that is not an AdView is treated as a Font and cast as one when bound.
        if (items.get(position) instanceof AdView) {
            return 2;
        }
        return 0;
    }

    /**
     * The fragment's adapterListener implements this interface and passes the last two calls on to
     * the hosting activity.
     */
    interface FontItemListener {
        void onLoadMoreClicked();
        void onMoreInfoClicked(String fontId);
        void onDownloadClicked(String fontId, String title, String fileName, String type);
    }
}
