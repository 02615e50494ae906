package com.quamero.fontstore;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Delegates the fetch operation to a {@link FontStoreClient} and reports the start of the load
 * and its results back through a {@link FontLoadCallback}.
 */
final class FontLoadTask extends AsyncTask<String, Void, Boolean> {

    private List<DesignerItem> designers;
    private List<Font> fonts;
    private Font detail;
    private final PageType loadType;
    private final FontLoadCallback callback;

    FontLoadTask(PageType loadType, FontLoadCallback callback) {
        this.loadType = loadType;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background fetch starts.
        callback.onLoadStarted();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        return parseFiles(urls);
    }

    @Override
    /**
     * Passes the parsed results and whether the fetch operation was successful to the callback
     */
    protected void onPostExecute(Boolean success) {
        // Exactly one branch runs, matching loadType. After an IOException the field keeps the
        // value set before the fetch (an empty list, or the new Font for DETAIL), and success is
        // false.
        if(this.loadType == PageType.FONT)
            callback.onFontListLoaded(success, fonts);
        if(this.loadType == PageType.DESIGNER)
            callback.onDesignersLoaded(success, designers);
        if(this.loadType == PageType.DETAIL)
            callback.onFontLoaded(success, detail);
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onCancelled(Boolean aBoolean) {

    }

    private Boolean parseFiles(String... urls) {
        final FontStoreClient client = new FontStoreClient();
        try {
            if(this.loadType == PageType.FONT){
                fonts = new ArrayList<>();
                client.parseState = 0;
                this.fonts.addAll(client.fetchFonts(urls[0]));
                // An empty page is a successful answer; the fragment shows the empty state for it.
                return fonts != null;
            } else if(this.loadType == PageType.DESIGNER){
                this.designers = new ArrayList<>();
                client.parseState = 0;
                this.designers.addAll(client.fetchVendors(urls[0]));
                return designers != null;
            } else if(this.loadType == PageType.DETAIL){
                detail = new Font();
                client.parseState = 1;
                detail = client.fetchFont(urls[0]);
                return detail != null && !detail.isIncomplete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Reached only for a loadType other than the three handled, and reports false.
        return false;
    }

}
