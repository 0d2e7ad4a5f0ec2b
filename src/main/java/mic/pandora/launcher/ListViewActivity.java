/*
 * Shows a list of launchable apps beside a panel of quick-setting icons. The list is filled in the
 * background by LoadAppList, which queries the package manager, keeps apps not switched off in the
 * "Chosen_app" preferences, sorts them by label and hands them to AppListAdapter; tapping a row
 * starts the activity stored on that row and closes the screen. updateCurrentState reads system
 * settings into the panel icons, and is rerun by a content observer while the activity is in the
 * foreground and by local broadcasts. mOnClick toggles or cycles each setting and updates its icon
 * directly.
 */
package mic.pandora.launcher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.pandora.game.GameActivity;
import mic.pandora.launcher.service.TouchService;
import mic.pandora.launcher.utils.LauncherUtils;

public class ListViewActivity extends Activity {

	// adapter
	AppListAdapter mAppListAdapter;

	// view
	private ListView mListView;
	/**
	 * Shown while LoadAppList runs; the list is hidden until a result arrives.
	 */
	private ProgressBar mProgress;

	// pannel qc
	private ImageView mWifi, mSound, mFlash, mRotation, mBright, mSleep, mGps,
			mData, mAir;

	/**
	 * Order matters: the adapter starts empty and is attached before loading begins, and all panel
	 * views are looked up before updateCurrentState dereferences them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// show when locked and dismiss keyguard
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.listview);

		// A null list makes getCount return 0, so the list shows no rows until setItemList is
		// called from onPostExecute.
		mAppListAdapter = new AppListAdapter(this, null);
		mProgress = (ProgressBar) findViewById(R.id.progressBar_grid);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAppListAdapter);
		// onPreExecute runs at once on the UI thread, showing the progress bar and hiding the
		// list.
		new LoadAppList().execute();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int vPosition, long id) {
				try {
					// The tag is the flattened component string written in getView. Any exception
					// from parsing or launching is caught and reported with a toast.
					startActivity(Intent.makeMainActivity(
							ComponentName.unflattenFromString(
									(String) view
											.getTag(R.id.key_packname))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ListViewActivity.this, R.string.tost_error_again,
							Toast.LENGTH_SHORT).show();
				}
				// Runs whether or not the launch succeeded, so a failed tap still closes the
				// screen.
				finish();
			}
		});

		mWifi = (ImageView) findViewById(R.id.pannel_wifi_grid);
		mSound = (ImageView) findViewById(R.id.pannel_sound_grid);
		mFlash = (ImageView) findViewById(R.id.pannel_flash_grid);
		mRotation = (ImageView) findViewById(R.id.pannel_rotation_grid);
		mBright = (ImageView) findViewById(R.id.pannel_bright_grid);
		mSleep = (ImageView) findViewById(R.id.pannel_sleep_grid);
		mGps = (ImageView) findViewById(R.id.pannel_location_grid);
		mData = (ImageView) findViewById(R.id.pannel_data_grid);
		mAir = (ImageView) findViewById(R.id.pannel_airplane_grid);
		// check touch service running
		int touchstate = LauncherUtils.isMyServiceRunning(this,
				TouchService.class);
		// 0 shows the off icon and 1 the on icon; any other value stops TouchService and shows the
		// off icon.
		if (touchstate == 0) {
			mFlash.setImageResource(R.drawable.ic_action_flash_off);
		} else if (touchstate == 1) {
			mFlash.setImageResource(R.drawable.ic_action_flash_on);
		} else {
			stopService(new Intent(this, TouchService.class));
			mFlash.setImageResource(R.drawable.ic_action_flash_off);
		}
		updateCurrentState();

		// One receiver handles four actions. It stays registered until onDestroy, so it also runs
		// while the activity is paused.
		IntentFilter filter = new IntentFilter(
				Definition.FINISH_ACTIVITY);
		filter.addAction(Definition.WIFI_CHANGED);
		filter.addAction(Definition.NETWORK_CHANGED_ETC);
		filter.addAction(Definition.FLASH_ERROR);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while in the foreground and paired with the unregister in onPause, so
		// settings changes refresh icons only while visible.
		LauncherUtils.registerContentObservers(this, mContentObserver);
		// Paired with ACTIVITY_CLOSED in onPause, so listeners see one open and one close per
		// foreground period.
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(Definition.ACTIVITY_OPENED));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LauncherUtils.unregisterContentObservers(this, mContentObserver);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(Definition.ACTIVITY_CLOSED));
		if (isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// kiem tra man hinh khoa
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// When the device is not in keyguard-restricted input mode, the activity finishes on stop;
		// while locked it stays alive behind the lock screen.
		if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
			finish();
		}
		LauncherUtils.finishScreenOff(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the same two window flags that onCreate added.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				broadcastReceiver);
	}

	/**
	 * Loads the app list off the UI thread. onPreExecute and onPostExecute run on the UI thread
	 * and may touch views; doInBackground must not.
	 */
	private class LoadAppList extends
			AsyncTask<Void, Void, List<ResolveInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(List<ResolveInfo> result) {
			super.onPostExecute(result);
			mProgress.setVisibility(View.GONE);
			// An empty list still takes this branch and shows an empty list view; only a null
			// result shows the toast.
			if (result != null) {
				mListView.setVisibility(View.VISIBLE);
				mAppListAdapter.setItemList(result);
			} else {
				Toast.makeText(ListViewActivity.this, "Oops! Try again later",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected List<ResolveInfo> doInBackground(Void... params) {
			// Asks for every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, which is
			// the set a home screen lists.
			PackageManager mPackageManager = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> mApplications = mPackageManager
					.queryIntentActivities(intent, 0);

			ArrayList<ResolveInfo> ListedApplications = new ArrayList<ResolveInfo>();
			// read which apps are chosen for the list
			SharedPreferences prefs = getSharedPreferences("Chosen_app",
					Context.MODE_PRIVATE);

			for (ResolveInfo info : mApplications) {
				// The key is the package name joined directly to the activity class name with no
				// separator, e.g. "com.a" + "com.a.Main". The default of true means an app with no
				// stored entry is listed.
				if (prefs.getBoolean(info.activityInfo.packageName
						+ info.activityInfo.name, true)) {
					ListedApplications.add(info);
				}
			}
			// Sorting by display label loads each label, so it is done here on the worker thread.
			Collections.sort(ListedApplications,
					new ResolveInfo.DisplayNameComparator(mPackageManager));
			return ListedApplications;
		}
	}

	/**
	 * Binds one ResolveInfo per row. Positions index straight into the list last given to
	 * setItemList.
	 */
	class AppListAdapter extends BaseAdapter {
		private Context maincon;
		private LayoutInflater inflater;
		private List<ResolveInfo> mAppInfo;

		public AppListAdapter(Context context, List<ResolveInfo> mListInfo) {
			maincon = context;
			mAppInfo = mListInfo;
			inflater = LayoutInflater.from(maincon);
		}

		@Override
		public int getCount() {
			// Zero rows for a null list, so the ListView can be bound before loading finishes.
			return mAppInfo != null ? mAppInfo.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (mAppInfo != null) ? mAppInfo.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position; ids are not stable across calls to setItemList.
			return position;
		}

		/**
		 * Stores the given list itself and asks the ListView to redraw from it.
		 */
		public void setItemList(List<ResolveInfo> vItemList) {
			mAppInfo = vItemList;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// child views are cached in a ViewHolder kept as the row's plain tag. The keyed tag
			// used for the launch target is separate, so both tags coexist.
			View v = convertView;
			final ViewHolder vHolder;
			if (v == null) {
				v = inflater.inflate(R.layout.adapterlistview, null);
				vHolder = new ViewHolder();
				vHolder.img = (ImageView) v.findViewById(R.id.app_icon);
				vHolder.txt = (TextView) v.findViewById(R.id.label_app_name);
				vHolder.pack = (TextView) v.findViewById(R.id.packagename_app);
				v.setTag(vHolder);
			} else
				vHolder = (ViewHolder) v.getTag();

			ResolveInfo entry = (ResolveInfo) getItem(position);
			if (entry != null) {
				PackageManager vPackageManager = ListViewActivity.this
						.getPackageManager();
				// Icon and label are loaded from the package manager on the UI thread each time a
				// row is bound.
				vHolder.img.setImageDrawable(entry.loadIcon(vPackageManager));
				vHolder.txt.setText(entry.loadLabel(vPackageManager));
				vHolder.pack.setText(entry.activityInfo.packageName);
				// The click listener reads the activity to launch from this tag. When entry is null
				// the tag is not rewritten, so a recycled row keeps the activity of the row it last
				// showed.
				v.setTag(R.id.key_packname, new ComponentName(entry.activityInfo.packageName, entry.activityInfo.name).flattenToString());
			}
			return v;
		}

		/**
		 * Caches a row's child views so getView avoids repeated findViewById calls on recycled
		 * rows.
		 */
		class ViewHolder {
			private ImageView img;
			private TextView txt, pack;
		}
	}

	/**
	 * Runs on the main thread for each local broadcast matching the filter set up in onCreate.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Definition.FINISH_ACTIVITY)) {
				finish();
			} else if (action.equals(Definition.WIFI_CHANGED)) {
				updateCurrentState();
			} else if (action.equals(Definition.NETWORK_CHANGED_ETC)) {
				// The icon changes only when the state differs from pastData. pastData starts at
				// 2, so the first 0 or 1 always updates; a -1 is stored but leaves the icon as it
				// was.
				int currentState = LauncherUtils.getMobileDataEnabled(context);
				if (pastData != currentState) {
					pastData = currentState;
					if (currentState == 1) {
						mData.setImageResource(R.drawable.ic_action_import_export);
					} else if (currentState == 0) {
						mData.setImageResource(R.drawable.ic_action_import_export_off);
					}
				}
			} else if (action.equals(Definition.FLASH_ERROR)) {
				// The flash icon is set to off without checking whether TouchService is running.
				mFlash.setImageResource(R.drawable.ic_action_flash_off);
			}
		}
	};

	/**
	 * The Handler is created while the activity is constructed on the main thread, so onChange
	 * runs there and may update views.
	 */
	private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateCurrentState();
		}
	};

