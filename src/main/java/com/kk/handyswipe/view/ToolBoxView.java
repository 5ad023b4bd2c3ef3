/*
 * Builds the swipe panel's toolbox, a row of toggle and shortcut buttons plus a memory bar, all
 * inflated from one layout and sent through one click listener to handleTouch. Toggles (mobile
 * data, Wi-Fi, Bluetooth, brightness, ringer, flashlight) change a system setting through AppUtil
 * and then show it as the button's selected state. Shortcuts start an activity and then broadcast
 * a request to close the panel. The owner calls checkIsNeedUpdate to refresh the toggles once, and
 * destory allows the next refresh. Tapping the memory bar starts a cleanup on a background thread
 * and a self-reposting LoopRunnable that animates the bar and broadcasts the amount freed.
 */
package com.kk.handyswipe.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kk.handyswipe.R;
import com.kk.handyswipe.activity.SettingsActivity;
import com.kk.handyswipe.interfaces.HandySwipeUpdateInterface;
import com.kk.handyswipe.util.AppUtil;
import com.kk.handyswipe.util.Logs;
import com.umeng.analytics.MobclickAgent;

public class ToolBoxView extends LinearLayout implements HandySwipeUpdateInterface {
    private ImageView mDataMode;
    private ImageView mWifi;
    private ImageView mBlueTooth;
    private ImageView mCamera;
    private ImageView mPhoneCall;
    private ImageView mAlarm;
    private ImageView mCalculator;
    private ImageView mLight;
    private ImageView mBrightnessSwitch;
    private ImageView mSettings;
    /**
     * Held open only while the torch is on, and released and cleared when the torch is switched
     * off or fails to start.
     */
    private Camera camera;
    private boolean isLight;
    private ImageView mRinger;
    private MemoryProgressBar mMemoryProgressBar;
    /**
     * Percentage of total memory that was unused at the last reading; the bar shows 100 minus this
     * value.
     */
    private int mMemoryProgress;
    /**
     * Value currently drawn on the memory bar, moved by one step on each LoopRunnable run.
     */
    private int mMemoryBarNumber;
    /**
     * Direction of the bar animation: true while counting down towards 0, false while counting
     * back up.
     */
    private boolean mMemoryMinus = true;
    /**
     * Unused memory after a cleanup, and in the next field before it, both divided by 1024; their
     * difference is broadcast when the animation ends.
     */
    private float mNowRamUsage;
    private float mPreRamUsage;
    /**
     * Set while a cleanup animation runs, so further taps on the memory bar are ignored.
     */
    private boolean mMemoryClick;
    /**
     * Lets checkIsNeedUpdate refresh the toggles only once, until destory sets it back to true.
     */
    private boolean mCheckIsNeedUpdate = true;

    public ToolBoxView(Context context) {
	super(context);
	// The buttons must be inflated and looked up before setDefaultButtonStatus selects them.
	initView();
	setDefaultButtonStatus();
    }

    @Override
    public void checkIsNeedUpdate() {
	if (mCheckIsNeedUpdate) {
	    mCheckIsNeedUpdate = false;
	    setActiveButtonStatus();
	}
    }

