package com.kk.handyswipe.pick;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.handyswipe.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the contacts' phone numbers and lets the user check up to eleven, as the Contacts page
 * holds eleven and Edit; Done stores the checked numbers, joined by ';', where the page reads them.
 */
public class PhonePickerActivity extends Activity {
    public static final String KEY_PHONE_NUMBERS = "key_interact_contact_phone_number";

    private final List<String[]> mPhones = new ArrayList<String[]>();
    private final Set<String> mChecked = new LinkedHashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applist_activity);
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String stored = pref.getString(KEY_PHONE_NUMBERS, null);
        if (stored != null) {
            for (String number : stored.split(";")) {
                if (!TextUtils.isEmpty(number)) {
                    mChecked.add(number);
                }
            }
        }
        loadPhones();

        ListView listView = (ListView) findViewById(R.id.appList);
        listView.setAdapter(new PhoneAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String number = mPhones.get(position)[1];
                boolean checked = !mChecked.contains(number);
                if (checked && mChecked.size() < 11) {
                    mChecked.add(number);
                } else if (checked) {
                    return;
                } else {
                    mChecked.remove(number);
                }
                ((CheckBox) view.findViewById(R.id.mark)).setChecked(checked);
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pref.edit().putString(KEY_PHONE_NUMBERS, TextUtils.join(";", mChecked)).commit();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void loadPhones() {
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
                Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                mPhones.add(new String[] { cursor.getString(0), cursor.getString(1) });
            }
        } finally {
            cursor.close();
        }
    }

    private class PhoneAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPhones.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhones.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.chose_app_list_item, parent, false);
            }
            String[] phone = mPhones.get(position);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_launcher);
            ((TextView) view.findViewById(R.id.appName)).setText(phone[0] + "\n" + phone[1]);
            ((CheckBox) view.findViewById(R.id.mark)).setChecked(mChecked.contains(phone[1]));
            return view;
        }
    }
}
