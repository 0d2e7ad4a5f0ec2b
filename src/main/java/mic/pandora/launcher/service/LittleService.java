package mic.pandora.launcher.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import mic.pandora.launcher.Definition;
import mic.pandora.launcher.utils.Utils;

/**
 * Goes foreground with the same id and blank notification as the service that starts it, then
 * takes that notification down and stops. The starter stays in the foreground without a visible
 * notification.
 */
public class LittleService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(Definition.ID_FOREGROUND_NOTI, Utils.getForegroundNoti(this));
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
