/*
 * Static helpers for reading and changing device state: whether a service is running, screen power
 * and brightness, screen-off timeout, mobile data, airplane mode, and change notifications for
 * those settings. Every method is stateless and takes the Context or Activity it needs, so callers
 * can use them in any order. Brightness is converted between a 0–100 percentage and the 0–255
 * system value, and mobile data is read or toggled through reflection on framework internals. The
 * observer helpers pair up: one ContentObserver is registered on several settings URIs and later
 * removed with a single unregister call.
 */
package mic.pandora.launcher.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LauncherUtils {

    /**
     * Returns a tri-state instead of a boolean: 1 when a running service's class name matches, 0
     * when the whole list was scanned without a match, and -1 when the lookup threw. Because of
     * this, callers can tell "not running" apart from "unknown".
     */
    public static int isMyServiceRunning(Context context, Class<?> serviceClass) {
        int state = -1;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    state = 1;
                    return state;
                }
            }
            state = 0;
        } catch (Exception e) {
            state = -1;
        }
        return state;
    }

    @SuppressWarnings("deprecation")
    public static void finishScreenOff(Activity activity) {
        // On API 20 and later the display state is checked, so any state other than STATE_ON (for
        // example off or dozing) finishes the activity. Older releases only offer
        // PowerManager.isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            WindowManager w = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (w.getDefaultDisplay().getState() != Display.STATE_ON) {
                activity.finish();
            }
        } else {
            PowerManager mPowerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (!mPowerManager.isScreenOn()) {
                activity.finish();
            }
        }
    }

    /**
     * Colors the characters from startLength up to, but not including, endLength. If the color
     * string cannot be parsed, or the range falls outside the text, the exception is caught and
     * the same text is shown uncolored, so a toast always appears.
     */
    public static void colorToast(Context context, String stringToast, String colorString, int startLength, int endLength) {
        try {
            SpannableString spannableString = new SpannableString(stringToast);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(colorString));
            spannableString.setSpan(foregroundColorSpan, startLength, endLength, 0);
            Toast.makeText(context, spannableString, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(context, stringToast, Toast.LENGTH_SHORT).show();
        }
    }

    public static int getBrightnessPercent(Context context) {
        // Brightness is stored as 0–255, so it is scaled to a percentage and truncated: 128 gives
        // 128/255*100 = 50.19, which becomes 50. If the setting is missing, the -1 default gives
        // -0.39, which truncates to 0.
        int curBrightnessValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        return (int) (curBrightnessValue / (float) 255 * 100);
    }

    public static void setScreenBrightness(Activity activity, int percentage) {
        // Manual mode is set first; in automatic mode the system would keep adjusting and override
        // the fixed value. Writing these settings needs the system-settings write permission.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // The percentage is mapped back to 0–255 and truncated, so 50 gives 127.5, which becomes
        // 127. A round trip through getBrightnessPercent can therefore lose a point.
        android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, (int) (percentage / (float) 100 * 255));
        // On API 15 and below the current window's brightness is also set, as a 0.0–1.0 fraction,
        // so the change shows at once in this activity.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = percentage / (float) 100;
            activity.getWindow().setAttributes(lp);
        }
    }

    public static void setScreenBrightAuto(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void setSreenOffTimeOut(Context context, int sec) {
        // The setting is in milliseconds, so 30 seconds is stored as 30000. A sec value above
        // 2147483 overflows int.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, sec * 1000);
    }

    public static int getMobileDataEnabled(Context context) {
        // Stays -1 if the lookup throws, because both catch blocks leave it untouched. The result
        // is 1 or 0 only on success.
        int enabled = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // Calls the non-public getMobileDataEnabled on the ConnectivityManager's runtime
                // class through reflection. setAccessible lets it be invoked even though it is not
                // part of the public API.
                Class<?> cmClass = Class.forName(cm.getClass().getName());
                Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                boolean result = (Boolean) method.invoke(cm);
                enabled = result ? 1 : 0;
            } catch (Exception e) {
            }
        } else {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Before API 9 this reports whether a data connection is currently up, not whether
                // the user has enabled data, so an enabled but unconnected radio reads as 0.
                int signalState = telephonyManager.getDataState();
                boolean result = signalState == TelephonyManager.DATA_CONNECTED ? true : false;
                enabled = result ? 1 : 0;
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    @SuppressWarnings("rawtypes")
    public static void setMobileDataEnabled(Context context, boolean enabled) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class conmanClass = Class.forName(conman.getClass().getName());
            // Reads the private mService field, which holds the connectivity service object.
            // setMobileDataEnabled(boolean) is then invoked on that object, not on the manager.
            Field connectivityManagerField = conmanClass.getDeclaredField("mService");
            connectivityManagerField.setAccessible(true);
            Object connectivityManager = connectivityManagerField.get(conman);
            Class connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(connectivityManager, enabled);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
            // On older releases the hidden ITelephony interface is obtained from TelephonyManager,
            // and its enable or disable method is chosen by the flag, because those methods take
            // no argument.
            Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            Object ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);
            Class ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
            Method dataConnSwitchmethod;
            if (enabled) {
                dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
            } else {
                dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
            }
            dataConnSwitchmethod.setAccessible(true);
            dataConnSwitchmethod.invoke(ITelephonyStub);
        }
    }

    public static boolean isAirplaneMode(Context context) {
        boolean result = true;
        // Airplane mode moved from Settings.System to Settings.Global in API 17, so the table is
        // chosen by version. A missing value defaults to 0, which means off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
        } else {
            result = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
        }
        return result;
    }

    /**
     * One observer is attached to every URI, with descendant notification on, so its onChange
     * fires for any of these settings and must look up which one changed.
     */
    public static void registerContentObservers(Context context, ContentObserver settingsObserver) {
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, settingsObserver);
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), true, settingsObserver);
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, settingsObserver);
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, settingsObserver);

        // The raw key name is used here because the code references no constant for it.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("location_providers_allowed"), true, settingsObserver);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.Global.MODE_RINGER), true, settingsObserver);
            context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.Global.AIRPLANE_MODE_ON), true, settingsObserver);
        } else {
            context.getContentResolver().registerContentObserver(Settings.System.getUriFor("mode_ringer"), true, settingsObserver);
            context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON), true, settingsObserver);
        }
    }

    public static void unregisterContentObservers(Context context, ContentObserver settingsObserver) {
        // One call removes the observer from all the URIs registered above.
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }
}
