/*
 * Manages a set of overlay windows added through WindowManager: narrow edge strips that catch
 * swipes, a popup panel that opens with a circular reveal, and a short-lived text toast. A drag on
 * a strip goes through the shared touch listener into showPanel, which adds the popup window and
 * plays the reveal. The back key, a touch on the popup or a hidePanel call plays the reveal in
 * reverse and removes the window once the animation ends. Flags such as mPanelShowing,
 * mDragLayoutShowing and mToastLayoutShowing record which windows are attached, so a view is not
 * added twice and not removed when it is absent.
 */
package com.kk.handyswipe;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.handyswipe.animation.SupportAnimator;
import com.kk.handyswipe.animation.ViewAnimationUtils;
import com.kk.handyswipe.animation.view.RevealFrameLayout;
import com.kk.handyswipe.interfaces.HandySwipeCallback;
import com.kk.handyswipe.interfaces.HandySwipeDeleteInterface;
import com.kk.handyswipe.interfaces.HandySwipeUpdateInterface;
import com.kk.handyswipe.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

public class HandySwipeWindowController {
	/**
	 * Equals Gravity.LEFT | Gravity.RIGHT (0x03 | 0x05 = 0x07), so revealDragLayout can be asked
	 * for both sides at once.
	 */
	public static final int LEFT_AND_RIGHT = 0x00000007;

	
	private Context mContext;

	private final int TOP_DRAG_LAYOUT_WIDTH_SIZE = 15;
	private final int BOTTOM_DRAG_LAYOUT_HEIGHT_SIZE = 15;
	private final int DRAG_LAYOUT_MATGIN = 15;

	/**
	 * Stored in dip and turned back into pixels with AppUtil.dipToPx at each use; the value comes
	 * from one sixth of the screen width, e.g. 1080 px / 6 = 180 px before the conversion.
	 */
	private int BOTTOM_DRAG_LAYOUT_WIDTH_SIZE;
	private int TOP_DRAG_LAYOUT_HEIGHT_SIZE;
	private int mPanelLayoutHeight;
	private int mPanelLayoutWidth;
	private int mToastLayoutWidgh;

	private final int FLIP_DURATION_DEFAULT= 200;
	private final float OFFSET_TOTAL = 80.0f;
	private final int CLICK_DELAY_MILLIS = 200;
	private final int AUTO_HIDE_TOAST_LAYOUT_DALEY = 2000;
	private final int TOAST_LAYOUT_MARGIN_TOP = 15;

	private FrameLayout mLeftTopDragLayout;
	private FrameLayout mLeftBottomDragLayout;
	private FrameLayout mRightTopDragLayout;
	private FrameLayout mRightBottomDragLayout;
	
	/**
	 * Touch-down position in raw screen coordinates; all strips share one listener, so these hold
	 * the start of whichever strip was touched last.
	 */
	private float initialX;
	private float initialY;
	
	
	private View  mToastLayout ;
	
	private WindowManager mWindowManager;

	private HandySwipePanelController mPanelView;
	private RevealFrameLayout mPopupLayout;
	private boolean  mPanelShowing;
	/**
	 * True once the strips are attached; showDragLayout checks it so the same views are not added
	 * to the WindowManager a second time.
	 */
	private boolean mDragLayoutShowing;
	private boolean mToastLayoutShowing;
	private boolean isPanelShowAtLeft;
	private final String  LEFT_TOP_DRAG_LAYOUT_CONTENT_DESCRIPTION = "swipe_out_from_left_1";
	private final String  LEFT_MIDDLE_DRAG_LAYOUT_CONTENT_DESCRIPTION = "swipe_out_from_left_2";
	private final String  LEFT_BOTTOM_DRAG_LAYOUT_CONTENT_DESCRIPTION = "swipe_out_from_left_3";
	private final String  RIGHT_TOP_DRAG_LAYOUT_CONTENT_DESCRIPTION="swipe_out_from_right_1";
	private final String  RIGHT_MIDDLE_DRAG_LAYOUT_CONTENT_DESCRIPTION="swipe_out_from_right_2";
	private final String  RIGHT_BOTTOM_DRAG_LAYOUT_CONTENT_DESCRIPTION="swipe_out_from_right_3";
	private final int FIRST_OPEN_PANEL_DURATION = 80;
	
