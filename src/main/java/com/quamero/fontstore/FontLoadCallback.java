package com.quamero.fontstore;

import java.util.List;

/**
 * Receives the start and the result of a {@link FontLoadTask}; only the callback matching the
 * task's load type is called with a result.
 */
interface FontLoadCallback {
    void onLoadStarted();

    void onFontListLoaded(boolean success, List<Font> fonts);

    void onDesignersLoaded(boolean success, List<DesignerItem> designers);

    void onFontLoaded(boolean success, Font font);
}
