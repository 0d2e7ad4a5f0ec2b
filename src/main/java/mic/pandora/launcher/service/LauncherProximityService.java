/*
 * Launches the chosen launcher activity when the proximity sensor changes twice within a short
 * window. The fields are static so that the static sensor listener, blink handler and
 * startProxiApp can reach them. onCreate fills them, reads the preferences and registers both the
 * sensor listener and a local receiver that tracks whether a launcher activity is open.
 * startProxiApp wakes the screen if it is off and allowed to. Otherwise, when the device is
 * unlocked or launching over the lock screen is allowed, it opens or finishes the activity and
 * then gives vibration and flash feedback. onStartCommand reads the preferences again, and
 * onDestroy unregisters everything and broadcasts PROXI_STOP.
 */
package mic.pandora.launcher.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import mic.pandora.launcher.CircleListViewActivity;
import mic.pandora.launcher.Definition;
import mic.pandora.launcher.GridViewActivity;
import mic.pandora.launcher.ListViewActivity;
import mic.pandora.launcher.R;
import mic.pandora.launcher.utils.Utils;

public class LauncherProximityService extends Service {

	private static SensorManager proxiSensorManager = null;

	private static Context proxiContext;

	private static Camera mCamera = null;
	private static Camera.Parameters mParameters;

	/**
	 * isStarting makes the listener skip its first event, over20 picks how screen state is read,
	 * and onActivity follows the activity broadcasts.
	 */
	private static boolean proxiVibFeed, proxiFlashFeed, proxiVerticalOnly, 
	proxiLock, proxiScreenOn, isStarting, over20, onActivity; 
	private static long lastTime;

	private static int count = 0; 

	private static WindowManager windowManager;
	private static TelephonyManager mTelephonyManager;

	private static Vibrator mVibrator;
	private BroadcastReceiver pActivityReceiver;

