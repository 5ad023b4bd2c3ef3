/*
 * Lets the user pick favourite apps from the launchable apps and saves the picks as a string in
 * shared preferences. onCreate starts a background task that reads the saved string and builds the
 * app list while a progress dialog shows. onPostExecute then restores the saved selection, sorts
 * selected apps first and the rest by title, and binds the list. Tapping a row toggles its package
 * in mSelectPkgs. Done writes the selection, while Cancel leaves the stored value unchanged.
 */
package com.kk.handyswipe.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.handyswipe.R;
import com.kk.handyswipe.util.AppInfo;
import com.kk.handyswipe.util.AppUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChoseAppsActivity extends Activity implements
View.OnClickListener {
	private LinearLayout mButtonLayout;
	public static final String tag = "ChoseAppsActivity";
	private ListView mListView;
	/**
	 * Filled on the background thread and read by the adapter only after onPostExecute has bound
	 * it.
	 */
	private ArrayList<AppInfo> mApps;
	/**
	 * Holds package names, not component names, so two activities from one package are checked and
	 * unchecked together.
	 */
	private ArrayList<String> mSelectPkgs = new ArrayList<String>();
	/**
	 * The saved ';'-separated string, read by the loading task and split by bindOldData.
	 */
	private String mPkgs;
	private Drawable mDefaultDrawable;
	private ProgressDialog mProgressDialog;
	private SelectorAdapter mSelectorAdapter;
	private AsyncTask<Integer, Integer, Integer> mLoadAppsListTask;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applist_activity);

		// The list view is only touched in onPostExecute, which runs on the UI thread after
		// onCreate returns, so it is found in time.
		mLoadAppsListTask = new loadAppsListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		showProgressDialog();
		
		// Stays null, so a row whose icon failed to load shows no image.
		mDefaultDrawable = null;
	
		mListView = (ListView) findViewById(R.id.appList);
		mButtonLayout = (LinearLayout) findViewById(R.id.button_layout);
		initTitle();
		initTopLayout();
		
	}
	
	private  void showProgressDialog() {
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.loading));
		mProgressDialog.show();
	}

	private void initTitle() {
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getResources().getString(
					R.string.choose_app));
		}		
	}



	/**
	 * Rebuilds the selection from the saved string. "a;b" gives [a, b], and null gives an empty
	 * list. An empty string splits to one entry that is itself empty.
	 */
	private void bindOldData() {
	    	mSelectPkgs.clear();
	    	if (mPkgs != null) {		    	
		        String[] strs = mPkgs.split(";");
		        for (int i = 0; i < strs.length; i++) {
		            mSelectPkgs.add(strs[i]);
		        }
	    	}
	
	   
	    
	}
	
	 private void initTopLayout() {
	        mButtonLayout.setVisibility(View.VISIBLE);
	        Button done = (Button) findViewById(R.id.done);
	        done.setOnClickListener(new Button.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // The selection is stored before finish, so it is committed while the activity
	                // is still alive.
	                returnAppsStr();
	                finish();
	            }
	        });
	        Button cancel = (Button) findViewById(R.id.cancel);
	        cancel.setOnClickListener(new Button.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                setResult(RESULT_CANCELED);
	                finish();

	            }
	        });
	    }

	protected void returnAppsStr() {		
		 if (mSelectPkgs == null) {
			setResult(RESULT_CANCELED);
		}else{
			 // commit writes synchronously under key_chose_favor_apps. The mode and file name
			 // match the read in the loading task.
			 final String appsStr = AppUtil
			          .appListComponentNameToString(mSelectPkgs);		
			 final SharedPreferences sharedPreferences = getSharedPreferences(
			          "key_shared_preferences_handy_swipe",
			          Context.MODE_MULTI_PROCESS);
			 sharedPreferences.edit()
                .putString("key_chose_favor_apps", appsStr).commit();
		 }		
	}


	@Override
	protected void onStart() {
		
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// A list still loading is dropped, since the fields it fills are cleared here.
		mLoadAppsListTask.cancel(true);
		mPkgs = null;
		if (mApps != null) {
			mApps.clear();
		}
		mApps = null;
		mDefaultDrawable = null;
		
	}

	/**
	 * Matches on package name only, because mSelectPkgs stores packages.
	 */
	boolean isChecked(ComponentName componentName) {
		if (mSelectPkgs != null) {
			return  mSelectPkgs.contains(componentName.getPackageName());
		} else {
			return false;
		}

	}
	
    public void ItemsClick(View view) {
        
        // The size is taken before toggling, and adding is allowed while it is at most 10. At 10
        // selected a tap adds an eleventh. At 11 the tap is ignored and the box stays unchecked.
        final int SelectPkgSize = mSelectPkgs.size();
        // The tag is the AppInfo that getView attached when it bound this row.
        final AppInfo item = (AppInfo) view.getTag();
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.mark);
        final String pkg = item.componentName.getPackageName();
        if(isChecked(item.componentName)) {
            mSelectPkgs.remove(pkg);
            checkBox.setChecked(false);
            
                 
        } else if (SelectPkgSize <= 10) {              
            mSelectPkgs.add(pkg);
            checkBox.setChecked(true);           
            
        }
    }


	@Override
	public void onClick(View v) {
		
		
	}

    class SelectorAdapter extends BaseAdapter {        
       
        
        public SelectorAdapter() {
            
            
        }
       
        public int getCount() {
            return mApps != null ? mApps.size() : 0;
        }

        public Object getItem(int position) {
            return mApps != null ? mApps.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView. Every bound row resets its icon, title and check state, so a
         * reused row never shows a previous app's values.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(
                        R.layout.chose_app_list_item, parent, false);
             
               
            }
            if (mApps != null) {
                AppInfo info = mApps.get(position);              
              
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.mark);
                TextView appName = (TextView) view.findViewById(R.id.appName);
                appName.setText(info.title);
                if (info.iconDrawable != null) {
                    icon.setImageDrawable(info.iconDrawable);    
                }else{
                    icon.setImageDrawable(mDefaultDrawable);    
                }
               
                checkBox.setChecked(isChecked(info.componentName));
                view.setTag(info);
            }
            return view;
        }
    }
    
    private class loadAppsListTask extends AsyncTask<Integer, Integer, Integer>{

    
        @Override
        protected Integer doInBackground(Integer... params) {
            // Runs on a worker thread. It writes mPkgs and mApps, which onPostExecute then reads
            // on the UI thread.
            final SharedPreferences sharedPreferences = getSharedPreferences(
                    "key_shared_preferences_handy_swipe",
                    Context.MODE_MULTI_PROCESS);
            mPkgs = sharedPreferences.getString(
                    "key_chose_favor_apps", null);
            
            mApps = new ArrayList<AppInfo>();

            final List<ResolveInfo> resolveInfos = AppUtil.getAppsInfo(ChoseAppsActivity.this);
            // Icons and labels are loaded here so that the PackageManager work stays off the UI
            // thread.
            for (ResolveInfo info : resolveInfos) {
                final AppInfo appInfo = new AppInfo();
                final ComponentName componentName = new ComponentName(
                        info.activityInfo.packageName, info.activityInfo.name);
                appInfo.componentName = componentName;
                appInfo.iconDrawable = info.loadIcon(getPackageManager());
                appInfo.title = info.loadLabel(getPackageManager()).toString();
                mApps.add(appInfo);
            }
            return null;
        }
        
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
                     
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Must run before the sort, because the comparator reads mSelectPkgs to move selected
            // apps to the top.
            bindOldData(); 
    
            Collections.sort(mApps, new Comparator<AppInfo>() {
    
                @Override
                public int compare(AppInfo lhs, AppInfo rhs) {
                    // Selected apps come before unselected ones, so a selected "Zoo" precedes an
                    // unselected "Apple". Otherwise trimmed titles are compared with the locale
                    // Collator. Equal titles fall back to ComponentName order, so distinct apps
                    // never compare equal.
                    if (lhs == null || rhs == null) {
                        return 0;
                    }
                    int result = 1;                  
                    final Collator collator = Collator.getInstance();
                    boolean checkA = false;
                    boolean checkB = false;
                    if (mSelectPkgs != null && !mSelectPkgs.isEmpty()) {
                        checkA = mSelectPkgs.indexOf(lhs.componentName
                                .getPackageName()) > -1 ? true : false;
                        checkB = mSelectPkgs.indexOf(rhs.componentName
                                .getPackageName()) > -1 ? true : false;
                    }
                    if (checkA && !checkB) {
                        result = -1;
                    } else if (checkB && !checkA) {
                        result = 1;
                    } else {
                        result = collator.compare(lhs.title.trim(),
                                rhs.title.trim());
                        if (result == 0) {
                            result = lhs.componentName
                                    .compareTo(rhs.componentName);
                        }
                    }                   
                    return result;
                }
            });
            mSelectorAdapter = new SelectorAdapter();
            mListView.setAdapter(mSelectorAdapter);    
            // The row view is passed on because ItemsClick reads the AppInfo from its tag and its
            // checkbox.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) { 
                    ItemsClick(view);
                }
            });
        }
    }

}