    private void initView() {
	LayoutInflater inflater = (LayoutInflater) getContext()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	inflater.inflate(R.layout.toolbox_layout, this);

	mDataMode = (ImageView) findViewById(R.id.data_mode);
	mWifi = (ImageView) findViewById(R.id.wifi);
	mBlueTooth = (ImageView) findViewById(R.id.blue_tooth);
	mCamera = (ImageView) findViewById(R.id.camera);
	mPhoneCall = (ImageView) findViewById(R.id.phone_call);
	mAlarm = (ImageView) findViewById(R.id.alarm);
	mCalculator = (ImageView) findViewById(R.id.calculator);
	mLight = (ImageView) findViewById(R.id.light);
	mBrightnessSwitch = (ImageView) findViewById(R.id.brightness_switch);
	mRinger = (ImageView) findViewById(R.id.ringer);
	mSettings = (ImageView) findViewById(R.id.settings);
	mMemoryProgressBar = (MemoryProgressBar) findViewById(R.id.memory_bar);

	mDataMode.setOnClickListener(mOnClickListener);
	mWifi.setOnClickListener(mOnClickListener);
	mBlueTooth.setOnClickListener(mOnClickListener);
	mCamera.setOnClickListener(mOnClickListener);
	mPhoneCall.setOnClickListener(mOnClickListener);
	mAlarm.setOnClickListener(mOnClickListener);
	mCalculator.setOnClickListener(mOnClickListener);
	mLight.setOnClickListener(mOnClickListener);
	mBrightnessSwitch.setOnClickListener(mOnClickListener);
	mRinger.setOnClickListener(mOnClickListener);
	mSettings.setOnClickListener(mOnClickListener);
	// The memory bar and every button share one listener, so handleTouch tells them apart by
	// reference.
	mMemoryProgressBar.setOnClickListener(mOnClickListener);

	AppUtil.setClickableTrue(mDataMode);
	AppUtil.setClickableTrue(mWifi);
	AppUtil.setClickableTrue(mBlueTooth);
	AppUtil.setClickableTrue(mCamera);
	AppUtil.setClickableTrue(mPhoneCall);
	AppUtil.setClickableTrue(mAlarm);
	AppUtil.setClickableTrue(mCalculator);
	AppUtil.setClickableTrue(mLight);
	AppUtil.setClickableTrue(mBrightnessSwitch);
	AppUtil.setClickableTrue(mSettings);
	AppUtil.setClickableTrue(mRinger);

	setContentDescription("toolbox");
    }

    /**
     * Copies each toggle's current system state into its button and re-reads memory. If any query
     * throws, the exception is logged and the buttons after it keep their old state.
     */
    public void setActiveButtonStatus() {
	try {
	    mDataMode.setSelected(AppUtil.isDataEnable(getContext()));
	    mBlueTooth.setSelected(AppUtil.getBlueToothState(getContext()));
	    mWifi.setSelected(AppUtil.getWifiState(getContext()));
	    AppUtil.setBrightnessStatus(mBrightnessSwitch, getContext());
	    AppUtil.setRingerStatus(mRinger, getContext());
	    mLight.setSelected(isLight);
	    initMemoryButtonStatus();
	} catch (Exception e) {
	    Logs.e("Exception e:" + e);
	    e.printStackTrace();
	}

    }

    /**
     * Launcher buttons have no on/off state, so they are shown selected here and never changed
     * afterwards.
     */
    private void setDefaultButtonStatus() {
	mCamera.setSelected(true);
	mPhoneCall.setSelected(true);
	mAlarm.setSelected(true);
	mCalculator.setSelected(true);
	mSettings.setSelected(true);
    }

    private void initMemoryButtonStatus() {
	mPreRamUsage = AppUtil.getMemoryUnused(getContext());
	// Example: 512 unused of 2048 total gives (512/2048)*100 = 25, so the bar is set to 100 - 25 =
	// 75. mPreRamUsage is divided by 1024 only after the ratio is taken.
	mMemoryProgress = (int) ((mPreRamUsage / AppUtil.getMemoryTotal()) * 100);
	mPreRamUsage = mPreRamUsage / 1024;
	mMemoryBarNumber = 100 - mMemoryProgress;
	mMemoryProgressBar.setProgress(mMemoryBarNumber);
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

	@Override
	public void onClick(View v) {
	    handleTouch(v);

	}
    };

