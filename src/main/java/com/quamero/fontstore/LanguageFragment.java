package com.quamero.fontstore;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.quamero.AppUtils;

/**
 * Settings screen with two language rows. Taps are passed to the host, which must implement
 * LanguageListener.
 */
public final class LanguageFragment extends android.support.v7.preference.g 
        implements Preference.d_2 {

    private LanguageListener listener;
    private Preference systemLanguagePref;
    private Preference appLanguagePref;

    interface LanguageListener {
        void onSystemLanguageSelected();
        void onAppLanguageSelected();
    }

    @Override 
    public final void a(Context context) {
        super.a(context);
        // A host that does not implement LanguageListener fails at once. This keeps a listener set
        // from attach until it is cleared at detach.
        if (context instanceof LanguageListener) {
            listener = (LanguageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override 
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        systemLanguagePref = a("system_language");
        appLanguagePref = a("app_language");
    }

    @Override
    public final boolean a(Preference preference) {
        // Returns true only for the two language keys, marking the click as handled. Any other key
        // returns false.
        switch (preference.q) {
            case "system_language":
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
    public final void b(final String key) {
        // Points preference storage at the "quamero_preferences" file before the screen is read,
        // so this screen's values live there.
        this.a.a("quamero_preferences");
        this.a.d = 0;
        this.a.a = null;
        if (this.a == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        PreferenceScreen preferenceScreen = this.a.a(this.d);
        Preference preference = preferenceScreen;
        if (key != null) {
            preference = preferenceScreen.c(key);
            if (!(preference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(
                        "Preference object with key " + key + " is not a PreferenceScreen");
            }
        }
        PreferenceScreen preferenceScreen2 = (PreferenceScreen) preference;
        android.support.v7.preference.j preferenceManager = this.a;
        boolean result = false;
        // The screen is swapped only when it differs from the current one. The old one gets l()
        // before being replaced.
        if (preferenceScreen2 != preferenceManager.e) {
            if (preferenceManager.e != null) {
                preferenceManager.e.l();
            }
            preferenceManager.e = preferenceScreen2;
            result = true;
        }
        if (result && preferenceScreen2 != null) {
            this.b = true;
            // The hasMessages check keeps at most one message 1 waiting in the queue.
            if (this.c && !this.e.hasMessages(1)) {
                this.e.obtainMessage(1).sendToTarget();
            }
        }
    }

    @Override 
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        systemLanguagePref.m_2 = this;

        // The summary follows the current locale: Khmer text for a Khmer locale, English
        // otherwise.
        if (AppUtils.isKhmerLocale(k())) {
            appLanguagePref.a(a(R.string.pref_summary_app_language_km));
        } else {
            appLanguagePref.a(a(R.string.pref_summary_app_language_en));
        }
        appLanguagePref.m_2 = this;
    }

    @Override
    public final void d() {
        super.d();
        // Cleared so no click can reach a host that has gone.
        listener = null;
    }
}
