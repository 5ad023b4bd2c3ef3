/*
 * Shows up to twelve recent tasks as labelled, icon-topped cells in an inflated grid, each with a
 * hidden delete button beside it. setRecentInfo reads the task list from ActivityManager, resolves
 * each task's intent through PackageManager and packs the usable ones into slots 0, 1, 2 and so
 * on, keeping each slot's launch intent in mIntentSparseArray. Each cell's content description
 * encodes its slot number, and each delete button's encodes its package name; handleTouch decodes
 * these to either launch the task or close that package and rebuild the grid. checkIsNeedUpdate
 * fills the grid only once, until destory clears everything and re-arms it.
 */
package com.kk.handyswipe.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.handyswipe.R;
import com.kk.handyswipe.interfaces.HandySwipeDeleteInterface;
import com.kk.handyswipe.interfaces.HandySwipeUpdateInterface;
import com.kk.handyswipe.util.AppUtil;

import java.util.List;

/**
 * Display Recent Activity Task Info.
 */
public class RecentView extends LinearLayout implements HandySwipeUpdateInterface,HandySwipeDeleteInterface {

    /**
     * Caps both the number of tasks requested and the number of slots; it must match the twelve
     * view fields and the switch cases, since getSpecifyView and getSpecifyImageButton return null
     * past index 11.
     */
    private final int  MAX_RECENT_TASKS = 12;

    /**
     * Number of slots filled so far; showDeleteButton reveals only this many buttons.
     * setRecentInfo only adds to it, so destory must reset it before a refill.
     */
    private int  mDisplayedTotal; //显示Text View的总数

    /**
     * A slot's cell gets this prefix plus its slot number, e.g. "pcd_text_view3", which
     * handleTouch strips and parses back to 3.
     */
    private final String PREFIX_CONTENT_TEXT_VIEW_DESCRIPTION = "pcd_text_view"; //TextView的contentDescription前缀，后接位置序号

    /**
     * handleTouch strips this prefix to recover the package to close.
     */
    private final String PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON = "pcd_image_button"; //删除按钮的contentDescription前缀，后接包名
    private TextView mTextView0;

    private TextView mTextView1;

    private TextView mTextView2;

    private TextView mTextView3;

    private TextView mTextView4;

    private TextView mTextView5;

    private TextView mTextView6;

    private TextView mTextView7;

    private  TextView mTextView8;

    private  TextView mTextView9;

    private  TextView mTextView10;

    private  TextView mTextView11;

    private ImageButton mImageButton0;

    private ImageButton mImageButton1;

    private ImageButton mImageButton2;

    private ImageButton mImageButton3;

    private ImageButton mImageButton4;

    private ImageButton mImageButton5;

    private ImageButton mImageButton6;

    private ImageButton mImageButton7;

    private  ImageButton mImageButton8;

    private  ImageButton mImageButton9;

    private  ImageButton mImageButton10;

    private  ImageButton mImageButton11;

    /**
     * Launch intents keyed by slot number, not by position in the task list, because unresolvable
     * tasks are skipped.
     */
    private SparseArray<Intent> mIntentSparseArray = new SparseArray<Intent>();

    /**
     * True means the grid must be (re)loaded on the next checkIsNeedUpdate; destory sets it back
     * to true.
     */
    private boolean mCheckIsNeedUpdate = true;

