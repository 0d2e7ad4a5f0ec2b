/*
 * Lets the user mark which launchable apps are chosen, storing one boolean per app in the
 * "Chosen_app" shared preferences. onCreate wires up the list, the adapter and the fast-scroll
 * bar, then starts LoadAppList. LoadAppList queries launcher activities off the UI thread, sorts
 * them by label, and passes them to both the adapter and mAppList. Each app's preference key is
 * its package name followed by its activity class name, and an app with no stored value counts as
 * chosen. Row clicks toggle one key, the menu sets or clears every key, and the adapter rereads
 * the stored value each time it binds a row.
 */
package mic.pandora.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andraskindler.quickscroll.QuickScroll;
import com.andraskindler.quickscroll.Scrollable;
import com.startapp.android.publish.StartAppSDK;

import java.util.Collections;
import java.util.List;

public class ChooseAppActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID",true);
		setContentView(R.layout.chooseapplistview);
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.actionbar_background));
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowTitleEnabled(true);
		}
		// The adapter starts with no list, and its checked and indicator arrays exist only after
		// setItemList runs. The list wrapper is hidden in onPreExecute and shown only once loading
		// succeeds.
		mAppChooseAdapter = new AppChooseAdapter(this, null);
		mProgress = (ProgressBar) findViewById(R.id.progressBar_choose);
		listWrapper = (RelativeLayout) findViewById(R.id.listwrap);
		ListView mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAppChooseAdapter);
		QuickScroll quickscroll = (QuickScroll) findViewById(R.id.quickscroll);
		quickscroll.init(3, mListView, mAppChooseAdapter,
				1);
		quickscroll.setFixedSize(1);
		quickscroll
				.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48.0F);
		// The task's result arrives in onPostExecute on the UI thread, which is the only place
		// mAppList and the adapter's list are filled.
		new LoadAppList().execute();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row is flipped in memory first and the new value is then persisted at once.
				// This is needed because getView overwrites the in-memory flag with the stored
				// value whenever it rebinds a row.
				mAppChooseAdapter.setChecked(position);
				mAppChooseAdapter.notifyDataSetChanged();
				SharedPreferences sharedPreferences = getSharedPreferences("Chosen_app", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The key is the package-plus-activity string that getView tagged onto this row
				// view. commit writes synchronously before the handler returns.
				editor.putBoolean((String)view.getTag(R.id.key_pack_appname), mAppChooseAdapter.getChecked(position));
				editor.commit();
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chooseapp, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored, so only the switch below decides whether the item was
		// handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.OPTION_MENU_SELECTALL:
			mProgress.setVisibility(View.VISIBLE);
			SharedPreferences sharedPreferences = getSharedPreferences("Chosen_app", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// mAppList is null until loading finishes. In that case the launcher activities are
			// queried again here on the UI thread, unsorted, since order does not matter when
			// writing keys.
			if (mAppList!=null) {
				for (final ResolveInfo resolveInfo : mAppList) {
					editor.putBoolean(resolveInfo.activityInfo.packageName
							+ resolveInfo.activityInfo.name, true);
				}
			}
			else {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				final PackageManager mPackageManager = getPackageManager();
				final List<ResolveInfo> mApplications = mPackageManager.queryIntentActivities(
						mainIntent, 0);
				for (final ResolveInfo resolveInfo : mApplications) {
					editor.putBoolean(resolveInfo.activityInfo.packageName
							+ resolveInfo.activityInfo.name, true);
				}
			}
			editor.commit();
			// Redrawing makes getView reread each visible row's key into isCheckedConfrim, so the
			// checkboxes follow the values just committed. The progress bar is shown and hidden
			// within the same UI-thread call.
			mAppChooseAdapter.notifyDataSetChanged();
			mProgress.setVisibility(View.GONE);
			return true;
		case R.id.OPTION_MENU_DESELECTALL:
			mProgress.setVisibility(View.VISIBLE);
			sharedPreferences = getSharedPreferences("Chosen_app", MODE_PRIVATE);
			editor = sharedPreferences.edit();
			if (mAppList!=null) {
				for (final ResolveInfo resolveInfo : mAppList) {
					editor.putBoolean(resolveInfo.activityInfo.packageName
							+ resolveInfo.activityInfo.name, false);
				}
			}
			else {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				final PackageManager mPackageManager = getPackageManager();
				final List<ResolveInfo> mApplications = mPackageManager.queryIntentActivities(
						mainIntent, 0);
				for (final ResolveInfo resolveInfo : mApplications) {
					editor.putBoolean(
							resolveInfo.activityInfo.packageName
									+ resolveInfo.activityInfo.name, false);
				}				
			}
			editor.commit();
			mAppChooseAdapter.notifyDataSetChanged();
			mProgress.setVisibility(View.GONE);
			return true;
		default:
			// The user's action was not recognized.
			return false;
		}
	}

	private AppChooseAdapter mAppChooseAdapter;
	private ProgressBar mProgress;
	private RelativeLayout listWrapper;
	/**
	 * A null value means the list has not loaded yet, or the activity is finishing. The select-all
	 * and deselect-all branches test for it.
	 */
	private List<ResolveInfo> mAppList =null; 

	private class LoadAppList extends AsyncTask<Void, Void, List<ResolveInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			listWrapper.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(List<ResolveInfo> result) {
			super.onPostExecute(result);
			// On a null result the list stays hidden and mAppList stays null, so the menu actions
			// fall back to their own query.
			if (result!=null) {
				mAppList= result;
				mAppChooseAdapter.setItemList(result);
				listWrapper.setVisibility(View.VISIBLE);
			}
			else
				Toast.makeText(ChooseAppActivity.this, "Oops! Try again later", Toast.LENGTH_SHORT).show();
			mProgress.setVisibility(View.GONE);
		}

		@Override
		protected List<ResolveInfo> doInBackground(Void... params) {
			final PackageManager mPackageManager = getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> mApplications = mPackageManager.queryIntentActivities(
					mainIntent, 0);
			// DisplayNameComparator loads each label through the package manager. Sorting here
			// keeps that work off the UI thread, and row positions follow this label order.
			Collections.sort(mApplications, new ResolveInfo.DisplayNameComparator(
					mPackageManager));

			return mApplications;
		}

	}