	private static SensorEventListener proxiSensorEventListener = new SensorEventListener(){
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] v = event.values; 
			switch (event.sensor.getType()) { 	
			case Sensor.TYPE_PROXIMITY:	
				// The first event after onCreate is ignored, and events during a call are not
				// counted.
				if(isStarting == false) isStarting = true; 
				else if(mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) { 
					count = count + 1; 
					// A gap over 3 s starts a new window, but count is zeroed only after a launch.
					// Example: an event at 0 s sets lastTime and count 1, and an event at 1.2 s
					// with a reading of 5 or more makes count 2 and launches.
					if(System.currentTimeMillis() > (lastTime+3000)) lastTime = System.currentTimeMillis();
					else if(count >= 2 && v[0]>=5.0f){ 
						count = 0; 
						if (proxiVerticalOnly) { 
							if(isScreenPortrait()) startProxiApp(); 
						}else {
							startProxiApp();
						}
						count = 0;
					}
				}
			break;	
			}		
		}
	};
	
	@Override	
	public void onCreate() {	
		super.onCreate();	
		
		proxiContext = getApplicationContext();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);	
		proxiSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Display.getState exists only from API 20, so older versions fall back to
		// PowerManager.isScreenOn.
		over20 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;

		isStarting = false;
		
		// Preferences are read before the listener is registered, because the listener reads them
		// on its first events.
		setPreferences();
		
		proxiSensorManager.registerListener(proxiSensorEventListener, proxiSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_FASTEST);	
	    IntentFilter pfilter = new IntentFilter(Definition.ACTIVITY_OPENED);
		pfilter.addAction(Definition.ACTIVITY_CLOSED);

		pActivityReceiver = new pReceiverProxi();
		LocalBroadcastManager.getInstance(this).registerReceiver(pActivityReceiver, pfilter);
		
		startForeground(Definition.ID_FOREGROUND_NOTI, Utils.getForegroundNoti(this));
		
		startService(new Intent(this, LittleService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		setPreferences();
		
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pActivityReceiver);
		
		proxiSensorManager.unregisterListener(proxiSensorEventListener);
		// Cleared so a later onCreate gets a fresh manager.
		proxiSensorManager = null;

		// A pending blink is dropped so the flash does not fire after the service stops.
		if(proxiHandler.hasMessages(2)) proxiHandler.removeMessages(2);
		
		stopForeground(true);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Definition.PROXI_STOP));
	}


	 private void setPreferences(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);	
		proxiVibFeed = pref.getBoolean("VIBRATION", true);
		proxiFlashFeed = pref.getBoolean("BLINK", false);
		proxiLock = pref.getBoolean("PROXIMITY_LOCKSCREEN", true);
		proxiScreenOn = pref.getBoolean("PROXIMITY_SCREENON", true); 
		proxiVerticalOnly = pref.getBoolean("PROXIMITY_VERTICAL", false); 
	}
	
	/**
	 * A square screen counts as not portrait, so it is rejected when PROXIMITY_VERTICAL is set.
	 */
	private static boolean isScreenPortrait(){  
        DisplayMetrics metrics = new DisplayMetrics();  
        windowManager.getDefaultDisplay().getMetrics(metrics);  
        return metrics.widthPixels < metrics.heightPixels;  
    }
	
	private static void startProxiApp(){ 
		boolean isScreenon = false;
		PowerManager mPowerManager = (PowerManager) proxiContext.getSystemService(Context.POWER_SERVICE);
		if (over20) { 
			@SuppressWarnings("deprecation") 
			WindowManager windowManager = (WindowManager) proxiContext.getSystemService(Context.WINDOW_SERVICE);
			int state = windowManager.getDefaultDisplay().getState();
			if (state == Display.STATE_ON) isScreenon = true;
		}else{
			if(mPowerManager.isScreenOn())  isScreenon = true;
		}
			
		// When the screen is off, the gesture only wakes it, if PROXIMITY_SCREENON allows, and
		// never launches. The 10 s timeout releases the wake lock without an explicit release.
		if(!isScreenon){
			if(proxiScreenOn){
				@SuppressWarnings("deprecation")
				PowerManager.WakeLock wl = mPowerManager.newWakeLock( PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "proxi_screen_on");
				wl.acquire(10000);
			}
		}else{
			KeyguardManager mKeyguardManager = (KeyguardManager) proxiContext.getSystemService(KEYGUARD_SERVICE);
			// Launching goes ahead when no keyguard is showing, or when PROXIMITY_LOCKSCREEN
			// allows acting over it.
			if (!mKeyguardManager.inKeyguardRestrictedInputMode() || proxiLock) {
				if(onActivity) LocalBroadcastManager.getInstance(proxiContext).sendBroadcast(new Intent(Definition.FINISH_ACTIVITY));
				else {
					try { 
						SharedPreferences lpref = PreferenceManager.getDefaultSharedPreferences(proxiContext);
						String type = lpref.getString("ACTIVITY_TYPE", "1");
						// The default "1" opens the grid; a number outside 0 to 2 opens nothing,
						// and a failure shows a retry toast.
						switch(Integer.parseInt(type)){
							case 0:
								Intent intent = new Intent(proxiContext, ListViewActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								proxiContext.startActivity(intent);
								break;
							case 1:
								Intent intent2 = new Intent(proxiContext, GridViewActivity.class);
								intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								proxiContext.startActivity(intent2);
								break;
							case 2:
								Intent intent3 = new Intent(proxiContext, CircleListViewActivity.class);
								intent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								proxiContext.startActivity(intent3);
								break;
						}	
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(proxiContext, proxiContext.getString(R.string.tost_error_again), Toast.LENGTH_SHORT).show();
					}
				}
				if(proxiVibFeed){ 
					try {
				    	mVibrator.vibrate(new long[] {5, 30}, -1);
					} catch (Exception e) {	}
				}
				// Message 2 is the one onDestroy removes if it is still pending.
				if(proxiFlashFeed) proxiHandler.sendEmptyMessageDelayed(2, 100);
			}
		}
	}
	
	// Blinks the camera flash briefly as feedback
	private static Handler proxiHandler = new Handler(){ 
	      @Override
	      public void handleMessage(Message msg) {
	         try{
	        		 // Each message turns the torch on for about 100 ms and then releases the
	        		 // camera; the null check skips the blink while mCamera is still held, and any
	        		 // failure releases it.
	        		 if(mCamera==null){
				            mCamera=Camera.open();	
				            mParameters=mCamera.getParameters();
				            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				            mCamera.setParameters(mParameters);
				            mCamera.startPreview();
				            try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
							}
				            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				            mCamera.setParameters(mParameters);
				            mCamera.stopPreview();
				            mCamera.release();
				            mCamera=null;
				        }
	         	} catch(Exception e) {
			        if(mCamera!=null){
			        	mCamera.release();
			        	mCamera=null;
			        }
	         	}
	    }
	 };
	 
	 /**
	  * Keeps onActivity in step so the gesture finishes an open launcher activity instead of
	  * opening another.
	  */
	 public class pReceiverProxi extends BroadcastReceiver {
			@Override
			 public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Definition.ACTIVITY_OPENED)) onActivity=true;
				else if (intent.getAction().equals(Definition.ACTIVITY_CLOSED)) onActivity=false;
			 }
		}        
 
}
