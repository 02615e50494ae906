/*
 * Kinds of screens and alerts; AlertDialogFragment returns one to its host.
 */
package com.quamero.fontstore;

enum PageType {
    FONT,
    DESIGNER,
    DETAIL,
    DOWNLOADER,
    MANAGER,
    ALERT_KUI_REQUIRED,
    ALERT_KUI_FEATURE,
    ALERT_PERMISSION,
    ALERT_NO_INTERNET,
    ALERT_POINT_SYSTEM
}
