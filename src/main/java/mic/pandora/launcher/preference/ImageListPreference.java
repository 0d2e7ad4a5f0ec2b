/*
 * List preference whose dialog shows each floating-image choice as an icon, a name and a radio
 * button. onPrepareDialogBuilder builds the fixed list from setImageList and preselects the row
 * saved under PositionNum. A tap stores both the drawable id and the position in
 * PREFER_FLOATING_IMAGE. Tapping the last row, position 11, broadcasts a request for the settings
 * screen to open the gallery. Any other choice restarts LauncherFloatingService if the float state
 * is on. The context sits in a static field shared by every instance and by the adapter.
 */
package mic.pandora.launcher.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import mic.pandora.launcher.Definition;
import mic.pandora.launcher.R;
import mic.pandora.launcher.service.LauncherFloatingService;
import mic.pandora.launcher.utils.PreferenceUtils;

/**
 * ListPreference that shows an image next to each entry in its dialog.
 */
@SuppressWarnings("deprecation")
public class ImageListPreference extends ListPreference {
	
	/**
	 * Static, so the context of the instance constructed most recently is used by all instances
	 * and their adapters.
	 */
	private static Context mContext;
	
	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public ImageListPreference(Context context) {
		// The two-argument constructor has already stored the context, so the assignment after it
		// repeats that work.
		this(context, null);
		mContext = context;
	}
	
	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    
    	SharedPreferences prefer = mContext.getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE);
    	// Defaults to row 0, the red circle, when no position has been saved.
    	int mPosition = prefer.getInt("PositionNum", 0);
    	final AppAdapter adapter = new AppAdapter(setImageList());
		builder.setSingleChoiceItems(adapter, mPosition, new DialogInterface.OnClickListener() {
	
		@Override
        public void onClick(final DialogInterface dialog, final int which) {
			// Both values are saved. The drawable id chooses the floating image, and the row index
			// preselects the row the next time the dialog opens.
			PreferenceUtils.saveImageId(mContext, adapter.getItem(which).mImage);
			SavePosition(which);
			// 11 is the index of the From Gallery row in setImageList. Any change to that list's
			// order must keep this number in step.
			if(which == 11){
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Definition.START_GALLERY));
			}else if(PreferenceUtils.getFloatState(mContext)){
			    // Stopping, sleeping 500 ms and starting again brings the service back up after
			    // the new image id is saved. The sleep blocks the thread that delivers the click
			    // for that half second.
			    mContext.stopService(new Intent(mContext, LauncherFloatingService.class));
			    try {
			        Thread.sleep(500);
			    } catch (InterruptedException e) {
			        e.printStackTrace();
			    }
			    mContext.startService(new Intent(mContext, LauncherFloatingService.class));
			}
			dialog.dismiss();
       }
	});
	
		// A null positive button leaves the dialog without one, so tapping a row is the only way
		// to choose.
		builder.setPositiveButton(null, null);
    }
	
	/**
	 * Adapter over the rows built by setImageList. Each row's position is also its item id.
	 */
	class AppAdapter extends BaseAdapter {
		private ArrayList<ImageListRow> mListRowInfo; 
		
		public AppAdapter(ArrayList<ImageListRow> data ){
			mListRowInfo = data;
		}
		
		@Override
		public int getCount() {
			return mListRowInfo.size();
		}

		@Override
		public ImageListRow getItem(int position) {
			return mListRowInfo.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				// Reuses convertView when the list offers one and inflates a new row only when it
				// does not.
				if (v == null)    v = LayoutInflater.from(mContext).inflate(R.layout.adapterimagepreference, null);
				
		    	ImageView mIcon = (ImageView) v.findViewById(R.id.floaticon);
		    	TextView mName = (TextView) v.findViewById(R.id.iconname);
		    	RadioButton mBtn = (RadioButton)v.findViewById(R.id.radioBtn);
		    	
		    	mIcon.setImageDrawable(mContext.getResources().getDrawable(mListRowInfo.get(position).mImage));
		    	mName.setText(mListRowInfo.get(position).mImageName);
		    	
	        	// The radio button is display-only. Making it neither clickable nor focusable lets
	        	// taps reach the row and the dialog's click listener.
	        	mBtn.setClickable(false);
		    	mBtn.setFocusable(false);
	        	// A row shows as checked when its drawable id equals the saved image id, not when
	        	// its position equals PositionNum.
	        	mBtn.setChecked(mListRowInfo.get(position).mImage == PreferenceUtils.getImageId(mContext));
	  
				return v;
		}
	}
	
	/**
	 * Builds a new list on every call. The order here fixes the positions stored as PositionNum
	 * and the gallery index checked in the click listener.
	 */
	public ArrayList<ImageListRow> setImageList() {
		ArrayList<ImageListRow> mList = new ArrayList<ImageListRow>();
	
		ImageListRow mRow0 = new ImageListRow(R.drawable.ic_knock_circle, "Red Circle");
		ImageListRow mRow1 = new ImageListRow(R.drawable.ic_yellow_star, "Yellow Star");
		ImageListRow mRow2 = new ImageListRow(R.drawable.ic_float_cat, "Cute Cat");
		ImageListRow mRow3 = new ImageListRow(R.drawable.ic_float_heart, "Pink Heart");
		ImageListRow mRow4 = new ImageListRow(R.drawable.ic_float_lucky, "Lucky 7");
		ImageListRow mRow5 = new ImageListRow(R.drawable.ic_float_cowboy, "Nice Cowboy");
		ImageListRow mRow6 = new ImageListRow(R.drawable.ic_float_matreshka, "Red Matreshka");
		ImageListRow mRow7 = new ImageListRow(R.drawable.ic_float_star, "Baby Star");
		ImageListRow mRow8 = new ImageListRow(R.drawable.ic_float_cupcake, "Sweet Cupcake");
		ImageListRow mRow9 = new ImageListRow(R.drawable.ic_float_tea, "Green Leaf");
		ImageListRow mRow10 = new ImageListRow(R.drawable.ic_float_mushroom, "Blue Mushroom");
		ImageListRow mRow11 = new ImageListRow(R.drawable.ic_float_gallery, "From Gallery"); // Picking this row asks the preference activity to open the gallery.
		
		mList.add(mRow0);
		mList.add(mRow1);
		mList.add(mRow2);
		mList.add(mRow3);
		mList.add(mRow4);
		mList.add(mRow5);
		mList.add(mRow6);
		mList.add(mRow7);
		mList.add(mRow8);
		mList.add(mRow9);
		mList.add(mRow10);
		mList.add(mRow11);
		
		return mList;
	}
	
	/**
	 * Writes to the same PREFER_FLOATING_IMAGE file that onPrepareDialogBuilder reads, using a
	 * synchronous commit.
	 */
	private void SavePosition(int position) {
	    	//to save image position.
	    	SharedPreferences pref3 = mContext.getSharedPreferences("PREFER_FLOATING_IMAGE", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor edit = pref3.edit();
			edit.putInt("PositionNum", position);
			edit.commit();
	    }

}
