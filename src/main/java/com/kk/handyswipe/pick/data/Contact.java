package com.kk.handyswipe.pick.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import java.io.InputStream;

/**
 * The contact that owns a phone number, looked up through ContactsContract.PhoneLookup.
 */
public class Contact {
    private static Context sContext;

    private final String mNumber;
    private String mName;
    private long mId = -1;
    private String mLookupKey;
    private String mPhotoUri;

    private Contact(String number) {
        mNumber = number;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * With canBlock false nothing is queried and the contact is known by its number alone.
     */
    public static Contact get(String number, boolean canBlock) {
        Contact contact = new Contact(number);
        if (canBlock) {
            contact.load(sContext.getContentResolver());
        }
        return contact;
    }

    private void load(ContentResolver resolver) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber));
        String[] projection = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY,
                PhoneLookup.PHOTO_URI };
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                mId = cursor.getLong(0);
                mName = cursor.getString(1);
                mLookupKey = cursor.getString(2);
                mPhotoUri = cursor.getString(3);
            }
        } catch (RuntimeException e) {
            // No contacts provider, or no permission to read it: the number stands alone.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getName() {
        return mName != null && mName.length() > 0 ? mName : mNumber;
    }

    public Drawable getAvatar(Context context, Drawable defaultValue) {
        if (mPhotoUri == null) {
            return defaultValue;
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(mPhotoUri));
            try {
                Drawable avatar = Drawable.createFromStream(in, mPhotoUri);
                return avatar != null ? avatar : defaultValue;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The contact's lookup Uri, or a tel: Uri of the number when no contact has it.
     */
    public Uri getUri() {
        if (mId < 0) {
            return Uri.fromParts("tel", mNumber, null);
        }
        return ContactsContract.Contacts.getLookupUri(mId, mLookupKey);
    }
}
