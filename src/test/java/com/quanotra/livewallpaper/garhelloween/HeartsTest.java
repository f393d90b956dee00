/*
 * Runs the Hearts engine in Robolectric with no wallpaper host, calling its lifecycle methods
 * directly and reading its private state by reflection. start is shared with HeartsSettingsTest
 * and brings an engine up to a 480x800 surface; setUp gives every test here that state. The
 * helpers return the engine's live objects, so a test can also replace the elements and step the
 * physics by hand.
 */
package com.quanotra.livewallpaper.garhelloween;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

// The host's calls on the wallpaper: bind Hearts, create its engine, attach a 480x800 surface.
@RunWith(RobolectricTestRunner.class)
public class HeartsTest {
	private Hearts service;
	private Hearts.HeartsEngine engine;

	/**
	 * Uses getDeclaredField on the object's own class, so the field must be declared there and not
	 * inherited; a wrong name throws NoSuchFieldException.
	 */
	static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Returns the engine's own list and not a copy, so changing it changes what the engine moves.
	 */
	static List<ElementItem> elements(Hearts.HeartsEngine engine) throws Exception {
		@SuppressWarnings("unchecked")
		List<ElementItem> list = (List<ElementItem>) get(engine, "_elements");
		return list;
	}

	static long count(Hearts.HeartsEngine engine, Class<?> type) throws Exception {
		return elements(engine).stream().filter(type::isInstance).count();
	}

	static Hearts.HeartsEngine start(Hearts service) throws Exception {
		// Same order as the host: create, onCreate, allow drawing, then size the surface.
		Hearts.HeartsEngine engine = (Hearts.HeartsEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// the real host allows drawing once it has attached the surface
		Field drawing = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawing.setAccessible(true);
		drawing.setBoolean(engine, true);
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		return engine;
	}

	@Before
	public void setUp() throws Exception {
		service = Robolectric.setupService(Hearts.class);
		SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before start so the engine has a sensor to register with,
		// which the destroy test checks.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		engine = start(service);
	}

	@Test
	public void startLoadsDefaultsAndBuildsHeartsAndDots() throws Exception {
		assertEquals(R.drawable.bg1, HeartsTheme.bgId);
		assertEquals(R.drawable.heart1, HeartsColor.heartId);
		// 960 is twice the 480 surface width, which leaves room to pan.
		assertEquals(960, ((Bitmap) get(engine, "_bg")).getWidth());
		assertEquals(12, count(engine, HeartItem.class));
		long dots = count(engine, DotItem.class);
		assertTrue(dots >= 2 && dots <= 8);
		assertFalse((Boolean) get(engine, "_isRotate"));
	}

	@Test
	public void visibleEngineMovesItemsUpFromBelowUntilHidden() throws Exception {
		for (ElementItem item : elements(engine)) {
			assertTrue(item.position.y > 800);
		}
		engine.onVisibilityChanged(true);
		List<Float> before = new ArrayList<>();
		for (ElementItem item : elements(engine)) before.add(item.position.y);
		// Runs the main-looper work posted within 100 ms, and each item must have moved up during
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < before.size(); i++) {
			assertTrue(elements(engine).get(i).position.y < before.get(i));
		}

		engine.onVisibilityChanged(false);
		float y = elements(engine).get(0).position.y;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// While hidden no step runs, so y stays exactly the same.
		assertEquals(y, elements(engine).get(0).position.y, 0f);
	}

	@Test
	public void scrollingPansAcrossTheWiderBackground() throws Exception {
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		// With xOffset 0.5, the 480 spare pixels of the 960 background give a left edge of 240, so
		// the source spans 240 to 720 over the full 800 height.
		assertEquals(new Rect(240, 0, 720, 800), get(engine, "_srcRect"));
	}

	@Test
	public void destroyReleasesSensorPrefsAndBackground() throws Exception {
		SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(engine));
		Bitmap bg = (Bitmap) get(engine, "_bg");
		engine.onDestroy();
		assertFalse(shadowOf(sensors).hasListener(engine));
		assertTrue(bg.isRecycled());
		// Written after destroy, this change must not rebuild the elements, so the count stays at
		// the default 12.
		service.getSharedPreferences(Hearts.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().putString("total", "3").commit();
		assertEquals(12, count(engine, HeartItem.class));
	}

	@Test
	public void themeAndColorPickTheirImages() {
		String[] themes = {"Pink", "Purple", "Peach", "Black"};
		int[] bgs = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4};
		for (int i = 0; i < themes.length; i++) {
			HeartsTheme.setTheme(themes[i]);
			assertEquals(bgs[i], HeartsTheme.bgId);
		}
		String[] colors = {"Pink", "Red", "Orange"};
		int[] hearts = {R.drawable.heart1, R.drawable.heart2, R.drawable.heart3};
		for (int i = 0; i < colors.length; i++) {
			HeartsColor.setColor(colors[i]);
			assertEquals(hearts[i], HeartsColor.heartId);
		}
	}

	@Test
	public void physicsWrapsAtSidesRestartsAtBottomAndPushesHeartsApart() throws Exception {
		List<ElementItem> items = elements(engine);
		// Clearing the live list leaves only the five items built below.
		items.clear();
		ElementItem right = item(new DotItem(), 600, 400), left = item(new DotItem(), -120, 400);
		ElementItem top = item(new DotItem(), 240, -150);
		ElementItem a = item(new HeartItem(), 200, 400), b = item(new HeartItem(), 220, 400);
		items.addAll(List.of(right, left, top, a, b));
		engine.updatePhysics();

		// The dot at 600, past the right edge, wraps to -100 with speed 1 to 4; the dot at -120
		// wraps to 480 + 100 = 580, moving left.
		assertEquals(-100, right.position.x, 0f);
		assertTrue(right.velocity.x >= 1 && right.velocity.x <= 4);
		assertEquals(580, left.position.x, 0f);
		assertTrue(left.velocity.x <= -1 && left.velocity.x >= -4);
		// The dot at y -150 restarts at 900, 100 below the 800 bottom, and moves up at 1 to 7.
		assertEquals(900, top.position.y, 0f);
		assertTrue(top.velocity.y <= -1 && top.velocity.y >= -7);
		// Two hearts 20 apart on one row start at rest, so any sideways speed comes from pushing
		// them apart.
		assertTrue(a.velocity.x < 0);
		assertTrue(b.velocity.x > 0);
	}

	private static ElementItem item(ElementItem item, float x, float y) {
		// Zero velocity and a 10x10 size mean that every speed seen afterwards was set by
		// updatePhysics.
		item.width = item.height = 10;
		item.position = new PointF(x, y);
		item.velocity = new PointF(0, 0);
		return item;
	}
}
