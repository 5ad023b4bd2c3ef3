/*
 * Shows a multi-choice dialog for choosing which screen sides trigger the swipe panel, with a live
 * preview. The constructor stops HandySwipeService, creates its own HandySwipeManager and previews
 * the saved sides. Each check or uncheck edits the comma-joined value in mNewValues and refreshes
 * the preview. Either button saves (OK only), then tears down the manager and restarts the
 * service.
 */
package com.kk.handyswipe.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;

import com.kk.handyswipe.HandySwipeManager;
import com.kk.handyswipe.HandySwipeWindowController;
import com.kk.handyswipe.R;
import com.kk.handyswipe.service.HandySwipeService;

public class TriggerAreaPosotionDialog extends AlertDialog.Builder  {

    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    /**
     * Saved setting as a comma-joined string of entry values; items are matched by substring, not
     * by splitting.
     */
    private String mNewValues = new String();
    private HandySwipeManager mHandySwipeManager;

    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Only OK writes the preference; Cancel discards the edits but still runs the
                // teardown below.
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit()
                        .putString("trigger_area_position", mNewValues).commit();
            }
            // The commit above runs before this line, so the edited value is what gets stored.
            mNewValues = null;
            mHandySwipeManager.closeDragLayout();
            mHandySwipeManager.hidePanel();
            mHandySwipeManager.destory();
            mHandySwipeManager = null;
            getContext().startService(new Intent(getContext(), HandySwipeService.class));
            dialog.dismiss();
        }
    };

    public TriggerAreaPosotionDialog(final Context context, int theme) {
        super(context, theme);

        // The service stays stopped while the dialog is open; both buttons and onDismiss start it
        // again.
        context.stopService(new Intent(context, HandySwipeService.class));
        setCancelable(false);
        mHandySwipeManager = new HandySwipeManager(getContext());
        mEntries = context.getResources().getStringArray(R.array.trigger_area_posotion_entries);
        mEntryValues = context.getResources().getStringArray(R.array.trigger_area_posotion_entry_value);
        // With no saved value the string is empty and matches no entry, so nothing is checked and
        // the preview shows no side.
        mNewValues = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                "trigger_area_position",
                "");
        // Preview sides for the saved value: both of the first two values give LEFT_AND_RIGHT, the
        // first alone Gravity.LEFT, the second alone Gravity.RIGHT, and neither 0.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 100 ms after construction on the constructing thread's looper and reads
                // mNewValues as it is at that moment.
                int select = 0;
                if (mNewValues.contains(mEntryValues[0])
                        && mNewValues.contains(mEntryValues[1])) {
                    select = HandySwipeWindowController.LEFT_AND_RIGHT;
                } else if (mNewValues.contains(mEntryValues[0])) {
                    select = Gravity.LEFT;
                } else if (mNewValues.contains(mEntryValues[1])) {
                    select = Gravity.RIGHT;
                }

                mHandySwipeManager.revealDragLayout(select);
            }
        }, 100);

        // Checked flags come from the saved value and are computed before setMultiChoiceItems
        // receives them.
        boolean[] checkedItems = getSelectedItems();
        setTitle(R.string.trigger_area_position);
        setNegativeButton(getContext().getString(R.string.cancel), mOnClickListener);
        setPositiveButton(getContext().getString(R.string.ok), mOnClickListener);

        // Replacing mEntries later through setEntries does not change the items passed here, but
        // setEntryValues changes what this listener appends and matches.
        setMultiChoiceItems(mEntries, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    // Example with entry values A and B: starting from "", checking B gives ",B",
                    // checking A gives ",B,A", and unchecking B leaves ",,A". The leftover commas
                    // do not affect the checks, which use contains.
                    mNewValues = mNewValues + "," + mEntryValues[which];
                } else {
                    mNewValues = mNewValues.replace(mEntryValues[which].toString(), "");
                }
                // Maps the edited value to a preview side the same way as the delayed preview in
                // the constructor.
                int select = 0;
                if (mNewValues.contains(mEntryValues[0])
                        && mNewValues.contains(mEntryValues[1])) {
                    select = HandySwipeWindowController.LEFT_AND_RIGHT;
                } else if (mNewValues.contains(mEntryValues[0])) {
                    select = Gravity.LEFT;
                } else if (mNewValues.contains(mEntryValues[1])) {
                    select = Gravity.RIGHT;
                }

                mHandySwipeManager.revealDragLayout(select);
            }
        });
    }

    /**
     * Runs the same teardown and restart as the buttons, without saving; unlike them, it leaves
     * mHandySwipeManager set.
     */
    public void onDismiss() {
        mHandySwipeManager.hidePanel();
        mHandySwipeManager.closeDragLayout();
        mHandySwipeManager.destory();
        getContext().startService(new Intent(getContext(), HandySwipeService.class));
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public void setEntries(int entriesResId) {
        setEntries(getContext().getResources().getTextArray(entriesResId));
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    public void setEntryValues(int entryValuesResId) {
        setEntryValues(getContext().getResources().getTextArray(entryValuesResId));
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    /**
     * Scans from the last entry, so it returns the highest matching index. It returns -1 for a
     * null value, a null array or no match.
     */
    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (mEntryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Entry i is checked when its value appears anywhere in mNewValues.
     */
    private boolean[] getSelectedItems() {
        final CharSequence[] entries = mEntryValues;
        final int entryCount = entries.length;
        final String values = mNewValues;
        boolean[] result = new boolean[entryCount];
        for (int i = 0; i < entryCount; i++) {
            result[i] = values.contains(entries[i].toString());
        }
        return result;
    }
}
