package mic.pandora.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;

import mic.pandora.launcher.preference.PreferenceActivityOver;
import mic.pandora.launcher.service.ControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ActivityController<PandoraLauncherActivity> launch() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Confirms that the manifest's MAIN/LAUNCHER entry names this activity, then builds it
		// with that same intent.
		assertEquals(PandoraLauncherActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PandoraLauncherActivity.class, intent).setup();
	}

	/** The centre colour of the round button's background: red while running, gray when stopped. */
	private static int buttonColor(PandoraLauncherActivity activity) {
		Drawable background = ((ImageButton) activity.findViewById(R.id.floatBtn)).getBackground();
		// In 100x100 bounds, the centre (50,50) lies inside the inscribed circle and (1,1) lies
		// outside it, so the corner must stay transparent when the background is round.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		background.setBounds(0, 0, 100, 100);
		background.draw(new Canvas(bitmap));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
		return bitmap.getPixel(50, 50);
	}

	private static final int RED = 0xffe53935, GRAY = 0xff9e9e9e;

	@Test
	public void opensWithCopyrightSizedButtonAndFirstLaunchImage() {
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// A notification posted under the install id before launch lets the test check that
		// opening the screen removes it.
		manager.notify(Definition.ID_INSTALL_NOTIFICATION, new Notification());
		PandoraLauncherActivity activity = launch().get();

		assertEquals("\u24d2 2014-" + Calendar.getInstance().get(Calendar.YEAR) + " by Pandora Launcher.",
				((TextView) activity.findViewById(R.id.copyright)).getText().toString());
		View button = activity.findViewById(R.id.floatBtn);
		android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The button is three sevenths of the shorter screen side in integer arithmetic; on a
		// 320x470 display that is 320*3/7 = 137.
		assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 7, button.getLayoutParams().width);
		assertTrue(activity.getSupportActionBar().isShowing());
		assertNull(shadowOf(manager).getNotification(Definition.ID_INSTALL_NOTIFICATION));
		SharedPreferences prefer = context.getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE);
		assertEquals(R.drawable.ic_knock_circle, prefer.getInt("ImageId", 0));
		// IsFirst9 records that the default image has been written. The next test sets it
		// beforehand and expects its chosen image to survive the launch.
		assertTrue(prefer.getBoolean("IsFirst9", false));
		assertEquals(GRAY, buttonColor(activity));
	}

	@Test
	public void firstLaunchDefaultIsNotWrittenAgain() {
		context.getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE).edit()
				.putBoolean("IsFirst9", true).putInt("ImageId", R.drawable.ic_float_cat).commit();
		launch();
		assertEquals(R.drawable.ic_float_cat, context.getSharedPreferences("PREFER_FLOATING_IMAGE",
				Context.MODE_PRIVATE).getInt("ImageId", 0));
	}

	@Test
	public void roundButtonStartsAndStopsControlService() {
		PandoraLauncherActivity activity = launch().get();
		// The first click, with nothing running, starts ControlService and turns the button red.
		// The test then marks the service running, so the second click stops it, clears
		// Service_Started and turns the button gray.
		activity.findViewById(R.id.floatBtn).performClick();
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(ControlService.class.getName(), started.getComponent().getClassName());
		assertEquals(RED, buttonColor(activity));

		markControlServiceRunning();
		activity.findViewById(R.id.floatBtn).performClick();
		assertEquals(ControlService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertFalse(context.getSharedPreferences("PREFER_STARTED", Context.MODE_PRIVATE)
				.getBoolean("Service_Started", true));
		assertEquals(GRAY, buttonColor(activity));
	}

	@Test
	public void resumeShowsRealStateAndBroadcastsRepaintOnlyInFront() {
		ActivityController<PandoraLauncherActivity> controller = launch();
		PandoraLauncherActivity activity = controller.get();
		LocalBroadcastManager local = LocalBroadcastManager.getInstance(context);

		local.sendBroadcast(new Intent(Definition.CONTROL_START));
		// Local broadcasts are delivered through the main looper, so it is idled before the colour
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RED, buttonColor(activity));
		local.sendBroadcast(new Intent(Definition.ALL_STOP));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GRAY, buttonColor(activity));

		// While paused, a start broadcast leaves the button gray. On resume the running-service
		// list alone turns it red, with no broadcast sent.
		controller.pause();
		local.sendBroadcast(new Intent(Definition.CONTROL_START));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GRAY, buttonColor(activity));
		markControlServiceRunning();
		controller.resume();
		assertEquals(RED, buttonColor(activity));
	}

	private void markControlServiceRunning() {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(context, ControlService.class);
		shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
	}

	@Test
	public void menuOpensAppListShareSettingsAndWebsite() {
		PandoraLauncherActivity activity = launch().get();

		shadowOf(activity).clickMenuItem(R.id.OPTION_MENU_APP_LIST);
		assertEquals(ChooseAppActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.OPTION_MENU_SHARE_THIS_APP);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.share_info), send.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(R.id.OPTION_MENU_SETTINGS);
		assertEquals(PreferenceActivityOver.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		// The logo is the toolbar's first child. Clicking it is expected to open a web page with
		// an http scheme.
		bar.getChildAt(0).performClick();   // the logo at the start of the bar
		Intent website = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http", website.getData().getScheme());
	}
}
