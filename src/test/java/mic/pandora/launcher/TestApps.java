/*
 * Static helpers shared by the tests. One makes AsyncTasks run on the calling thread, one drains
 * the main looper, and the rest register packages with the shadow package manager. Each registered
 * package gets a MAIN/LAUNCHER intent filter so launcher queries find it. The default three apps
 * are installed out of label order, so the tests can see the screens sort them.
 */
package mic.pandora.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Launchable apps in the host's package manager, and AsyncTasks that run when started. */
class TestApps {

	static void runTasksAtOnce() {
		// Background work then runs inside execute itself, but results posted back to the main
		// thread still wait until idle() is called.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void installZetaAlphaMango() {
		install("com.zeta", "Zeta");
		install("com.alpha", "Alpha");
		install("com.mango", "Mango");
	}

	/** Installs a package with one MAIN/LAUNCHER activity, pkg.Main, labelled label. */
	static void install(String pkg, String label) {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// nonLocalizedLabel is what loadLabel returns for the package, so these labels decide the
		// sort order in the lists.
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		pm.installPackage(info);
		addLauncher(new ComponentName(pkg, pkg + ".Main"));
	}

	/** Adds a MAIN/LAUNCHER activity to an installed package. */
	static void addLauncher(ComponentName activity) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(activity, filter);
	}
}
