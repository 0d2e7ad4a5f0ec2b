/*
 * Shows a draggable floating image above other apps and turns taps on it into opening or closing a
 * launcher activity. onCreate reads the feedback settings, sizes and places the window from saved
 * preferences, picks the image, adds the view to the window manager and attaches touch and
 * long-click listeners. A local receiver records whether a launcher activity is open and can make
 * the head visible again. A short tap opens the activity chosen by ACTIVITY_TYPE, or broadcasts
 * FINISH_ACTIVITY when one is open. A drag moves the window and saves its position, and a long
 * press hides the head and posts an ongoing notification. onDestroy removes the view, receiver and
 * notification and broadcasts FLOAT_STOP.
 */
package mic.pandora.launcher.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import mic.pandora.launcher.CircleListViewActivity;
import mic.pandora.launcher.Definition;
import mic.pandora.launcher.GridViewActivity;
import mic.pandora.launcher.ListViewActivity;
import mic.pandora.launcher.R;
import mic.pandora.launcher.utils.PreferenceUtils;
import mic.pandora.launcher.utils.RoundedDrawable;
import mic.pandora.launcher.utils.Utils;

public class LauncherFloatingService extends Service {
	
	/**
	 * onMove is set once a drag passes the 30 px threshold and stops a long press from hiding the
	 * head, onActivity follows the ACTIVITY_OPENED and ACTIVITY_CLOSED broadcasts, and visi
	 * mirrors the saved Float_Visible value.
	 */
	private boolean onMove, onActivity, doVib, doSound, visi, floatFlashFeed;
	
	private SoundPool soundPool;
	
	private int sound;
	
	private ImageView chatHead = null;
	
	private WindowManager windowManager;
	
	private Vibrator mVibrator;
	