	/**
	 * Last mobile-data state seen by the broadcast receiver; 2 means none seen yet.
	 * updateCurrentState neither reads nor writes it.
	 */
	private int pastData = 2;

	/**
	 * Reads each setting and sets the matching icon. It only reads state and never changes a
	 * setting, so it can be rerun at any time.
	 */
	private void updateCurrentState() {

		// Wifi Icon
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			mWifi.setImageResource(R.drawable.ic_action_network_wifi);
		} else {
			mWifi.setImageResource(R.drawable.ic_action_network_wifi_off);
		}

		// data icon
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int connect = LauncherUtils.getMobileDataEnabled(this);
			if (connect == 1) {
				mData.setImageResource(R.drawable.ic_action_import_export);
			} else if (connect == 0) {
				mData.setImageResource(R.drawable.ic_action_import_export_off);
			} else if (connect == -1) {
				mData.setVisibility(View.GONE);
			}
		} else {
			mData.setVisibility(View.GONE);
		}

		// GPS Icon
		try {
			if (Settings.Secure.isLocationProviderEnabled(getContentResolver(),
					LocationManager.GPS_PROVIDER)) {
				mGps.setImageResource(R.drawable.ic_action_place);
			} else {
				mGps.setImageResource(R.drawable.ic_action_place_off);
			}
		} catch (Exception e) {
			mGps.setVisibility(View.GONE);
		}

		// sound icon
		AudioManager mRing = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A ringer mode outside the three checked leaves the sound icon unchanged.
		int checkring = mRing.getRingerMode();
		if (checkring == AudioManager.RINGER_MODE_NORMAL) {
			mSound.setImageResource(R.drawable.ic_action_volume_on);
		} else if (checkring == AudioManager.RINGER_MODE_VIBRATE) {
			mSound.setImageResource(R.drawable.ic_action_vibration);
		} else if (checkring == AudioManager.RINGER_MODE_SILENT) {
			mSound.setImageResource(R.drawable.ic_action_volume_muted);
		}

		// rotation icon
		if (Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			mRotation.setImageResource(R.drawable.ic_action_screen_rotation);
		} else {
			mRotation.setImageResource(R.drawable.ic_action_screen_rotation_lock);
		}

		// brightness icon
		int mode_state = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// A missing setting is read as automatic brightness.
		if (mode_state == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			mBright.setImageResource(R.drawable.ic_action_brightness_auto);
		} else {
			// Manual mode buckets: above 50 is high, 11 to 50 is medium, 10 or less is low. After
			// a click sets 50, the icon shows medium; after 100 it shows high.
			int brightness = LauncherUtils.getBrightnessPercent(this);
			if (brightness > 50) {
				mBright.setImageResource(R.drawable.ic_action_brightness_high);
			} else if (brightness > 10) {
				mBright.setImageResource(R.drawable.ic_action_brightness_medium);
			} else {
				mBright.setImageResource(R.drawable.ic_action_bightness_low);
			}
		}

		// sleep icon
		int sleep = android.provider.Settings.System.getInt(
				getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		// Only exact values get a timed icon; e.g. 45000 falls to the plain lock icon. A missing
		// setting reads as 30000 and shows the 30 s icon.
		if (sleep == 600000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_10m);
		} else if (sleep == 300000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_5m);
		} else if (sleep == 120000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_2m);
		} else if (sleep == 60000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_1m);
		} else if (sleep == 30000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_30s);
		} else if (sleep == 15000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_15s);
		} else {
			mSleep.setImageResource(R.drawable.ic_fa_lock);
		}

		// airplane icon
		if (LauncherUtils.isAirplaneMode(this)) {
			mAir.setImageResource(R.drawable.ic_action_airplane_mode);
			mData.setImageResource(R.drawable.ic_action_import_export_off);
		} else {
			mAir.setImageResource(R.drawable.ic_action_airplane_mode_off);
		}
	}

	/**
	 * Dispatches panel and header clicks by view id; an id with no case does nothing.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		// The navigation and settings cases each start another screen and then finish this one.
		case R.id.top_home:
			startActivity(new Intent(this, PandoraLauncherActivity.class));
			finish();
			break;
		case R.id.top_game:
			startActivity(new Intent(this, GameActivity.class));
			finish();
			break;
		case R.id.pannel_setting_grid:
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			finish();
			break;
		case R.id.pannel_wifi_grid:
			WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// The icon and toast follow the requested state at once; if the call does not take
			// effect, the icon stays wrong until the next refresh.
			if (mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(false);
				mWifi.setImageResource(R.drawable.ic_action_network_wifi_off);
				LauncherUtils.colorToast(ListViewActivity.this, "Wi-Fi: OFF",
						"#fe7b75", 7, 10);
			} else {
				mWifiManager.setWifiEnabled(true);
				mWifi.setImageResource(R.drawable.ic_action_network_wifi);
				LauncherUtils.colorToast(ListViewActivity.this, "Wi-Fi: ON",
						"#afe4f9", 7, 9);
			}
			break;
		case R.id.pannel_sound_grid:
			AudioManager mRing = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int checkring = mRing.getRingerMode();
			// Each tap advances normal to vibrate to silent and back to normal.
			if (checkring == AudioManager.RINGER_MODE_NORMAL) {
				mRing.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				mSound.setImageResource(R.drawable.ic_action_vibration);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Vibration mode", "#afe4f9", 0, 10);
			} else if (checkring == AudioManager.RINGER_MODE_VIBRATE) {
				mRing.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				mSound.setImageResource(R.drawable.ic_action_volume_muted);
				LauncherUtils.colorToast(ListViewActivity.this, "Silent mode",
						"#afe4f9", 0, 7);
			} else if (checkring == AudioManager.RINGER_MODE_SILENT) {
				mRing.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				mSound.setImageResource(R.drawable.ic_action_volume_on);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Ring and vibration mode", "#afe4f9", 0,
						19);
			}
			break;
		case R.id.pannel_flash_grid:
			// Starts TouchService only when the check returns 0; any other value stops it.
			if (LauncherUtils.isMyServiceRunning(ListViewActivity.this,
					TouchService.class) == 0) {
				startService(new Intent(this, TouchService.class));
				mFlash.setImageResource(R.drawable.ic_action_flash_on);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Flashlight: ON", "#afe4f9", 12, 14);
			} else {
				stopService(new Intent(this, TouchService.class));
				mFlash.setImageResource(R.drawable.ic_action_flash_off);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Flashlight: OFF", "#fe7b75", 12, 15);
			}
			break;
		case R.id.pannel_rotation_grid:
			// Flips ACCELEROMETER_ROTATION between 1 and 0, with a missing value counted as 0, so
			// the first tap turns rotation on.
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
				mRotation
						.setImageResource(R.drawable.ic_action_screen_rotation_lock);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Screen rotation: OFF", "#fe7b75", 17,
						20);
			} else {
				Settings.System.putInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 1);
				mRotation.setImageResource(R.drawable.ic_action_screen_rotation);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Screen rotation: ON", "#afe4f9", 17, 19);
			}
			break;
		case R.id.pannel_bright_grid:
			int mode_state = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			int brightness;
			// Cycles auto to 10%, then by the current manual percent: 89 or more goes to auto, 49
			// to 88 to 100, 9 to 48 to 50, below 9 to 10. Each threshold sits one below its
			// target, so a reading of 49 after setting 50 still advances to 100. The loop is 10,
			// 50, 100, auto.
			if (mode_state == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				LauncherUtils.setScreenBrightness(this, 10);
				mBright.setImageResource(R.drawable.ic_action_bightness_low);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Brightness: 10%", "#afe4f9", 12, 15);
			} else {
				brightness = LauncherUtils.getBrightnessPercent(this);
				if (brightness >= 89) {
					LauncherUtils.setScreenBrightAuto(this);
					mBright.setImageResource(R.drawable.ic_action_brightness_auto);
					LauncherUtils.colorToast(ListViewActivity.this,
							"Brightness: AUTO", "#afe4f9", 12, 16);
				} else if (brightness >= 49) {
					LauncherUtils.setScreenBrightness(this, 100);
					mBright.setImageResource(R.drawable.ic_action_brightness_high);
					LauncherUtils.colorToast(ListViewActivity.this,
							"Brightness: 100%", "#afe4f9", 12,
							16);
				} else if (brightness >= 9) {
					LauncherUtils.setScreenBrightness(this, 50);
					mBright.setImageResource(R.drawable.ic_action_brightness_medium);
					LauncherUtils.colorToast(ListViewActivity.this,
							"Brightness: 50%", "#afe4f9", 12, 15);
				} else {
					LauncherUtils.setScreenBrightness(this, 10);
					mBright.setImageResource(R.drawable.ic_action_bightness_low);
					LauncherUtils.colorToast(ListViewActivity.this,
							"Brightness: 10%", "#afe4f9", 12, 15);
				}
			}
			break;
		case R.id.pannel_sleep_grid:
			int sleep = android.provider.Settings.System.getInt(
					getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 30000);
			// Steps the timeout up one level per tap and wraps from 10 min or more back to 15 s.
			// The argument matches the toast in seconds, e.g. 600 for 10 min. A value between
			// levels advances from the level below it: 45000 is at least 30000, so it becomes 60.
			if (sleep >= 600000) {
				LauncherUtils.setSreenOffTimeOut(this, 15);
				mSleep.setImageResource(R.drawable.ic_fa_lock_15s);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Sleep after 15 s of inactivity",
						"#afe4f9", 12, 16);
			} else if (sleep >= 300000) {
				LauncherUtils.setSreenOffTimeOut(this, 600);
				mSleep.setImageResource(R.drawable.ic_fa_lock_10m);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Sleep after 10 min of inactivity",
						"#afe4f9", 12, 18);
			} else if (sleep >= 120000) {
				LauncherUtils.setSreenOffTimeOut(this, 300);
				mSleep.setImageResource(R.drawable.ic_fa_lock_5m);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Sleep after 5 min of inactivity",
						"#afe4f9", 12, 17);
			} else if (sleep >= 60000) {
				LauncherUtils.setSreenOffTimeOut(this, 120);
				mSleep.setImageResource(R.drawable.ic_fa_lock_2m);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Sleep after 2 min of inactivity",
						"#afe4f9", 12, 17);
			} else if (sleep >= 30000) {
				LauncherUtils.setSreenOffTimeOut(this, 60);
				mSleep.setImageResource(R.drawable.ic_fa_lock_1m);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Sleep after 1 min of inactivity",
						"#afe4f9", 12, 17);
			} else if (sleep >= 15000) {
				LauncherUtils.setSreenOffTimeOut(this, 30);
				mSleep.setImageResource(R.drawable.ic_fa_lock_30s);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Sleep after 30 s of inactivity",
						"#afe4f9", 12, 16);
			} else {
				LauncherUtils.setSreenOffTimeOut(this, 15);
				mSleep.setImageResource(R.drawable.ic_fa_lock_15s);
				LauncherUtils.colorToast(ListViewActivity.this,
						"Sleep after 15 s of inactivity",
						"#afe4f9", 12, 16);
			}
			break;
		// Location cannot be toggled here; this opens the system location settings instead.
		case R.id.pannel_location_grid:
			Intent intent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(intent);
			finish();
			break;
		case R.id.pannel_data_grid:
			// In airplane mode, data cannot be toggled, so the airplane settings screen opens.
			// Otherwise 1 turns data off, 0 turns it on, and -1 reports an error. If
			// setMobileDataEnabled throws, the icon is left unchanged and an error toast is shown.
			if (LauncherUtils.isAirplaneMode(this)) {
				LauncherUtils.colorToast(ListViewActivity.this,
						"Data network: Airplane mode",
						"#fe7b75", 14, 22);
				startActivity(new Intent(
						android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));
				finish();
			} else {
				int constate = LauncherUtils.getMobileDataEnabled(this);
				if (constate == 1) {
					try {
						LauncherUtils.setMobileDataEnabled(this, false);
						mData.setImageResource(R.drawable.ic_action_import_export_off);
						LauncherUtils.colorToast(ListViewActivity.this,
								"Data network: OFF", "#fe7b75",
								14, 17);
					} catch (Exception e) {
						LauncherUtils.colorToast(ListViewActivity.this,
								"Data network: ERROR", "#fe7b75",
								14, 19);
					}
				} else if (constate == 0) {
					try {
						LauncherUtils.setMobileDataEnabled(this, true);
						mData.setImageResource(R.drawable.ic_action_import_export);
						LauncherUtils.colorToast(ListViewActivity.this,
								"Data network: ON", "#afe4f9",
								14, 16);
					} catch (Exception e) {
						LauncherUtils.colorToast(ListViewActivity.this,
								"Data network: ERROR", "#fe7b75",
								14, 19);
					}
				} else if (constate == -1) {
					LauncherUtils.colorToast(ListViewActivity.this,
							"Data network: ERROR", "#fe7b75",
							14, 19);
				}
			}
			break;
		case R.id.pannel_airplane_grid:
			// Airplane mode is not toggled here; this opens its settings screen and closes this
			// one.
			startActivity(new Intent(
					android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));
			finish();
			break;
		}
	}
}
