/*
 * Runs the settings screen that switches HandySwipeService on or off and opens the trigger area
 * position dialog. onCreate first seeds default trigger positions on the very first launch, then
 * loads the preference layout, attaches listeners, and finally starts the service if the stored
 * enable flag allows it. The enable checkbox listener starts or stops the service whenever the
 * user toggles it. Analytics session tracking follows the activity's resume and pause.
 */
package com.kk.handyswipe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.kk.handyswipe.R;
import com.kk.handyswipe.service.HandySwipeService;
import com.kk.handyswipe.view.TriggerAreaPosotionDialog;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends BasePreferenceActivity {
    private final String PRE_HANDY_SWIPE_ENABLE = "pre_handy_swipe_enable";
    private final String TRIGGER_AREA_POSITION= "trigger_area_position";

    private CheckBoxPreference mEnableHandySwipeCheckBoxPreference;
    private Preference mTriggerAreaPositionPreference;

    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        // Seeding runs before the layout is loaded, so the position key already holds its stored
        // string when the preference screen reads it.
        checkIsFirstOpenSettingsActivity();
        addPreferencesFromResource(R.xml.main_settings);
        initPreference();
        checkIsNeedStartServive();
    }
    private void checkIsNeedStartServive(){
        boolean isNeedStartService = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getBoolean(PRE_HANDY_SWIPE_ENABLE, true);
        if(isNeedStartService){
            startService(new Intent(this, HandySwipeService.class));
        }
    }
    private void initPreference(){
        mEnableHandySwipeCheckBoxPreference = (CheckBoxPreference)findPreference(PRE_HANDY_SWIPE_ENABLE);
        mEnableHandySwipeCheckBoxPreference.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        mTriggerAreaPositionPreference = findPreference(TRIGGER_AREA_POSITION);
        mTriggerAreaPositionPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }
    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener(){
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue){
            if(preference == mEnableHandySwipeCheckBoxPreference){
                // Converting through toString accepts the Boolean that a checkbox preference
                // passes.
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                if(isChecked){
                    Intent intent = new Intent(SettingsActivity.this, HandySwipeService.class);
                    startService(intent);
                }else {
                    Intent intent = new Intent(SettingsActivity.this, HandySwipeService.class);
                    stopService(intent);
                }
            }
            // Returning true lets the checkbox save its new state.
            return true;
        }
    };
    private Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener(){
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if(preference == mTriggerAreaPositionPreference){
                new TriggerAreaPosotionDialog(SettingsActivity.this, 0).show();
            }
            // Returning false leaves the click to the default preference handling.
            return false;
        }
    };
    private void checkIsFirstOpenSettingsActivity(){
        boolean isFirstOpenSettingsActivity= PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("key_first_open_handy_swipe", true);
        if(isFirstOpenSettingsActivity){
            String[] entryValues = getResources().getStringArray(R.array.trigger_area_posotion_entry_value);
            // Each value gets a leading comma, so entries "a" and "b" give ",a,b".
            String str = "";
            for(String string : entryValues){
                str += "," + string;
            }
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(TRIGGER_AREA_POSITION, str).commit();
            // The first-open flag is cleared only after the positions are committed, so an
            // interruption between the two writes leads to reseeding on the next launch.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("key_first_open_handy_swipe", false).commit();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // Each onResume is paired with the onPause below, which lets the analytics agent track the
        // session.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    public static void startSettingsActivity(Context ctx){
        Intent intent = new Intent();
        // NEW_TASK is required when ctx is not an Activity, such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(ctx, SettingsActivity.class);
        ctx.startActivity(intent);
    }
}
