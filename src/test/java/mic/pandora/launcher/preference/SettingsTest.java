/*
 * Robolectric tests of the settings screen. They cover defaults for the keys the services read,
 * the switches that start or stop ControlService, the blink notice, the image-size and
 * floating-image dialogs that restart LauncherFloatingService, the share and version rows, and the
 * gallery pick and crop flow. Each test builds a fresh screen after clearing the
 * LocalBroadcastManager singleton. Taps go through the list adapter as a user's would, and
 * services() empties the application's queue of started or stopped service intents, so each call
 * sees only what happened since the last one.
 */
package mic.pandora.launcher.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.pandora.launcher.R;
import mic.pandora.launcher.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
	private PreferenceActivityOver screen;

	@Before
	public void open() {
		// LocalBroadcastManager keeps one instance per process in a static field. Nulling it drops
		// the receivers that screens from earlier tests registered.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		screen = Robolectric.buildActivity(PreferenceActivityOver.class).setup().get();
	}

	/** Taps the row of the preference with this key, as the settings list does. */
	private void tap(String key) {
		Preference preference = screen.findPreference(key);
		// The root adapter flattens categories into rows, so the preference's row index is found
		// by identity, not by its key.
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == preference) {
				// A null row view is passed because only the position is needed to reach the
				// preference's click handling. Idling lets any posted work finish before the test
				// checks the result.
				screen.getListView().performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(key);
	}

	private List<String> services(boolean started) {
		List<String> names = new ArrayList<>();
		// Each getNext call removes the intent it returns, so the loop empties the queue and a
		// later call reports only newer starts or stops.
		for (Intent intent; (intent = started ? shadowOf(app).getNextStartedService()
				: shadowOf(app).getNextStoppedService()) != null; ) {
			names.add(intent.getComponent().getShortClassName());
		}
		return names;
	}

	@Test
	public void everyKeyTheServicesReadIsOnTheScreenWithTheCodesDefaults() {
		String[] on = {"SERVICE_FLOAT", "SERVICE_SHAKE", "SERVICE_PROXIMITY", "VIBRATION", "SHAKING_LOCKSCREEN",
				"SHAKING_ONPHONE", "PROXIMITY_LOCKSCREEN", "PROXIMITY_SCREENON"};
		for (String key : on) {
			assertNotNull(key, screen.findPreference(key));
			// These keys should read true and the next three false even with the opposite
			// fallback, so the assertions prove the defaults were actually written.
			assertTrue(key, settings.getBoolean(key, false));
		}
		for (String key : new String[] {"SOUND", "BLINK", "PROXIMITY_VERTICAL"}) {
			assertNotNull(key, screen.findPreference(key));
			assertFalse(key, settings.getBoolean(key, true));
		}
		assertEquals("1", settings.getString("ACTIVITY_TYPE", null));
		assertEquals("2", settings.getString("IMAGE_SIZE", null));
		assertEquals("3", settings.getString("SENSITIVITY_SHAKE", null));
		assertNotNull(screen.findPreference("APP_SHARE"));
		assertNotNull(screen.findPreference("APP_VERSION"));
	}

	@Test
	public void serviceSwitchesStartOrStopControlService() {
		// Turning the first switch off starts ControlService. Turning the other two off as well
		// stops it.
		tap("SERVICE_FLOAT");
		assertFalse(settings.getBoolean("SERVICE_FLOAT", true));
		assertEquals(List.of(".service.ControlService"), services(true));
		tap("SERVICE_SHAKE");
		tap("SERVICE_PROXIMITY");
		assertEquals(List.of(".service.ControlService"), services(false));
	}

	@Test
	public void blinkShowsTheCameraNoticeAndImageSizeRestartsTheHead() {
		tap("BLINK");
		assertEquals(screen.getString(R.string.tost_camera), ShadowToast.getTextOfLatestToast());

		// With the float state saved as running, choosing the first image-size item writes "0" and
		// should stop LauncherFloatingService and start it again.
		PreferenceUtils.saveFloatState(app, true);
		tap("IMAGE_SIZE");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", settings.getString("IMAGE_SIZE", null));
		// The first stop drained belongs to this restart, and a start of the same service follows
		// it.
		assertEquals(".service.LauncherFloatingService", services(false).get(0));
		assertTrue(services(true).contains(".service.LauncherFloatingService"));
	}

	@Test
	public void shareAndVersionOpenTheChooserAndTheStorePage() {
		tap("APP_SHARE");
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(screen.getString(R.string.share_info),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		tap("APP_VERSION");
		assertEquals("market://details?id=mic.pandora.launcher",
				shadowOf(screen).getNextStartedActivity().getData().toString());
	}

	private AlertDialog openImageDialog() {
		tap("FLOATING_IMAGE");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void floatingImageDialogListsTwelveImagesAndStoresThePick() {
		PreferenceUtils.saveFloatState(app, true);
		AlertDialog dialog = openImageDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		// Twelve rows: eleven preset images and a gallery entry at the end. The first row is
		// checked by default.
		assertEquals(12, rows.getCount());
		View first = rows.getView(0, null, dialog.getListView());
		assertEquals("Red Circle", ((TextView) first.findViewById(R.id.iconname)).getText().toString());
		assertTrue(((RadioButton) first.findViewById(R.id.radioBtn)).isChecked());
		assertEquals("From Gallery", ((TextView) rows.getView(11, null, dialog.getListView())
				.findViewById(R.id.iconname)).getText().toString());

		// Picking row 2 stores that image's drawable id and its row index in PositionNum, restarts
		// the floating service once and closes the dialog.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(R.drawable.ic_float_cat, PreferenceUtils.getImageId(app));
		assertEquals(2, app.getSharedPreferences("PREFER_FLOATING_IMAGE", 0).getInt("PositionNum", -1));
		assertEquals(List.of(".service.LauncherFloatingService"), services(false));
		assertEquals(List.of(".service.LauncherFloatingService"), services(true));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void galleryPickAsksForASquareCropAndStoresItsUri() {
		PreferenceUtils.saveFloatState(app, true);
		// Row 11 is the gallery entry. The stored image id switches to the gallery drawable at
		// once, and a pick intent for external images is started.
		shadowOf(openImageDialog()).clickOnItem(11);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ic_float_gallery, PreferenceUtils.getImageId(app));
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop size is 96 times the display density truncated to an int; at density 1.5 that
		// gives 96 * 1 = 96, not 144.
		int size = 96 * (int) app.getResources().getDisplayMetrics().density;
		assertEquals(size, crop.getIntExtra("outputX", 0));
		assertEquals(size, crop.getIntExtra("outputY", 0));
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		assertEquals(1, crop.getIntExtra("aspectY", 0));
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// Drains the stops left by earlier steps, so the next check sees only the stop that the
		// crop result causes.
		services(false);
		// The result carries no intent; the crop output URI chosen earlier is what gets stored.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(output.toString(), PreferenceUtils.getImageUri(app));
		assertEquals(List.of(".service.LauncherFloatingService"), services(false));
		assertEquals(List.of(".service.LauncherFloatingService"), services(true));
	}

	@Test
	public void cancelledPickRestoresTheImageInUse() {
		PreferenceUtils.savePresentImageId(app, R.drawable.ic_float_tea);
		shadowOf(openImageDialog()).clickOnItem(11);
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the pick should put back the image id that was saved before the dialog
		// opened.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.ic_float_tea, PreferenceUtils.getImageId(app));
	}
}
