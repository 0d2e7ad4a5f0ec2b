/*
 * Keeps the camera flash lit as a torch for as long as this service exists. onCreate opens the
 * camera into a static field and turns the torch on, and onDestroy turns it off and releases the
 * camera. On a failure in either step the camera is released and a FLASH_ERROR local broadcast is
 * sent. A failure while starting also stops the service.
 */
package mic.pandora.launcher.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import mic.pandora.launcher.Definition;

public class TouchService extends Service {

    /**
     * Static, so the open camera outlives a single service instance; a non-null value means the
     * torch is held on.
     */
    private static Camera pandoraCamera = null;
    private static Camera.Parameters pandoraParameters;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate and lights the torch again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Opening is skipped while a camera is already held, so a repeated creation does not
            // open it twice.
            if (pandoraCamera == null) {
                pandoraCamera = Camera.open();
                pandoraParameters = pandoraCamera.getParameters();
                pandoraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                pandoraCamera.setParameters(pandoraParameters);

                pandoraCamera.startPreview();
            }
        } catch (Exception e) {
            if (pandoraCamera != null) {
                pandoraCamera.release();
                pandoraCamera = null;
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Definition.FLASH_ERROR));
            // Stopping right away runs onDestroy, where pandoraCamera is already null, so nothing
            // more is released there.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (pandoraCamera != null) {
                pandoraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                pandoraCamera.setParameters(pandoraParameters);

                pandoraCamera.stopPreview();
                pandoraCamera.release();
                pandoraCamera = null;
            }
        } catch (Exception e) {
            if (pandoraCamera != null) {
                pandoraCamera.release();
                pandoraCamera = null;
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Definition.FLASH_ERROR));
        }
    }
}
