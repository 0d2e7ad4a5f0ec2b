/*
 * Runs as a foreground service that watches the accelerometer and, when the device is shaken,
 * opens or closes a popup launcher screen, with optional vibration and a short flashlight blink.
 * Sensor readings go into a rolling list of at most 20 samples. Each reading checks a cooldown and
 * the call state, then measures the per-axis spread over a recent time window. When any axis
 * exceeds the chosen range, it calls initiatePopupActivity. Settings are read into static fields
 * by setPreferences on create and on every start command. The popup's open or closed state arrives
 * through local broadcasts handled by mReceiverShaking. The static listener and popup code rely on
 * onCreate having set mContext and the system services first.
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
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

import mic.pandora.launcher.CircleListViewActivity;
import mic.pandora.launcher.Definition;
import mic.pandora.launcher.GridViewActivity;
import mic.pandora.launcher.ListViewActivity;
import mic.pandora.launcher.R;
import mic.pandora.launcher.utils.Utils;

public class LauncherShakingService extends Service {

    private static SensorManager mSensorManager = null;
    private static Camera shakeCamera = null;
    private BroadcastReceiver mActivityReceiver;
    private static long mTime;                      // 上次触发摇晃的时间
    /**
     * Application context saved in onCreate so the static listener and popup code can reach system
     * services and start activities.
     */
    private static Context mContext;
    /**
     * Minimum milliseconds between two triggers, compared against wall-clock time in
     * onSensorChanged; readings arriving sooner are stored but not tested.
     */
    private static int mGap = 1000;                 // 震动间隔
    /**
     * Cap on the rolling sample list; once it holds 20 readings the oldest is dropped before each
     * add.
     */
    private static final int MAXSHAKECOUNT = 20;
    /**
     * Per-axis spread threshold in the accelerometer's m/s² units, set by setPreferences from the
     * sensitivity level.
     */
    private static float mRange;
    private static int mSpeed;                      // 检测时间窗口
    /**
     * Recent readings, oldest first; cleared after every trigger and when the listener is
     * unregistered.
     */
    private static ArrayList<AccelerometerValues> mAccelerometerValues = new ArrayList<>();
    private static Camera.Parameters shakeParameters;
    private static Vibrator mVibrator;
    private static boolean doVibrate;
    private static boolean shakeOnLock;
    private static boolean shakeFlashFeed;
    /**
     * True while a popup screen reports itself open, so the next shake closes it instead of
     * opening another.
     */
    private static boolean onActivity;
    private static boolean shakeOnCall;
    private static TelephonyManager sTelephonyManager;
    /**
     * Display.getState exists from API 20 (KITKAT_WATCH), so this flag chooses between it and
     * PowerManager.isScreenOn for the screen check.
     */
    private static boolean over20;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        sTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
        over20 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH);

        // Settings must be loaded before the listener is registered, because the first readings
        // already use mRange, mSpeed and the flags.
        setPreferences();

        // Registers the static listener; onDestroy removes it through unregisterSensorManager.
        mSensorManager.registerListener(mSensorEventListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);

        IntentFilter sfilter = new IntentFilter(Definition.ACTIVITY_OPENED);
        sfilter.addAction(Definition.ACTIVITY_CLOSED);
        mActivityReceiver = new mReceiverShaking();
        // Local broadcasts from the popup screens keep onActivity current.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mActivityReceiver, sfilter);

        // Running in the foreground with a notification marks the service as user-visible work
        // while it listens.
        startForeground(Definition.ID_FOREGROUND_NOTI, Utils.getForegroundNoti(this));
        startService(new Intent(this, LittleService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Re-reading settings here means any later startService call applies changed settings
        // without recreating the service; START_STICKY asks the system to recreate it if it is
        // killed.
        setPreferences();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static SensorEventListener mSensorEventListener = new SensorEventListener() {

        // 当传感器的值发生变化时为Android框架调用。
        public void onSensorChanged(SensorEvent event) {
            int accuracy = event.accuracy; // 精度
            final Sensor sensor = event.sensor;

            switch (sensor.getType()) {
                // 当传感器的值发生变化时为该变量赋值。
                case Sensor.TYPE_ACCELEROMETER:
                    AccelerometerValues av = new AccelerometerValues();
                    av.value[0] = event.values[0];
                    av.value[1] = event.values[1];
                    av.value[2] = event.values[2];
                    // SensorEvent timestamps are nanoseconds, so dividing by 100000 stores time in
                    // 0.1 ms units; mSpeed is compared in these units, so level 3's 450 spans 45
                    // ms.
                    av.time = event.timestamp / 100000;

                    // The check runs before adding, so the list never grows past the cap.
                    if (mAccelerometerValues.size() == MAXSHAKECOUNT)
                        mAccelerometerValues.remove(0);

                    mAccelerometerValues.add(av);

                    // mTime starts at 0, so the first reading is never blocked by the cooldown.
                    long now = System.currentTimeMillis();

                    if ((now - mTime) < mGap)
                        break;

                    // When shaking during calls is off, detection runs only while the phone is
                    // idle, with no ringing or active call.
                    if (shakeOnCall || sTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        // Start values lie outside normal readings, so the first sample replaces
                        // them; av was just added, so the window always holds at least one sample.
                        float[] min = new float[]{100, 100, 100};
                        float[] max = new float[]{-100, -100, -100};
                        // Walks from newest to oldest and stops at the first sample older than
                        // mSpeed relative to av, so only the recent window counts.
                        for (int i = mAccelerometerValues.size() - 1; i >= 0; i--) {
                            AccelerometerValues v1 = mAccelerometerValues
                                    .get(i);
                            if ((av.time - v1.time) > mSpeed) {
                                break;
                            }
                            for (int j = 0; j < 3; j++) {
                                min[j] = Math.min(min[j], v1.value[j]);
                                max[j] = Math.max(max[j], v1.value[j]);
                            }
                        }

                        // 计算每个轴方向上的最大最小差：如果超过震动范围，就立即弹出
                        float[] dif = new float[3];
                        for (int i = 0; i < 3; i++) {
                            dif[i] = Math.abs(max[i] - min[i]);
                        }
                        // Example at level 3: x readings of -12 and 12 within the window give a
                        // spread of 24, which is above 23, so the popup is triggered.
                        if (dif[0] > mRange || dif[1] > mRange
                                || dif[2] > mRange) {
                            // Restarting the cooldown and clearing the samples keeps the same
                            // movement from triggering again right after.
                            mTime = now;
                            mAccelerometerValues.clear();
                            initiatePopupActivity();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Performs the flash blink posted by initiatePopupActivity: it opens the camera, lights the
     * torch for 100 ms, then turns it off and releases the camera. The sleep blocks the thread
     * this handler runs on for that time. Any exception releases the camera so it is not left
     * held.
     */
    private static Handler shakeHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                // A non-null shakeCamera makes this message do nothing.
                if (shakeCamera == null) {
                    shakeCamera = Camera.open();
                    shakeParameters = shakeCamera.getParameters();
                    shakeParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    shakeCamera.setParameters(shakeParameters);

                    shakeCamera.startPreview();

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }

                    shakeParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    shakeCamera.setParameters(shakeParameters);

                    shakeCamera.stopPreview();

                    shakeCamera.release();
                    shakeCamera = null;
                }
            } catch (Exception e) {
                if (shakeCamera != null) {
                    shakeCamera.release();
                    shakeCamera = null;
                }
            }
        }
    };

    /**
     * Reads the four switches and maps sensitivity levels 0 to 6 to a spread threshold and a time
     * window; higher levels need a larger spread, mostly within a shorter window. A level outside
     * 0 to 6 leaves the previous mRange and mSpeed unchanged. A non-numeric value makes
     * Integer.parseInt throw, and it is not caught here.
     */
    private void setPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        doVibrate = pref.getBoolean("VIBRATION", true);
        shakeFlashFeed = pref.getBoolean("BLINK", false);
        shakeOnLock = pref.getBoolean("SHAKING_LOCKSCREEN", true);
        shakeOnCall = pref.getBoolean("SHAKING_ONPHONE", true);

        String accel = pref.getString("SENSITIVITY_SHAKE", "3");
        switch (Integer.parseInt(accel)) {
            case 0:
                mRange = 14;
                mSpeed = 800;
                break;
            case 1:
                mRange = 17;
                mSpeed = 550;
                break;
            case 2:
                mRange = 21;
                mSpeed = 500;
                break;
            case 3:
                mRange = 23;
                mSpeed = 450;
                break;
            case 4:
                mRange = 28;
                mSpeed = 450;
                break;
            case 5:
                mRange = 35;
                mSpeed = 300;
                break;
            case 6:
                mRange = 38;
                mSpeed = 200;
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Asks any open popup to close before the service stops.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Definition.FINISH_ACTIVITY));
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mActivityReceiver);

        unregisterSensorManager();

        // Passing true also removes the foreground notification.
        stopForeground(true);
        // Tells local listeners that shake detection has stopped.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Definition.SHAKE_STOP));
    }

    private static void unregisterSensorManager() {
        mAccelerometerValues.clear();
        mSensorManager.unregisterListener(mSensorEventListener);
        // The field is nulled here; onCreate fetches the service again on each creation.
        mSensorManager = null;

    }

    /*
     * 摇晃弹出悬浮框
     */
    private static void initiatePopupActivity() {
        // Shakes are ignored while the screen is off.
        if (over20) {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            if (display.getState() == Display.STATE_OFF)
                return;
        } else {
            PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Service.POWER_SERVICE);
            if (!mPowerManager.isScreenOn())
                return;
        }
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(KEYGUARD_SERVICE);
        // On the lock screen the popup only opens when SHAKING_LOCKSCREEN is on.
        if (mKeyguardManager.inKeyguardRestrictedInputMode() && !shakeOnLock)
            return;

        // With a popup already open, a shake closes it, so shaking toggles the popup.
        if (onActivity) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Definition.FINISH_ACTIVITY));
        } else {
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                // A value of 0 opens the list view, 1 (the default) the grid view and 2 the
                // circular list. Any other number starts nothing, yet the vibration and blink
                // below still run.
                String type = pref.getString("ACTIVITY_TYPE", "1");
                int choice = Integer.parseInt(type);
                switch (choice) {
                    case 0: {
                        Intent intent = new Intent(mContext, ListViewActivity.class);
                        // NEW_TASK is needed because the start comes from the application context
                        // rather than an activity; SINGLE_TOP with CLEAR_TOP reuses an existing
                        // instance instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        mContext.startActivity(intent);
                        break;
                    }
                    case 1: {
                        Intent intent = new Intent(mContext, GridViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        mContext.startActivity(intent);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(mContext, CircleListViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        mContext.startActivity(intent);
                        break;
                    }
                }
            } catch (Exception e) {
                // A parse failure or a failed start is reported with a short toast, and the
                // listener keeps running.
                e.printStackTrace();
                Toast.makeText(mContext, mContext.getString(R.string.tost_error_again), Toast.LENGTH_SHORT).show();
            }
        }

        if (doVibrate) {
            try {
                // Pattern: wait 5 ms, vibrate 50 ms, pause 50 ms, vibrate 50 ms; -1 plays it once.
                mVibrator.vibrate(new long[]{5, 50, 50, 50}, -1);
            } catch (Exception ignored) {
            }
        }

        if (shakeFlashFeed) {
            // Clearing the field lets the handler's null check pass; the blink starts 100 ms after
            // the popup request.
            shakeCamera = null;
            shakeHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * Tracks whether a popup screen is open from its local broadcasts; any other action leaves
     * onActivity unchanged.
     */
    public class mReceiverShaking extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Definition.ACTIVITY_OPENED))
                onActivity = true;
            else if (intent.getAction().equals(Definition.ACTIVITY_CLOSED))
                onActivity = false;
        }
    }
}
