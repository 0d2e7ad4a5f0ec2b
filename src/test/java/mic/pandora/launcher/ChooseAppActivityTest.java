/*
 * Robolectric tests of the app-choosing screen: its label-sorted list of launchable activities,
 * the per-app checkbox kept in the Chosen_app preferences, the fast-scroll bar, and the
 * select-all, deselect-all and up menu items. setUp installs three apps through TestApps and makes
 * AsyncTasks run on the calling thread, so the list loads during activity setup. open() then
 * drains the main looper so the rows are laid out before anything is checked.
 */
package mic.pandora.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.andraskindler.quickscroll.QuickScroll;
import com.andraskindler.quickscroll.Scrollable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ChooseAppActivityTest {

	/**
	 * Keys are the package name followed directly by the activity class name. The first row starts
	 * checked with nothing stored, so an app with no key is shown as chosen.
	 */
	private final SharedPreferences chosen = RuntimeEnvironment.getApplication()
			.getSharedPreferences("Chosen_app", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		TestApps.runTasksAtOnce();
		TestApps.installZetaAlphaMango();
	}

	private ChooseAppActivity open() {
		ChooseAppActivity activity = Robolectric.buildActivity(ChooseAppActivity.class).setup().get();
		TestApps.idle();
		return activity;
	}

	private static String label(ListView list, int position) {
		return ((ResolveInfo) list.getAdapter().getItem(position))
				.loadLabel(list.getContext().getPackageManager()).toString();
	}

	@Test
	public void listsAppsByLabelAndTapFlipsTheStoredChoice() {
		ChooseAppActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listwrap).getVisibility());
		// Four rows: the three installed apps plus this app's own launcher activity, which sorts
		// in among them by its label.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Alpha", label(list, 0));
		assertEquals("Mango", label(list, 1));
		assertEquals("Pandora Launcher", label(list, 2));
		assertEquals("Zeta", label(list, 3));

		View row = list.getChildAt(0);
		assertTrue(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
		// Each tap flips the stored flag, first to false and then back to true. idle() lets the
		// list redraw before the checkbox is read again.
		list.performItemClick(row, 0, 0);
		assertFalse(chosen.getBoolean("com.alphacom.alpha.Main", true));
		TestApps.idle();
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(chosen.getBoolean("com.alphacom.alpha.Main", false));
	}

	@Test
	public void fastScrollBarShowsFirstLettersAndScrollsToTheRowAtItsHeight() {
		// Installing B through Y gives 26 lettered apps plus this one, too many rows to show at
		// once, so scrolling can be measured.
		for (char c = 'B'; c <= 'Y'; c++) {
			TestApps.install("com.app" + c, c + " app");
		}
		ChooseAppActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.list);
		Scrollable scrollable = (Scrollable) list.getAdapter();
		// The indicator is the first letter of the row's label, from A on the first row to Z on
		// the last.
		assertEquals("A", scrollable.getIndicatorForPosition(0, 0));
		assertEquals("Z", scrollable.getIndicatorForPosition(list.getAdapter().getCount() - 1, 0));

		QuickScroll bar = (QuickScroll) activity.findViewById(R.id.quickscroll);
		assertTrue(bar.getWidth() > 0);
		long now = SystemClock.uptimeMillis();
		// A touch at the bar's bottom edge should bring the last row into view. Dragging to y 0
		// and releasing should then bring the first row back to the top.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() - 1, 0));
		TestApps.idle();
		assertEquals(list.getAdapter().getCount() - 1, list.getLastVisiblePosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 0, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 0, 0));
		TestApps.idle();
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void menuSelectsOrDeselectsEveryAppAndUpCloses() {
		ChooseAppActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.OPTION_MENU_DESELECTALL);
		assertFalse(chosen.getBoolean("com.zetacom.zeta.Main", true));
		assertFalse(chosen.getBoolean("mic.pandora.launchermic.pandora.launcher.PandoraLauncherActivity", true));
		TestApps.idle();
		assertFalse(((CheckBox) ((ListView) activity.findViewById(R.id.list)).getChildAt(0)
				.findViewById(R.id.checkBox)).isChecked());
		shadowOf(activity).clickMenuItem(R.id.OPTION_MENU_SELECTALL);
		assertTrue(chosen.getBoolean("com.zetacom.zeta.Main", false));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuBeforeTheListLoadsStillStoresEveryApp() {
		// An executor that drops every task keeps the list from ever loading. Deselect-all must
		// still write a false flag for an installed app that has no loaded row.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		ChooseAppActivity activity = Robolectric.buildActivity(ChooseAppActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.OPTION_MENU_DESELECTALL);
		assertFalse(chosen.getBoolean("com.mangocom.mango.Main", true));
	}
}
