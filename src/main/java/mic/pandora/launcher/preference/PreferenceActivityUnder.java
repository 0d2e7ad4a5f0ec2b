/*
 * Settings screen for API levels below 11, built from preferencesunder with the older
 * PreferenceActivity API. Listeners handle individual settings: turning BLINK on shows a camera
 * notice, changing IMAGE_SIZE restarts the floating service, and the share and version items open
 * a chooser or the store listing. While resumed, the screen listens for the gallery request that
 * ImageListPreference broadcasts. It also listens for any change to the default shared
 * preferences, which starts or stops ControlService. A gallery pick takes two activity results in
 * turn: request 0 gets the image and asks for a square crop, and request 1 saves the crop file's
 * uri.
 */
package mic.pandora.launcher.preference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import mic.pandora.launcher.Definition;
import mic.pandora.launcher.R;
import mic.pandora.launcher.service.ControlService;
import mic.pandora.launcher.service.LauncherFloatingService;
import mic.pandora.launcher.utils.PreferenceUtils;
import mic.pandora.launcher.utils.Utils;

@SuppressWarnings("deprecation")
public class PreferenceActivityUnder extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Edge length of the crop output in pixels: 96 dp converted by Utils.dpToPixel in onCreate.
	 */
	private int mSize;
	/**
	 * Carries the crop file uri from request 0 to request 1. Being static, it outlives re-creation
	 * of this activity between the two results.
	 */
	private static String neoUri = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencesunder);
		mSize = Utils.dpToPixel(this, 96f);
		
		CheckBoxPreference flashCheckbox = (CheckBoxPreference) findPreference("BLINK");
		ListPreference mListPreference = (ListPreference) findPreference("IMAGE_SIZE");
		Preference sharePreference = findPreference("APP_SHARE");
		Preference versionPreference = findPreference("APP_VERSION");
		
		flashCheckbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the new checked state. The toast appears only when the box is being
				// turned on, and returning true accepts the change.
				if((Boolean)newValue){
		    		Toast.makeText(PreferenceActivityUnder.this, getString(R.string.tost_camera), Toast.LENGTH_SHORT).show();
		    	}
				return true;
			}
		});
		
		mListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The floating service is restarted only when its float state is on, so that the
				// new size is used. The 500 ms sleep blocks the UI thread.
				if(PreferenceUtils.getFloatState(PreferenceActivityUnder.this)){
	                stopService(new Intent(PreferenceActivityUnder.this, LauncherFloatingService.class));
	                try {
	                    Thread.sleep(500);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	                startService(new Intent(PreferenceActivityUnder.this, LauncherFloatingService.class));
				}
				return true;
			}
		});
		
		sharePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() { 
			@Override public boolean onPreferenceClick(Preference preference) { 
				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_info));
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
				} catch (Exception e) {
					Toast.makeText(PreferenceActivityUnder.this, getString(R.string.tost_error_again), Toast.LENGTH_LONG).show();
				}
				// Returning false reports the click as not handled by this listener.
				return false; 
			} 
		});
		
		versionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override public boolean onPreferenceClick(Preference preference) {
		       try {
		                // Tries the market scheme first. If no activity handles it, startActivity
		                // throws and the web store page opens instead.
		                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		       } catch (Exception e) {
		                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));     
		       }
		       return false;
		    }
		});
	}

	/**
	 * Receives the request sent when the From Gallery row is tapped. It starts an image pick from
	 * external media with request code 0.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Definition.START_GALLERY)) {
				// Pick an image from the gallery.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Both listeners are added here and removed in onPause, so gallery requests and setting
		// changes are handled only while this screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(Definition.START_GALLERY));
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each service switch defaults to on when it is missing. This runs for every changed key,
		// not just these three.
		boolean floating = sharedPreferences.getBoolean("SERVICE_FLOAT", true);
		boolean shaking = sharedPreferences.getBoolean("SERVICE_SHAKE", true);
		boolean proxi = sharedPreferences.getBoolean("SERVICE_PROXIMITY", true);

		// ControlService runs while at least one of floating, shake or proximity is on. For
		// example, all three off stops it, and any one on starts it. Starting a service that is
		// already running just delivers another start request.
		if (!(floating || shaking || proxi)) { 
			stopService(new Intent(this, ControlService.class));
		} else {
			startService(new Intent(this, ControlService.class));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result from either request restores ImageId from
		// getPresentImageId. This replaces the gallery row's id that ImageListPreference saved
		// when the row was tapped.
		if (resultCode != RESULT_OK) {
			PreferenceUtils.saveImageId(this, PreferenceUtils.getPresentImageId(this));
		} else {
			switch (requestCode) {
			case 0:
				Uri mUri = data.getData();
				
				if (mUri != null) {
					 try {
						// Create location to save File
                		File file = new File(Definition.fileDir + "/" +
	   							 new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
                		
                		// Creates Definition.fileDir if it is missing. The file name is the
                		// current time to the second, yyyyMMdd_HHmmss plus .jpg.
                		file.getParentFile().mkdirs();
                		Uri newUri = Uri.fromFile(file);
                		// Save new Uri NewUri
                		neoUri = newUri.toString();
                		
                		// Request cropping of the photo
                		Intent intent = new Intent("com.android.camera.action.CROP");
                		// Aspect 1:1 with outputX and outputY set to mSize asks for a square
                		// mSize-pixel image, written to newUri through EXTRA_OUTPUT.
                		intent.setDataAndType(mUri, "image/*");
                		intent.putExtra("outputX", mSize);
                		intent.putExtra("outputY", mSize);
                		intent.putExtra("aspectX", 1);
                		intent.putExtra("aspectY", 1);
                		intent.putExtra("crop", "true");
                		intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
                		
                		// Request code 1 sends the cropper's result to the next case.
                		startActivityForResult(intent, 1);
					} catch (Exception e) {
						// Any exception while preparing or starting the crop, including no app
						// handling the crop action, ends in this toast.
						Toast.makeText(this, "Error while importing photo!", Toast.LENGTH_LONG).show();
					}
				} else { 
					Toast.makeText(this, "Error while importing photo!", Toast.LENGTH_LONG).show(); 
				}
				
				break;
			case 1:
				// Saves the uri prepared under request 0. The intent returned by the cropper is
				// not read.
				PreferenceUtils.saveImageUri(this, neoUri);
				       
				// Restart Service
				if(PreferenceUtils.getFloatState(this)){
					// Restarts the floating service, only when its float state is on, so the new
					// image is used. The sleep blocks the UI thread for 500 ms.
					stopService(new Intent(this, LauncherFloatingService.class));
	                try {
	                    Thread.sleep(500);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
					startService(new Intent(this, LauncherFloatingService.class));
				}
				
				break;
			default:
				break;
			}
		}
	}
}
