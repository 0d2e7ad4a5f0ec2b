/*
 * Turns system Wi-Fi broadcasts into in-app broadcasts sent through LocalBroadcastManager. Wi-Fi
 * becoming enabled or disabled, and the network becoming connected or disconnected, each send the
 * same WIFI_CHANGED intent with no extras. Transitional states send nothing. Any other action this
 * receiver gets sends NETWORK_CHANGED_ETC.
 */
package mic.pandora.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import mic.pandora.launcher.Definition;

public class PandoraBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra defaults to WIFI_STATE_UNKNOWN, which matches no case, so nothing is
            // sent.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent(Definition.WIFI_CHANGED));
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent(Definition.WIFI_CHANGED));
                    break;
            }
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only the two settled states send a broadcast; states such as CONNECTING are ignored.
            // Both branches send an identical intent, so listeners learn only that something
            // changed.
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(Definition.WIFI_CHANGED));
            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent(Definition.WIFI_CHANGED));
            }
        } else {
            // This catches every action other than the two Wi-Fi ones that the receiver is
            // registered for.
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(Definition.NETWORK_CHANGED_ETC));
        }
    }

}
