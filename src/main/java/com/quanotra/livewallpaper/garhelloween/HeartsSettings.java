/*
 * Shows the wallpaper's settings screen from R.xml.settings and keeps each chosen value in the
 * preferences file named by Hearts.SHARED_PREFS_NAME, not the activity's default one.
 */
package com.quanotra.livewallpaper.garhelloween;

import android.os.Bundle;
import android.preference.PreferenceActivity;

//################################################################################################
// Name : HeartsSettings.java
// Objects : settings screen, stored in the prefs file that HeartsEngine reads
//###############################################################################################
public class HeartsSettings extends PreferenceActivity
{
	//########################
	// Method name : onCreate
	//########################
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the layout is added, since each preference binds to the manager's file as it
		// is inflated.
		getPreferenceManager().setSharedPreferencesName(Hearts.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