	private boolean mIsFirstOpenPanel = false;
	/**
	 * 拖动区域的滑动手势处理，滑动距离足够时打开面板
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN and ACTION_MOVE matter; the listener returns true for every event
			// so the strip keeps receiving the rest of the gesture.
			final int action = event.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN:

				initialX = event.getRawX();
				initialY = event.getRawY();

				break;

			case MotionEvent.ACTION_MOVE:
				final float currentX = event.getRawX();
				final float currentY = event.getRawY();

				// Modify here if you want to require larger offset
				final float offsetTotal = Math.abs(currentX - initialX)
						+ Math.abs(currentY - initialY);
				if (offsetTotal >= OFFSET_TOTAL && !mPanelShowing) {
					    // The content description set in initTriggerAreaPosition names the strip
					    // and is sent as the analytics event id.
					    String contentDescription = (String) v.getContentDescription();
					  
					    MobclickAgent.onEvent(mContext, contentDescription);
					if (v == mLeftTopDragLayout || v == mLeftBottomDragLayout) {
						showPanel(Gravity.LEFT);
					} else if (v == mRightTopDragLayout || v == mRightBottomDragLayout) {
						showPanel(Gravity.RIGHT);
					}		
				}	
				break;
				
			default:
				break;
			}
			return true;
		}
	};


	/**
	 * Runs on the thread that builds this controller; the posted runnable removes the toast
	 * AUTO_HIDE_TOAST_LAYOUT_DALEY ms after it is shown.
	 */
	private Handler mAutoHideToastLayoutHandler = new Handler();
	private Runnable mAutoHideToastLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			 hideToastLayout();		
		}
	};
	
	
	/**
	 * for click back button 
	 */
	private boolean mIsHandlerClickButton ;
	private Handler mClickBackButtonHandler ;
	private Runnable mClickBackButtonRunnable = new Runnable() {
		@Override
		public void run() {
			// Clears the flag set in handleDismiss, CLICK_DELAY_MILLIS after the delete button was
			// hidden, so later dismissals can close the panel again.
			mIsHandlerClickButton = false;
		}
	};

	/**
	 * Builds the strips from the saved preference and the popup ahead of time, and marks the next
	 * open as the first so its animation starts after FIRST_OPEN_PANEL_DURATION ms.
	 */
	public HandySwipeWindowController(Context context, HandySwipeCallback callback) {
		mContext = context;
		Resources res =  mContext.getResources();
		
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mPanelLayoutWidth = res.getDimensionPixelSize(R.dimen.panel_width);
		mPanelLayoutHeight = res.getDimensionPixelSize(R.dimen.panel_height);
		
		DisplayMetrics dm = res.getDisplayMetrics();

		BOTTOM_DRAG_LAYOUT_WIDTH_SIZE = AppUtil.px2dip(mContext, (dm.widthPixels / 6));
		TOP_DRAG_LAYOUT_HEIGHT_SIZE = AppUtil.px2dip(mContext,(dm.heightPixels / 5));
		mToastLayoutWidgh = AppUtil.px2dip(mContext,(dm.widthPixels));
		/**
		 * 初始化位置
		 */
		initTriggerAreaPosition();
		
		mPanelView = new HandySwipePanelController(mContext);
		createPanelView();
		mIsFirstOpenPanel = true;
	}

	/**
	 * Leaves the strip fields null and the popup unbuilt; strips appear only after
	 * revealDragLayout or restartDragLayout, and showPanel builds the popup when first needed.
	 */
	public HandySwipeWindowController(Context context) {
		mContext = context;
		Resources res =  mContext.getResources();
		
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mPanelLayoutWidth = res.getDimensionPixelSize(R.dimen.panel_width);
		mPanelLayoutHeight = res.getDimensionPixelSize(R.dimen.panel_height);
		
		DisplayMetrics dm = res.getDisplayMetrics();

		BOTTOM_DRAG_LAYOUT_WIDTH_SIZE = AppUtil.px2dip(mContext, (dm.widthPixels / 6));
		TOP_DRAG_LAYOUT_HEIGHT_SIZE = AppUtil.px2dip(mContext,(dm.heightPixels / 5));
		mToastLayoutWidgh = AppUtil.px2dip(mContext,(dm.widthPixels));

		mPanelView = new HandySwipePanelController(mContext);
	}

	
	/**
	 * Reads the chosen trigger sides from the "trigger_area_position" preference and creates the
	 * strip views for them without attaching them. A side is enabled when the stored string
	 * contains that side's entry value, so one stored string can enable both sides. The two strips
	 * of a side are always created or nulled together, which later code relies on when it checks
	 * only one of them.
	 */
	private void initTriggerAreaPosition() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String pos = sharedPreferences.getString("trigger_area_position", "");
		String[] triggerAreaPosition = mContext.getResources().getStringArray(R.array.trigger_area_posotion_entry_value);
		boolean isAddLeftTriggerArea = false;
		boolean isAddRightTriggerArea = false;
		if (pos.contains(triggerAreaPosition[0]) ) {
			isAddLeftTriggerArea = true;
		} 

		if ( pos.contains(triggerAreaPosition[1])) {
			isAddRightTriggerArea = true;
		} 
		
		
		if (isAddLeftTriggerArea) {
			mLeftTopDragLayout = new FrameLayout(mContext);			
			mLeftBottomDragLayout = new FrameLayout(mContext);
			
			mLeftTopDragLayout.setOnTouchListener(mOnTouchListener);
			mLeftBottomDragLayout.setOnTouchListener(mOnTouchListener);
			
			mLeftTopDragLayout.setContentDescription(LEFT_TOP_DRAG_LAYOUT_CONTENT_DESCRIPTION);
			mLeftBottomDragLayout.setContentDescription(LEFT_BOTTOM_DRAG_LAYOUT_CONTENT_DESCRIPTION);
		}
		if (isAddRightTriggerArea) {
			mRightTopDragLayout = new FrameLayout(mContext);
			mRightBottomDragLayout = new FrameLayout(mContext);
			mRightTopDragLayout.setOnTouchListener(mOnTouchListener);
			mRightBottomDragLayout.setOnTouchListener(mOnTouchListener);
			
			mRightTopDragLayout.setContentDescription(RIGHT_TOP_DRAG_LAYOUT_CONTENT_DESCRIPTION);
			mRightBottomDragLayout.setContentDescription(RIGHT_BOTTOM_DRAG_LAYOUT_CONTENT_DESCRIPTION);
		}

		if (!isAddLeftTriggerArea) {
			mLeftTopDragLayout = null;
			mLeftBottomDragLayout = null;
		} 
		if (!isAddRightTriggerArea) {
			mRightTopDragLayout = null;
			mRightBottomDragLayout = null;
		} 	
	}

	/**
	 * Strips from revealDragLayout are gray, so their backgrounds are cleared first; then the old
	 * strips are detached, the preference is read again and the new set is attached.
	 * hideDragLayout resets mDragLayoutShowing, which lets showDragLayout add the views.
	 */
	public synchronized void restartDragLayout(){
		 // clear all before.
		   if (null != mLeftTopDragLayout) {
			   mLeftTopDragLayout.setBackgroundColor(Color.TRANSPARENT);
			   mLeftBottomDragLayout.setBackgroundColor(Color.TRANSPARENT);
		   }
		   if (null != mRightTopDragLayout) {
			   mRightTopDragLayout.setBackgroundColor(Color.TRANSPARENT);
			   mRightBottomDragLayout.setBackgroundColor(Color.TRANSPARENT);
		   }
			 hideDragLayout();
			 initTriggerAreaPosition();
			 showDragLayout();
	}
	
	/**
	 * Shows gray strips for the requested sides (Gravity.LEFT, Gravity.RIGHT or LEFT_AND_RIGHT),
	 * attaching them only if that side has none yet, and detaches and nulls the strips of every
	 * side not requested; any other gravity value removes both sides. It does not change
	 * mDragLayoutShowing.
	 */
	public synchronized void revealDragLayout(int gravity) {
		if ((gravity == Gravity.LEFT || gravity == LEFT_AND_RIGHT)) {
			if (mLeftTopDragLayout == null && mLeftBottomDragLayout == null) {
				int color = Color.GRAY;
				mLeftTopDragLayout = new FrameLayout(mContext);
				mLeftBottomDragLayout = new FrameLayout(mContext);
				mLeftTopDragLayout.setBackgroundColor(color);
				mLeftBottomDragLayout.setBackgroundColor(color);

				mLeftTopDragLayout.setOnTouchListener(mOnTouchListener);
				mLeftBottomDragLayout.setOnTouchListener(mOnTouchListener);

				// The tall strip is DRAG_LAYOUT_MATGIN dip wide and sits DRAG_LAYOUT_MATGIN dip
				// above the bottom edge, right on top of the short strip, which is
				// DRAG_LAYOUT_MATGIN dip high and lies along the bottom; together they form an L
				// at the bottom corner.
				mWindowManager.addView(mLeftTopDragLayout, getDragLayoutParams(
						Gravity.LEFT, AppUtil.dipToPx(mContext, DRAG_LAYOUT_MATGIN),
						AppUtil.dipToPx(mContext, TOP_DRAG_LAYOUT_HEIGHT_SIZE),
						0, DRAG_LAYOUT_MATGIN));
				mWindowManager.addView(mLeftBottomDragLayout,
						getDragLayoutParams(Gravity.LEFT, AppUtil.dipToPx(mContext,
								BOTTOM_DRAG_LAYOUT_WIDTH_SIZE), AppUtil.dipToPx(
								mContext, DRAG_LAYOUT_MATGIN), 0, 0));
			}
		}
		if (gravity == Gravity.RIGHT || gravity == LEFT_AND_RIGHT) {
			if (mRightTopDragLayout == null && mRightBottomDragLayout == null) {
				int color = Color.GRAY;
				mRightTopDragLayout = new FrameLayout(mContext);
				mRightBottomDragLayout = new FrameLayout(mContext);
				mRightTopDragLayout.setBackgroundColor(color);
				mRightBottomDragLayout.setBackgroundColor(color);
				mRightTopDragLayout.setOnTouchListener(mOnTouchListener);
				mRightBottomDragLayout.setOnTouchListener(mOnTouchListener);
				mWindowManager.addView(mRightTopDragLayout, getDragLayoutParams(
						Gravity.RIGHT,
						AppUtil.dipToPx(mContext, DRAG_LAYOUT_MATGIN),
						AppUtil.dipToPx(mContext, TOP_DRAG_LAYOUT_HEIGHT_SIZE),
						0, DRAG_LAYOUT_MATGIN));
				mWindowManager.addView(mRightBottomDragLayout,
						getDragLayoutParams(Gravity.RIGHT, AppUtil.dipToPx(
								mContext, BOTTOM_DRAG_LAYOUT_WIDTH_SIZE),
								AppUtil.dipToPx(mContext, DRAG_LAYOUT_MATGIN),
								0, 0));
			}
		}
		if (gravity != Gravity.LEFT && gravity != LEFT_AND_RIGHT) {

			// removeView throws when the strip is null or not attached; that case is expected here
			// and ignored.
			try {
				mWindowManager.removeView(mLeftTopDragLayout);
				mWindowManager.removeView(mLeftBottomDragLayout);
			} catch (Exception e) {

			}
			mLeftTopDragLayout = null;
			mLeftBottomDragLayout = null;
		}
		if (gravity != Gravity.RIGHT && gravity != LEFT_AND_RIGHT) {
			try {
				mWindowManager.removeView(mRightTopDragLayout);
				mWindowManager.removeView(mRightBottomDragLayout);
			} catch (Exception e) {
			}
			mRightTopDragLayout = null;
			mRightBottomDragLayout = null;
		}
	}
	
	public synchronized void showDragLayout() {
		if (!mDragLayoutShowing) {	
			 // Only the top strip is null-checked because both strips of a side are set and
			 // cleared together.
			 if (mLeftTopDragLayout != null) {
				 mWindowManager.addView(mLeftTopDragLayout, getDragLayoutParams(
								Gravity.LEFT,
								AppUtil.dipToPx(mContext, DRAG_LAYOUT_MATGIN),
								AppUtil.dipToPx(mContext, TOP_DRAG_LAYOUT_HEIGHT_SIZE),
								0, DRAG_LAYOUT_MATGIN));
						mWindowManager.addView(mLeftBottomDragLayout,
								getDragLayoutParams(Gravity.LEFT, AppUtil.dipToPx(
										mContext, BOTTOM_DRAG_LAYOUT_WIDTH_SIZE),
										AppUtil.dipToPx(mContext, DRAG_LAYOUT_MATGIN),
										0, 0));		

			 }
			 if (mRightTopDragLayout != null) {
				 mWindowManager.addView(mRightTopDragLayout, getDragLayoutParams(
							Gravity.RIGHT,
							AppUtil.dipToPx(mContext, DRAG_LAYOUT_MATGIN),
							AppUtil.dipToPx(mContext, TOP_DRAG_LAYOUT_HEIGHT_SIZE),
							0, DRAG_LAYOUT_MATGIN));
				 mWindowManager.addView(mRightBottomDragLayout,
							getDragLayoutParams(Gravity.RIGHT, AppUtil.dipToPx(
									mContext, BOTTOM_DRAG_LAYOUT_WIDTH_SIZE),
									AppUtil.dipToPx(mContext, DRAG_LAYOUT_MATGIN),
									0, 0));				 
			 }
			 mDragLayoutShowing = true;
		
		}
	}
	

	
	/**
	 * Both removals sit in one try block, and the flag is reset even when a removal throws.
	 */
	public synchronized void hideDragLayout() {	
		try {

				if (mLeftTopDragLayout != null || mLeftBottomDragLayout != null ) {
					mWindowManager.removeView(mLeftTopDragLayout);			
					mWindowManager.removeView(mLeftBottomDragLayout);
				}
				if (mRightTopDragLayout != null || mRightBottomDragLayout != null ) {
					mWindowManager.removeView(mRightTopDragLayout);	
					mWindowManager.removeView(mRightBottomDragLayout);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mDragLayoutShowing = false;
	}
	
	/**
	 * A toast that is still on screen is removed and its pending auto-hide cancelled first, so a
	 * repeated call replaces the text and restarts the two-second timer instead of adding the view
	 * twice.
	 */
	public synchronized void showToastLayout(String ramRate) {
		if (mToastLayoutShowing) {	
			mAutoHideToastLayoutHandler.removeCallbacks(
					mAutoHideToastLayoutRunnable);
			hideToastLayout();
		}
		if (mToastLayout == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			// Inflated only once and reused for every later toast.
			mToastLayout = inflater.inflate(R.layout.toast_layout,null);
		}
		TextView textView = (TextView) mToastLayout.findViewById(R.id.toast_textview);
		// "-1" picks the fixed message; any other value is formatted into the ram_usage string.
		textView.setText(ramRate.equals("-1")?mContext.getResources().getString(R.string.ram_usage_best):String.format(mContext.getResources().getString(R.string.ram_usage), ramRate));
		
		mWindowManager.addView(mToastLayout, getToastLayoutParams());
		mAutoHideToastLayoutHandler.postDelayed(
				mAutoHideToastLayoutRunnable, AUTO_HIDE_TOAST_LAYOUT_DALEY);
		
		mToastLayoutShowing = true;
	}
	
	public synchronized void hideToastLayout() {	
		try {
				if (mToastLayout != null) {
					mWindowManager.removeView(mToastLayout);			
				}				
		} catch (Exception e) {
			Log.e("lhj", "mWindowManager.removeView(mDragLayout):"+e);
		}
		mToastLayoutShowing = false;
	}
	
	/**
	 * Must run only once per popup, because mPanelView can be added to only one parent. The
	 * overridden dispatchKeyEvent sends the back key to handleDismiss, and returning false lets
	 * the event continue to be dispatched.
	 */
	private synchronized void createPanelView() {
		if (mPopupLayout == null) {
			mPopupLayout = new RevealFrameLayout(mContext) {

				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						handleDismiss();
					}
					return false;
				}

			}; 
		}
		mPopupLayout.addView(mPanelView);
		// A touch-down that reaches the popup itself, not taken by a child of the panel, dismisses
		// it while it is showing.
		mPopupLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& mPanelShowing) {

					handleDismiss();
					return true;
				}
				return false;
			}

		});
	}
	
	/**
	 * When the current page shows a delete button, a dismissal only hides that button and sets
	 * mIsHandlerClickButton for CLICK_DELAY_MILLIS. Any further call within that time, such as the
	 * key-up that follows the key-down of the same back press, leaves the panel open; after the
	 * runnable clears the flag, the next call closes it.
	 */
	private void handleDismiss(){
		
		View currentShowView =  mPanelView.getCurrentShowView();
		if (currentShowView != null && currentShowView instanceof HandySwipeDeleteInterface) {
			HandySwipeDeleteInterface deleteInterface = (HandySwipeDeleteInterface)currentShowView;
			boolean isDeleteButtonShowing = deleteInterface.isDeleteButtonShowing();
			if (isDeleteButtonShowing) {
				deleteInterface.hideDeleteButton();
				mIsHandlerClickButton = true;
				if (mClickBackButtonHandler == null) {
					mClickBackButtonHandler = new Handler();
				}
				mClickBackButtonHandler.postDelayed(mClickBackButtonRunnable, CLICK_DELAY_MILLIS);
			}
		}
		if (!mIsHandlerClickButton) {
			if (mPanelShowing) {
				hidePanel();
			} 
		}
		
	}
	
	/**
	 * 显示面板
	 */
	public synchronized void showPanel( final int gravity )
	{
		// Does nothing while the panel is marked as showing; mPanelShowing is set at the end of
		// this block, before the delayed animation runs, so swipes in between are ignored.
		if (!mPanelShowing) {
			if (mPopupLayout == null) {
				createPanelView();
			}
			// The current page is cast to HandySwipeUpdateInterface and refreshed before it
			// becomes visible.
			mPanelView.checkIsNeedUpdate((HandySwipeUpdateInterface)mPanelView.getCurrentShowView());
			
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			int color = sp.getInt("pre_background_color",
					Color.WHITE);
			float corners = mContext.getResources().getDimensionPixelOffset(R.dimen.panel_radius);
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(color);
	
			if (gravity == Gravity.LEFT) {
				// setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
				// bottom-left, so the left panel gets a square bottom-left corner against the
				// screen edge and the right panel a square bottom-right corner.
				float radii[] = { corners, corners, corners, corners, corners,
						corners, 0, 0 };
				gradientDrawable.setCornerRadii(radii);
				mPanelView.setBackground(gradientDrawable);
				// Remembered so hidePanel plays the closing reveal toward the same corner; other
				// gravity values leave the previous side in place.
				isPanelShowAtLeft = true;
			} else if (gravity == Gravity.RIGHT) {
				float radii[] = { corners, corners, corners, corners, 0, 0,
						corners, corners };
				gradientDrawable.setCornerRadii(radii);
				mPanelView.setBackground(gradientDrawable);
				isPanelShowAtLeft = false;
			}

			// Set position and add view
			try {
				// addView fails when the popup is still attached from a hide whose animation has
				// not finished; it is then removed and added again with the new side.
				mWindowManager.addView(mPopupLayout, getPanelLayoutParams(gravity));
			} catch (Exception e) {
				mWindowManager.removeView(mPopupLayout);
				mWindowManager.addView(mPopupLayout, getPanelLayoutParams(gravity));
			}
			
			// Kept invisible until the delayed runnable makes it visible right before the reveal
			// starts, so it does not show at full size first.
			mPanelView.setAlpha(0.0f);
		 
			// 首次打开面板时延迟播放动画
			int  delayMills = 0;			
			if (mIsFirstOpenPanel) {
				delayMills = FIRST_OPEN_PANEL_DURATION;
			} 
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			    public void run() {
			    	mPanelView.setAlpha(1.0f);
			    	SupportAnimator animator = PlayRevealAnimation(mPanelView, gravity,
			    			true);
			    	animator.addListener(new SupportAnimator.AnimatorListener() {

						@Override
						public void onAnimationStart() {
							mPanelView.setAlpha(1.0f);
						}

						@Override
						public void onAnimationRepeat() {

						}

						@Override
						public void onAnimationEnd() {
							// After the reveal, the two pages that are not on screen are refreshed
							// too, but only when exactly two are returned.
							View[] unVisibleViews = mPanelView.getUnVisibileView();
						    if (unVisibleViews!=null && unVisibleViews.length == 2) {
						    	mPanelView.checkIsNeedUpdate((HandySwipeUpdateInterface)unVisibleViews[0]);
						    	mPanelView.checkIsNeedUpdate((HandySwipeUpdateInterface)unVisibleViews[1]);
							}
						}

						@Override
						public void onAnimationCancel() {

						}
			    	});
			    }
			}, delayMills);
			mPanelShowing = true;
			mIsFirstOpenPanel = false;
		}
	}
	
    /**
     * 隐藏面板
     */
    public synchronized void hidePanel() {
        // mPanelShowing is cleared before the animation and the window is removed only when the
        // animation ends or is cancelled, so a new swipe during the hide can show the panel again.
        if (mPanelShowing) {
        	
        	// The panel's pages are cleaned up first; a panel opened again later is drawn with
        	// these pages.
        	destory();
        	int animGravity = Gravity.LEFT;
			if (isPanelShowAtLeft) {
				animGravity = Gravity.LEFT;
			} else {
				animGravity = Gravity.RIGHT;
			}
			// The params are rebuilt for the same side with the dim set to zero, so the dim behind
			// the panel goes away as soon as the hide starts instead of after the animation.
			WindowManager.LayoutParams params = getPanelLayoutParams(animGravity);
            updatePanelLayoutParams(params);
            
			mPanelShowing = false;
			SupportAnimator animator = PlayRevealAnimation(mPanelView, animGravity, false);
			animator.addListener(new SupportAnimator.AnimatorListener() {
				@Override
				public void onAnimationStart() {

				}

				@Override
				public void onAnimationEnd() {
					removePanelView();
				}

				@Override
				public void onAnimationCancel() {
					removePanelView();
				}

				@Override
				public void onAnimationRepeat() {
				}
				
				private void removePanelView () {
					// A swipe during the hide animation has shown the panel again; it stays.
					if (mPanelShowing) {
						return;
					}
					mPanelView.setAlpha(0.0f);
					try {
						mWindowManager.removeView(mPopupLayout);
					} catch (Exception e) {
						Log.e("lhj", "Exception:"+e);
					}
					System.gc();
				}
            });
        }
    }
    
	/**
	 * Plays a circular reveal centred on the bottom corner of the view's hit rect on the given
	 * side; any gravity but LEFT or RIGHT uses x = 0. The radius is the rect's diagonal, so a
	 * circle from that corner covers the whole view; e.g. a 300 x 400 rect gives 500. The animator
	 * is already started when it is returned.
	 */
	private SupportAnimator PlayRevealAnimation(View view, int gravity, boolean isOpen) {
		Rect rect = new Rect();
		view.getHitRect(rect);
		
		int x = 0;
		int y = rect.bottom;
		if (gravity == Gravity.LEFT) {
			x = rect.left;
		} else if (gravity == Gravity.RIGHT) {
			x = rect.right;
		}
		
		float startRadius = 0;
		float endRadius =0;
		if (isOpen) {
			startRadius = 0;
			endRadius = hypo(rect.height(), rect.width());
		} else {
			startRadius = hypo(rect.height(), rect.width());
			endRadius = 0;
		}
		SupportAnimator animator = 
				ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
		animator.setDuration(FLIP_DURATION_DEFAULT);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
		return animator;
	}


	
	/**
	 * Length of the hypotenuse for the two sides, e.g. 3 and 4 give 5.
	 */
	public float hypo(float sideA, float sideB) {
	    return (float) Math.sqrt(Math.pow(sideA, 2.0) + Math.pow(sideB, 2.0));
	}
	
	/**
	 * width and height must already be in pixels, while x and y are given in dip and converted
	 * here. With side|BOTTOM gravity, y is measured up from the bottom edge. The flags keep the
	 * strip from taking focus and pass touches outside it to the windows behind.
	 */
	public WindowManager.LayoutParams getDragLayoutParams(int gravity, int width, int height, int x, int y) {
	
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				width,
				height,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		params.gravity = gravity|Gravity.BOTTOM;
		params.x = AppUtil.dipToPx(mContext,x);
		params.y = AppUtil.dipToPx(mContext,y);
		return params;
		
	}

	/**
	 * 透明背景参数
	 * 
	 * @param gravity
	 * @return
	 */
	 private WindowManager.LayoutParams getPanelLayoutParams(int gravity) {
		// The flags argument is overwritten below; since FLAG_NOT_FOCUSABLE is not among the final
		// flags, the panel window can take focus and receive the back key that dispatchKeyEvent
		// handles.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				mPanelLayoutWidth,
				mPanelLayoutHeight,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				0,
				PixelFormat.TRANSLUCENT);

		params.gravity = gravity|Gravity.BOTTOM;
		// Add FLAG_DIM_BEHIND so that background of dragable panel window can
		// have dim effect
		params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.6f;

		return params;
	}
	
	 public WindowManager.LayoutParams getToastLayoutParams() {	
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				 WindowManager.LayoutParams.WRAP_CONTENT,
				 WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		// Placed at the top of the screen, TOAST_LAYOUT_MARGIN_TOP dip down, and sized to its
		// content.
		params.gravity = Gravity.TOP;
			
		params.y = AppUtil.dipToPx(mContext,TOAST_LAYOUT_MARGIN_TOP);

		return params;
	}
	
	/**
	 * Only valid while mPopupLayout is attached to the WindowManager; it is called from hidePanel
	 * before the closing animation removes the window.
	 */
	private void updatePanelLayoutParams(WindowManager.LayoutParams params) {
		params.dimAmount = 0.0f;
		mWindowManager.updateViewLayout(mPopupLayout, params);
	}

	/**
	 * @return the panel shows
	 */
	public boolean isPanelShowing() {
		return mPanelShowing;
	}
	

	/**
	 * Tool and favor views are used without a null check, while the recent and interact views are
	 * cleaned up only when present.
	 */
	public void destory() {
		 mPanelView.getToolView().destory();
		 if (mPanelView.getRecentView() != null) {
			mPanelView.getRecentView().destory();
		 }
		 if (mPanelView.getInteractView() != null ) {
		    mPanelView.getInteractView().destory();
		 }
		 mPanelView.getFavorView().destory();
	}


}
