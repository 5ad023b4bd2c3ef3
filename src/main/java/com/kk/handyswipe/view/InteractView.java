/*
 * Shows up to twelve saved contacts as a grid of tappable name-and-avatar slots, each paired with
 * a delete button, with an edit entry placed in a slot after them. Phone numbers come from the
 * default SharedPreferences string under key_interact_contact_phone_number. setupChoseContact
 * splits that string on semicolons into mChoseContact, and setInteractInfo then draws it.
 * checkIsNeedUpdate runs both only after destory has marked the view stale. Every slot sends taps
 * through one click listener, and handleTouch tells the cases apart by the prefix stored in each
 * view's content description. Deleting a number rewrites the preference, clears all slots and
 * redraws from the new value.
 */
package com.kk.handyswipe.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.handyswipe.R;
import com.kk.handyswipe.interfaces.HandySwipeDeleteInterface;
import com.kk.handyswipe.interfaces.HandySwipeUpdateInterface;
import com.kk.handyswipe.pick.data.Contact;
import com.kk.handyswipe.util.AppUtil;

import java.util.Arrays;
import java.util.List;

public class InteractView extends LinearLayout implements HandySwipeUpdateInterface,
		HandySwipeDeleteInterface {

	/**
	 * Set by showDeleteButton and cleared by hideDeleteButton; neither method changes it while
	 * mChoseContact is null.
	 */
	private boolean isDeleteButtonShowing;
	/**
	 * Equals the number of slot views below; getSpecifyView and getSpecifyImageButton return null
	 * for any index outside 0 to 11.
	 */
	private final int MAX_INTERACT_SLOTS = 12;

	/**
	 * Text views get this prefix plus a number or SETTINGS, and delete buttons get the image
	 * button prefix, so handleTouch can recover both the kind of view and the number from the
	 * description alone.
	 */
	private final String PREFIX_CONTENT_DESCRIPTION_TEXT_VIEW = "pcd_textview";
	private final String PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON = "pcd_image_button";
	private final String SETTINGS = "settings";

	private TextView mContactTextView0;
	private TextView mContactTextView1;
	private TextView mContactTextView2;
	private TextView mContactTextView3;
	private TextView mContactTextView4;
	private TextView mContactTextView5;
	private TextView mContactTextView6;
	private TextView mContactTextView7;
	private TextView mContactTextView8;
	private TextView mContactTextView9;
	private TextView mContactTextView10;
	private TextView mContactTextView11;
	private ImageButton mContactImageButton0;
	private ImageButton mContactImageButton1;
	private ImageButton mContactImageButton2;
	private ImageButton mContactImageButton3;
	private ImageButton mContactImageButton4;
	private ImageButton mContactImageButton5;
	private ImageButton mContactImageButton6;
	private ImageButton mContactImageButton7;
	private ImageButton mContactImageButton8;
	private ImageButton mContactImageButton9;
	private ImageButton mContactImageButton10;
	private ImageButton mContactImageButton11;

	/**
	 * Empty until setupEditButton stores the picker intent; tapping the edit entry starts whatever
	 * is held here.
	 */
	private Intent mSettingsIntent = new Intent();
	/**
	 * Stays null until a saved value is found, and keeps its last value if the preference is later
	 * missing. Arrays.asList gives a fixed-size list.
	 */
	private List<String> mChoseContact;

	/**
	 * Starts true so the first checkIsNeedUpdate loads contacts; destory sets it back to true.
	 */
	private boolean mCheckIsNeedUpdate = true;

	public InteractView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Loads and draws contacts at most once per stale period. The flag is cleared first and only
	 * destory sets it again, so repeated calls do nothing in between.
	 */
	@Override
	public void checkIsNeedUpdate() {
		if (mCheckIsNeedUpdate) {
			mCheckIsNeedUpdate = false;
			setupChoseContact();
			setInteractInfo();
		}
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.grid_layout, this);
		// Runs before any Contact.get call in this class; those calls all happen later, in
		// setInteractInfo and handleTouch.
		Contact.init(getContext());
		mContactTextView0 = (TextView) findViewById(R.id.text_view_0);
		mContactTextView1 = (TextView) findViewById(R.id.text_view_1);
		mContactTextView2 = (TextView) findViewById(R.id.text_view_2);
		mContactTextView3 = (TextView) findViewById(R.id.text_view_3);
		mContactTextView4 = (TextView) findViewById(R.id.text_view_4);
		mContactTextView5 = (TextView) findViewById(R.id.text_view_5);
		mContactTextView6 = (TextView) findViewById(R.id.text_view_6);
		mContactTextView7 = (TextView) findViewById(R.id.text_view_7);
		mContactTextView8 = (TextView) findViewById(R.id.text_view_8);
		mContactTextView9 = (TextView) findViewById(R.id.text_view_9);
		mContactTextView10 = (TextView) findViewById(R.id.text_view_10);
		mContactTextView11 = (TextView) findViewById(R.id.text_view_11);
		mContactImageButton0 = (ImageButton) findViewById(R.id.delete_btn_0);
		mContactImageButton1 = (ImageButton) findViewById(R.id.delete_btn_1);
		mContactImageButton2 = (ImageButton) findViewById(R.id.delete_btn_2);
		mContactImageButton3 = (ImageButton) findViewById(R.id.delete_btn_3);
		mContactImageButton4 = (ImageButton) findViewById(R.id.delete_btn_4);
		mContactImageButton5 = (ImageButton) findViewById(R.id.delete_btn_5);
		mContactImageButton6 = (ImageButton) findViewById(R.id.delete_btn_6);
		mContactImageButton7 = (ImageButton) findViewById(R.id.delete_btn_7);
		mContactImageButton8 = (ImageButton) findViewById(R.id.delete_btn_8);
		mContactImageButton9 = (ImageButton) findViewById(R.id.delete_btn_9);
		mContactImageButton10 = (ImageButton) findViewById(R.id.delete_btn_10);
		mContactImageButton11 = (ImageButton) findViewById(R.id.delete_btn_11);

		// Slots are made clickable up front, but listeners are attached only when setInteractInfo
		// or setupEditButton fills a slot.
		AppUtil.setClickableTrue(mContactTextView0);
		AppUtil.setClickableTrue(mContactTextView1);
		AppUtil.setClickableTrue(mContactTextView2);
		AppUtil.setClickableTrue(mContactTextView3);
		AppUtil.setClickableTrue(mContactTextView4);
		AppUtil.setClickableTrue(mContactTextView5);
		AppUtil.setClickableTrue(mContactTextView6);
		AppUtil.setClickableTrue(mContactTextView7);
		AppUtil.setClickableTrue(mContactTextView8);
		AppUtil.setClickableTrue(mContactTextView9);
		AppUtil.setClickableTrue(mContactTextView10);
		AppUtil.setClickableTrue(mContactTextView11);
		setContentDescription("interact");
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a Context
	 * that is not an Activity.
	 */
	public static void launchMultiplePhonePicker(Context context) {
		Intent intent = new Intent(
				"com.kk.handyswipe.ACTION_GET_MULTIPLE_PHONES");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType(Phone.CONTENT_TYPE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void setupChoseContact() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		String number = pref.getString("key_interact_contact_phone_number",
				null);
		if (number != null) {
			// split drops trailing empty strings, so the ';' that handleTouch writes after every
			// number adds no entry: "a;c;" gives [a, c]. An empty saved string gives one empty
			// entry, which setInteractInfo skips.
			String[] phoneNumber = number.split(";");
			mChoseContact = Arrays.asList(phoneNumber);
		}
	}

	public void setInteractInfo() {
		int includeEditButtonCount = 0;
		if (mChoseContact != null && mChoseContact.size() > 0) {
			// The slot index is the list index i, so a skipped empty entry does not shift later
			// numbers to earlier slots.
			for (int i = 0; i < mChoseContact.size(); i++) {
				String number = mChoseContact.get(i);
				if (!TextUtils.isEmpty(number)) {
					Contact mContact = Contact.get(number, true);
					TextView mContactTextView = getSpecifyView(i);
					// getSpecifyView returns null past slot 11, so filling stops there. The edit
					// button is still placed afterwards.
					if (mContactTextView == null) {
						break;
					}
					mContactTextView
							.setContentDescription(PREFIX_CONTENT_DESCRIPTION_TEXT_VIEW
									+ number);
					mContactTextView.setOnTouchListener(mOnTouchListener);
					mContactTextView.setOnClickListener(mOnClickListener);
					mContactTextView.setOnLongClickListener(mOnLongClickListener);
					String name = mContact.getName();
					mContactTextView.setText(name);
					// The launcher icon is passed as the fallback image for getAvatar.
					Drawable mContactDrawable = mContact.getAvatar(getContext(),
							getContext().getResources().getDrawable(
									R.drawable.ic_launcher));
					AppUtil.setTextViewBoundsDrawable(getContext(),
							mContactTextView, mContactDrawable);
					// Non-null here, because it shares index i with a text view already found
					// non-null.
					ImageButton mContactImageButton = getSpecifyImageButton(i);
					mContactImageButton
							.setContentDescription(PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON
									+ number);
					mContactImageButton.setOnClickListener(mOnClickListener);
					includeEditButtonCount++;
				}
			}
		}
		// The edit entry goes in the slot right after the last non-empty number, capped at slot
		// 11. With 3 numbers it lands in slot 3; with 12 or more it is written over the twelfth
		// contact's slot.
		if (includeEditButtonCount > MAX_INTERACT_SLOTS - 1) {
			includeEditButtonCount = MAX_INTERACT_SLOTS - 1;
		}
		setupEditButton(includeEditButtonCount);
	}

	/**
	 * Turns one slot into the edit entry. Both views get the SETTINGS description, so handleTouch
	 * opens the picker and showDeleteButton leaves this button hidden. No long-click listener is
	 * set here.
	 */
	private void setupEditButton(int position) {
		TextView mEditTextView = getSpecifyView(position);
		mEditTextView
				.setContentDescription(PREFIX_CONTENT_DESCRIPTION_TEXT_VIEW
						+ SETTINGS);
		mEditTextView.setOnTouchListener(mOnTouchListener);
		mEditTextView.setOnClickListener(mOnClickListener);
		ImageButton mEditImageButton = getSpecifyImageButton(position);
		mEditImageButton
				.setContentDescription(PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON
						+ SETTINGS);
		String name = getContext().getString(R.string.edit);
		mEditTextView.setText(name);
		Drawable mEditDrawable = getContext().getResources()
				.getDrawable(R.drawable.ic_edit);
		AppUtil.setTextViewBoundsDrawable(getContext(), mEditTextView,
				mEditDrawable);
		// Same action, category, type and flag as launchMultiplePhonePicker, kept in
		// mSettingsIntent for the click handler.
		Intent settingIntent = new Intent(
				"com.kk.handyswipe.ACTION_GET_MULTIPLE_PHONES");
		settingIntent.addCategory(Intent.CATEGORY_DEFAULT);
		settingIntent.setType(Phone.CONTENT_TYPE);
		settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mSettingsIntent = settingIntent;
	}

	/**
	 * Highlights a slot while it is pressed and clears it on up, cancel or outside. Returning
	 * false leaves the event to the view, so click and long-click still fire.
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
		public void onClick(View view) {
			handleTouch(view);
		}
	};

	/**
	 * A long press on any contact slot reveals the delete buttons for all contact slots. Returning
	 * true consumes the event, so no click follows.
	 */
	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			showDeleteButton();
			return true;
		}
	};

	// Content descriptions hold a prefix followed by a phone number or SETTINGS.
	private void handleTouch(View view) {
		String discription = (String) view.getContentDescription();
		if(discription == null)
			return;
		// Text views and delete buttons are told apart by prefix. replace then strips the prefix,
		// leaving the number or SETTINGS.
		if (discription.contains(PREFIX_CONTENT_DESCRIPTION_TEXT_VIEW)) {
			String number = view.getContentDescription().toString()
					.replace(PREFIX_CONTENT_DESCRIPTION_TEXT_VIEW, "");
			if (number.equals(SETTINGS)) {
				// Any failure to start the picker, for example when no activity handles the
				// action, is swallowed, and the close-panel broadcast still goes out.
				try {
					getContext().startActivity(mSettingsIntent);
				} catch (Exception e) {

				}
			} else {
				Contact contact = Contact.get(number, true);
				Uri contactUri = contact.getUri();
				ContactsContract.QuickContact.showQuickContact(getContext(), view, contactUri,
						ContactsContract.QuickContact.MODE_LARGE, null);
			}
			// Sent after both the edit case and the contact case, but not after a delete.
			getContext().sendBroadcast(
					new Intent("com.kk.handyswipe.action_close_panel"));
		} else if (discription.contains(PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON)) {
			String number = view.getContentDescription().toString()
					.replace(PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON, "");
			// Rebuilds the list without the tapped number, with each kept number followed by ';'.
			// Deleting b from [a, b, c] saves "a;c;", and every copy of a duplicated number is
			// removed.
			String savePhones = "";
			for (String phone : mChoseContact) {
				if (!number.equals(phone)) {
					savePhones += phone;
					savePhones += ";";
				}
			}
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			Editor editor = pref.edit();
			// commit updates the preferences before setupChoseContact reads them a few lines
			// below.
			editor.putString("key_interact_contact_phone_number", savePhones)
					.commit();
			for (int i = 0; i < MAX_INTERACT_SLOTS; i++) {
				getSpecifyView(i).setOnClickListener(null);
				getSpecifyView(i).setOnTouchListener(null);
			}
			// destory clears every slot and marks the view stale. hideDeleteButton runs while
			// mChoseContact still holds the old, longer list, so every shown button is hidden
			// before the redraw.
			destory();
			hideDeleteButton();
			setupChoseContact();
			setInteractInfo();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		hideDeleteButton();
	}

	/**
	 * Maps 0 to 11 to the matching slot view. Any other position returns null, which
	 * setInteractInfo uses to stop filling.
	 */
	private TextView getSpecifyView(int position) {
		TextView textView = null;
		switch (position) {
		case 0:
			textView = mContactTextView0;
			break;
		case 1:
			textView = mContactTextView1;
			break;
		case 2:
			textView = mContactTextView2;
			break;
		case 3:
			textView = mContactTextView3;
			break;
		case 4:
			textView = mContactTextView4;
			break;
		case 5:
			textView = mContactTextView5;
			break;
		case 6:
			textView = mContactTextView6;
			break;
		case 7:
			textView = mContactTextView7;
			break;
		case 8:
			textView = mContactTextView8;
			break;
		case 9:
			textView = mContactTextView9;
			break;
		case 10:
			textView = mContactTextView10;
			break;
		case 11:
			textView = mContactTextView11;
			break;
		}
		return textView;
	}

	private ImageButton getSpecifyImageButton(int position) {
		ImageButton imageButton = null;
		switch (position) {
		case 0:
			imageButton = mContactImageButton0;
			break;
		case 1:
			imageButton = mContactImageButton1;
			break;
		case 2:
			imageButton = mContactImageButton2;
			break;
		case 3:
			imageButton = mContactImageButton3;
			break;
		case 4:
			imageButton = mContactImageButton4;
			break;
		case 5:
			imageButton = mContactImageButton5;
			break;
		case 6:
			imageButton = mContactImageButton6;
			break;
		case 7:
			imageButton = mContactImageButton7;
			break;
		case 8:
			imageButton = mContactImageButton8;
			break;
		case 9:
			imageButton = mContactImageButton9;
			break;
		case 10:
			imageButton = mContactImageButton10;
			break;
		case 11:
			imageButton = mContactImageButton11;
			break;
		}
		return imageButton;
	}

	/**
	 * Shows buttons for the first min(list size, 12) slots. The SETTINGS check keeps the edit
	 * entry's button hidden when it falls in that range, as it does in slot 11 with 12 or more
	 * numbers.
	 */
	public void showDeleteButton() {
		if (mChoseContact != null) {
			for (int i = 0; i < mChoseContact.size() && i < MAX_INTERACT_SLOTS; i++) {
				ImageButton button = getSpecifyImageButton(i);
				String disrcption = (String) button.getContentDescription();
				if (disrcption != null && button
						.getContentDescription()
						.equals(PREFIX_CONTENT_DESCRIPTION_IMAGE_BUTTON
								+ SETTINGS)) {

				} else {
					button.setVisibility(View.VISIBLE);
				}

			}
			isDeleteButtonShowing = true;
		}
	}

	/**
	 * Bounded by the current list size, so slots past it keep their visibility.
	 */
	public void hideDeleteButton() {
		if (mChoseContact != null) {
			for (int i = 0; i < mChoseContact.size() && i < MAX_INTERACT_SLOTS; i++) {
				getSpecifyImageButton(i).setVisibility(View.GONE);
			}
			isDeleteButtonShowing = false;
		}
	}

	public boolean isDeleteButtonShowing() {
		return isDeleteButtonShowing;
	}

	/**
	 * Clears the text, drawables, click listeners and touch listeners on all twelve slots, and
	 * marks the view stale so the next checkIsNeedUpdate reloads. Content descriptions and
	 * long-click listeners are left in place.
	 */
	public void destory() {
		for (int i = 0; i < MAX_INTERACT_SLOTS; i++) {
			TextView mContactTextView = getSpecifyView(i);
			if (mContactTextView != null) {
				mContactTextView.setText(null);
				mContactTextView.setCompoundDrawables(null, null, null, null);
				mContactTextView.setOnClickListener(null);
				mContactTextView.setOnTouchListener(null);
			}
		}
		mCheckIsNeedUpdate = true;
	}

}