@SuppressWarnings("deprecation")
	class AppChooseAdapter extends BaseAdapter implements Scrollable {

		private Context mContext;
		private List<ResolveInfo> mApplications;
		private Character[] mIndicator;
		/**
		 * Holds one flag per row, indexed like mApplications. setItemList recreates it all false,
		 * and getView then fills it from preferences as rows are bound.
		 */
		private boolean[] isCheckedConfrim;
		private LayoutInflater inflater;

		public AppChooseAdapter(Context context, List<ResolveInfo> mListInfo) {
			this.mContext = context;
			mApplications = mListInfo;
			inflater = LayoutInflater.from(mContext);
		}
		
		public void setChecked(int position) {
			isCheckedConfrim[position] = !isCheckedConfrim[position];
		}
		public boolean getChecked(int position) {
			return isCheckedConfrim[position];
		}
		public Character getIndicator(int position) {
			return mIndicator[position];
		}

		@Override
		public int getCount() {
			// With no list this reports two rows. For those rows getItem returns null, and getView
			// returns them without binding anything.
			return mApplications != null ? mApplications.size() : 2;
		}

		@Override
		public Object getItem(int position) {
			return mApplications != null ? mApplications.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setItemList(final List<ResolveInfo> itemList) {
			mApplications = itemList;
			// Both arrays are sized to the new list, so a position from the list view or the
			// scroll bar indexes the list and both arrays alike.
			int listSize = mApplications.size();
			isCheckedConfrim = new boolean[listSize];
			mIndicator = new Character[listSize];
			PackageManager mPackageManager = getPackageManager();
			for (int i = 0; i < listSize; i++) {
				// The indicator is the first character of the app's label, so "Camera" gives 'C'.
				// The QuickScroll bar shows it through getIndicatorForPosition.
				mIndicator[i] = mApplications.get(i).loadLabel(mPackageManager)
						.charAt(0);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				// A new row view is inflated only when there is no recycled view to reuse. Its
				// child views are cached in a ViewHolder stored as the view's untagged tag.
				v = inflater.inflate(R.layout.adapterchoose, null);
				holder = new ViewHolder();
				holder.ivAppIcon = (ImageView) v.findViewById(R.id.app_icon);
				holder.tvAppName = (TextView) v.findViewById(R.id.label_app_name);
				holder.ivAppCheck = (CheckBox) v.findViewById(R.id.checkBox);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			ResolveInfo entry = (ResolveInfo) getItem(position);
			if (entry != null) {
				PackageManager mPackageManager = getPackageManager();
				holder.ivAppIcon.setImageDrawable(entry
						.loadIcon(mPackageManager));
				holder.tvAppName.setText(entry.loadLabel(mPackageManager));
				// Because the checkbox neither takes clicks nor focus, a tap reaches the list's
				// item click listener, which does the toggling and persisting.
				holder.ivAppCheck.setClickable(false);
				holder.ivAppCheck.setFocusable(false);
				v.setTag(R.id.key_pack_appname, entry.activityInfo.packageName
						+ entry.activityInfo.name);
				SharedPreferences sharedPreferences = getSharedPreferences("Chosen_app", MODE_PRIVATE);
				// The default is true, so an app without a stored key shows as chosen. Only an
				// explicit false leaves it unchecked.
				isCheckedConfrim[position] = sharedPreferences.getBoolean(
						(String) v.getTag(R.id.key_pack_appname), true);
				holder.ivAppCheck.setChecked(isCheckedConfrim[position]);
			}
			return v;

		}

		@Override
		public String getIndicatorForPosition(int childposition, int groupposition) {
			return getIndicator(childposition).toString();
		}

		@Override
		public int getScrollPosition(int childposition, int groupposition) {
			// Rows are a flat list, so the scroll position is the row index itself and the group
			// argument is ignored.
			return childposition;
		}

	}

	/**
	 * Caches a row's child views so that findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	static class ViewHolder {
		private ImageView ivAppIcon;
		private TextView tvAppName;
		private CheckBox ivAppCheck;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loaded list is dropped only when the activity is really finishing, and not when it
		// is destroyed for another reason such as a configuration change.
		if (isFinishing()) {
			mAppList = null;
		}
	}

}
