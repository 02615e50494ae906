/*
 * Shows a preference screen stored in the private "quamero_preferences" file, with two entries:
 * system language and app language. Clicks on either entry go to the host activity's
 * LanguageListener. The app-language summary depends on whether AppUtils.isKhmerLocale reports a
 * Khmer locale for the activity.
 */
package com.quamero.fontstore;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.quamero.AppUtils;

public final class LanguageFragment extends PreferenceFragmentCompat 
        implements Preference.OnPreferenceClickListener {

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private LanguageListener listener;
    private Preference systemLanguagePref;
    private Preference appLanguagePref;

    interface LanguageListener {
        void onSystemLanguageSelected();
        void onAppLanguageSelected();
    }

    @Override 
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LanguageListener) {
            listener = (LanguageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override 
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already built the screen through onCreatePreferences, so these
        // lookups find the entries. The keys must match those in the preferences XML.
        systemLanguagePref = findPreference("system_language");
        appLanguagePref = findPreference("app_language");
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returns true for both known keys, marking the click handled; other keys return false. A
        // preference without a key would fail here, since a switch on a null string throws.
        switch (preference.getKey()) {
            case "system_language":
                // After detach the listener is null; the click is still reported as handled but
                // does nothing.
                if (listener != null) {
                    AppUtils.noOp();
                    listener.onSystemLanguageSelected();
                } else {
                    AppUtils.noOp();
                }
                return true;

            case "app_language":
                if (listener != null) {
                    AppUtils.noOp();
                    listener.onAppLanguageSelected();
                } else {
                    AppUtils.noOp();
                }
                return true;

            default: return false;
        }
    }

    /** Loads the preference screen from the app's own shared preferences file. */
    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String key) {
        // Points preference storage at the "quamero_preferences" file before the screen is read,
        // so this screen's values live there.
        getPreferenceManager().setSharedPreferencesName("quamero_preferences");
        // The mode must be set along with the name, before the XML is loaded, so the screen reads
        // its stored values from the private file.
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        setPreferencesFromResource(R.xml.preferences, key);
    }

    @Override 
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners and the summary are set here, after onCreate has found both preferences.
        systemLanguagePref.setOnPreferenceClickListener(this);

        if (AppUtils.isKhmerLocale(getActivity())) {
            appLanguagePref.setSummary(getString(R.string.pref_summary_app_language_km));
        } else {
            appLanguagePref.setSummary(getString(R.string.pref_summary_app_language_en));
        }
        appLanguagePref.setOnPreferenceClickListener(this);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Drops the activity reference so later clicks take the null branch.
        listener = null;
    }
}