    /**
     * Shared by the cells and the delete buttons; handleTouch tells them apart by content
     * description.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleTouch(v);
        }
    };

    /**
     * Highlights a cell while pressed and clears it on release, cancel or outside touch; returning
     * false leaves the event to the click and long-click listeners.
     */
    public final OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(getResources().getColor(R.color.dk_blue));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(Color.TRANSPARENT);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL ||
                    motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
            return false;
        }
    };
    private boolean isDeleteButtonShowing;

    /**
     * Returning true consumes the long press, so no click launch follows it.
     */
    private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showDeleteButton();
            return true;
        }
    };

    /**
     * Loads at most once per reset, so repeated calls reuse the current grid.
     */
    @Override
    public void checkIsNeedUpdate() {
        if(mCheckIsNeedUpdate) {
            mCheckIsNeedUpdate = false;
            setRecentInfo(); //对当前的状态进行更新
        }
    }

    public RecentView(Context context) {
        super(context);
        initView();
    }
    /**
     * Inflates the grid into this layout, then caches the twelve cells and twelve delete buttons
     * by id for slot lookups.
     */
    private void initView() {
        final LayoutInflater layoutInflater =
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


        mImageButton0 = (ImageButton) findViewById(R.id.delete_btn_0);
        mImageButton1 = (ImageButton) findViewById(R.id.delete_btn_1);
        mImageButton2 = (ImageButton) findViewById(R.id.delete_btn_2);
        mImageButton3 = (ImageButton) findViewById(R.id.delete_btn_3);
        mImageButton4 = (ImageButton) findViewById(R.id.delete_btn_4);
        mImageButton5 = (ImageButton) findViewById(R.id.delete_btn_5);
        mImageButton6 = (ImageButton) findViewById(R.id.delete_btn_6);
        mImageButton7 = (ImageButton) findViewById(R.id.delete_btn_7);
        mImageButton8 = (ImageButton) findViewById(R.id.delete_btn_8);
        mImageButton9 = (ImageButton) findViewById(R.id.delete_btn_9);
        mImageButton10 = (ImageButton) findViewById(R.id.delete_btn_10);
        mImageButton11 = (ImageButton) findViewById(R.id.delete_btn_11);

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

        setContentDescription("recent");

    }

    /**
     * Each resolvable task fills the next free slot, and each unresolvable one raises lossCount so
     * the slot number i-lossCount stays packed. E.g. tasks 0 and 2 resolve but 1 does not: task 0
     * goes to slot 0, task 2 to slot 1. Because at most MAX_RECENT_TASKS tasks are returned, the
     * slot never exceeds 11.
     */
    public void setRecentInfo() {
        Context context = getContext();

        final PackageManager pm = context.getPackageManager();

        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RecentTaskInfo> recentTasks =
                am.getRecentTasks(MAX_RECENT_TASKS, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        int numTasks = recentTasks.size(); //获得task的总数量
        int lossCount = 0;
        for (int i = 0, index = 0; i < numTasks && (index < MAX_RECENT_TASKS); ++i) {
            final ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(i);
            // Works on a copy of the task's base intent, replacing its component with the
            // originally launched activity when the task has one.
            Intent intent = new Intent(recentInfo.baseIntent); //获得Intent意图
            if (recentInfo.origActivity != null) {
                intent.setComponent(recentInfo.origActivity);
            }
            //清除FLAG_ACTIVITY_RESET_TASK_IF_NEEDED，并设置FLAG_ACTIVITY_NEW_TASK
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) |
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            // Fetched before resolving; it is only written to when resolution succeeds.
            final TextView textView = getSpecifyView(i-lossCount);
            // Returns null when nothing installed handles the intent; that task then takes no
            // slot.
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo != null) {
                final ActivityInfo activityInfo = resolveInfo.activityInfo;
                textView.setContentDescription(PREFIX_CONTENT_TEXT_VIEW_DESCRIPTION + (i-lossCount));
                textView.setOnTouchListener(mOnTouchListener);
                textView.setOnClickListener(mOnClickListener);
                textView.setOnLongClickListener(mOnLongClickListener);
                // Sets the app icon as the cell's compound drawable.
                AppUtil.setTextViewBoundsDrawable(getContext(), textView, activityInfo.loadIcon(getContext().getPackageManager()));
                String title = activityInfo.loadLabel(pm).toString(); //获取本地化名称
                textView.setText(title);
                mIntentSparseArray.put(i-lossCount, intent); //保存该位置对应的Intent
                // The delete button in the same slot carries the package name, not the slot
                // number.
                ImageButton imageButton = getSpecifyImageButton(i-lossCount);
                imageButton.setContentDescription(PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON + activityInfo.packageName);
                imageButton.setOnClickListener(mOnClickListener);
                mDisplayedTotal++;
            } else {
                lossCount++;
            }
        }
    }

    /**
     * Cells and delete buttons share this handler; views with no content description are ignored.
     */
    private void handleTouch(View v) {
        String description = (String)v.getContentDescription();
        if (description == null) {
            return;
        }
        if (description.contains(PREFIX_CONTENT_TEXT_VIEW_DESCRIPTION)) {
            // Recovers the slot number from a description like "pcd_text_view3" and looks up the
            // intent stored for that slot.
            int index = Integer.parseInt(v.getContentDescription().toString().replace(PREFIX_CONTENT_TEXT_VIEW_DESCRIPTION, ""));
            Intent intent = mIntentSparseArray.get(index);
            try {
                getContext().startActivity(intent);
            } catch (Exception ex) {
                // 无法启动时忽略，仍然关闭面板
            }
            // Tells the panel to close.
            getContext().sendBroadcast(new Intent("com.kk.handyswipe.action_close_panel"));
        } else if (description.contains(PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON)) {
            // Everything after the prefix is the package name set in setRecentInfo.
            String resultPackage = description.replace(PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON, "");
            AppUtil.closeSpecifyMemory(getContext(), resultPackage);

            // Listeners are detached from all twelve cells before the grid is rebuilt.
            for (int i = 0; i < MAX_RECENT_TASKS; i++) {
                getSpecifyView(i).setOnClickListener(null);
                getSpecifyView(i).setOnTouchListener(null);
            }
            // The order matters: destory empties the intents and zeroes mDisplayedTotal, and the
            // buttons are hidden before setRecentInfo refills the grid from a count of zero.
            destory();
            hideDeleteButton();
            setRecentInfo();
        }
    }


    /**
     * Delete buttons never stay visible once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideDeleteButton();
    }

    /**
     * Maps a slot number to its cached cell, returning null for any index outside 0 to 11.
     */
    private TextView getSpecifyView(int index) {
        TextView result = null;
        switch (index) {
            case 0 :
                result =  mTextView0;
                break;
            case 1 :
                result =  mTextView1;
                break;
            case 2 :
                result =  mTextView2;
                break;
            case 3 :
                result =  mTextView3;
                break;
            case 4 :
                result =  mTextView4;
                break;
            case 5 :
                result =  mTextView5;
                break;
            case 6 :
                result =  mTextView6;
                break;
            case 7 :
                result =  mTextView7;
                break;
            case 8 :
                result =  mTextView8;
                break;
            case 9 :
                result =  mTextView9;
                break;
            case 10 :
                result =  mTextView10;
                break;
            case 11 :
                result =  mTextView11;
                break;
        }
        return result;
    }

    /**
     * Same mapping for delete buttons, with null outside 0 to 11.
     */
    private ImageButton getSpecifyImageButton(int index) {
        ImageButton result = null;
        switch (index) {
            case 0 :
                result = mImageButton0;
                break;
            case 1 :
                result = mImageButton1;
                break;
            case 2 :
                result = mImageButton2;
                break;
            case 3 :
                result = mImageButton3;
                break;
            case 4 :
                result = mImageButton4;
                break;
            case 5 :
                result = mImageButton5;
                break;
            case 6 :
                result = mImageButton6;
                break;
            case 7 :
                result = mImageButton7;
                break;
            case 8 :
                result = mImageButton8;
                break;
            case 9 :
                result = mImageButton9;
                break;
            case 10 :
                result = mImageButton10;
                break;
            case 11 :
                result = mImageButton11;
                break;
        }
        return result;
    }

    /**
     * Reveals buttons only for filled slots, so empty slots never show one.
     */
    @Override
    public void showDeleteButton() {
        //显示Delete按钮
        for (int i = 0; i < mDisplayedTotal; i++) {
            ImageButton imageButton = getSpecifyImageButton(i);
            if (imageButton != null) {
                imageButton.setVisibility(VISIBLE);
            }
        }
        isDeleteButtonShowing = true;
    }

    /**
     * Hides all twelve buttons, not just the filled ones, so stale buttons from a larger earlier
     * grid are covered.
     */
    @Override
    public void hideDeleteButton() {
        for (int i = 0; i < MAX_RECENT_TASKS; i++) {
            ImageButton imageButton = getSpecifyImageButton(i);
            if (imageButton != null) {
                imageButton.setVisibility(GONE);
            }
        }
        isDeleteButtonShowing = false;
    }

    /**
     * Blanks text, icons and click and touch listeners on every cell and drops all stored intents;
     * the long-click listeners and button descriptions stay as they were. Setting
     * mCheckIsNeedUpdate makes the next checkIsNeedUpdate reload.
     */
    public void destory() {
        if (mIntentSparseArray != null) {
            mIntentSparseArray.clear();
        }
        for (int i = 0; i < MAX_RECENT_TASKS; i++) {
            TextView textView = getSpecifyView(i);
            if (textView != null) {
                textView.setText(null);
                textView.setCompoundDrawables(null, null,  null, null);
                textView.setOnClickListener(null);
                textView.setOnTouchListener(null);
            }
        }
        mDisplayedTotal = 0;
        mCheckIsNeedUpdate = true;
    }

    /**
     * Reflects the most recent showDeleteButton or hideDeleteButton call.
     */
    @Override
    public boolean isDeleteButtonShowing() {
        return isDeleteButtonShowing;
    }
}
