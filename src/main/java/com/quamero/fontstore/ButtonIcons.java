/*
 * Pairs each bottom-sheet menu button id with the drawable for its icon by position, using two
 * parallel arrays.
 */
package com.quamero.fontstore;

/**
 * The bottom-sheet menu's buttons and their icons, at the same index.
 */
final class ButtonIcons {
    static final int[] buttonIds = {
            R.id.button_font_list_action_designer_list,
            R.id.button_font_list_action_font_management,
            R.id.button_font_list_action_settings,
            R.id.button_font_list_action_rate,
            R.id.button_font_list_action_privacy,
            R.id.button_font_list_action_about,
            R.id.button_font_list_action_exit};
    /**
     * Must keep the same length and order as buttonIds: entry i is the icon for button i, so
     * adding a button to one array alone shifts every later icon onto the wrong button.
     */
    static final int[] iconIds = {
            R.drawable.ic_action_designer_list,
            R.drawable.ic_action_font_management,
            R.drawable.ic_action_settings,
            R.drawable.ic_action_rate,
            R.drawable.ic_action_privacy,
            R.drawable.ic_action_about,
            R.drawable.ic_action_exit};
}
