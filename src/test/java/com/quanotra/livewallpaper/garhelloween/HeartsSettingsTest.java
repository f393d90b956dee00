/*
 * Drives the settings path under Robolectric, from the service query through the wallpaper
 * meta-data to the activity it names. The engine is started first, and the values are then changed
 * through the screen's own Preference objects. The checks therefore pass only if a running engine
 * applies new values. Results are read from static fields on HeartsTheme and HeartsColor, and from
 * the engine's private fields through HeartsTest's reflection helpers.
 */
package com.quanotra.livewallpaper.garhelloween;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The picker finds the wallpaper by its manifest, opens the settings activity its meta-data names,
// and what is chosen there reaches an engine that is already running.
@RunWith(RobolectricTestRunner.class)
public class HeartsSettingsTest {

	@Test
	public void settingsChosenOnTheScreenReachTheRunningEngine() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// GET_META_DATA is needed so WallpaperInfo can find the settings activity that the
		// service's meta-data names.
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		assertEquals(android.Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		WallpaperInfo info = new WallpaperInfo(context, found.get(0));
		assertEquals(Hearts.class.getName(), info.getServiceName());

		Hearts.HeartsEngine engine = HeartsTest.start(Robolectric.setupService(Hearts.class));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> settingsClass =
				(Class<? extends Activity>) Class.forName(info.getSettingsActivity());
		PreferenceActivity settings = (PreferenceActivity) Robolectric.setupActivity(settingsClass);

		((ListPreference) settings.findPreference("theme")).setValue("Black");
		((ListPreference) settings.findPreference("color")).setValue("Orange");
		((ListPreference) settings.findPreference("total")).setValue("20");
		((CheckBoxPreference) settings.findPreference("rotation")).setChecked(true);

		// Nothing idles the looper after the setValue calls, so each change must already be
		// applied when the write returns.
		assertEquals(R.drawable.bg4, HeartsTheme.bgId);
		assertEquals(Color.BLACK, ((Bitmap) HeartsTest.get(engine, "_bg")).getPixel(10, 10));
		assertEquals(R.drawable.heart3, HeartsColor.heartId);
		assertEquals(20, HeartsTest.count(engine, HeartItem.class));
		Bitmap heart = HeartsTest.elements(engine).get(0).bmp;
		// Reads element 0 at its centre, so it expects a heart to come first in the list; orange
		// here is rgb 255, 140, 0.
		assertEquals(Color.rgb(255, 140, 0), heart.getPixel(heart.getWidth() / 2, heart.getHeight() / 2));
		assertTrue((Boolean) HeartsTest.get(engine, "_isRotate"));
	}
}
