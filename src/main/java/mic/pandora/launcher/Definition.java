/*
 * Gathers constants in one class: action-style strings that all begin with the package name, two
 * small integer codes, a directory path under external storage, and three integer IDs.
 */
package mic.pandora.launcher;

import android.os.Environment;

public class Definition {

	/**
	 * Every string value here is distinct, so changing one only affects code comparing against
	 * that exact value.
	 */
	public static final String FLOAT_STOP = "mic.pandora.launcher.float.destroy";
	public static final String PROXI_STOP = "mic.pandora.launcher.proxi.destroy";
	public static final String SHAKE_STOP = "mic.pandora.launcher.shake.destroy";
	public static final String ALL_STOP = "mic.pandora.launcher.service.allstop";
	public static final String SHOW_HEAD = "mic.pandora.launcher.action.showhead";
	public static final String LOCAL_SHOWHEAD = "mic.pandora.launcher.action.localhead";
	public static final String NETWORK_CHANGED_ETC = "mic.pandora.launcher.network.changedetc";
	public static final String CONTROL_START = "mic.pandora.launcher.service.controlstart";
	public static final String START_GALLERY = "mic.pandora.launcher.start.gallery";
	
	public static final String ACTIVITY_OPENED= "mic.pandora.launcher.activity.opened";
	public static final String ACTIVITY_CLOSED= "mic.pandora.launcher.activity.closed";
	public static final String WIFI_CHANGED="mic.pandora.launcher.wifi.changed";
	public static final String FLASH_ERROR="mic.pandora.launcher.flash.error";

	public static final String FINISH_ACTIVITY = "mic.pandora.launcher.finish.activity";

	/**
	 * These two codes differ only in value, zero and one, so code can tell them apart.
	 */
	public static final int PICK_FROM_ALBUM = 0;
	public static final int CROP_FROM_IMAGE = 1;
	/**
	 * Built once when the class loads, so the path stays fixed for the process; it has no trailing
	 * slash.
	 */
	public static final String fileDir = Environment.getExternalStorageDirectory().toString()+"/PandoraLauncher/Images";

	/**
	 * These three IDs are distinct integers.
	 */
	public static final int ID_FLOATING_NOTI = 20140902;
	public static final int ID_INSTALL_NOTIFICATION = 20140903;
	public static final int ID_FOREGROUND_NOTI = 20141015;

}
