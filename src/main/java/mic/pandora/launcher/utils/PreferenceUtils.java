/*
 * Persists launcher flags and floating-image choices in two private SharedPreferences files:
 * PREFER_STARTED holds the service and float started flags, and PREFER_FLOATING_IMAGE holds two
 * drawable ids and a custom image URI string. Each save writes one key with commit, which is
 * synchronous, so a get called right after a save sees the new value. Each get supplies a default
 * when the key was never written. Utils.isMyServiceRunning also reads the Service_Started key
 * directly as its fallback, so the file and key names must stay in step with it.
 */
package mic.pandora.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import mic.pandora.launcher.R;

public class PreferenceUtils {

    public static void saveServiceState(Context context, boolean started){
        // Stored under the same file and key that Utils.isMyServiceRunning falls back to.
        SharedPreferences sharedPreferences  = context.getSharedPreferences("PREFER_STARTED", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("Service_Started", started);
        edit.commit();
    }

    public static boolean getServiceState(Context context){
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("PREFER_STARTED", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("Service_Started", false);
    }

    public static void saveImageId(Context context, int id){
        SharedPreferences sharedPreferences  = context.getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("ImageId", id);
        edit.commit();
    }

    public static int getImageId(Context context){
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE);
        // Falls back to the ic_knock_circle drawable until an id has been saved.
        return sharedPreferences.getInt("ImageId", R.drawable.ic_knock_circle);
    }

    public static void savePresentImageId(Context context, int id){
        SharedPreferences sharedPreferences  = context.
                getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("PresentImageId", id);
        edit.commit();
    }

    public static int getPresentImageId(Context context){
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE);
        // A separate key from ImageId, with the same default drawable.
        return sharedPreferences.getInt("PresentImageId", R.drawable.ic_knock_circle);
    }

    public static void saveImageUri(Context context, String mUri) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("CustomImage", mUri);
        edit.commit();
    }

    public static String getImageUri(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE);
        // Returns the literal "uri" when nothing has been saved, so callers must treat that string
        // as "no custom image".
        return sharedPreferences.getString("CustomImage", "uri");
    }

    public static void saveFloatState(Context context, boolean started){
        SharedPreferences vpref = context.getSharedPreferences("PREFER_STARTED", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = vpref.edit();
        // Shares the PREFER_STARTED file with the service flag, under its own key.
        edit.putBoolean("Float_Started", started);
        edit.commit();
    }

    public static boolean getFloatState(Context context){
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("PREFER_STARTED", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("Float_Started", false);
    }
}
