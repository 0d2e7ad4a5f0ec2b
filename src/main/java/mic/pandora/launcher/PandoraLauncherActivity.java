/*
 * Main screen that turns the floating control service on and off and shows its state on a large
 * round button. onCreate sets up the ad SDK and splash, styles the action bar, sizes the button
 * from the screen, and stores a default floating image on first launch. The button colour follows
 * ControlService in three ways. onFloat flips it on a tap, onResume asks whether the service is
 * running, and a local broadcast receiver, registered only between onResume and onPause, updates
 * it from service broadcasts. The options menu opens the app list, a share chooser, the settings
 * screen that fits the API level, or a website.
 */
package mic.pandora.launcher;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.util.Calendar;

import mic.pandora.launcher.preference.PreferenceActivityOver;
import mic.pandora.launcher.preference.PreferenceActivityUnder;
import mic.pandora.launcher.service.ControlService;
import mic.pandora.launcher.utils.PreferenceUtils;
import mic.pandora.launcher.utils.RoundedDrawable;
import mic.pandora.launcher.utils.Utils;

public class PandoraLauncherActivity extends ActionBarActivity {
	
	/**
	 * The round start/stop button. Its background shows the service state.
	 */
	private ImageButton fBtn;
	/**
	 * rRed is the running look and rBlue, decoded from the gray bitmap, is the stopped look. Both
	 * are built once in onCreate and reused by every state change.
	 */
	private RoundedDrawable rBlue, rRed;
	private TextView mCopy;
	
	// Startapp Ad
    private StartAppAd startAppAd = new StartAppAd(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* StartApp Initiate */
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		// The splash is requested before setContentView inflates the main layout.
		StartAppAd.showSplash(this, savedInstanceState, new SplashConfig()
        .setTheme(SplashConfig.Theme.BLAZE)
        .setAppName(getString(R.string.app_name))
        .setLogo(R.drawable.logo_pandora360)
        .setOrientation(SplashConfig.Orientation.AUTO)
    	);
       	
		setContentView(R.layout.activity_pandor_launcher);
		
		ActionBar actionbar = getSupportActionBar();
		
		if (actionbar != null) {
			actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
			actionbar.setDisplayShowTitleEnabled(false);   // Hide default title
			actionbar.setHomeButtonEnabled(true); 
		}
		
		Calendar c = Calendar.getInstance();
		mCopy = (TextView) findViewById(R.id.copyright);
		// The end year of the range comes from the device clock each time the screen is created.
		mCopy.setText("\u24d2 2014-" +c.get(Calendar.YEAR)+ " by Pandora Launcher.");
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The button edge is three sevenths of the shorter screen side, so it fits in either
		// orientation. For a 1080x1920 screen: 1080*3 = 3240, and 3240/7 = 462 pixels. Multiplying
		// before dividing keeps integer precision.
		int mSize = Math.min(metrics.heightPixels, metrics.widthPixels) * 3/7;
		int padding = Utils.dpToPixel(this, 13.5f);
			
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				mSize, 
			    mSize
		);
			
