package com.github.a.a;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/** Stand-in for the preference fragment library: hands on to the framework's PreferenceFragment. */
public class a_2 extends PreferenceFragment {

    /** Adds the preferences of an XML resource. */
    public void a(int xmlRes) {
        addPreferencesFromResource(xmlRes);
    }

    /** Finds a preference by its key. */
    public Preference a(CharSequence key) {
        return findPreference(key);
    }

    /** A click on a preference of the tree. */
    public boolean a(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return a(preferenceScreen, preference);
    }
}