	/**
	 * Shared by onCreate, resizeParams and the drag code; TYPE_SYSTEM_ERROR draws the head above
	 * other windows, and FLAG_NOT_FOCUSABLE leaves key input with the app underneath. The
	 * WRAP_CONTENT size is replaced by resizeParams.
	 */
	private WindowManager.LayoutParams paramsF = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
			WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);


	/**
	 * Each message turns the torch on for about 100 ms, then off, and releases the camera; the
	 * null check skips the blink while floatCamera is still held.
	 */
	private Handler floatHandler = new Handler(){
		  @Override
		public void handleMessage(Message msg) {
			try{
					if(floatCamera==null){
						floatCamera=Camera.open();	
						floatParameters=floatCamera.getParameters();
						floatParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						floatCamera.setParameters(floatParameters);
						floatCamera.startPreview();
						try{
							Thread.sleep(100);
						}catch (InterruptedException e) {}
				    	floatParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				    	floatCamera.setParameters(floatParameters);
				    	floatCamera.stopPreview();
				    	floatCamera.release();
				    	floatCamera=null;
					}
			} catch(Exception e) {
				// On any camera failure the camera is released and cleared, so the next blink can
				// open it again.
				if(floatCamera!=null){
		    	   floatCamera.release();
		    	   floatCamera=null;
			    }
			}
		}
	};

	
	@Override
	public void onCreate() {
		super.onCreate();
		
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// One stream is enough because only the single knock sound is ever played, on touch down.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sound = soundPool.load(this, R.raw.sound_knock, 1);

		// The metrics are used only for the default position when no location has been saved yet.
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		doVib = pref.getBoolean("VIBRATION", true);
		floatFlashFeed = pref.getBoolean("BLINK", false);
		doSound = pref.getBoolean("SOUND", false);
		
			
		// This must run before the location defaults below, because the default x subtracts
		// paramsF.width.
		resizeParams(pref.getString("IMAGE_SIZE", "2"));
		 	
				
		SharedPreferences lref = getSharedPreferences("PREFER_LOCATION", Context.MODE_PRIVATE);
		paramsF.gravity = Gravity.TOP | Gravity.LEFT;
		// Without a saved position the head sits at the right edge with a 10 px gap, a fifth of
		// the way down; for example, on a 1920 px tall screen y is 384.
		paramsF.x = lref.getInt("Cor_x", (metrics.widthPixels - paramsF.width - 10));    
		paramsF.y = lref.getInt("Cor_y", (metrics.heightPixels/5));
	
		chatHead = new ImageView(this);
		// The gallery choice loads the bitmap from the saved Uri and rounds it; if that fails, the
		// gallery resource itself is shown and a toast reports the error.
		int mImage = PreferenceUtils.getImageId(this);
		if(mImage == R.drawable.ic_float_gallery){
			try {
				Uri myUri = Uri.parse(PreferenceUtils.getImageUri(this));
				RoundedDrawable mRoundedDrawable = new RoundedDrawable(MediaStore.Images.Media.getBitmap(getContentResolver(), myUri));
				chatHead.setImageDrawable(mRoundedDrawable);
			} catch (Exception e) {
				e.printStackTrace();
				
				chatHead.setImageResource(mImage);
				Toast.makeText(this, "Error while loading image!", Toast.LENGTH_SHORT).show();
			}
		}else{
			try{
				chatHead.setImageResource(mImage);
			}catch(Exception e){
				mImage = R.drawable.ic_knock_circle;
				chatHead.setImageResource(mImage);
				PreferenceUtils.saveImageId(this, mImage);
			}
		}
		// Records the id actually shown, which after a fallback may differ from the chosen one.
		PreferenceUtils.savePresentImageId(this, mImage);
		windowManager.addView(chatHead, paramsF);
		
		SharedPreferences vref = getSharedPreferences("PREFER_VISIBILITY", Context.MODE_PRIVATE);
		visi = vref.getBoolean("Float_Visible", true);
			
		// A visible head needs no restore notification, and a hidden head gets one so it can be
		// brought back.
		if(visi == true && chatHead!=null){
			chatHead.setVisibility(View.VISIBLE);
			cleanNotification();
		}else if(visi == false && chatHead!=null){
			chatHead.setVisibility(View.GONE);
			createNotification();
		}
		
		try{
			chatHead.setOnTouchListener(new View.OnTouchListener() {
		        private long pressTime;
		        private int initialX;
		        private int initialY;
		        private float initialTouchX;
		        private float initialTouchY;
		        
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getAction()) {
		            // The start position and time serve both tap detection and dragging.
		            case MotionEvent.ACTION_DOWN:
		            	onMove = false;
		            	pressTime = System.currentTimeMillis();    
		                initialX = paramsF.x;
		                initialY = paramsF.y;
		                initialTouchX = event.getRawX();
		                initialTouchY = event.getRawY();
		                
		                if(doSound) soundPool.play(sound, 0.3f, 0.3f, 0, 0, 1.0f);
						if(doVib) mVibrator.vibrate(new long[] {5, 20}, -1);
						
						break;
		            case MotionEvent.ACTION_UP:
		            	onMove = false;
		                long upTime = System.currentTimeMillis();
		                float newX = event.getRawX() - initialTouchX;
		                float newY = event.getRawY() - initialTouchY;
		                // A release counts as a tap only when it moved less than 30 px on both
		                // axes and came within 500 ms; for example, 12 px and 420 ms gives a tap.
		                // A still press held longer does nothing here, and anything that moved
		                // farther saves the new position.
		                if (Math.abs(newX) < 30 && Math.abs(newY) < 30) {
		                	if((upTime - pressTime) < 500) { 
		                		if(onActivity) 
		                			LocalBroadcastManager.getInstance(LauncherFloatingService.this).sendBroadcast(new Intent(Definition.FINISH_ACTIVITY));
		                		else initiatePopupWindow();
		                		// The flash blink is queued 100 ms after the activity is opened or
		                		// finished.
		                		if(floatFlashFeed) floatHandler.sendEmptyMessageDelayed(0, 100);
		                	}
		                }else{
		                	saveLoca(paramsF.x, paramsF.y);
		                }
		                break;
		            case MotionEvent.ACTION_MOVE:
		            	newX = event.getRawX() - initialTouchX;
		                newY = event.getRawY() - initialTouchY;
		                // The window follows only once the finger passes 30 px, and then jumps by
		                // the whole offset; for example, start x 900 and a -45 px drag give x 855.
		                if (Math.abs(newX) >= 30 || Math.abs(newY) >= 30) {
		                	onMove = true;
		                    paramsF.x = initialX + (int) newX;
		                    paramsF.y = initialY + (int) newY;
		                    windowManager.updateViewLayout(chatHead, paramsF);
		                }
		                break;
		            default:
		                break;
		            }
		            // Returning false lets the view go on handling the gesture, which the
		            // long-click listener needs.
		            return false;
		        }
		        
		    });
			
		}catch(Exception e){}
	    
	    chatHead.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v){
		    	// A press that turned into a drag does not hide the head.
		    	if(onMove == false){
			    	chatHead.setVisibility(View.GONE);
			    	visi = false;
			    	saveVisibility(visi);
			    	createNotification();
			    	mVibrator.vibrate(new long[] {5, 30}, -1);
		    	}
		    	return false;
		    }
		 });
 
		// The same receiver handles both the activity state and the request to show the head
		// again.
		IntentFilter filter = new IntentFilter(Definition.ACTIVITY_OPENED);
		filter.addAction(Definition.ACTIVITY_CLOSED);
		filter.addAction(Definition.LOCAL_SHOWHEAD);
		
	    LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverFloating, filter);
	 
		// Running in the foreground keeps the overlay service from being stopped as a background
		// service.
		startForeground(Definition.ID_FOREGROUND_NOTI, Utils.getForegroundNoti(this));
		
		startService(new Intent(this, LittleService.class));
	}
    
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Feedback settings are read again on every start command, so changed settings apply
		// without recreating the service.
		doVib = prefer.getBoolean("VIBRATION", true);
		floatFlashFeed = prefer.getBoolean("BLINK", false);
		doSound = prefer.getBoolean("SOUND", false);
		
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// A launcher activity that is still open is told to finish before the receiver and view go
		// away.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Definition.FINISH_ACTIVITY));
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverFloating);
		
		cleanNotification();
		// The view is removed before chatHead is cleared, because removeView needs the same
		// instance that was added.
		if (chatHead != null) windowManager.removeView(chatHead);
		chatHead = null;
		
		stopForeground(true);
		soundPool.release();
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Definition.FLOAT_STOP));
	}

	//Resize ImageView size
	private void resizeParams(String sizes){
		 float resize;
        // Maps size index 0 to 4 onto 72, 48, 36, 24 and 18 dp, and any other number to 48; the
        // default "2" gives 36 dp, used for both sides.
        switch (Integer.parseInt(sizes)) {
            case 0:
                resize = 72;
                break;
            case 1:
                resize = 48;
                break;
            case 2:
                resize = 36;
                break;
            case 3:
                resize = 24;
                break;
            case 4:
                resize = 18;
                break;
        	default:
                resize = 48;
        }
        int mRect = Utils.dpToPixel(this, resize);
        paramsF.height = mRect;
        paramsF.width = mRect;
	}
	//Open the selected launcher activity
	private void initiatePopupWindow() {
		try { 
			SharedPreferences lpref = PreferenceManager.getDefaultSharedPreferences(this);
			String type = lpref.getString("ACTIVITY_TYPE", "1");
			// The default "1" opens the grid; a number outside 0 to 2 opens nothing, and a failure
			// to parse or start shows a retry toast.
			switch(Integer.parseInt(type)){
				case 0:
					Intent intent = new Intent(this, ListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				case 1:
					Intent intent2 = new Intent(this, GridViewActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent2);
					break;
				case 2:
					Intent intent3 = new Intent(this, CircleListViewActivity.class);
					intent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent3);
					break;
			}	
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.tost_error_again), Toast.LENGTH_SHORT).show();
		}
	}
	//Create Notification
	public void createNotification() {
        NotificationManager nNotiManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // The showhead action is sent as a broadcast when the notification is tapped. Reusing the
        // fixed id ID_FLOATING_NOTI makes repeated calls replace one notification rather than
        // stacking.
        Intent notificationIntent = new Intent(Definition.SHOW_HEAD);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no flags gives the same PendingIntent on every call.
        PendingIntent contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 0);
        nNotiManager.notify(Definition.ID_FLOATING_NOTI,
               new NotificationCompat.Builder(this)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.logo_pandora)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setTicker(getString(R.string.noti_start_short))
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.noti_start_short2))
                .setContentText(getString(R.string.noti_start_short)).build());
	}
	//Clean Notification
	public void cleanNotification(){
		// Cancelling by the same id ID_FLOATING_NOTI removes the restore notification. Errors are
		// ignored.
		NotificationManager systemService = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try { systemService.cancel(Definition.ID_FLOATING_NOTI); } catch (Exception e) { }
	}
	//Save Location
	private void saveLoca(int x, int y) {
		SharedPreferences upref = getSharedPreferences("PREFER_LOCATION", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = upref.edit();
		edit.putInt("Cor_x", x);
		edit.putInt("Cor_y", y);
		// commit writes synchronously, so the position is stored before the next touch event.
		edit.commit();
	}
	//Save Visibility
	private void saveVisibility(boolean modes) {
		SharedPreferences vpref = getSharedPreferences("PREFER_VISIBILITY", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = vpref.edit();
		edit.putBoolean("Float_Visible", modes);
		edit.commit();
	}
	//Broadcast Receiver    
	private BroadcastReceiver mReceiverFloating = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Hiding the head again is left to the long press; here LOCAL_SHOWHEAD only saves and
	    	// shows it.
	    	if(intent!=null){
	    		String action = intent.getAction();
	    		if(action.equals(Definition.ACTIVITY_OPENED)) onActivity=true;
	    		else if(action.equals(Definition.ACTIVITY_CLOSED)) onActivity=false;
	    		else if(action.equals(Definition.LOCAL_SHOWHEAD)){
	    			visi = true;
		    		saveVisibility(visi);
		    		if(chatHead!=null) chatHead.setVisibility(View.VISIBLE);
	    		}
	    	}
	    }
	};
	
	//Photo Flash
	private static Camera floatCamera = null;
	/**
	 * These are static, so the camera handle stays shared across service instances until the blink
	 * handler clears it.
	 */
	private static Camera.Parameters floatParameters;
}