		fBtn = (ImageButton) findViewById(R.id.floatBtn);
		RoundedDrawable rButton = new RoundedDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.btn_knock));
		rBlue = new RoundedDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.btn_gray));
		rRed = new RoundedDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.btn_knock_red));
			
		fBtn.setLayoutParams(layoutParams);
		fBtn.setPadding(padding, padding, padding, padding);
		// Only the foreground image is set here. The background colour is left to setButton in
		// onResume, which runs after onCreate.
		fBtn.setImageDrawable(rButton);
		
		/* Cancel notification */
		try {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Definition.ID_INSTALL_NOTIFICATION); 
		} catch (Exception e) {}
		
		/* On first launch save the red circle as the floating image. */
		SharedPreferences prefer = getSharedPreferences("PREFER_FLOATING_IMAGE", MODE_PRIVATE);
		
		// IsFirst9 reads false until this block commits it. The block therefore runs only until
		// the flag is stored, and it gives ImageId the red circle before the user has picked any
		// image in settings.
		if (!prefer.getBoolean("IsFirst9", false)) {
			SharedPreferences.Editor edit = prefer.edit();
			edit.putInt("ImageId", R.drawable.ic_knock_circle);
			edit.putBoolean("IsFirst9", true);
			// commit writes synchronously, so the default is on disk before the activity carries
			// on.
			edit.commit();
		}
	}
	
	/**
	 * true paints the running red background and false the stopped gray one. setBackground exists
	 * only from Jelly Bean (API 16), so older devices use setBackgroundDrawable.
	 */
	private void setButton(boolean isStart) {		
		if (isStart) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				fBtn.setBackground(rRed);
			} else {
				fBtn.setBackgroundDrawable(rRed);
			}
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				fBtn.setBackground(rBlue);
			} else {
				fBtn.setBackgroundDrawable(rBlue);
			}
		}
	}
	
	/**
	 * Maps service broadcasts to the button colour: allstop shows the stopped look and
	 * controlstart the running look.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if(action.equals(Definition.ALL_STOP)){
        		setButton(false);
        	} else if (action.equals(Definition.CONTROL_START)){
        		setButton(true);
        	}
        }
    };
	
	/**
	 * Toggle handler. It asks whether ControlService is actually running instead of trusting the
	 * button colour. It then stops or starts the service and paints the button at once, without
	 * waiting for a broadcast.
	 */
	public void onFloat(View view) {
		if (Utils.isMyServiceRunning(this, ControlService.class)) {
			// A stopped state is recorded through PreferenceUtils before the service is stopped.
			PreferenceUtils.saveServiceState(this, false);
			stopService(new Intent(this, ControlService.class));
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				fBtn.setBackground(rBlue);
			} else {
				fBtn.setBackgroundDrawable(rBlue);
			}
		} else {
			startService(new Intent(this, ControlService.class));
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				fBtn.setBackground(rRed);
			} else {
				fBtn.setBackgroundDrawable(rRed);
			}
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so it only changes the button
        // while this activity is in the foreground.
        IntentFilter filter = new IntentFilter(Definition.ALL_STOP);
        filter.addAction(Definition.CONTROL_START);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        // The real service state is read again every time the screen returns, because broadcasts
        // sent while the activity was paused were not received.
        setButton(Utils.isMyServiceRunning(this, ControlService.class));
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	
	@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // super is called, but its return value is ignored. The switch alone decides whether
	        // the item was handled.
	        super.onOptionsItemSelected(item);

	        switch (item.getItemId()) {
	        // Opens the app chooser, then runs the ad calls. The settings case below does the
	        // same.
	        case R.id.OPTION_MENU_APP_LIST:
	        	Intent intentList = new Intent(this ,ChooseAppActivity.class);
				startActivity(intentList);
				//startapp.com Start App Ads
				startAppAd.showAd(); 
				startAppAd.loadAd(); 
	            return true;
	        case R.id.OPTION_MENU_SHARE_THIS_APP:
				// Building and starting the chooser is wrapped so that any failure shows a toast
				// instead of ending the activity.
				try {
		            Intent sendIntent = new Intent();
		            sendIntent.setAction(Intent.ACTION_SEND);
		            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_info));
		            sendIntent.setType("text/plain");
		            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
         	        } catch (Exception e) {
         	        	Toast.makeText(this, getString(R.string.tost_error_again), Toast.LENGTH_LONG).show();
				}
	        
				return true;
	        case R.id.OPTION_MENU_SETTINGS:
	        	// API levels below 11 get PreferenceActivityUnder, and 11 and above get
	        	// PreferenceActivityOver.
	        	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
	        		startActivity(new Intent(this, PreferenceActivityUnder.class));
	        	} else{
	        		startActivity(new Intent(this, PreferenceActivityOver.class));
	        	}
	        	
	        	//startapp.com Start App Ads
 			startAppAd.showAd(); 
 			startAppAd.loadAd(); 
	        	return true;
	        // The action bar home button, enabled in onCreate, opens the website in whatever app
	        // handles ACTION_VIEW.
	        case android.R.id.home:
				Intent websiteUri = new Intent(Intent.ACTION_VIEW,Uri.parse("http://app-website.example/"));
				startActivity(websiteUri);
				return true;
	        default:
	            // Returning false reports the item as not handled here.
	            return false;
	        }
	        
	    }

}
