/*
 * Sticky foreground service that starts or stops the floating, shaking and proximity services
 * according to default preferences and keeps them alive. A local receiver restarts any of them
 * that broadcasts its stop action while the saved service state is true. A system receiver handles
 * screen on/off and SHOW_HEAD. On screen-off, once 60 s have passed since onTime and no call is
 * active, it ends the process and lets BackupService bring the service back. onDestroy stops
 * everything, sends ALL_STOP and, if the saved state is still true, starts BackupService.
 */
package mic.pandora.launcher.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import mic.pandora.launcher.Definition;
import mic.pandora.launcher.utils.PreferenceUtils;
import mic.pandora.launcher.utils.Utils;

public class ControlService extends Service {

    /**
     * Set on every start command, on screen-on and just before a restart. It stays 0 until the
     * first onStartCommand.
     */
    private long onTime;

    private BroadcastReceiver endReceiver;
    private BroadcastReceiver generalBroadReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter0 = new IntentFilter(Definition.FLOAT_STOP);
        filter0.addAction(Definition.SHAKE_STOP);
        filter0.addAction(Definition.PROXI_STOP);
        endReceiver = new ServiceEndReceiver();
        // The stop actions are in-app broadcasts, so this receiver is registered locally. Screen
        // on/off are system broadcasts that only a context-registered receiver like the next one
        // can get.
        LocalBroadcastManager.getInstance(this).registerReceiver(endReceiver, filter0);

        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter1.addAction(Intent.ACTION_SCREEN_OFF);
        filter1.addAction(Definition.SHOW_HEAD);
        generalBroadReceiver = new GeneralBroadReceiver();
        registerReceiver(generalBroadReceiver, filter1);

        // Passing true makes the foreground notification and LittleService start once.
        // onStartCommand follows with false, so on a first start the toggles are applied twice.
        startValideServices(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        startValideServices(false);

        onTime = System.currentTimeMillis();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each receiver is unregistered from the same manager it was registered with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(endReceiver);
        unregisterReceiver(generalBroadReceiver);

        stopAllServices();

        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent(Definition.ALL_STOP));

        // When startValideServices found no service enabled it saved false, so that path ends here
        // without a restart.
        if (PreferenceUtils.getServiceState(this)) {
            startService(new Intent(this, BackupService.class));
        }

        stopForeground(true);
    }

    /**
     * Reads the three toggles, each defaulting to true. For example, float on, shake off and
     * proximity on starts the floating and proximity services, stops shaking, saves state true and
     * broadcasts CONTROL_START.
     */
    private void startValideServices(boolean isOnCreate) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        boolean floating = preference.getBoolean("SERVICE_FLOAT", true);
        boolean shaking = preference.getBoolean("SERVICE_SHAKE", true);
        boolean proxi = preference.getBoolean("SERVICE_PROXIMITY", true);

        // With everything off the state is saved false before stopSelf, which stops onDestroy from
        // launching BackupService. The toast appears only on the create path.
        if (!floating && !shaking && !proxi) {
            PreferenceUtils.saveServiceState(this, false);
            stopAllServices();
            stopSelf();
            if (isOnCreate) {
                Toast.makeText(this, "Please select the services in Settings!", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            if (isOnCreate) {
                startForeground(Definition.ID_FOREGROUND_NOTI, Utils.getForegroundNoti(this));
                startService(new Intent(this, LittleService.class));
            }
            if (floating) {
                // Only the floating service has its running state saved alongside it.
                PreferenceUtils.saveFloatState(this, true);
                startService(new Intent(this, LauncherFloatingService.class));
            } else {
                PreferenceUtils.saveFloatState(this, false);
                stopService(new Intent(this, LauncherFloatingService.class));
            }
            if (shaking) {
                startService(new Intent(this, LauncherShakingService.class));
            } else {
                stopService(new Intent(this, LauncherShakingService.class));
            }
            if (proxi) {
                startService(new Intent(this, LauncherProximityService.class));
            } else {
                stopService(new Intent(this, LauncherProximityService.class));
            }
            PreferenceUtils.saveServiceState(this, true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(Definition.CONTROL_START));
        }
    }

    /**
     * This leaves the overall service state flag alone; callers set it themselves.
     */
    private void stopAllServices() {
        PreferenceUtils.saveFloatState(this, false);
        stopService(new Intent(this, LauncherFloatingService.class));
        stopService(new Intent(this, LauncherShakingService.class));
        stopService(new Intent(this, LauncherProximityService.class));
    }

    public class GeneralBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // FINISH_ACTIVITY is sent on every screen-off. The restart needs more than 60,000
                // ms since onTime, so screen-on at t followed by screen-off at t+30 s does not
                // restart.
                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent(Definition.FINISH_ACTIVITY));
                    // Restart the process through BackupService when no call is active
                    if (System.currentTimeMillis() - onTime > 60 * 1000) {
                        TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        int state = mTelephonyManager.getCallState();
                        if (state == TelephonyManager.CALL_STATE_IDLE) {
                            onTime = System.currentTimeMillis();
                            // Requested before System.exit, so BackupService runs in a fresh
                            // process and starts ControlService again after three seconds.
                            startService(new Intent(context, BackupService.class));
                            System.runFinalization();
                            System.exit(0);
                        }
                    }
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    onTime = System.currentTimeMillis();
                } else if (action.equals(Definition.SHOW_HEAD)) {
                    // The system SHOW_HEAD broadcast is re-sent in-app as LOCAL_SHOWHEAD.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent(Definition.LOCAL_SHOWHEAD));
                }
            }
        }
    }

    /**
     * Restarts the matching service when it reports it has stopped, but only if its preference is
     * still on.
     */
    public class ServiceEndReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stop broadcasts are ignored while the saved service state is false.
            if (PreferenceUtils.getServiceState(context)) {
                if (intent.getAction().equals(Definition.FLOAT_STOP)) {
                    SharedPreferences preference = PreferenceManager
                            .getDefaultSharedPreferences(ControlService.this);
                    // The default of true matches the one used in startValideServices, and the
                    // float state is saved again before the restart.
                    if (preference.getBoolean("SERVICE_FLOAT", true)) {
                        PreferenceUtils.saveFloatState(context, true);
                        startService(new Intent(ControlService.this, LauncherFloatingService.class));
                    }
                }
                if (intent.getAction().equals(Definition.SHAKE_STOP)) {
                    if (PreferenceManager.getDefaultSharedPreferences(ControlService.this)
                            .getBoolean("SERVICE_SHAKE", true)) {
                        startService(new Intent(ControlService.this, LauncherShakingService.class));
                    }
                }
                if (intent.getAction().equals(Definition.PROXI_STOP)) {
                    if (PreferenceManager.getDefaultSharedPreferences(ControlService.this)
                            .getBoolean("SERVICE_PROXIMITY", true)) {
                        startService(new Intent(ControlService.this,
                                LauncherProximityService.class));
                    }
                }
            }
        }
    }
}
