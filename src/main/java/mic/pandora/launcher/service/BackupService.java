/*
 * Restarts ControlService after a delay. Three seconds after creation it asks for ControlService
 * and stops itself, and its onDestroy then ends the whole process. ControlService starts it when
 * shutting down with its service state still on, and on a screen-off restart.
 */
package mic.pandora.launcher.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class BackupService extends Service {

    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(BackupService.this, ControlService.class));
                // The startService request is already with the system here, so it outlives the
                // System.exit in onDestroy.
                BackupService.this.stopSelf();
            }
        }, 3000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);

        System.runFinalization();
        System.exit(0);
    }
}
