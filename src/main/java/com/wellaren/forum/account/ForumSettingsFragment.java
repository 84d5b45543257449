/*
 * Preference screen for one forum module's settings, built from the forum_settings XML. onCreate
 * reads the module id before the preferences are loaded, then gives the signature preference a key
 * ending in that id. Each module therefore keeps its own signature in the shared preferences. The
 * app theme is applied again on resume and on configuration changes.
 */
package com.wellaren.forum.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ThemeUtils;
import com.wellaren.util.ErrorLogger;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.social.network.app.R;

public class ForumSettingsFragment extends PreferenceFragment {

	protected long moduleId;
	private EditTextPreference signaturePreference;
	private ApplicationContext context;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The theme is applied again after a configuration change so the screen keeps the app's
		// styling.
		super.onConfigurationChanged(newConfig);
		ThemeUtils.apply(getActivity());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		return super
				.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The context is taken before super.onCreate, and the module id is read before the
		// preferences are added.
		context = (ApplicationContext) getActivity().getApplicationContext();

		try {
			Bundle args = getArguments();
			// With no arguments, moduleId stays 0. Arguments without the id finish the activity,
			// but this method still runs to the end with moduleId 0.
			if (args != null) {
				if (args.containsKey("ARG_MODULE_ID"))
					this.moduleId = args.getLong("ARG_MODULE_ID");
				else
					getActivity().finish();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.forum_settings);

		// the signature is stored per forum module
		signaturePreference = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
		// For example, module id 42 gives the key "FORUM_SETTINGS_SIGNATURE_42", so edits are
		// saved under that module's key.
		signaturePreference.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
		// The value was read under the XML's key; show the one stored under this module's key.
		signaturePreference.setText(signaturePreference.getSharedPreferences().getString(
				signaturePreference.getKey(), null));
	}

	@Override
	public void onResume() {
		// The theme is applied before super.onResume.
		ThemeUtils.apply(getActivity());
		super.onResume();
	}

}
