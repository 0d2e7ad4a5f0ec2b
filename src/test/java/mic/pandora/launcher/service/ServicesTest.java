/*
 * Drives the launcher's services under Robolectric: ControlService, which starts the selected
 * child services and restarts any that end; the floating head; the shake and proximity detectors;
 * and the backup and little services. Each test builds a service with a ServiceController and
 * feeds it input through shadows: touches on the head, sensor events, clock advances and system or
 * local broadcasts. It then checks what came out, namely started and stopped services, started
 * activities, vibration patterns, notifications and the local broadcasts that listen records in
 * heard. listen runs before each test and resets the static state that would otherwise carry over.
 */
package mic.pandora.launcher.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mic.pandora.launcher.CircleListViewActivity;
import mic.pandora.launcher.Definition;
import mic.pandora.launcher.GridViewActivity;
import mic.pandora.launcher.ListViewActivity;
import mic.pandora.launcher.R;
import mic.pandora.launcher.utils.PreferenceUtils;
import mic.pandora.launcher.utils.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mic.pandora.launcher")
public class ServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Actions of the local broadcasts heard so far, in arrival order; listen registers the
	 * receiver that fills it.
	 */
	private final List<String> heard = new ArrayList<>();

	@Before
	public void listen() {
		// Drops the LocalBroadcastManager singleton so receivers left by earlier tests or services
		// are gone.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// The services keep their last trigger times in static fields, which outlive a test.
		ReflectionHelpers.setStaticField(LauncherShakingService.class, "mTime", 0L);
		ReflectionHelpers.setStaticField(LauncherProximityService.class, "lastTime", 0L);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {Definition.CONTROL_START, Definition.ALL_STOP, Definition.LOCAL_SHOWHEAD,
				Definition.FINISH_ACTIVITY, Definition.FLOAT_STOP, Definition.SHAKE_STOP, Definition.PROXI_STOP}) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, filter);
	}

	/**
	 * Runs pending main-thread work, including local broadcast delivery and anything services
	 * posted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void local(String action) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
		// LocalBroadcastManager delivers through a main-thread handler, so the idle makes delivery
		// happen before the caller checks.
		idle();
	}

	private List<String> startedServices() {
		List<String> names = new ArrayList<>();
		// Each call consumes the queue, so a second call returns only services started since the
		// first; the restart test relies on this to discard the initial starts.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			// Short names are relative to the app package, for example ".service.LittleService".
			names.add(intent.getComponent().getShortClassName());
		}
		return names;
	}

	private String startedActivity() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Null when no activity started since the last call, which is how the tests check that a
		// gesture opened nothing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private long[] vibration() {
		// The last pattern passed to the vibrator, for example {5, 20} after a tap on the head.
		return shadowOf(app.getSystemService(Vibrator.class)).getPattern();
	}

	// ControlService

	@Test
	public void controlServiceStartsSelectedServicesInForegroundAndStopsThemOnDestroy() {
		// With only shake turned off, ControlService is expected to start the little, floating and
		// proximity services and to stop the shaking one.
		settings.edit().putBoolean("SERVICE_SHAKE", false).commit();
		ServiceController<ControlService> controller = Robolectric.buildService(ControlService.class).create();
		assertEquals(Definition.ID_FOREGROUND_NOTI, shadowOf(controller.get()).getLastForegroundNotificationId());
		assertEquals(List.of(".service.LittleService", ".service.LauncherFloatingService",
				".service.LauncherProximityService"), startedServices());
		assertEquals(".service.LauncherShakingService",
				shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
		assertTrue(PreferenceUtils.getServiceState(app));
		assertTrue(PreferenceUtils.getFloatState(app));
		idle();
		// CONTROL_START is expected once the looper has delivered it.
		assertEquals(List.of(Definition.CONTROL_START), heard);

		// On destroy it is expected to stop the three children, send ALL_STOP, clear the float
		// state and start BackupService.
		controller.destroy();
		idle();
		List<String> stopped = new ArrayList<>();
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
			stopped.add(intent.getComponent().getShortClassName());
		}
		assertTrue(stopped.containsAll(List.of(".service.LauncherFloatingService",
				".service.LauncherShakingService", ".service.LauncherProximityService")));
		assertTrue(heard.contains(Definition.ALL_STOP));
		assertFalse(PreferenceUtils.getFloatState(app));
		assertEquals(List.of(".service.BackupService"), startedServices());
	}

	@Test
	public void controlServiceWithNoServiceSelectedSavesStoppedStateAndStops() {
		// With all three child services turned off there is nothing to run.
		settings.edit().putBoolean("SERVICE_FLOAT", false).putBoolean("SERVICE_SHAKE", false)
				.putBoolean("SERVICE_PROXIMITY", false).commit();
		// Set to true first so the assertion below shows the service cleared it.
		PreferenceUtils.saveServiceState(app, true);
		ServiceController<ControlService> controller = Robolectric.buildService(ControlService.class).create();
		assertFalse(PreferenceUtils.getServiceState(app));
		assertEquals("Please select the services in Settings!", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertTrue(startedServices().isEmpty());
		controller.destroy();
		assertTrue(startedServices().isEmpty());
	}

	@Test
	public void controlServiceRestartsEndedChildrenAndRelaysShowHeadAndScreenOff() {
		ServiceController<ControlService> controller = Robolectric.buildService(ControlService.class).create()
				.startCommand(0, 1);
		// Discards the starts made on create so only restarts are counted below.
		startedServices();
		// Each stop broadcast from a child is expected to start that child again.
		local(Definition.FLOAT_STOP);
		local(Definition.SHAKE_STOP);
		local(Definition.PROXI_STOP);
		assertEquals(List.of(".service.LauncherFloatingService", ".service.LauncherShakingService",
				".service.LauncherProximityService"), startedServices());

		// A child turned off in settings, or a saved service state of false, must keep its stop
		// broadcast from restarting anything.
		settings.edit().putBoolean("SERVICE_FLOAT", false).commit();
		local(Definition.FLOAT_STOP);
		PreferenceUtils.saveServiceState(app, false);
		local(Definition.SHAKE_STOP);
		assertTrue(startedServices().isEmpty());

		// The two system broadcasts are expected to come out as LOCAL_SHOWHEAD and
		// FINISH_ACTIVITY, and to start no service.
		app.sendBroadcast(new Intent(Definition.SHOW_HEAD));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(heard.contains(Definition.LOCAL_SHOWHEAD));
		assertTrue(heard.contains(Definition.FINISH_ACTIVITY));
		assertTrue(startedServices().isEmpty());
		controller.destroy();
	}

	// LauncherFloatingService

	private ImageView head() {
		// The head is taken to be the view most recently added to the window manager.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return (ImageView) views.get(views.size() - 1);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Arguments are down time, event time, action, x, y and meta state; both times are the
		// current uptime.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void floatingHeadShowsAtSavedPlaceAndTapOpensOrClosesThePanel() {
		// The saved place is 40, 50, which the head's layout params should take up.
		app.getSharedPreferences("PREFER_LOCATION", 0).edit().putInt("Cor_x", 40).putInt("Cor_y", 50).commit();
		settings.edit().putBoolean("SOUND", true).commit();
		ServiceController<LauncherFloatingService> controller =
				Robolectric.buildService(LauncherFloatingService.class).create();
		assertEquals(".service.LittleService", startedServices().get(0));
		ImageView head = head();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
		assertEquals(40, params.x);
		assertEquals(50, params.y);
		// The density is truncated to an int, so at density 1 the default width is 36 pixels.
		int dp = (int) app.getResources().getDisplayMetrics().density;
		assertEquals(36 * dp, params.width);
		assertEquals(R.drawable.ic_knock_circle, shadowOf(head.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, head.getVisibility());

		String[] panels = {ListViewActivity.class.getName(), GridViewActivity.class.getName(),
				CircleListViewActivity.class.getName()};
		// ACTIVITY_TYPE "0", "1" and "2" select the list, grid and circle panels; a 10-pixel move
		// between down and up still counts as a tap.
		for (int type = 0; type < 3; type++) {
			settings.edit().putString("ACTIVITY_TYPE", "" + type).commit();
			touch(head, MotionEvent.ACTION_DOWN, 100, 100);
			touch(head, MotionEvent.ACTION_UP, 110, 110);
			assertEquals(panels[type], startedActivity());
		}
		// The last vibration, and the knock sound because SOUND is on, come from these taps.
		assertArrayEquals(new long[] {5, 20}, vibration());
		SoundPool sound = ReflectionHelpers.getField(controller.get(), "soundPool");
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.sound_knock));

		// Once a panel reports itself open, a tap is expected to send FINISH_ACTIVITY instead of
		// starting a panel.
		local(Definition.ACTIVITY_OPENED);
		touch(head, MotionEvent.ACTION_DOWN, 100, 100);
		touch(head, MotionEvent.ACTION_UP, 100, 100);
		idle();
		assertNull(startedActivity());
		assertTrue(heard.contains(Definition.FINISH_ACTIVITY));

		controller.destroy();
		idle();
		assertTrue(heard.contains(Definition.FLOAT_STOP));
	}

	@Test
	public void floatingHeadDragMovesAndSavesAndLongPressHidesUntilNotificationTap() {
		Robolectric.buildService(ControlService.class).create().startCommand(0, 1);
		Robolectric.buildService(LauncherFloatingService.class).create();
		ImageView head = head();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
		// The start position, which the drag below should shift by the finger's movement.
		int x = params.x, y = params.y;
		touch(head, MotionEvent.ACTION_DOWN, 100, 100);
		// Dragging by 100 and 60 moves the head by the same amounts, saves the new place and,
		// unlike a tap, opens no panel.
		touch(head, MotionEvent.ACTION_MOVE, 200, 160);
		touch(head, MotionEvent.ACTION_UP, 200, 160);
		assertEquals(x + 100, params.x);
		assertEquals(y + 60, params.y);
		assertEquals(x + 100, app.getSharedPreferences("PREFER_LOCATION", 0).getInt("Cor_x", 0));
		assertEquals(y + 60, app.getSharedPreferences("PREFER_LOCATION", 0).getInt("Cor_y", 0));
		assertNull(startedActivity());

		// A long press hides the head, saves it as hidden and posts the ID_FLOATING_NOTI
		// notification.
		head.performLongClick();
		assertEquals(View.GONE, head.getVisibility());
		assertFalse(app.getSharedPreferences("PREFER_VISIBILITY", 0).getBoolean("Float_Visible", true));
		Notification hidden = shadowOf(app.getSystemService(NotificationManager.class))
				.getNotification(Definition.ID_FLOATING_NOTI);
		assertNotNull(hidden);
		try {
			// send throws a checked exception, hence the wrapper; firing the notification's intent
			// should show the head again and save it as visible.
			hidden.contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		idle();
		assertEquals(View.VISIBLE, head.getVisibility());
		assertTrue(app.getSharedPreferences("PREFER_VISIBILITY", 0).getBoolean("Float_Visible", false));
	}

	@Test
	public void floatingHeadTakesItsSizeAndImageFromSettings() {
		// IMAGE_SIZE "0" doubles the head to 72 dp, the saved image makes it a RoundedDrawable,
		// and the saved hidden state shows it gone with its notification posted.
		settings.edit().putString("IMAGE_SIZE", "0").commit();
		PreferenceUtils.saveImageId(app, R.drawable.ic_float_gallery);
		PreferenceUtils.saveImageUri(app, "content://media/external/images/media/1");
		app.getSharedPreferences("PREFER_VISIBILITY", 0).edit().putBoolean("Float_Visible", false).commit();
		Robolectric.buildService(LauncherFloatingService.class).create();
		ImageView head = head();
		assertTrue(head.getDrawable() instanceof RoundedDrawable);
		assertEquals(72 * (int) app.getResources().getDisplayMetrics().density, head.getLayoutParams().width);
		assertEquals(View.GONE, head.getVisibility());
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class))
				.getNotification(Definition.ID_FLOATING_NOTI));
	}

	// LauncherShakingService

	private static final float[] REST = {0, 0, 0};

	/**
	 * Converts milliseconds to the nanoseconds that sensor timestamps use, for example 10 ms to
	 * 10000000.
	 */
	private void accelerate(SensorManager sensors, long timeMs, float x) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, 0, 0}).setTimestamp(timeMs * 1000000L).build());
	}

	/** One swing from -half to +half on the x axis, spread over spreadMs, ten seconds after the last. */
	private void swing(SensorManager sensors, float half, long spreadMs) {
		// Moves the clock ten seconds past any earlier trigger, so each swing is judged on its
		// own.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		long start = SystemClock.elapsedRealtime();
		// Two readings spread spreadMs apart give a swing range of twice half, for example 24 for
		// half 12.
		accelerate(sensors, start, -half);
		accelerate(sensors, start + spreadMs, half);
	}

	private SensorManager sensors(int type) {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		// The sensor must exist before the service is created, or the service has none to listen
		// to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
		return sensors;
	}

	@Test
	public void shakeOpensThePanelAndClosesAnOpenOne() {
		SensorManager sensors = sensors(Sensor.TYPE_ACCELEROMETER);
		ServiceController<LauncherShakingService> controller =
				Robolectric.buildService(LauncherShakingService.class).create();
		assertEquals(Definition.ID_FOREGROUND_NOTI, shadowOf(controller.get()).getLastForegroundNotificationId());
		// With default settings a range of 24 within 10 ms opens the grid panel and vibrates {5,
		// 50, 50, 50}.
		swing(sensors, 12, 10);
		assertEquals(GridViewActivity.class.getName(), startedActivity());
		assertArrayEquals(new long[] {5, 50, 50, 50}, vibration());

		// While a panel is open the same swing closes it instead; ACTIVITY_CLOSED afterwards
		// resets that state.
		local(Definition.ACTIVITY_OPENED);
		swing(sensors, 12, 10);
		idle();
		assertNull(startedActivity());
		assertTrue(heard.contains(Definition.FINISH_ACTIVITY));
		local(Definition.ACTIVITY_CLOSED);

		controller.destroy();
		idle();
		assertTrue(heard.contains(Definition.SHAKE_STOP));
		// After destroy the listener held in the static field must no longer be registered.
		assertFalse(shadowOf(sensors).hasListener(ReflectionHelpers.getStaticField(LauncherShakingService.class,
				"mSensorEventListener")));
	}

	@Test
	public void shakeNeedsASwingOverTheSensitivityRangeWithinItsWindow() {
		SensorManager sensors = sensors(Sensor.TYPE_ACCELEROMETER);
		// At sensitivity "6" a range of 36 is too small and a range of 40 is enough.
		settings.edit().putString("SENSITIVITY_SHAKE", "6").commit();
		ServiceController<LauncherShakingService> controller =
				Robolectric.buildService(LauncherShakingService.class).create();
		swing(sensors, 18, 10);
		assertNull(startedActivity());
		swing(sensors, 20, 10);
		assertEquals(GridViewActivity.class.getName(), startedActivity());

		settings.edit().putString("SENSITIVITY_SHAKE", "0").commit();
		// A second start command after the setting change; the swings below are expected to use
		// sensitivity 0.
		controller.startCommand(0, 2);
		// At sensitivity 0 a range of 15 counts when spread over 70 ms and does not when spread
		// over 90 ms.
		swing(sensors, 7.5f, 70);
		assertEquals(GridViewActivity.class.getName(), startedActivity());
		swing(sensors, 7.5f, 90);
		assertNull(startedActivity());
		controller.destroy();
	}

	@Test
	public void shakeHonoursLockScreenAndCallOptions() {
		SensorManager sensors = sensors(Sensor.TYPE_ACCELEROMETER);
		// With both options off, a locked screen or an active call must block the shake; once both
		// clear it opens the panel again.
		settings.edit().putBoolean("SHAKING_LOCKSCREEN", false).putBoolean("SHAKING_ONPHONE", false).commit();
		ServiceController<LauncherShakingService> controller =
				Robolectric.buildService(LauncherShakingService.class).create();
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		swing(sensors, 12, 10);
		assertNull(startedActivity());
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		swing(sensors, 12, 10);
		assertNull(startedActivity());
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		swing(sensors, 12, 10);
		assertEquals(GridViewActivity.class.getName(), startedActivity());
		controller.destroy();
	}

	// LauncherProximityService

	private void proximity(SensorManager sensors, float distance) {
		// Timestamps follow the shadow clock, so advancing it spaces the readings in time.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY))
				.setValues(new float[] {distance}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** Covers the sensor, waits gapMs and uncovers it, in a window of its own. */
	private void wave(SensorManager sensors, long gapMs) {
		// Covers the sensor at distance 0, waits gapMs and uncovers it at 5.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		proximity(sensors, 0);
		ShadowSystemClock.advanceBy(Duration.ofMillis(gapMs));
		proximity(sensors, 5);
	}

	@Test
	public void proximityCoverAndUncoverWithinThreeSecondsOpensOrClosesThePanel() {
		SensorManager sensors = sensors(Sensor.TYPE_PROXIMITY);
		ServiceController<LauncherProximityService> controller =
				Robolectric.buildService(LauncherProximityService.class).create();
		assertEquals(Definition.ID_FOREGROUND_NOTI, shadowOf(controller.get()).getLastForegroundNotificationId());
		// A far reading first, so the wave below starts from uncovered.
		proximity(sensors, 5);
		// A 500 ms cover opens the grid panel and vibrates {5, 30}; a 3500 ms cover opens nothing.
		wave(sensors, 500);
		assertEquals(GridViewActivity.class.getName(), startedActivity());
		assertArrayEquals(new long[] {5, 30}, vibration());

		wave(sensors, 3500);
		assertNull(startedActivity());

		local(Definition.ACTIVITY_OPENED);
		wave(sensors, 500);
		idle();
		assertNull(startedActivity());
		assertTrue(heard.contains(Definition.FINISH_ACTIVITY));
		local(Definition.ACTIVITY_CLOSED);

		controller.destroy();
		idle();
		assertTrue(heard.contains(Definition.PROXI_STOP));
	}

	@Test
	public void proximityWakesAScreenThatIsOffAndHonoursUprightAndLockScreenOptions() {
		SensorManager sensors = sensors(Sensor.TYPE_PROXIMITY);
		settings.edit().putBoolean("PROXIMITY_VERTICAL", true).putBoolean("PROXIMITY_LOCKSCREEN", false).commit();
		Robolectric.buildService(LauncherProximityService.class).create();
		proximity(sensors, 5);
		ShadowDisplay display = shadowOf(app.getSystemService(WindowManager.class).getDefaultDisplay());
		// With the display off, a wave is expected only to take a wake lock, not to open a panel.
		display.setState(Display.STATE_OFF);
		wave(sensors, 500);
		assertNull(startedActivity());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		display.setState(Display.STATE_ON);

		// With PROXIMITY_LOCKSCREEN off, a locked screen blocks the wave.
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		wave(sensors, 500);
		assertNull(startedActivity());
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);

		// With PROXIMITY_VERTICAL on, landscape blocks the wave and portrait lets it open the
		// panel.
		RuntimeEnvironment.setQualifiers("land");
		wave(sensors, 500);
		assertNull(startedActivity());
		RuntimeEnvironment.setQualifiers("port");
		wave(sensors, 500);
		assertEquals(GridViewActivity.class.getName(), startedActivity());
	}

	// BackupService and LittleService

	@Test
	public void backupServiceBringsControlServiceBackAfterThreeSeconds() {
		ServiceController<BackupService> controller = Robolectric.buildService(BackupService.class).create();
		// Nothing has started after 2900 ms; after 3100 ms in total ControlService has started and
		// BackupService has stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(startedServices().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(List.of(".service.ControlService"), startedServices());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void littleServiceTakesDownTheSharedForegroundNotificationAndStops() {
		// LittleService is expected to go foreground under the shared foreground ID, then leave
		// foreground and stop itself.
		LittleService little = Robolectric.buildService(LittleService.class).create().startCommand(0, 1).get();
		assertEquals(Definition.ID_FOREGROUND_NOTI, shadowOf(little).getLastForegroundNotificationId());
		assertTrue(shadowOf(little).isForegroundStopped());
		assertTrue(shadowOf(little).isStoppedBySelf());
	}
}
