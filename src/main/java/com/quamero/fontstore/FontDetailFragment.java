/*
 * Shows one font's full detail, loaded from the catalog by id. newInstance puts the id in the
 * arguments; onCreateView inflates the layout, wires Download to the host's FontDetailListener and
 * starts a DETAIL FontLoadTask with this fragment as its callback. The task reports through
 * onLoadStarted, which hides the info container and status text, and onFontLoaded, which either
 * shows the not-found text or fills the fields and preview and keeps the Font for startDownload.
 * onDetach cancels a loader that is not already cancelled.
 */
package com.quamero.fontstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * One font's full record, shown as a dialog or as a pager page. Download asks the host, which
 * calls startDownload() once any interstitial is done.
 */
public final class FontDetailFragment extends AppCompatDialogFragment implements FontLoadCallback {

    interface FontDetailListener {
        void onDownloadRequested();
    }

    private FontDetailListener listener;
    private FontLoadTask loader;
    private Font font;
    private View view;

    public static FontDetailFragment newInstance(String fontId) {
        FontDetailFragment fragment = new FontDetailFragment();
        Bundle args = new Bundle();
        args.putString("font_detail_id", fontId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FontDetailListener) {
            listener = (FontDetailListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FontDetailListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_font_detail, container, false);
        view.findViewById(R.id.button_font_detail_download).setOnClickListener(v -> listener.onDownloadRequested());
        loader = new FontLoadTask(PageType.DETAIL, this);
        // The font id from the arguments is formatted into the catalog's JSON query address. The
        // view is assigned before the task starts because the callbacks write into it.
        loader.execute(String.format("http://www.fontcatalog.example/font/json?id=%s", getArguments().getString("font_detail_id")));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (loader != null && !loader.isCancelled()) {
            loader.cancel(true);
        }
    }

    /**
     * Hands this font to FontManagementActivity's download list and closes the dialog.
     */
    void startDownload() {
        ArrayList<DownloadItem> list = new ArrayList<>();
        // Builds a one-item list with the same extras that
        // DownloadableBottomSheetFragment.startDownload sends; it reads the Font that onFontLoaded
        // stored.
        list.add(new DownloadItem(font.id, font.name, font.fontName, font.type));
        Intent intent = new Intent(getActivity(), FontManagementActivity.class);
        intent.putExtra("font_management_type_tag", PageType.DOWNLOADER);
        intent.putParcelableArrayListExtra("downloadable_list_tag", list);
        startActivity(intent);
        // A pager page is not shown as a dialog, so only the dialog form closes itself here.
        if (getShowsDialog()) {
            dismiss();
        }
    }

    @Override
    public void onLoadStarted() {
        view.findViewById(R.id.container_font_detail_info).setVisibility(View.GONE);
        view.findViewById(R.id.text_view_font_detail_status).setVisibility(View.GONE);
    }

    @Override
    public void onFontLoaded(boolean success, Font font) {
        TextView statusView = view.findViewById(R.id.text_view_font_detail_status);
        if (!success) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.text_error_404);
            // Returns before storing anything, so the info container stays hidden and the status
            // text is the only thing shown.
            return;
        }
        this.font = font;
        // ids and values are parallel arrays, where ids[i] receives values[i], so both must keep
        // the same length and order; for example, the ninth entry pairs the designer view with the
        // formatted design-by text.
        int[] ids = {R.id.text_view_font_detail_name, R.id.text_view_font_detail_type,
                R.id.text_view_font_detail_version, R.id.text_view_font_detail_technology,
                R.id.text_view_font_detail_size, R.id.text_view_font_detail_glyph_count,
                R.id.text_view_font_detail_copyright, R.id.text_view_font_detail_license,
                R.id.text_view_font_detail_designer, R.id.text_view_font_detail_website,
                R.id.text_view_font_detail_created_date, R.id.text_view_font_detail_modified_date};
        String[] values = {font.name, font.type, font.version, font.technology, font.size,
                font.glyphCount, font.copyright, font.license,
                String.format(getString(R.string.text_design_by), font.designerName),
                font.designerWebsite, font.createdDate, font.modifiedDate};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) view.findViewById(ids[i])).setText(values[i]);
        }
        // Picasso fetches the preview image in the background and sets it on the view when it
        // arrives.
        Picasso.get().load(font.imageUrl).into((ImageView) view.findViewById(R.id.image_view_font_detail_preview));
        view.findViewById(R.id.container_font_detail_info).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFontListLoaded(boolean success, List<Font> fonts) {
    }

    @Override
    public void onDesignersLoaded(boolean success, List<DesignerItem> designers) {
    }
}
