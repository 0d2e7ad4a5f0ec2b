/*
 * Small helpers shared across the launcher: a running-service check, dp-to-pixel conversion, and
 * the notification used when running in the foreground. The service check asks ActivityManager
 * first and, only if that call throws, falls back to the Service_Started flag that
 * PreferenceUtils.saveServiceState persists. The notification opens PandoraLauncherActivity when
 * tapped.
 */
package mic.pandora.launcher.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import mic.pandora.launcher.PandoraLauncherActivity;
import mic.pandora.launcher.R;

public class Utils {

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        boolean state = false;

        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    state = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Fall back to the last saved service state
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("PREFER_STARTED", Context.MODE_PRIVATE);

            state = sharedPreferences.getBoolean("Service_Started", false);
        }

        return state;
    }

    public static int dpToPixel(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, which becomes 5.
        return (int) (dp * scale + 0.5f);
    }

    public static Notification getForegroundNoti(Context context) {
        Intent notificationIntent = new Intent(context, PandoraLauncherActivity.class);
        // Uses request code 0 and no flags. The empty title and text leave only the small icon to
        // identify the notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.noti_transparent)
                .setContentTitle("")
                .setContentText("")
                .setContentIntent(pendingIntent);

        return builder.build();
    }
}
