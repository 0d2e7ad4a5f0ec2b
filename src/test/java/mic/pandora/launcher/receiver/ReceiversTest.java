/*
 * Checks two kinds of receiver: those for package changes, which should post the install
 * notification only for a fresh install of another package, and those for wifi and network
 * changes, which should re-send them as local broadcasts. packageEvent looks up the single
 * manifest receiver that matches an event and calls its onReceive directly. installNotification
 * then runs the main looper, reads the notification and clears every notification, so each check
 * starts with none posted.
 */
package mic.pandora.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import mic.pandora.launcher.Definition;
import mic.pandora.launcher.PandoraLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * One application shared by both helpers and tests; Robolectric gives each test a fresh one.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private Notification installNotification() {
		// Lets work the receiver posted to the main thread finish before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getNotification(Definition.ID_INSTALL_NOTIFICATION);
		// Clearing here makes each later call return null unless that event posted a new
		// notification; the null checks after the first event depend on this.
		manager.cancelAll();
		return notification;
	}

	/**
	 * Delivers the event as the system does, to each receiver that the manifest declares for it:
	 * the host's sendBroadcast drops the data scheme from manifest filters.
	 */
	private void packageEvent(String action, String pkg, boolean replacing) {
		// For example "package:com.fresh" with EXTRA_REPLACING true, which is how an update of an
		// installed package arrives.
		Intent event = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(event, 0);
		// Exactly one receiver must match, so the event reaches the same receiver the manifest
		// names.
		assertEquals(1, receivers.size());
		try {
			((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor()
					.newInstance()).onReceive(app, event);
		} catch (ReflectiveOperationException e) {
			// Turns a reflection failure into a test failure so the helper needs no checked
			// exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void newlyInstalledPackageGetsTheInstallNotification() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.fresh";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.fresh";
		info.applicationInfo.nonLocalizedLabel = "Fresh";
		// Registers the package so the receiver can look up its label, "Fresh", which the ticker
		// text below uses.
		shadowOf(app.getPackageManager()).installPackage(info);

		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.fresh", false);
		Notification notification = installNotification();
		assertEquals("Fresh is installed.", notification.tickerText.toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping the notification is expected to open the launcher activity itself.
		assertEquals(new ComponentName(app, PandoraLauncherActivity.class), open.getComponent());

		// A replacing add, a replace, a removal and an add of this app's own package must each
		// post nothing.
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.fresh", true);
		assertNull(installNotification());
		packageEvent(Intent.ACTION_PACKAGE_REPLACED, "com.fresh", false);
		assertNull(installNotification());
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.fresh", false);
		assertNull(installNotification());
		packageEvent(Intent.ACTION_PACKAGE_ADDED, app.getPackageName(), false);
		assertNull(installNotification());
	}

	@Test
	public void wifiAndNetworkChangesBecomeLocalBroadcasts() {
		// Drops the LocalBroadcastManager singleton so receivers registered by an earlier test no
		// longer hear anything.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		final List<String> heard = new ArrayList<>();
		IntentFilter filter = new IntentFilter(Definition.WIFI_CHANGED);
		filter.addAction(Definition.NETWORK_CHANGED_ETC);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, filter);

		// Each of the four wifi states is expected to yield one WIFI_CHANGED.
		int[] states = {WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED,
				WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_DISABLED};
		for (int state : states) {
			app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		}
		// These three network states and the connectivity broadcast below are expected to yield
		// only one NETWORK_CHANGED_ETC in total.
		for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.CONNECTING,
				NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
			app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
					WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null,
							ConnectivityManager.TYPE_WIFI, 0, true, state)));
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Local broadcasts are delivered through the main looper, so nothing reaches heard until
		// it runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(Definition.WIFI_CHANGED, Definition.WIFI_CHANGED, Definition.WIFI_CHANGED,
				Definition.WIFI_CHANGED, Definition.NETWORK_CHANGED_ETC), heard);
	}
}
