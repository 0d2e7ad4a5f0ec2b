/*
 * Robolectric tests that run the same checks over the list, grid and circle-list quick panels. The
 * checks cover app rows, launching on tap and closing, toggles for Wi-Fi, ringer, flash, rotation,
 * brightness and sleep timeout, shortcuts to system settings, home and the game, and local open
 * and close broadcasts. setUp installs three apps and unchecks one of them. Most tests loop over
 * PANELS, opening a fresh activity each time and resetting the system settings they change at the
 * start of each pass, so one panel's clicks don't carry into the next.
 */
package mic.pandora.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sprc.circlelauncher.view.CircleListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mic.pandora.game.GameActivity;
import mic.pandora.launcher.service.TouchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

	private static final List<Class<? extends Activity>> PANELS = Arrays.asList(
			ListViewActivity.class, GridViewActivity.class, CircleListViewActivity.class);

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApps.runTasksAtOnce();
		TestApps.installZetaAlphaMango();
		context.getSharedPreferences("Chosen_app", Context.MODE_PRIVATE).edit()
				.putBoolean("com.mangocom.mango.Main", false).commit();
	}

	private static ActivityController<? extends Activity> open(Class<? extends Activity> panel) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(panel).setup();
		TestApps.idle();
		return controller;
	}

	private static AdapterView<?> apps(Activity panel) {
		// The panels use different view ids for their app list, so each id is tried and the first
		// view found is returned.
		for (int id : new int[] {R.id.list, R.id.grid, R.id.circle_list}) {
			View view = panel.findViewById(id);
			if (view != null) {
				return (AdapterView<?>) view;
			}
		}
		throw new AssertionError("no app list");
	}

	private static String packageAt(AdapterView<?> apps, int child) {
		// Each row keeps its flattened ComponentName in the key_packname tag, and the package is
		// read back from it.
		return ComponentName.unflattenFromString((String) apps.getChildAt(child).getTag(R.id.key_packname))
				.getPackageName();
	}

	private static int icon(Activity panel, int id) {
		// Reads the resource id the ImageView's drawable was loaded from; this is how the tests
		// tell the toggle icons apart.
		return shadowOf(((ImageView) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void click(Activity panel, int id) {
		// performClick returns true only when a click listener is set, so this also checks that
		// the button is wired.
		assertTrue(panel.findViewById(id).performClick());
	}

	@Test
	public void showsChosenAppsByLabelAndTapLaunchesAndCloses() {
		for (Class<? extends Activity> type : PANELS) {
			Activity panel = open(type).get();
			AdapterView<?> apps = apps(panel);
			assertEquals("com.alpha", packageAt(apps, 0));
			assertEquals("mic.pandora.launcher", packageAt(apps, 1));
			assertEquals("com.zeta", packageAt(apps, 2));
			// The circle list wraps and reports a huge count, so the exact count is checked only
			// for the other two panels.
			if (type != CircleListViewActivity.class) {
				assertEquals(3, apps.getCount());
			}
			apps.performItemClick(apps.getChildAt(0), 0, 0);
			assertEquals("com.alpha", shadowOf(panel).getNextStartedActivity().getComponent().getPackageName());
			assertTrue(panel.isFinishing());
		}
	}

	@Test
	public void eachLauncherActivityOfAnAppOpensItself() {
		// A second launcher activity in the same package gives two rows for one package. Tapping
		// each must start its own class, so the set of started classes must hold both.
		TestApps.addLauncher(new ComponentName("com.alpha", "com.alpha.Second"));
		for (Class<? extends Activity> type : PANELS) {
			HashSet<String> started = new HashSet<>();
			// Each row is tapped in a freshly opened panel, because a tap finishes the panel.
			for (int row = 0; row < 2; row++) {
				Activity panel = open(type).get();
				AdapterView<?> apps = apps(panel);
				assertEquals("com.alpha", packageAt(apps, row));
				apps.performItemClick(apps.getChildAt(row), row, 0);
				started.add(shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
			}
			assertEquals(new HashSet<>(Arrays.asList("com.alpha.Main", "com.alpha.Second")), started);
		}
	}

	@Test
	public void appWithoutLaunchIntentShowsErrorAndCloses() {
		// checkActivities makes startActivity fail for an intent that no activity resolves. The
		// package is removed after the panel is open, so the tap hits a row whose app is gone; the
		// panel should show the retry toast and still close.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (Class<? extends Activity> type : PANELS) {
			Activity panel = open(type).get();
			AdapterView<?> apps = apps(panel);
			shadowOf(context.getPackageManager()).removePackage("com.zeta");
			apps.performItemClick(apps.getChildAt(2), 2, 0);
			assertEquals(context.getString(R.string.tost_error_again), ShadowToast.getTextOfLatestToast());
			assertTrue(panel.isFinishing());
			// Reinstalling the package restores it for the next panel in the loop.
			TestApps.install("com.zeta", "Zeta");
		}
	}

	@Test
	public void circleListWrapsWithoutEndAndPutsRowsOnAnArc() {
		Activity panel = open(CircleListViewActivity.class).get();
		CircleListView apps = (CircleListView) apps(panel);
		// The count is Integer.MAX_VALUE so the list can scroll without end. Position p shows app
		// p mod 3, so positions 3 and 4 repeat rows 0 and 1.
		assertEquals(Integer.MAX_VALUE, apps.getCount());
		assertTrue(apps.getChildCount() > 4);
		assertEquals("com.alpha", packageAt(apps, 3));
		assertEquals("mic.pandora.launcher", packageAt(apps, 4));
		// Rows near the top are pushed further right than the middle row, which lays the rows
		// along an arc.
		float top = apps.getChildAt(0).getTranslationX();
		float middle = apps.getChildAt(apps.getChildCount() / 2).getTranslationX();
		assertTrue(top > middle);

		// This checks the wrap far from the start. 1000 mod 3 is 1, so the top row is this app;
		// child 2 is position 1002, and 1002 mod 3 is 0, so it launches the first app.
		apps.setSelection(1000);
		TestApps.idle();
		assertEquals(1000, apps.getFirstVisiblePosition());
		assertEquals("mic.pandora.launcher", packageAt(apps, 0));
		apps.performItemClick(apps.getChildAt(2), 1002, 0);
		assertEquals("com.alpha", shadowOf(panel).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void quickSettingsToggleWifiRingerFlashAndRotation() {
		AudioManager audio = context.getSystemService(AudioManager.class);
		WifiManager wifi = context.getSystemService(WifiManager.class);
		for (Class<? extends Activity> type : PANELS) {
			// Wi-Fi on, ringer normal and rotation off are set again on every pass, because the
			// previous panel's clicks leave them changed.
			wifi.setWifiEnabled(true);
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			Activity panel = open(type).get();

			click(panel, R.id.pannel_wifi_grid);
			assertFalse(wifi.isWifiEnabled());
			assertEquals("Wi-Fi: OFF", ShadowToast.getTextOfLatestToast());
			assertEquals(R.drawable.ic_action_network_wifi_off, icon(panel, R.id.pannel_wifi_grid));
			click(panel, R.id.pannel_wifi_grid);
			assertTrue(wifi.isWifiEnabled());
			assertEquals(R.drawable.ic_action_network_wifi, icon(panel, R.id.pannel_wifi_grid));

			// Ringer clicks cycle normal, then vibrate, then silent, then back to normal, each
			// with its own icon.
			int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
			int[] icons = {R.drawable.ic_action_vibration, R.drawable.ic_action_volume_muted, R.drawable.ic_action_volume_on};
			for (int i = 0; i < modes.length; i++) {
				click(panel, R.id.pannel_sound_grid);
				assertEquals(modes[i], audio.getRingerMode());
				assertEquals(icons[i], icon(panel, R.id.pannel_sound_grid));
			}

			assertEquals(R.drawable.ic_action_flash_off, icon(panel, R.id.pannel_flash_grid));
			click(panel, R.id.pannel_flash_grid);
			assertEquals(TouchService.class.getName(),
					shadowOf(panel).getNextStartedService().getComponent().getClassName());
			assertEquals(R.drawable.ic_action_flash_on, icon(panel, R.id.pannel_flash_grid));
			// After the flash button has started TouchService, a FLASH_ERROR local broadcast
			// should put the flash icon back to off.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Definition.FLASH_ERROR));
			TestApps.idle();
			assertEquals(R.drawable.ic_action_flash_off, icon(panel, R.id.pannel_flash_grid));

			click(panel, R.id.pannel_rotation_grid);
			assertEquals(1, Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
			assertEquals(R.drawable.ic_action_screen_rotation, icon(panel, R.id.pannel_rotation_grid));
			assertEquals("Screen rotation: ON", ShadowToast.getTextOfLatestToast());

			// The mobile-data button is expected to be hidden in every panel.
			assertEquals(View.GONE, panel.findViewById(R.id.pannel_data_grid).getVisibility());
		}
	}

	@Test
	public void brightnessAndSleepCycleThroughTheirSteps() {
		for (Class<? extends Activity> type : PANELS) {
			// Brightness starts automatic and the timeout starts at 45 seconds, which is not one
			// of the sleep steps; the plain lock icon is expected for it.
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
			Activity panel = open(type).get();
			assertEquals(R.drawable.ic_fa_lock, icon(panel, R.id.pannel_sleep_grid));

			// Each of the first three brightness clicks switches to manual mode and steps through
			// 25, 127 and 255. The fourth click returns to automatic.
			int[] levels = {25, 127, 255};
			int[] brightIcons = {R.drawable.ic_action_bightness_low, R.drawable.ic_action_brightness_medium,
					R.drawable.ic_action_brightness_high};
			for (int i = 0; i < levels.length; i++) {
				click(panel, R.id.pannel_bright_grid);
				assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
						context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
				assertEquals(levels[i], Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, -1));
				assertEquals(brightIcons[i], icon(panel, R.id.pannel_bright_grid));
			}
			click(panel, R.id.pannel_bright_grid);
			assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(
					context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
			assertEquals(R.drawable.ic_action_brightness_auto, icon(panel, R.id.pannel_bright_grid));

			// Sleep steps go 1, 2, 5 and 10 minutes, then wrap to 15 and 30 seconds and back to 1
			// minute. From the unlisted 45 seconds, the first click lands on 1 minute.
			int[] timeouts = {60000, 120000, 300000, 600000, 15000, 30000, 60000};
			int[] sleepIcons = {R.drawable.ic_fa_lock_1m, R.drawable.ic_fa_lock_2m, R.drawable.ic_fa_lock_5m,
					R.drawable.ic_fa_lock_10m, R.drawable.ic_fa_lock_15s, R.drawable.ic_fa_lock_30s, R.drawable.ic_fa_lock_1m};
			for (int i = 0; i < timeouts.length; i++) {
				click(panel, R.id.pannel_sleep_grid);
				assertEquals(timeouts[i], Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, -1));
				assertEquals(sleepIcons[i], icon(panel, R.id.pannel_sleep_grid));
			}
		}
	}

	@Test
	public void iconsFollowSettingsObserversAndWifiBroadcasts() {
		WifiManager wifi = context.getSystemService(WifiManager.class);
		for (Class<? extends Activity> type : PANELS) {
			wifi.setWifiEnabled(true);
			Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			Activity panel = open(type).get();

			// Changing the setting and notifying its URI should update the icon through the
			// panel's content observer, with no click. The Wi-Fi state broadcast below does the
			// same for the Wi-Fi icon.
			Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
			context.getContentResolver().notifyChange(
					Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
			TestApps.idle();
			assertEquals(R.drawable.ic_action_screen_rotation, icon(panel, R.id.pannel_rotation_grid));

			wifi.setWifiEnabled(false);
			context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
			TestApps.idle();
			assertEquals(R.drawable.ic_action_network_wifi_off, icon(panel, R.id.pannel_wifi_grid));
		}
	}

	@Test
	public void shortcutsOpenTheirScreensAndClose() {
		String[] actions = {Settings.ACTION_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				Settings.ACTION_AIRPLANE_MODE_SETTINGS};
		int[] buttons = {R.id.pannel_setting_grid, R.id.pannel_location_grid, R.id.pannel_airplane_grid};
		for (Class<? extends Activity> type : PANELS) {
			for (int i = 0; i < buttons.length; i++) {
				Activity panel = open(type).get();
				click(panel, buttons[i]);
				assertEquals(actions[i], shadowOf(panel).getNextStartedActivity().getAction());
				assertTrue(panel.isFinishing());
			}
			// Every shortcut button finishes the panel, so a new panel is opened for the home
			// check and again for the game check.
			Activity panel = open(type).get();
			click(panel, R.id.top_home);
			assertEquals(PandoraLauncherActivity.class.getName(),
					shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
			assertTrue(panel.isFinishing());

			panel = open(type).get();
			click(panel, R.id.top_game);
			Intent game = shadowOf(panel).getNextStartedActivity();
			assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
			assertTrue(panel.isFinishing());
			// The game activity must stay open when launched with the panel's intent.
			assertFalse(Robolectric.buildActivity(GameActivity.class, game).setup().get().isFinishing());
		}
	}

	@Test
	public void announcesOpenAndCloseAndFinishesOnRequest() {
		final List<String> heard = new ArrayList<>();
		IntentFilter filter = new IntentFilter(Definition.ACTIVITY_OPENED);
		filter.addAction(Definition.ACTIVITY_CLOSED);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				heard.add(intent.getAction());
			}
		}, filter);
		for (Class<? extends Activity> type : PANELS) {
			heard.clear();
			// Setup should broadcast ACTIVITY_OPENED and pause should broadcast ACTIVITY_CLOSED,
			// in that order, through the local broadcast manager. After resume, FINISH_ACTIVITY
			// should close the panel.
			ActivityController<? extends Activity> controller = open(type);
			controller.pause();
			TestApps.idle();
			assertEquals(Arrays.asList(Definition.ACTIVITY_OPENED, Definition.ACTIVITY_CLOSED), heard);
			controller.resume();
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Definition.FINISH_ACTIVITY));
			TestApps.idle();
			assertTrue(controller.get().isFinishing());
		}
	}
}
