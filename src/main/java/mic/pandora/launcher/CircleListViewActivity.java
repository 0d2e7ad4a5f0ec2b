/*
 * Shows a launcher panel that can appear over the lock screen. It has a circular, endlessly
 * wrapping list of launchable apps and a row of quick-setting tiles. LoadAppList queries launcher
 * activities off the UI thread, drops those switched off in the "Chosen_app" preferences, sorts
 * them by label and hands them to AppCircleAdapter. A row click launches the component stored in
 * that row's tag. updateCurrentState repaints the tiles from system settings when the activity is
 * created, when observed settings change and when local broadcasts arrive. mOnClick changes
 * settings and repaints its own tile directly, and many actions end by finishing the activity.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sprc.circlelauncher.view.CircleListView;
import com.sprc.circlelauncher.view.CircularViewModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.pandora.game.GameActivity;
import mic.pandora.launcher.service.TouchService;
import mic.pandora.launcher.utils.LauncherUtils;

public class CircleListViewActivity extends Activity {
	private AppCircleAdapter mAppCircleAdapter;
	private ProgressBar mProgress;
	private ImageView mWifi, mSound, mFlash,mAir,mGps,
			mRotation, mBright, mSleep, mData;
	/**
	 * Last mobile-data state seen by the receiver. It starts at 2, which the receiver's branches
	 * never test, so the first broadcast that reports 1 or 0 always counts as a change and updates
	 * the data icon.
	 */
	private int pastData = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window show over the keyguard and dismiss a non-secure one; onDestroy clears
		// the same two flags.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.circlelistview);

		// The list starts as null, so getCount returns 0 and the circle stays empty until
		// LoadAppList delivers its result.
		mAppCircleAdapter = new AppCircleAdapter(this, null);
		mProgress = (ProgressBar) findViewById(R.id.progressBar_grid);
		CircleListView mCircleListView = (CircleListView) findViewById(R.id.circle_list);
		mCircleListView.setAdapter(mAppCircleAdapter);
		mCircleListView.setViewModifier(new CircularViewModifier());
		// The task is started after the adapter is attached, because onPostExecute pushes its list
		// into this same adapter.
		new LoadAppList().execute();
		mCircleListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// view clicked
				try {
					// Launches the activity named in the row tag, not by position, because
					// positions wrap around the list. A null tag or an activity that is gone
					// lands in the catch and shows a toast.
					startActivity(Intent.makeMainActivity(ComponentName.unflattenFromString((String) v.getTag(R.id.key_packname))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CircleListViewActivity.this, R.string.tost_error_again,Toast.LENGTH_SHORT).show();
				}
				// Runs whether the launch succeeded or failed, so the panel always closes after a
				// row click.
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
		// A result of 0 shows the flash tile as off and 1 shows it as on. Any other value stops
		// TouchService and shows off, so the icon and the service agree afterwards.
		int touchstate = LauncherUtils.isMyServiceRunning(this,	TouchService.class);
		if (touchstate == 0) {
			mFlash.setImageResource(R.drawable.ic_action_flash_off);
		} else if (touchstate == 1) {
			mFlash.setImageResource(R.drawable.ic_action_flash_on);
		} else {
			stopService(new Intent(this, TouchService.class));
			mFlash.setImageResource(R.drawable.ic_action_flash_off);
		}
		// Must come after every findViewById above, because it writes to all the tile views.
		updateCurrentState();
		// Registered for the activity's whole lifetime and unregistered in onDestroy.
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
		// Setting observers are active only between onResume and onPause. ACTIVITY_OPENED here
		// pairs with the ACTIVITY_CLOSED broadcast sent in onPause.
		LauncherUtils.registerContentObservers(this, mContentObserver);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(Definition.ACTIVITY_OPENED));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LauncherUtils.unregisterContentObservers(this, mContentObserver);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(Definition.ACTIVITY_CLOSED));
		if (isFinishing())
			finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The panel finishes on stop only when the keyguard is not in restricted input mode, so
		// while the device is locked it stays alive. finishScreenOff is called in both cases.
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
			finish();
		}
		LauncherUtils.finishScreenOff(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				broadcastReceiver);
	}

	/**
	 * The Handler is created during field initialisation on the activity's thread, so onChange
	 * runs there and may touch the tile views.
	 */
	private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateCurrentState();
		}
	};

	@SuppressWarnings("deprecation")
	private void updateCurrentState() {
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled()) {
			mWifi.setImageResource(R.drawable.ic_action_network_wifi);
		} else {
			mWifi.setImageResource(R.drawable.ic_action_network_wifi_off);
		}
		// On Lollipop and later the data tile is hidden. Below that, 1 means on, 0 means off, -1
		// hides the tile, and any other value leaves the icon as it was.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mData.setVisibility(View.GONE);
		} else {
			int connect = LauncherUtils.getMobileDataEnabled(this);
			if (connect == 1) {
				mData.setImageResource(R.drawable.ic_action_import_export);
			} else if (connect == 0) {
				mData.setImageResource(R.drawable.ic_action_import_export_off);
			} else if (connect == -1) {
				mData.setVisibility(View.GONE);
			}
		}
		// Any exception from the location query hides the GPS tile instead of failing the whole
		// refresh.
		try {
			if(Settings.Secure.isLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER)) {
				mGps.setImageResource(R.drawable.ic_action_place);
			}else{
				mGps.setImageResource(R.drawable.ic_action_place_off);
			}
		}catch (Exception e) {
			mGps.setVisibility(View.GONE);
		}
		AudioManager ringManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int mode = ringManager.getRingerMode();
		// A ringer mode other than these three leaves the sound icon unchanged.
		if (mode == AudioManager.RINGER_MODE_NORMAL) {
			mSound.setImageResource(R.drawable.ic_action_volume_on);
		} else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
			mSound.setImageResource(R.drawable.ic_action_vibration);
		} else if (mode == AudioManager.RINGER_MODE_SILENT) {
			mSound.setImageResource(R.drawable.ic_action_volume_muted);
		}
		if (Settings.System.getInt(this.getContentResolver(),	Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			mRotation.setImageResource(R.drawable.ic_action_screen_rotation);
		} else {
			mRotation.setImageResource(R.drawable.ic_action_screen_rotation_lock);
		}
		// The default is automatic, so a device without this setting shows the auto icon.
		if (Settings.System.getInt(this.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			mBright.setImageResource(R.drawable.ic_action_brightness_auto);
		} else {
			// Thresholds: above 50 is high, 11 to 50 is medium, 10 and below is low. For example,
			// 50 gives medium and 10 gives low.
			int percent = LauncherUtils.getBrightnessPercent(this);
			if (percent > 50) {
				mBright.setImageResource(R.drawable.ic_action_brightness_high);
			} else if (percent > 10) {
				mBright.setImageResource(R.drawable.ic_action_brightness_medium);
			} else {
				mBright.setImageResource(R.drawable.ic_action_bightness_low);
			}
		}
		// Only exact values get a specific icon; for example, 45000 ms falls through to the
		// generic lock. An unset value is read as 30000 and shows 30 s.
		int offtime = Settings.System.getInt(this.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		if (offtime == 600000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_10m);
		} else if (offtime == 300000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_5m);
		} else if (offtime == 120000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_2m);
		} else if (offtime == 60000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_1m);
		} else if (offtime == 30000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_30s);
		} else if (offtime == 15000) {
			mSleep.setImageResource(R.drawable.ic_fa_lock_15s);
		} else {
			mSleep.setImageResource(R.drawable.ic_fa_lock);
		}
		// Runs after the data branch, so airplane mode forces the data icon to off even when
		// mobile data reported 1.
		if(LauncherUtils.isAirplaneMode(this)){
			mAir.setImageResource(R.drawable.ic_action_airplane_mode);
			mData.setImageResource(R.drawable.ic_action_import_export_off);
		}else{
			mAir.setImageResource(R.drawable.ic_action_airplane_mode_off);
		}
	}
	/**
	 * NETWORK_CHANGED_ETC repaints only the data tile and only when its state changed since the
	 * last broadcast. WIFI_CHANGED repaints every tile.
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
				int currentState = LauncherUtils.getMobileDataEnabled(context);
				// Values other than 1 and 0 are still stored in pastData but leave the icon as it
				// was.
				if (pastData != currentState) {
					pastData = currentState;
					if (currentState == 1) {
						mData.setImageResource(R.drawable.ic_action_import_export);
					} else if (currentState == 0) {
						mData.setImageResource(R.drawable.ic_action_import_export_off);
					}
				}
			} else if (action.equals(Definition.FLASH_ERROR)) {
				mFlash.setImageResource(R.drawable.ic_action_flash_off);
			}
		}
	};
	/**
	 * Dispatches on the clicked view's id. Toggle tiles write a setting, set their icon from the
	 * requested state and show a colored toast. Navigation entries start another screen and finish
	 * this one.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.top_home:
			startActivity(new Intent(CircleListViewActivity.this,PandoraLauncherActivity.class));
			finish();
			break;
		case R.id.top_game:
			startActivity(new Intent(CircleListViewActivity.this,GameActivity.class));
			finish();
			break;
		case R.id.pannel_setting_grid:
			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			finish();
			break;
		case R.id.pannel_wifi_grid:
			// The icon follows the requested Wi-Fi state right away rather than waiting for the
			// change to be confirmed.
			WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(false);
				mWifi.setImageResource(R.drawable.ic_action_network_wifi_off);
				LauncherUtils.colorToast(this, "Wi-Fi: OFF", "#fe7b75", 7, 10);
			} else {
				mWifiManager.setWifiEnabled(true);
				mWifi.setImageResource(R.drawable.ic_action_network_wifi);
				LauncherUtils.colorToast(this, "Wi-Fi: ON", "#afe4f9", 7, 9);
			}
			break;
		case R.id.pannel_sound_grid:
			AudioManager ringManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Cycles normal to vibrate to silent and back to normal. Any other mode does nothing.
			int mode = ringManager.getRingerMode();
			if (mode == AudioManager.RINGER_MODE_NORMAL) {
				ringManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				mSound.setImageResource(R.drawable.ic_action_vibration);
				LauncherUtils.colorToast(this, "Vibration mode", "#afe4f9", 0, 10);
			} else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
				ringManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				mSound.setImageResource(R.drawable.ic_action_volume_muted);
				LauncherUtils.colorToast(this, "Silent mode", "#afe4f9", 0, 7);
			} else if (mode == AudioManager.RINGER_MODE_SILENT) {
				ringManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				mSound.setImageResource(R.drawable.ic_action_volume_on);
				LauncherUtils.colorToast(this, "Ring and vibration mode", "#afe4f9", 0, 19);
			}
			break;
		case R.id.pannel_flash_grid:
			// Only a result of 0 starts the service; every other result stops it, which matches
			// how onCreate treats unknown values.
			if (LauncherUtils.isMyServiceRunning(this, TouchService.class) == 0) {
				startService(new Intent(this, TouchService.class));
				mFlash.setImageResource(R.drawable.ic_action_flash_on);
				LauncherUtils.colorToast(this, "Flashlight: ON", "#afe4f9", 12, 14);
			} else {
				stopService(new Intent(this, TouchService.class));
				mFlash.setImageResource(R.drawable.ic_action_flash_off);
				LauncherUtils.colorToast(this, "Flashlight: OFF", "#fe7b75", 12, 15);
			}
			break;
		case R.id.pannel_rotation_grid:
			// A missing rotation setting is read as 0, so the first tap turns rotation on.
			if (Settings.System.getInt(this.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				Settings.System.putInt(this.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 0);
				mRotation.setImageResource(R.drawable.ic_action_screen_rotation_lock);
				LauncherUtils.colorToast(this, "Screen rotation: OFF", "#fe7b75", 17, 20);
			} else {
				Settings.System.putInt(this.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION, 1);
				mRotation.setImageResource(R.drawable.ic_action_screen_rotation);
				LauncherUtils.colorToast(this, "Screen rotation: ON", "#afe4f9", 17, 19);
			}
			break;
		case R.id.pannel_bright_grid:
			// Cycles auto, 10, 50, 100 and back to auto. Each threshold sits one below a target,
			// so a reading of 49 after choosing 50 still advances: 49 goes to 100, while 48 goes
			// to 50.
			if (Settings.System.getInt(this.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				LauncherUtils.setScreenBrightness(this, 10);
				mBright.setImageResource(R.drawable.ic_action_bightness_low);
				LauncherUtils.colorToast(this, "Brightness: 10%", "#afe4f9", 12,15);
			} else {
				int percent = LauncherUtils.getBrightnessPercent(this);
				if (percent >= 89) {
					LauncherUtils.setScreenBrightAuto(this);
					mBright.setImageResource(R.drawable.ic_action_brightness_auto);
					LauncherUtils.colorToast(this, "Brightness: AUTO", "#afe4f9", 12, 16);
				} else if (percent >= 49) {
					LauncherUtils.setScreenBrightness(this, 100);
					mBright.setImageResource(R.drawable.ic_action_brightness_high);
					LauncherUtils.colorToast(this, "Brightness: 100%", "#afe4f9", 12, 16);
				} else if (percent >= 9) {
					LauncherUtils.setScreenBrightness(this, 50);
					mBright.setImageResource(R.drawable.ic_action_brightness_medium);
					LauncherUtils.colorToast(this, "Brightness: 50%", "#afe4f9",12, 15);
				} else {
					LauncherUtils.setScreenBrightness(this, 10);
					mBright.setImageResource(R.drawable.ic_action_bightness_low);
					LauncherUtils.colorToast(this, "Brightness: 10%", "#afe4f9",12, 15);
				}
			}
			break;
		case R.id.pannel_sleep_grid:
			// Cycles 15 s, 30 s, 1 min, 2 min, 5 min, 10 min and back to 15 s. The >= tests snap
			// odd values forward; for example, 45000 ms lands in the 30000 branch and becomes 1
			// min. The number passed pairs with the toast text, such as 600 with 10 min.
			int offtime = Settings.System.getInt(this.getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, 30000);
			if (offtime >= 600000) {
				LauncherUtils.setSreenOffTimeOut(this, 15);
				mSleep.setImageResource(R.drawable.ic_fa_lock_15s);
				LauncherUtils.colorToast(this, "Sleep after 15 s of inactivity","#afe4f9", 12, 16);
			} else if (offtime >= 300000) {
				LauncherUtils.setSreenOffTimeOut(this, 600);
				mSleep.setImageResource(R.drawable.ic_fa_lock_10m);
				LauncherUtils.colorToast(this, "Sleep after 10 min of inactivity","#afe4f9", 12, 18);
			} else if (offtime >= 120000) {
				LauncherUtils.setSreenOffTimeOut(this, 300);
				mSleep.setImageResource(R.drawable.ic_fa_lock_5m);
				LauncherUtils.colorToast(this, "Sleep after 5 min of inactivity","#afe4f9", 12, 17);
			} else if (offtime >= 60000) {
				LauncherUtils.setSreenOffTimeOut(this, 120);
				mSleep.setImageResource(R.drawable.ic_fa_lock_2m);
				LauncherUtils.colorToast(this, "Sleep after 2 min of inactivity","#afe4f9", 12, 17);
			} else if (offtime >= 30000) {
				LauncherUtils.setSreenOffTimeOut(this, 60);
				mSleep.setImageResource(R.drawable.ic_fa_lock_1m);
				LauncherUtils.colorToast(this, "Sleep after 1 min of inactivity","#afe4f9", 12, 17);
			} else if (offtime >= 15000) {
				LauncherUtils.setSreenOffTimeOut(this, 30);
				mSleep.setImageResource(R.drawable.ic_fa_lock_30s);
				LauncherUtils.colorToast(this, "Sleep after 30 s of inactivity","#afe4f9", 12, 16);
			} else {
				LauncherUtils.setSreenOffTimeOut(this, 15);
				mSleep.setImageResource(R.drawable.ic_fa_lock_15s);
				LauncherUtils.colorToast(this, "Sleep after 15 s of inactivity","#afe4f9", 12, 16);
			}
			break;
		case R.id.pannel_location_grid:
			Intent loc = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			loc.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(loc);
			finish();
			break;
		case R.id.pannel_data_grid:
			// Mobile data can't be toggled in airplane mode, so this opens airplane settings and
			// returns early, skipping the data lookup below.
			if(LauncherUtils.isAirplaneMode(this)) {
				LauncherUtils.colorToast(this, "Data network: Airplane mode","#fe7b75", 14, 22);
				Intent intentAir = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				startActivity(intentAir);
				finish();
				return;
			}
			// Each icon and toast sits after setMobileDataEnabled inside the try, so a failing
			// call leaves the icon unchanged and shows the error toast.
			int constate = LauncherUtils.getMobileDataEnabled(this);
			if (constate == 1) {
				try{
					LauncherUtils.setMobileDataEnabled(this, false);
					mData.setImageResource(R.drawable.ic_action_import_export_off);
					LauncherUtils.colorToast(this, "Data network: OFF","#fe7b75", 14, 17);
				}catch (Exception e) {
					LauncherUtils.colorToast(this, "Data network: ERROR","#fe7b75", 14, 19);
				}
			} else if (constate == 0) {
				try{
					LauncherUtils.setMobileDataEnabled(this, true);
					mData.setImageResource(R.drawable.ic_action_import_export);
					LauncherUtils.colorToast(this, "Data network: ON","#afe4f9", 14, 16);
				} catch (Exception e) {
					LauncherUtils.colorToast(this, "Data network: ERROR","#fe7b75", 14, 19);
				}
			} else if (constate == -1) {
				LauncherUtils.colorToast(this, "Data network: ERROR","#fe7b75", 14, 19);
			}
			break;
		case R.id.pannel_airplane_grid:
			Intent intentAir = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			startActivity(intentAir);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Presents the app list as an endless ring. Once a list is set, the count is Integer.MAX_VALUE
	 * and positions wrap by modulo, so the circular view can scroll without reaching an end.
	 */
	class AppCircleAdapter extends BaseAdapter {
		private List<ResolveInfo> mAppInfo;
		private Context maincon;
		private LayoutInflater inflater;

		public AppCircleAdapter(Context context, List<ResolveInfo> mListInfo) {
			this.maincon = context;
			this.mAppInfo = mListInfo;
			inflater = LayoutInflater.from(this.maincon);
		}

		@Override
		public int getCount() {
			// A null list means nothing is loaded yet and gives zero rows. An empty but non-null
			// list still reports Integer.MAX_VALUE rows, all of them blank.
			return (mAppInfo != null) ? Integer.MAX_VALUE : 0;
		}

		@Override
		public Object getItem(int position) {
			// Wraps the position onto the list. For example, with 5 apps, position 12 maps to
			// index 2. An empty list returns null, which getView renders as a blank row.
			return mAppInfo.size()>0?mAppInfo.get(position % mAppInfo.size()):null;
		}

		@Override
		public long getItemId(int position) {
			ResolveInfo info = (ResolveInfo) getItem(position);
			// Uses the owning app's uid, so two launcher activities of the same app share an id.
			// Blank rows get 0.
			return info == null ? 0 : info.activityInfo.applicationInfo.uid;
		}
		/**
		 * Called from onPostExecute on the UI thread. notifyDataSetChanged makes the circle redraw
		 * with the new count.
		 */
		public void setItemList(List<ResolveInfo> itemList) {
			this.mAppInfo = itemList;
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				v = inflater.inflate(R.layout.adaptercircleview, null);
				holder = new ViewHolder();
				holder.mIcon = (ImageView) v.findViewById(R.id.app_icon);
				holder.mAppName = (TextView) v.findViewById(R.id.label_app_name);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Parent and position are re-tagged on every bind, so a recycled view always carries
			// its current position.
			v.setTag(R.id.key_parent, parent);
			v.setTag(R.id.key_position, position);
			ResolveInfo entry = (ResolveInfo) getItem(position);
			// entry is null only when the list is empty, because getItem wraps every position.
			if (entry != null) {
				PackageManager vPackageManager = getPackageManager();
				holder.mIcon.setImageDrawable(entry.loadIcon(vPackageManager));
				holder.mAppName.setText(entry.loadLabel(vPackageManager));
				// The activity stored here is what the item click listener launches; blank rows
				// store null.
				v.setTag(R.id.key_packname,new ComponentName(entry.activityInfo.packageName, entry.activityInfo.name).flattenToString());
			} else {
				// Clears recycled content and the launch target, so a click on a blank row makes
				// the click listener's launch fail and show a toast.
				holder.mIcon.setImageDrawable(null);
				holder.mAppName.setText(null);
				v.setTag(R.id.key_packname,null);
			}
			return v;
		}
		/**
		 * Caches the icon and label views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			ImageView mIcon;
			TextView mAppName;
		}
	}

	/**
	 * Builds the app list on a background thread. The progress bar is shown before the work starts
	 * and hidden when the result is applied.
	 */
	private class LoadAppList extends AsyncTask<Void, Void, List<ResolveInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<ResolveInfo> result) {
			super.onPostExecute(result);
			mProgress.setVisibility(View.GONE);
			// A null result leaves the adapter empty and shows a toast instead.
			if(result!=null) mAppCircleAdapter.setItemList(result);
			else Toast.makeText(CircleListViewActivity.this, "Oops! Try again later", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected List<ResolveInfo> doInBackground(Void... params) {
			PackageManager mPackageManager = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Asks for every activity that handles MAIN with the LAUNCHER category, which are the
			// entries a home screen lists.
			List<ResolveInfo> mApplications = mPackageManager.queryIntentActivities(intent, 0);
			ArrayList<ResolveInfo> ListedApplications = new ArrayList<ResolveInfo>();

			SharedPreferences prefs = getSharedPreferences("Chosen_app",
					Context.MODE_PRIVATE);
			for (ResolveInfo info : mApplications) {
				// The key is the package name directly followed by the activity class name, and it
				// defaults to true. Apps never saved in preferences are shown, and only an
				// explicit false hides one. For example, package "a.b" with activity "a.b.Main"
				// gives the key "a.ba.b.Main".
				Boolean choosed = prefs.getBoolean(info.activityInfo.packageName + info.activityInfo.name, true);
				if (choosed) {
					ListedApplications.add(info);
				}
			}
			// Sorts by the label PackageManager loads for each entry, so the ring order matches
			// the names shown in the rows.
			Collections.sort(ListedApplications,new ResolveInfo.DisplayNameComparator(mPackageManager));
			return ListedApplications;
		}
	}
}
