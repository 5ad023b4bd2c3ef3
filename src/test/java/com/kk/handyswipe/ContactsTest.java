/*
 * Robolectric tests of the panel's contacts page and the phone picker it opens. Phone numbers are
 * stored in default shared preferences under one key, separated by semicolons. The page shows each
 * stored number as a cell, using the contact name from HostContactsProvider when the number
 * matches, and puts an "Edit" cell after them. Each test writes the preference first and then
 * calls open(), so the page is built from that value. reopen() closes the panel by broadcast,
 * waits, and opens it again so the page is rebuilt. The picker tests reach PhonePickerActivity
 * through the Edit cell's intent, then check what Done and Cancel write back.
 */
package com.kk.handyswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.handyswipe.pick.PhonePickerActivity;
import com.kk.handyswipe.service.HandySwipeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Preference key for the stored numbers, written here as numbers joined by ";".
     */
    private static final String KEY = "key_interact_contact_phone_number";
    private HandySwipeService mService;
    private View mPage;

    @Before
    public void setUp() {
        // Rows are id, name, number, and the provider builds the lookup key as "key" plus the id,
        // so Ann's lookup key is "key7". The provider is registered before the service starts.
        HostContactsProvider.install(new Object[] { 7L, "Ann", "5550101" },
                new Object[] { 8L, "Bob", "5550102" });
        mService = AppDriver.launch().get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }

    private void open() {
        // Replaces mPage. cell, deleteButton and text always read from the latest page, so they
        // see the rebuilt page after reopen().
        mPage = AppDriver.openPanel(mService).getInteractView();
    }

    private TextView cell(int index) {
        return AppDriver.cell(mPage, index);
    }

    private View deleteButton(int index) {
        return AppDriver.deleteButton(mPage, index);
    }

    private String text(int index) {
        return cell(index).getText().toString();
    }

    private void reopen() {
        mService.sendBroadcast(new Intent(HandySwipeService.ACTION_CLOSE_PANEL));
        // 500 ms is the same wait other tests use before they check that the panel has closed.
        AppDriver.advance(500);
        open();
    }

    @Test
    public void storedNumbersShowWithContactNameOrNumberThenEdit() {
        // "5550199" matches no contact row, so its cell shows the raw number. "5550101" matches
        // Ann, so its cell shows her name.
        prefs().edit().putString(KEY, "5550199;5550101").commit();
        open();
        assertEquals("5550199", text(0));
        assertEquals("Ann", text(1));
        assertEquals("Edit", text(2));
        // Index 1 of getCompoundDrawables is the top drawable. The provider gives no photo column
        // for Ann, and the test expects the launcher icon.
        assertEquals(R.drawable.ic_launcher,
                shadowOf(cell(1).getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void tapOnContactOpensQuickContactAndClosesPanel() {
        prefs().edit().putString(KEY, "5550101").commit();
        open();
        cell(0).performClick();
        Intent quick = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, quick.getAction());
        // The data URI is built from id 7 and the "key7" lookup key that
        // HostContactsProvider.value derives for that row.
        assertEquals(ContactsContract.Contacts.getLookupUri(7L, "key7"), quick.getData());
        AppDriver.advance(500);
        assertFalse(AppDriver.controller(mService).isPanelShowing());
    }

    @Test
    public void longPressShowsDeleteButtonsAndDeleteRemovesEveryCopy() {
        // 5550101 appears at positions 0 and 2. Deleting position 0 removes both copies and leaves
        // "5550102;" with a trailing separator.
        prefs().edit().putString(KEY, "5550101;5550102;5550101").commit();
        open();
        cell(0).performLongClick();
        assertEquals(View.VISIBLE, deleteButton(0).getVisibility());
        assertEquals(View.VISIBLE, deleteButton(2).getVisibility());
        // Index 3 is the Edit cell's slot, so its delete button stays hidden during delete mode.
        assertEquals(View.GONE, deleteButton(3).getVisibility());

        deleteButton(0).performClick();
        assertEquals("5550102;", prefs().getString(KEY, null));
        assertEquals("Bob", text(0));
        assertEquals("Edit", text(1));
        // After a delete, the page leaves delete mode and hides the buttons again.
        assertEquals(View.GONE, deleteButton(0).getVisibility());
    }

    @Test
    public void thirteenStoredNumbersKeepEditAndDeleteButtonsWork() {
        // Builds 13 numbers: 5550101 followed by 5550210 through 5550221. Cells 0 to 10 show the
        // first eleven, so cell 10 holds 5550219 and cell 11 is Edit. The last two numbers get no
        // cell.
        StringBuilder numbers = new StringBuilder("5550101");
        for (int i = 10; i < 22; i++) {
            numbers.append(";55502").append(i);
        }
        prefs().edit().putString(KEY, numbers.toString()).commit();
        open();
        assertEquals("5550219", text(10));
        assertEquals("Edit", text(11));
        cell(0).performLongClick();
        assertEquals(View.VISIBLE, deleteButton(10).getVisibility());
        assertEquals(View.GONE, deleteButton(11).getVisibility());

        deleteButton(0).performClick();
        // Once the first entry is removed, 5550210 moves to cell 0.
        assertEquals("5550210", text(0));
        reopen();
        // Twelve numbers remain, which is still more than eleven, so Edit keeps cell 11.
        assertEquals("Edit", text(11));
    }

    private PhonePickerActivity openPicker() {
        open();
        int edit = 0;
        // Scans for the first cell labelled Edit, whose position depends on how many numbers are
        // stored.
        while (!text(edit).equals("Edit")) {
            edit++;
        }
        cell(edit).performClick();
        Intent intent = shadowOf(AppDriver.app()).getNextStartedActivity();
        // Robolectric only records started intents. The test therefore resolves the intent to
        // confirm its target, then builds the picker itself from that same intent.
        ResolveInfo target = AppDriver.app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PhonePickerActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(PhonePickerActivity.class, intent).setup().get();
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row, so the checkbox reflects
        // the current selection.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pickerListsPhonesWithStoredCheckedAndDoneStoresChoice() {
        prefs().edit().putString(KEY, "5550101").commit();
        PhonePickerActivity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.appList);
        assertEquals(2, list.getAdapter().getCount());
        // A picker row label is the name, a newline, then the number.
        assertEquals("Ann\n5550101", ((TextView) row(list, 0).findViewById(R.id.appName)).getText().toString());
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.mark)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.mark)).isChecked());

        // Checking Bob as well leads Done to store both numbers in list order: "5550101;5550102".
        list.performItemClick(row(list, 1), 1, 1);
        picker.findViewById(R.id.done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("5550101;5550102", prefs().getString(KEY, null));

        reopen();
        assertEquals("Ann", text(0));
        assertEquals("Bob", text(1));
        assertEquals("Edit", text(2));
    }

    @Test
    public void pickerChecksNoMoreThanElevenSoEditStays() {
        // Twelve contacts, P0 to P11, with numbers 5550210 to 5550221. This install replaces the
        // two rows from setUp.
        Object[][] rows = new Object[12][];
        for (int i = 0; i < 12; i++) {
            rows[i] = new Object[] { (long) i, "P" + i, "55502" + (10 + i) };
        }
        HostContactsProvider.install(rows);
        PhonePickerActivity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.appList);
        for (int i = 0; i < 12; i++) {
            list.performItemClick(row(list, i), i, i);
        }
        // The twelfth tap is refused, so row 11 stays unchecked and only eleven numbers are
        // stored.
        assertFalse(((CheckBox) row(list, 11).findViewById(R.id.mark)).isChecked());
        picker.findViewById(R.id.done).performClick();
        assertEquals(11, prefs().getString(KEY, null).split(";").length);

        reopen();
        // The eleven stored numbers fill cells 0 to 10, and Edit takes cell 11.
        assertEquals("P10", text(10));
        assertEquals("Edit", text(11));
    }

    @Test
    public void pickerCancelStoresNothing() {
        PhonePickerActivity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.appList);
        list.performItemClick(row(list, 0), 0, 0);
        picker.findViewById(R.id.cancel).performClick();
        assertTrue(picker.isFinishing());
        // Nothing was stored before, so a null value shows that Cancel wrote nothing.
        assertNull(prefs().getString(KEY, null));
    }
}
