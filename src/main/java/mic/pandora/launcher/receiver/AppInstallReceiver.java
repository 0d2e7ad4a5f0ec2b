/*
 * Posts a notification when another app is freshly installed. Package broadcasts for this
 * launcher's own package are skipped. Only ACTION_PACKAGE_ADDED without EXTRA_REPLACING leads
 * anywhere: it looks up the new app's label, then createNotification shows a notice that opens
 * PandoraLauncherActivity. Removal and replacement actions are matched but do nothing.
 */
package mic.pandora.launcher.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import mic.pandora.launcher.Definition;
import mic.pandora.launcher.PandoraLauncherActivity;
import mic.pandora.launcher.R;

public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * This field is not reset before each lookup, so it stays null only while no lookup on this
     * instance has succeeded.
     */
    private ApplicationInfo mInfo = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a "package:<name>" data URI, and the scheme-specific part is
        // the bare package name.
        String mPackagename = intent.getData().getSchemeSpecificPart();

        if (!mPackagename.equals("mic.pandora.launcher")) {
            PackageManager mPackageManager = context.getPackageManager();

            // An app update also sends ACTION_PACKAGE_ADDED with EXTRA_REPLACING set to true, so
            // this test limits the notification to first installs.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                try {
                    mInfo = mPackageManager.getApplicationInfo(mPackagename, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // loadLabel returns a CharSequence. When the lookup failed on every call so far,
                // the label falls back to "(unknown)".
                String applicationName = (String)(mInfo != null ? mInfo
                        .loadLabel(mPackageManager) : "(unknown)");

                createNotification(context, applicationName);

            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            }
        }
    }

    private void createNotification(Context context, String appname) {
        Intent intent = new Intent(context, PandoraLauncherActivity.class);
        // The activity is started from a receiver's context rather than an activity, so it needs a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no flags means each install reuses the same PendingIntent target.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationManager nNotiManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n = new NotificationCompat.Builder(context).setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.logo_pandora)
                .setWhen(System.currentTimeMillis()).setOngoing(false)
                .setTicker(appname + " " + context.getString(R.string.noti_install_ticker))
                .setAutoCancel(true)// 사용자가 직접 제거하지 않는 경우에도 자동으로 지워짐
                .setContentTitle(context.getString(R.string.noti_install_title))
                .setContentText(context.getString(R.string.noti_install_text))
                .build();

        // A fixed notification id makes each new install notice replace the previous one instead
        // of stacking.
        nNotiManager.notify(Definition.ID_INSTALL_NOTIFICATION, n);
    }
}
