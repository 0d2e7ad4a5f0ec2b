/*
 * Shows a grid of launcher activities over the lock screen, with a row of quick-setting buttons
 * for Wi-Fi, ringer, flashlight, rotation, brightness, screen timeout, location, mobile data and
 * airplane mode. onCreate starts LoadAppList, which queries, filters and sorts activities in the
 * background and then hands the list to AppGridAdapter. Tapping a cell starts that activity and
 * finishes this one. updateCurrentState draws the setting icons first and redraws them when the
 * ContentObserver (registered from onResume to onPause) or a local broadcast (received from
 * onCreate to onDestroy) reports a change. mOnClick applies a tapped setting, or opens a system
 * settings screen, and redraws that icon at once.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.pandora.game.GameActivity;
import mic.pandora.launcher.service.TouchService;
import mic.pandora.launcher.utils.LauncherUtils;

public class GridViewActivity extends Activity {
	private GridView mGridView;
	private AppGridAdapter mAppGridAdapter;
	private ProgressBar mProgress;
	/**
	 * Last mobile-data state seen by the NETWORK_CHANGED_ETC branch. It starts at 2, which is
	 * neither 1 nor 0, so the first broadcast that reads 0 or 1 always counts as a change and sets
	 * the icon.
	 */
	private int pastData = 2;
	
	// Button Setting
	private ImageView mWifi, mSound, mFlash, mRotation, mBright,
	mSleep, mGps, mData, mAir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These window flags let the activity show above the keyguard. onDestroy clears the same
		// flags.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.gridview);
		// The adapter starts with a null list, so getCount returns 0 and the grid is empty until
		// LoadAppList delivers its result.
		mAppGridAdapter = new AppGridAdapter(this, null);
		mProgress = (ProgressBar)findViewById(R.id.progressBar_grid);
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setAdapter(mAppGridAdapter);
		// The task's onPreExecute touches mProgress and mGridView, so it must run after both are
		// looked up above.
		new LoadAppList().execute();
		// The tapped view's keyed tag holds a flattened ComponentName written by getView. It is
		// unflattened into a main-launch intent in a new task.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// An activity that is gone makes startActivity throw, which lands in the
					// catch and shows the error toast.
					startActivity(Intent.makeMainActivity(ComponentName.unflattenFromString((String) view.getTag(R.id.key_packname))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GridViewActivity.this,  R.string.tost_error_again, Toast.LENGTH_SHORT).show();
				}
				// Runs whether the launch worked or failed, so the grid closes after any tap.
				finish();
			}
		});
		//////// Setting
		mWifi = (ImageView)findViewById(R.id.pannel_wifi_grid);
		mSound = (ImageView)findViewById(R.id.pannel_sound_grid);
		mFlash = (ImageView)findViewById(R.id.pannel_flash_grid);
		mRotation = (ImageView)findViewById(R.id.pannel_rotation_grid);
		mBright = (ImageView)findViewById(R.id.pannel_bright_grid);
		mSleep = (ImageView)findViewById(R.id.pannel_sleep_grid);
		mGps = (ImageView)findViewById(R.id.pannel_location_grid);
		mData = (ImageView)findViewById(R.id.pannel_data_grid);
		mAir = (ImageView)findViewById(R.id.pannel_airplane_grid);
		// The result is read as 0 for off and 1 for on. Any other value stops TouchService and
		// shows the off icon, so the icon and the service agree from the start.
		int touchstate = LauncherUtils.isMyServiceRunning(this, TouchService.class);
		if (touchstate == 0) {
			mFlash.setImageResource(R.drawable.ic_action_flash_off);
		} else if (touchstate == 1) {
			mFlash.setImageResource(R.drawable.ic_action_flash_on);
		} else {
			stopService(new Intent(this, TouchService.class));
			mFlash.setImageResource(R.drawable.ic_action_flash_off);
		}
		// Must come after every ImageView above is looked up, since updateCurrentState sets images
		// on all of them.
		updateCurrentState();		
		// One receiver handles four actions. It is registered here and unregistered in onDestroy,
		// so it also works while the activity is paused, unlike the content observer.
		IntentFilter filter = new IntentFilter(Definition.FINISH_ACTIVITY);
		filter.addAction(Definition.WIFI_CHANGED);
		filter.addAction(Definition.NETWORK_CHANGED_ETC);
		filter.addAction(Definition.FLASH_ERROR);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver,
				filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so settings changes redraw the icons only
		// while the activity is in the foreground.
		LauncherUtils.registerContentObservers(this, mContentObserver);
		// Tells other local receivers that the grid is visible. onPause sends the matching
		// ACTIVITY_CLOSED.
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(Definition.ACTIVITY_OPENED));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LauncherUtils.unregisterContentObservers(this, mContentObserver);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(Definition.ACTIVITY_CLOSED));
		if(isFinishing()){
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// While the keyguard still restricts input, the activity is kept alive across onStop. Once
		// the device is unlocked, stopping closes it.
		if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
			finish();
		}
		LauncherUtils.finishScreenOff(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Pairs with the registration in onCreate. Left registered, the receiver would call finish
		// and update views on a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * This adapter shows launcher activities. Each row view carries the activity name of its entry
	 * for the click handler.
	 */
	class AppGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ResolveInfo> mAppInfo;
		private Context maincon;

		/**
		 * The list may be null. getCount and getItem treat null as empty.
		 */
		public AppGridAdapter(Context context, List<ResolveInfo> list) {
			maincon = context;
			mAppInfo = list;
			inflater = LayoutInflater.from(maincon);
		}

		public int getCount() {
			return mAppInfo != null ? mAppInfo.size() : 0;
		}

		public Object getItem(int position) {
			return mAppInfo != null ? mAppInfo.get(position) : null;
		}

		/**
		 * The position is the id, so ids change whenever setItemList swaps in a new list.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the list reference without copying it and tells the grid to rebind every
		 * visible cell.
		 */
		public void setItemList(List<ResolveInfo> itemList){
			mAppInfo = itemList;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = convertView;
			// A new cell is inflated only when there is no recycled view. The ViewHolder in the
			// default tag saves repeated findViewById calls.
			if (v == null) {
				v = inflater.inflate(R.layout.adaptergridview, null);
				holder = new ViewHolder();
				holder.txt= (TextView) v.findViewById(R.id.label_app_name);
				holder.img = (ImageView) v.findViewById(R.id.app_icon);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Uses the adapter's own list, so the position must be below getCount.
			ResolveInfo entry = (ResolveInfo) getItem(position);
			if (entry != null) {
				PackageManager vPackageManager = getPackageManager();
				holder.img.setImageDrawable(entry.loadIcon(vPackageManager));
				holder.txt.setText(entry.loadLabel(vPackageManager));
				// The click listener reads the activity from this tag. If the entry is null the tag
				// is left unchanged, so a recycled view keeps its earlier activity.
				v.setTag(R.id.key_packname, new ComponentName(entry.activityInfo.packageName, entry.activityInfo.name).flattenToString());
			}
			return v;
		}
	}

	/**
	 * Holds the two child views of a cell. It lives in the cell's default tag, apart from the
	 * keyed tag that holds the component.
	 */
	static class ViewHolder {
		private TextView txt;
		private ImageView img;
	}

	/**
	 * Loads the app list off the main thread. onPreExecute and onPostExecute run on the main
	 * thread and swap the progress bar and the grid.
	 */
	private class LoadAppList extends AsyncTask<Void, Void, List<ResolveInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The grid stays hidden until a result arrives, so it cannot be tapped while the list
			// is loading.
			mProgress.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(List<ResolveInfo> result) {
			super.onPostExecute(result);
			mProgress.setVisibility(View.GONE);
			// A non-null result shows the grid again and replaces the adapter's list.
			if(result != null){
				mGridView.setVisibility(View.VISIBLE);
				mAppGridAdapter.setItemList(result);
			}else{
				Toast.makeText(GridViewActivity.this, "Oops! Try again later", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected List<ResolveInfo> doInBackground(Void... params) {
			PackageManager mPackageManager = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Matches only activities that declare MAIN with the LAUNCHER category, which is the
			// set a home screen lists.
			List<ResolveInfo> mApplications = mPackageManager.queryIntentActivities(intent, 0);
			ArrayList<ResolveInfo> ListedApplications = new ArrayList<ResolveInfo>();
			SharedPreferences prefs = getSharedPreferences("Chosen_app", Context.MODE_PRIVATE);
			for(ResolveInfo info : mApplications){
				// The preference key is the package name joined to the activity class name. A
				// missing key defaults to true, so only an activity saved explicitly as false is
				// hidden.
				if(prefs.getBoolean(info.activityInfo.packageName + info.activityInfo.name, true)){
					ListedApplications.add(info);
				}
			}
			// Sorted by each activity's loaded label through the package manager, so the grid
			// shows apps in name order.
			Collections.sort(ListedApplications, new ResolveInfo.DisplayNameComparator(mPackageManager));
			return ListedApplications;
		}	
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// FINISH_ACTIVITY closes the grid. WIFI_CHANGED redraws every setting icon, not just
			// Wi-Fi.
			if (action.equals(Definition.FINISH_ACTIVITY)) {
				finish();
			} else if (action.equals(Definition.WIFI_CHANGED)){
				updateCurrentState();
			}else if(action.equals(Definition.NETWORK_CHANGED_ETC)){
				int currentState = LauncherUtils.getMobileDataEnabled(context);
				// The icon changes only when the state differs from the last one seen. Example:
				// pastData is 1 and a reading of 1 does nothing, while a reading of 0 stores 0 and
				// shows the off icon. A reading of -1 is stored but leaves the icon as it was.
				if (pastData == currentState) {
					// Do nothing
				}else{
					pastData = currentState;
					if (currentState == 1) {
						mData.setImageResource(R.drawable.ic_action_import_export);
					}else if(currentState == 0){
						mData.setImageResource(R.drawable.ic_action_import_export_off);
					}
				}
			}else if (action.equals(Definition.FLASH_ERROR)) {
				// Only the icon is reset here. The service state is not checked.
				mFlash.setImageResource(R.drawable.ic_action_flash_off);
			}
		}
	};

	/**
	 * The Handler is created while the activity is being built, so onChange runs on the main
	 * thread and may touch views directly.
	 */
	private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateCurrentState();
		}
	};

	/**
	 * Reads each system setting and sets the matching icon. Called at creation, on observed
	 * settings changes and on WIFI_CHANGED.
	 */
	private void updateCurrentState() {
	
		// Wifi
		WifiManager mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		// The icon shows only whether Wi-Fi is enabled, not whether it is connected.
		if (mWifiManager.isWifiEnabled()) {
			mWifi.setImageResource(R.drawable.ic_action_network_wifi);
		} else {
			mWifi.setImageResource(R.drawable.ic_action_network_wifi_off);
		}
		
		//Mobile Data
		// Lollipop mobile control not supported 
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			mData.setVisibility(View.GONE);
				}else{
		// Below Lollipop, 1 and 0 pick the on and off icons, and -1 hides the button. Any other
		// value leaves the icon unchanged.
		int connect = LauncherUtils.getMobileDataEnabled(this);
		if (connect == 1) {
			mData.setImageResource(R.drawable.ic_action_import_export);
		}
		else
			if (connect == 0) {
			mData.setImageResource(R.drawable.ic_action_import_export_off);
		}else if(connect == -1){
			mData.setVisibility(View.GONE);
		}
		}
		
		//gps
		try {
			// Any exception from the location query hides the GPS button instead of leaving an
			// icon that may be wrong.
			if (Settings.Secure.isLocationProviderEnabled(getContentResolver(),
					LocationManager.GPS_PROVIDER)) {
				mGps.setImageResource(R.drawable.ic_action_place);
			} else {
				mGps.setImageResource(R.drawable.ic_action_place_off);
			}
		} catch (Exception e) {
			mGps.setVisibility(View.GONE);
		}
		
		// Ringer mode
		AudioManager ringManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Each of the three ringer modes has its own icon. The same three modes form the tap cycle
		// in mOnClick.
		int mode = ringManager.getRingerMode();
		if (mode == AudioManager.RINGER_MODE_NORMAL) {
			mSound.setImageResource(R.drawable.ic_action_volume_on);
		}
		else
			if (mode == AudioManager.RINGER_MODE_VIBRATE) {
			mSound.setImageResource(R.drawable.ic_action_vibration);
		}
		else
			if (mode == AudioManager.RINGER_MODE_SILENT) {
			mSound.setImageResource(R.drawable.ic_action_volume_muted);
		}
		
		// Rotation
		if (Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			// A missing setting reads as 0 and so shows the rotation-lock icon.
			mRotation.setImageResource(R.drawable.ic_action_screen_rotation);
		} else {
			mRotation.setImageResource(R.drawable.ic_action_screen_rotation_lock);
		}
		
		//Bright
		int auto = Settings.System.getInt(
				getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// A missing mode reads as automatic. In manual mode the percent picks a band: above 50 is
		// high, 11 to 50 is medium, and 10 or less is low. For example, 50 shows medium.
		if (auto == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			mBright.setImageResource(R.drawable.ic_action_brightness_auto);
		} else {
			// The percent comes from LauncherUtils, and only the bands below depend on its value.
			int pro = LauncherUtils.getBrightnessPercent(this);
			if (pro > 50) {
				mBright.setImageResource(R.drawable.ic_action_brightness_high);
			}
			else
				if (pro > 10) {
				mBright.setImageResource(R.drawable.ic_action_brightness_medium);
			}
				else {
					mBright.setImageResource(R.drawable.ic_action_bightness_low);
				}
		}
		
		// Screen sleep
		int offtime = Settings.System.getInt(getContentResolver(),
      		  Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		// Only exact values in milliseconds get a labelled icon, for example 120000 shows the 2
		// min icon. Any other timeout, including a custom one, shows the plain lock icon. A
		// missing setting reads as 30000.
		if(offtime == 600000 ){
			mSleep.setImageResource(R.drawable.ic_fa_lock_10m);
		}else if(offtime == 300000 ){
			mSleep.setImageResource(R.drawable.ic_fa_lock_5m);
		}else if(offtime == 120000 ){
			mSleep.setImageResource(R.drawable.ic_fa_lock_2m);
		}else if(offtime == 60000 ){
			mSleep.setImageResource(R.drawable.ic_fa_lock_1m);
		}else if(offtime == 30000 ){
			mSleep.setImageResource(R.drawable.ic_fa_lock_30s);
		}else if(offtime == 15000 ){
			mSleep.setImageResource(R.drawable.ic_fa_lock_15s);
		}else{
			mSleep.setImageResource(R.drawable.ic_fa_lock);
		} 
		
		// Airplane
		if (LauncherUtils.isAirplaneMode(this)) {
			// This check runs after the data branch, so in airplane mode the data icon is forced
			// to off whatever state was read above.
			mAir.setImageResource(R.drawable.ic_action_airplane_mode);
			mData.setImageResource(R.drawable.ic_action_import_export_off);
		} else {
			mAir.setImageResource(R.drawable.ic_action_airplane_mode_off);
		}
	}
	
	/**
	 * Dispatches by view id. Buttons that open another screen or system settings finish this
	 * activity after starting it. Toggle buttons change the setting in place, redraw the icon and
	 * show a colored toast.
	 */
	public void mOnClick(View v){
		switch (v.getId()) {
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
			WifiManager mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
			// Flips the current Wi-Fi state and sets the icon at once, without waiting for the
			// WIFI_CHANGED broadcast.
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
			int mode = ringManager.getRingerMode();
			// Cycles normal to vibrate to silent and back to normal, setting the matching icon and
			// toast at each step.
			if (mode == AudioManager.RINGER_MODE_NORMAL) {
				ringManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				mSound.setImageResource(R.drawable.ic_action_vibration);
				LauncherUtils.colorToast(this, "Vibration mode", "#afe4f9", 0,10);
			} else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
				ringManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				mSound.setImageResource(R.drawable.ic_action_volume_muted);
				LauncherUtils.colorToast(this, "Silent mode", "#afe4f9", 0, 7);
			} else if (mode == AudioManager.RINGER_MODE_SILENT) {
				ringManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				mSound.setImageResource(R.drawable.ic_action_volume_on);
				LauncherUtils.colorToast(this, "Ring and vibration mode", "#afe4f9", 0,19);
			}
			break;
		case R.id.pannel_flash_grid:
			// A state of 0 starts the service. Any other value, including the unknown state
			// handled in onCreate, stops it.
			if (LauncherUtils.isMyServiceRunning(this, TouchService.class) == 0) {
				startService(new Intent(this, TouchService.class));
				mFlash.setImageResource(R.drawable.ic_action_flash_on);
				LauncherUtils.colorToast(this, "Flashlight: ON", "#afe4f9", 12,14);
			} else {
				stopService(new Intent(this, TouchService.class));
				mFlash.setImageResource(R.drawable.ic_action_flash_off);
				LauncherUtils.colorToast(this, "Flashlight: OFF", "#fe7b75", 12,15);
			}
			break;
		case R.id.pannel_rotation_grid:
			// A missing setting reads as 0, so the first tap turns auto-rotation on.
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
				mRotation.setImageResource(R.drawable.ic_action_screen_rotation_lock);
				LauncherUtils.colorToast(this, "Screen rotation: OFF", "#fe7b75", 17, 20);
			} else {
				Settings.System.putInt(getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 1);
				mRotation.setImageResource(R.drawable.ic_action_screen_rotation);
				LauncherUtils.colorToast(this, "Screen rotation: ON", "#afe4f9", 17, 19);
			}
			break;
		case R.id.pannel_bright_grid:
			int auto = Settings.System.getInt(
					getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			// Cycles auto, 10, 50, 100, then auto again. The thresholds sit one below each step,
			// so a read-back of 49 after setting 50 still moves on to 100, and 89 or more returns
			// to auto.
			if (auto == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				LauncherUtils.setScreenBrightness(this, 10);
				mBright.setImageResource(R.drawable.ic_action_bightness_low);
				LauncherUtils.colorToast(this, "Brightness: 10%", "#afe4f9", 12,15);
			} else {
				int pro = LauncherUtils.getBrightnessPercent(this);
				if (pro >= 89) {
					LauncherUtils.setScreenBrightAuto(this);
					mBright.setImageResource(R.drawable.ic_action_brightness_auto);
					LauncherUtils.colorToast(this, "Brightness: AUTO", "#afe4f9", 12,16);
				}
				else
					if (pro >= 49) {
					LauncherUtils.setScreenBrightness(this, 100);
					mBright.setImageResource(R.drawable.ic_action_brightness_high);
					LauncherUtils.colorToast(this, "Brightness: 100%", "#afe4f9", 12,16);
				}
					else
						if (pro >= 9) {
						LauncherUtils.setScreenBrightness(this, 50);
						mBright.setImageResource(R.drawable.ic_action_brightness_medium);
						LauncherUtils.colorToast(this, "Brightness: 50%", "#afe4f9", 12,15);
					}
						else {
							LauncherUtils.setScreenBrightness(this, 10);
							mBright.setImageResource(R.drawable.ic_action_bightness_low);
							LauncherUtils.colorToast(this, "Brightness: 10%", "#afe4f9", 12,15);
						}
			}
			break;
			
		case R.id.pannel_sleep_grid:
			int offtime = Settings.System.getInt(getContentResolver(),
              		  Settings.System.SCREEN_OFF_TIMEOUT, 30000);
				// Steps the timeout up on each tap: 15 s, 30 s, 1 min, 2 min, 5 min, 10 min, then
				// back to 15 s. Example: a reading of 60000 matches the 60000 branch, passes 120
				// and shows the 2 min icon. A value from 600000 up wraps to 15, and one below
				// 15000 also goes to 15.
				if (offtime >= 600000) {
					LauncherUtils.setSreenOffTimeOut(this, 15);
					mSleep.setImageResource(R.drawable.ic_fa_lock_15s);
					LauncherUtils.colorToast(this, "Sleep after 15 s of inactivity", "#afe4f9", 12,16);
				}else if(offtime >= 300000){
					LauncherUtils.setSreenOffTimeOut(this, 600);
					mSleep.setImageResource(R.drawable.ic_fa_lock_10m);
					LauncherUtils.colorToast(this, "Sleep after 10 min of inactivity", "#afe4f9", 12,18);
				}else if(offtime >= 120000){
					LauncherUtils.setSreenOffTimeOut(this, 300);
					mSleep.setImageResource(R.drawable.ic_fa_lock_5m);
					LauncherUtils.colorToast(this, "Sleep after 5 min of inactivity", "#afe4f9", 12,17);
				}else if(offtime >= 60000){
					LauncherUtils.setSreenOffTimeOut(this, 120);
					mSleep.setImageResource(R.drawable.ic_fa_lock_2m);
					LauncherUtils.colorToast(this, "Sleep after 2 min of inactivity", "#afe4f9", 12,17);
				}else if(offtime >= 30000){
					LauncherUtils.setSreenOffTimeOut(this, 60);
					mSleep.setImageResource(R.drawable.ic_fa_lock_1m);
					LauncherUtils.colorToast(this, "Sleep after 1 min of inactivity", "#afe4f9", 12,17);
				}else if(offtime >= 15000){
					LauncherUtils.setSreenOffTimeOut(this, 30);
					mSleep.setImageResource(R.drawable.ic_fa_lock_30s);
					LauncherUtils.colorToast(this, "Sleep after 30 s of inactivity", "#afe4f9", 12,16);
				}else{
					LauncherUtils.setSreenOffTimeOut(this, 15);
					mSleep.setImageResource(R.drawable.ic_fa_lock_15s);
					LauncherUtils.colorToast(this, "Sleep after 15 s of inactivity", "#afe4f9", 12,16);
				}
			
			break;
		case R.id.pannel_location_grid:
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(intent);
			finish();
			break;
		case R.id.pannel_data_grid:
			// In airplane mode the data toggle is skipped. The user is sent to the airplane
			// settings screen and the grid closes.
			if (LauncherUtils.isAirplaneMode(this)) {
				LauncherUtils.colorToast(this, "Data network: Airplane mode", "#fe7b75", 14, 22);
				startActivity(new Intent(
						  Settings.ACTION_AIRPLANE_MODE_SETTINGS));
				finish();
			}
			 else{
			// 1 turns data off and 0 turns it on, each inside a try so a failed call shows an
			// error toast and keeps the old icon. -1 only shows the error toast.
			int constate = LauncherUtils.getMobileDataEnabled(this);
			if (constate == 1) {
				try {
					LauncherUtils.setMobileDataEnabled(this, false);
					mData.setImageResource(R.drawable.ic_action_import_export_off);
					LauncherUtils.colorToast(this, "Data network: OFF", "#fe7b75", 14, 17);
				} catch (Exception e) {
					LauncherUtils.colorToast(this, "Data network: ERROR", "#fe7b75", 14, 19);
				}
			}
			else
				if (constate == 0) {
				try {
					LauncherUtils.setMobileDataEnabled(this, true);
					mData.setImageResource(R.drawable.ic_action_import_export);
					LauncherUtils.colorToast(this, "Data network: ON", "#afe4f9", 14, 16);
				} catch (Exception e) {
					LauncherUtils.colorToast(this, "Data network: ERROR", "#fe7b75", 14, 19);
				}
			} else if(constate == -1){
				LauncherUtils.colorToast(this, "Data network: ERROR", "#fe7b75", 14, 19);
			}
			}
			break;
		case R.id.pannel_airplane_grid:
			// Airplane mode is not toggled here. The button opens the system screen and closes the
			// grid, as the location button does.
			startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
			finish();
			break;
		
		}
	}
}