    private void handleTouch(View v) {
	boolean isNeedClosePanel = false;
	// When a content description is set, it is sent as the analytics event value, so taps are
	// counted per button.
	String contentDescription = (String) v.getContentDescription();
	if (contentDescription != null) {
	    MobclickAgent.onEvent(getContext(), "toolbox_click_type",
		    contentDescription);
	}
	if (v == mDataMode) {
	    // Mobile data reads the real state before toggling, while Wi-Fi and Bluetooth below toggle
	    // from the button's own selected state.
	    boolean on = AppUtil.isDataEnable(getContext());
	    if (on) {
		AppUtil.setMobileConnected(getContext(), false);
	    } else {
		AppUtil.setMobileConnected(getContext(), true);
	    }
	    mDataMode.setSelected(!on);
	} else if (v == mWifi) {
	    // If setWifiEnable throws, the button is left unchanged because setSelected comes after
	    // it.
	    try {
		boolean on = mWifi.isSelected();
		AppUtil.setWifiEnable(getContext(), !on);
		mWifi.setSelected(!on);
	    } catch (Exception e) {
	    }
	} else if (v == mBlueTooth) {
	    boolean on = mBlueTooth.isSelected();
	    AppUtil.setBlueToothEnable(getContext(), !on);
	    mBlueTooth.setSelected(!on);
	} else if (v == mPhoneCall) {
	    Intent assistIntent = new Intent(Intent.ACTION_DIAL);
	    assistIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
		getContext().startActivity(assistIntent);
	    } catch (Exception e) {
	    }
	    // Shortcut buttons set this so the panel is asked to close, even when starting the
	    // activity threw.
	    isNeedClosePanel = true;
	} else if (v == mCamera) {
	    Intent assistIntent = new Intent(
		    MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
	    assistIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
		getContext().startActivity(assistIntent);
	    } catch (Exception e) {
	    }
	    isNeedClosePanel = true;
	} else if (v == mAlarm) {
	    Intent assistIntent = AppUtil.getDefaultAlarmsIntent(getContext());
	    // With no alarm intent, nothing starts and the panel stays open.
	    if (assistIntent != null) {
		assistIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
		    getContext().startActivity(assistIntent);
		} catch (Exception e) {
		}
		isNeedClosePanel = true;
	    }
	} else if (v == mCalculator) {
	    Intent assistIntent = AppUtil.startCalculator(getContext());
	    assistIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
		getContext().startActivity(assistIntent);
	    } catch (Exception e) {
	    }
	    isNeedClosePanel = true;
	} else if (v == mLight) {
	    // Devices without a camera flash get a toast and no attempt to open the camera.
	    if (getContext().getPackageManager().hasSystemFeature(
		    PackageManager.FEATURE_CAMERA_FLASH)) {
		try {
		    if (isLight) {
			camera.stopPreview();
			camera.release();
			camera = null;
			isLight = false;
			mLight.setSelected(false);
		    } else {
			if (camera == null) {
			    // The camera is kept in the field so the next tap can stop the preview and release
			    // it.
			    camera = android.hardware.Camera.open();
			}

			Parameters params = camera.getParameters();
			params.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.startPreview();
			isLight = true;
			mLight.setSelected(true);
		    }

		} catch (Exception exception) {
		    // Releases the camera if the torch setup fails partway; isLight and the button keep
		    // their previous values.
		    if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		    }
		    Toast.makeText(getContext(),
			    R.string.unsupport_camera_flashlight,
			    Toast.LENGTH_SHORT).show();
		}
	    } else {
		Toast.makeText(getContext(),
			R.string.unsupport_camera_flashlight,
			Toast.LENGTH_SHORT).show();
	    }
	} else if (v == mBrightnessSwitch) {
	    // Reads the current level, passes it to changeBrightnessStates, then redraws the icon from
	    // the resulting setting.
	    int progress = AppUtil.getSilentStateProgress(getContext());
	    AppUtil.changeBrightnessStates(progress, getContext());
	    AppUtil.setBrightnessStatus(mBrightnessSwitch, getContext());
	} else if (v == mRinger) {
	    int state = AppUtil.getRingerSettingState(getContext());
	    // Cycles from normal to vibrate to silent and back to normal; any other mode falls back to
	    // normal.
	    switch (state) {
	    case AudioManager.RINGER_MODE_NORMAL:
		AppUtil.setRingerSettingState(getContext(),
			AudioManager.RINGER_MODE_VIBRATE);
		break;
	    case AudioManager.RINGER_MODE_VIBRATE:
		AppUtil.setRingerSettingState(getContext(),
			AudioManager.RINGER_MODE_SILENT);
		break;
	    case AudioManager.RINGER_MODE_SILENT:
		AppUtil.setRingerSettingState(getContext(),
			AudioManager.RINGER_MODE_NORMAL);
		break;

	    default:
		AppUtil.setRingerSettingState(getContext(),
			AudioManager.RINGER_MODE_NORMAL);
		break;
	    }
	    AppUtil.setRingerStatus(mRinger, getContext());
	} else if (v == mMemoryProgressBar) {
	    if (!mMemoryClick) {
		// Unused memory is sampled before the cleanup starts so LoopRunnable can report the
		// difference. The cleanup itself runs off the UI thread.
		mPreRamUsage = AppUtil.getMemoryUnused(getContext()) / 1024;
		new Thread(new Runnable() {

		    @Override
		    public void run() {
			AppUtil.cleanMemoryFull(getContext());
		    }
		}).start();
		mMemoryClick = true;
		// The animation starts from the bar's current value and counts down to 0.
		mMemoryBarNumber = 100 - mMemoryProgress;
		mMemoryProgressBar.post(new LoopRunnable());
	    }
	} else if (v == mSettings) {
	    SettingsActivity.startSettingsActivity(getContext());
	    isNeedClosePanel = true;
	}
	if (isNeedClosePanel) {
	    getContext().sendBroadcast(
		    new Intent("com.kk.handyswipe.action_close_panel"));
	}
    }

    /**
     * Animates the memory bar down to zero and back up to the new
     * free-memory level, then broadcasts how much memory was freed.
     */
    class LoopRunnable implements Runnable {
	@Override
	public void run() {
	    // The step delay depends on the bar's range: with mMemoryProgress 25 the bar spans 75
	    // steps, each waiting 500/75 = 6 ms, so a sweep takes under half a second.
	    int interval = (500 / (100 - mMemoryProgress));
	    try {
		Thread.sleep(interval);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }

	    // While counting down, or on reaching 100, the bar steps down by one.
	    if (mMemoryBarNumber == 100 || mMemoryMinus) {
		mMemoryMinus = true;
		mMemoryBarNumber--;
	    }

	    // At 0, memory is read again after the cleanup, so the upward sweep aims at the new unused
	    // percentage.
	    if (mMemoryBarNumber == 0) {
		mMemoryProgress = (int) ((float) AppUtil
			.getMemoryUnused(getContext())
			/ AppUtil.getMemoryTotal() * 100);
		mNowRamUsage = AppUtil.getMemoryUnused(getContext()) / 1024;
	    }

	    // Reaching -1 flips the direction. Example run: 1, then 0 with memory re-read, then -1
	    // turned back to 0, then 1, 2 and so on, until the bar passes 100 - mMemoryProgress.
	    if (mMemoryBarNumber == -1 || !mMemoryMinus) {
		mMemoryMinus = false;
		mMemoryBarNumber++;
	    }

	    // Reposting continues the animation; passing the new target ends it.
	    if (mMemoryBarNumber <= 100 - mMemoryProgress) {
		mMemoryProgressBar.setProgress(mMemoryBarNumber);
		mMemoryProgressBar.post(this);
	    } else {
		// Resetting these lets the next tap on the memory bar start a new cleanup.
		mMemoryMinus = true;
		mMemoryClick = false;
		mMemoryBarNumber = 0;

		Intent intent = new Intent();
		intent.setAction("com.kk.handyswipe.actin_show_toast");
		int boastNumber = (int) (mNowRamUsage - mPreRamUsage);
		// Example: 300 before and 420 after gives 120; no gain, or a loss, is sent as -1.
		if (boastNumber <= 0) {
		    boastNumber = -1;
		}
		intent.putExtra("toast_content",
			String.valueOf(boastNumber));
		getContext().sendBroadcast(intent);
		// The new reading becomes the starting point for the next cleanup's difference.
		mPreRamUsage = mNowRamUsage;
	    }
	}
    }

    /**
     * Only allows the next refresh; the camera and any running animation are left as they are.
     */
    public void destory() {
	mCheckIsNeedUpdate = true;
    }
}
