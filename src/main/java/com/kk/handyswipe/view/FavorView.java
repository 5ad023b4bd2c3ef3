/*
 * Fills a grid of twelve text views with the user's chosen apps, each shown with its label and
 * icon, and places an edit cell after them that opens ChoseAppsActivity. The chosen package names
 * are stored in shared preferences as one semicolon-separated string. On first use, a default list
 * is filtered down to installed packages and saved. setFavorInfo matches each chosen package to a
 * launcher activity and stores a launch intent for each cell index in a sparse array. A click
 * looks up that intent by the index encoded in the cell's content description, then broadcasts a
 * close-panel request to HandySwipeService. checkIsNeedUpdate loads only once, until destory
 * resets its flag.
 */
package com.kk.handyswipe.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.handyswipe.R;
import com.kk.handyswipe.activity.ChoseAppsActivity;
import com.kk.handyswipe.interfaces.HandySwipeUpdateInterface;
import com.kk.handyswipe.service.HandySwipeService;
import com.kk.handyswipe.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavorView extends LinearLayout implements HandySwipeUpdateInterface {

    /**
     * True until the grid has been filled; destory sets it back so the next checkIsNeedUpdate
     * reloads preferences and rebuilds the cells.
     */
    private boolean mCheckIsNeedUpdate = true;
    /**
     * A content description is this prefix plus the cell index, for example pcd_3; handleTouch
     * strips the prefix to find the intent.
     */
    private final String PREFIX_CONTENT_DESCRIPTION = "pcd_";
    private TextView mTextView0, mTextView1, mTextView2, mTextView3, mTextView4, mTextView5,
        mTextView6, mTextView7, mTextView8, mTextView9, mTextView10, mTextView11;
    public FavorView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void checkIsNeedUpdate() {
        if (mCheckIsNeedUpdate) {
            mCheckIsNeedUpdate = false;
            setupChoseApps();
            setFavorInfo();
        }
    }

    /**
     * Inflates grid_layout into this view and caches all twelve cells; listeners are attached
     * later, in setFavorInfo and setupEditButton.
     */
    private void initView() {
        LayoutInflater layoutInflater =
            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.grid_layout, this);
        mTextView0 = (TextView) findViewById(R.id.text_view_0);
        mTextView1 = (TextView) findViewById(R.id.text_view_1);
        mTextView2 = (TextView) findViewById(R.id.text_view_2);
        mTextView3 = (TextView) findViewById(R.id.text_view_3);
        mTextView4 = (TextView) findViewById(R.id.text_view_4);
        mTextView5 = (TextView) findViewById(R.id.text_view_5);
        mTextView6 = (TextView) findViewById(R.id.text_view_6);
        mTextView7 = (TextView) findViewById(R.id.text_view_7);
        mTextView8 = (TextView) findViewById(R.id.text_view_8);
        mTextView9 = (TextView) findViewById(R.id.text_view_9);
        mTextView10 = (TextView) findViewById(R.id.text_view_10);
        mTextView11 = (TextView) findViewById(R.id.text_view_11);
        AppUtil.setClickableTrue(mTextView0);
        AppUtil.setClickableTrue(mTextView1);
        AppUtil.setClickableTrue(mTextView2);
        AppUtil.setClickableTrue(mTextView3);
        AppUtil.setClickableTrue(mTextView4);
        AppUtil.setClickableTrue(mTextView5);
        AppUtil.setClickableTrue(mTextView6);
        AppUtil.setClickableTrue(mTextView7);
        AppUtil.setClickableTrue(mTextView8);
        AppUtil.setClickableTrue(mTextView9);
        AppUtil.setClickableTrue(mTextView10);
        AppUtil.setClickableTrue(mTextView11);
        setContentDescription("favorite");
    }

    /**
     * Package names in display order; entry i goes to cell i.
     */
    private List<String> mChoseFavorApp;

    public void setupChoseApps() {
        mChoseFavorApp = new ArrayList<String>();
        SharedPreferences sharePref =
            getContext().getSharedPreferences(
                "key_shared_preferences_handy_swipe",
                Context.MODE_MULTI_PROCESS);
        // The stored value is package names joined by ';', and null means nothing has been saved
        // yet.
        String packageNameToString =
            sharePref.getString("key_chose_favor_apps", null);
        boolean isFirstRecent = packageNameToString == null ? true : false;
        // First run: keep only the defaults that are installed, join them and save them, so later
        // calls take the split branch; if none are installed, the saved value stays null and this
        // branch runs again next time.
        if (isFirstRecent) {
            ArrayList<String> mThirdApps = new ArrayList<String>();
            mThirdApps.add("com.facebook.katana");
            mThirdApps.add("com.twitter.android");
            mThirdApps.add("com.whatsapp");
            mThirdApps.add("com.tencent.mm");
            mThirdApps.add("com.tencent.mobileqq");
            mThirdApps.add("jp.naver.line.android");
            mThirdApps.add("com.skype.rover");
            mThirdApps.add("com.kakao.talk");
            mThirdApps.add("com.instagram.android");
            mThirdApps.add("com.android.vending");
            mThirdApps.add("com.google.android.gm");
            mThirdApps.add("com.evernote");
            mChoseFavorApp = AppUtil.getInstalledPackage(getContext(), mThirdApps);
            // The first name starts the string and each later one is appended after ';', so two
            // installed packages a and b give a;b.
            for (String pkgName : mChoseFavorApp) {
                if (packageNameToString == null) {
                    packageNameToString = pkgName;
                } else {
                    packageNameToString += (";" + pkgName);
                }
            }
            getContext()
                .getSharedPreferences("key_shared_preferences_handy_swipe",
                    Context.MODE_MULTI_PROCESS).edit()
                .putString("key_chose_favor_apps", packageNameToString).commit();
            // Returns early because this list is already filtered, so checkChoseAppList is not
            // needed.
            return;
        }
        // The saved string is split back into the ordered list, which is then rechecked against
        // installed packages.
        String[] split = packageNameToString.split(";");
        if (split != null) {
            mChoseFavorApp = Arrays.asList(split);
            checkChoseAppList();
        }
    }

    /**
     * Filters the list through AppUtil.getInstalledPackage and rewrites the preference only when
     * the filtered size differs from the saved one.
     */
    private void checkChoseAppList() {
        int preAppSize = mChoseFavorApp.size();
        if (mChoseFavorApp != null) {
            mChoseFavorApp = AppUtil.getInstalledPackage(getContext(), mChoseFavorApp);
            int currentSize = mChoseFavorApp.size();
            if (preAppSize != currentSize) {
                String appListFormat = AppUtil.appListComponentNameToString(mChoseFavorApp);
                getContext()
                    .getSharedPreferences("key_shared_preferences_handy_swipe",
                        Context.MODE_MULTI_PROCESS).edit()
                    .putString("key_chose_favor_apps", appListFormat).commit();
            }
        }
    }

    /**
     * Queries every launcher activity once, then scans them for each chosen index; a match fills
     * cell i with its label and icon and stores an explicit NEW_TASK intent at key i. If a package
     * has several launcher activities, each match rewrites the same cell, so the last one found
     * stays.
     */
    public void setFavorInfo() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);
        // A chosen package with no launcher activity leaves its cell blank but still takes up that
        // index.
        int installedThirdAppsSize = mChoseFavorApp != null ? mChoseFavorApp.size() : 0;
        for (int i = 0; i < installedThirdAppsSize; i++) {
            for (ResolveInfo resolveInfo : allApps) {
                String pkg = resolveInfo.activityInfo.packageName;
                String cls = resolveInfo.activityInfo.name;
                if (pkg.equals(mChoseFavorApp.get(i))) {
                    ComponentName componet = new ComponentName(pkg, cls);
                    Intent intent = new Intent();
                    intent.setComponent(componet);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // There is no cell past index 11, so break leaves the scan for this index, and
                    // any later index also gets null.
                    TextView textView = getSpecifyView(i);
                    if (textView != null) {
                        textView.setOnTouchListener(mOnTouchListener);
                        textView.setOnClickListener(mOnClickListener);
                        textView.setContentDescription(PREFIX_CONTENT_DESCRIPTION + i);
                        // The tag holds the package name, which handleTouch sends as the analytics
                        // event value.
                        textView.setTag(componet.getPackageName());
                    } else {
                        break;
                    }
                    String label = resolveInfo.loadLabel(pm).toString();
                    textView.setText(label);
                    AppUtil.setTextViewBoundsDrawable(getContext(), textView, resolveInfo.loadIcon(getContext()
                        .getPackageManager()));
                    mIntentSparseArray.put(i, intent);
                }
            }
        }
        // Caps the edit cell's index at 11; with twelve chosen apps, cells 0 to 11 are filled and
        // cell 11 is then turned into the edit cell.
        if (installedThirdAppsSize > 11) {
            installedThirdAppsSize = 11;
        }
        setupEditButton(installedThirdAppsSize);
    }

    /**
     * Turns the cell just after the last app into the edit cell: its tag marks it as edit, and its
     * intent opens ChoseAppsActivity in a new task.
     */
    private void setupEditButton(int installedThirdAppsSize) {
        TextView textView = getSpecifyView(installedThirdAppsSize);
        textView.setContentDescription(PREFIX_CONTENT_DESCRIPTION + installedThirdAppsSize);
        textView.setOnTouchListener(mOnTouchListener);
        textView.setOnClickListener(mOnClickListener);
        textView.setTag(FAVORITE_CLICK_EDIT);
        String label = getContext().getResources().getString(R.string.edit);
        textView.setText(label);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_edit);
        AppUtil.setTextViewBoundsDrawable(getContext(), textView, drawable);
        Intent intent = new Intent(getContext(), ChoseAppsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntentSparseArray.put(installedThirdAppsSize, intent);
    }

    /**
     * Maps an index from 0 to 11 to its cached cell; any other index gives null.
     */
    private TextView getSpecifyView(int index) {
        TextView textView;
        switch (index) {
            case 0:
                textView = mTextView0;
                break;
            case 1:
                textView = mTextView1;
                break;
            case 2:
                textView = mTextView2;
                break;
            case 3:
                textView = mTextView3;
                break;
            case 4:
                textView = mTextView4;
                break;
            case 5:
                textView = mTextView5;
                break;
            case 6:
                textView = mTextView6;
                break;
            case 7:
                textView = mTextView7;
                break;
            case 8:
                textView = mTextView8;
                break;
            case 9:
                textView = mTextView9;
                break;
            case 10:
                textView = mTextView10;
                break;
            case 11:
                textView = mTextView11;
                break;
            default:
                textView = null;
                break;
        }
        return textView;
    }

    /**
     * Launch intent for each cell index, keyed the same way as the content description suffix.
     */
    private SparseArray<Intent> mIntentSparseArray = new SparseArray<Intent>();
    private final String FAVORITE_CLICK_EDIT = "favorite_click_edit";

    /**
     * Highlights a cell while it is pressed and clears the highlight on up, cancel or outside; it
     * returns false so the click listener still fires.
     */
    public final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(getResources().getColor(R.color.dk_blue));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(Color.TRANSPARENT);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            return false;
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleTouch(v);
        }
    };

    /**
     * Sends an analytics event, launches the intent stored for the cell's index, then broadcasts
     * ACTION_CLOSE_PANEL so the service hides the panel.
     */
    private void handleTouch(View v) {
        String tag = (String) v.getTag();
        if (tag != null) {
            if (tag.equals(FAVORITE_CLICK_EDIT)) {
                MobclickAgent.onEvent(getContext(), FAVORITE_CLICK_EDIT);
            } else {
                MobclickAgent.onEvent(getContext(), "favorite_click_type", tag);
            }
        }
        // Recovers the index from the content description, so pcd_4 gives 4.
        int index =
            Integer.parseInt(v.getContentDescription().toString()
                .replace(PREFIX_CONTENT_DESCRIPTION, ""));
        Intent intent = mIntentSparseArray.get(index);
        // Launch errors, such as an app removed since the grid was built, are swallowed so the
        // close broadcast still goes out.
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
        }
        Intent closeIntent = new Intent(HandySwipeService.ACTION_CLOSE_PANEL);
        getContext().sendBroadcast(closeIntent);
    }

    /**
     * Clears every cell's text, icons and listeners and re-arms mCheckIsNeedUpdate; tags and
     * stored intents stay until the next fill replaces the entries at the same indices.
     */
    public void destory() {
        if (mChoseFavorApp != null) {
            mChoseFavorApp.clear();
        }
        for (int i = 0; i < 12; i++) {
            TextView textView = getSpecifyView(i);
            if (textView == null) {
                continue;
            }
            textView.setText(null);
            textView.setCompoundDrawables(null, null, null, null);
            textView.setOnClickListener(null);
            textView.setOnTouchListener(null);
        }
        mCheckIsNeedUpdate = true;
    }
}
