/*
 * Answers queries under ContactsContract's authority in place of a device's contacts provider, so
 * that a screen can look up a picked contact's name and number. Paths starting with /contacts/
 * return an ID and display-name row for IDs 7 and 8 only. Any other path is treated as a
 * phone-number lookup and returns a row only when the selection is exactly the contact-ID clause
 * for 7. Tests call install before the screen queries contacts, and writes change nothing.
 */
package com.velderen.falock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The phone's address book for tests: contact 7, 张三, with the number 138-0000 0003, and contact 8,
 * 李四, without a number, answered through ContactsContract as the contacts provider of a device would.
 */
public class PhoneContacts extends ContentProvider {

    /**
     * The contact that has a number; NO_NUMBER is the contact with a name but no phone row.
     */
    public static final long ID = 7;
    public static final long NO_NUMBER = 8;

    public static void install() {
        // Registers this provider under com.android.contacts, so the app's resolver queries reach
        // it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor;
        // Contact URIs end in the ID, which parseId reads; an unknown ID returns the columns with
        // no rows.
        if (uri.getPath().startsWith("/contacts/")) {
            cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            if (ContentUris.parseId(uri) == ID) cursor.addRow(new Object[]{ID, "张三"});
            if (ContentUris.parseId(uri) == NO_NUMBER) cursor.addRow(new Object[]{NO_NUMBER, "李四"});
        } else {
            cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            // Only the literal "contact_id=7" matches, so a selection that uses ? arguments or a
            // different spelling, or that names contact 8, returns an empty cursor.
            if ((Phone.CONTACT_ID + "=" + ID).equals(selection)) cursor.addRow(new Object[]{ID, "138-0000 0003"});
        }
        return cursor;
    }

    /**
     * onCreate returns true so that the provider counts as loaded; insert, delete and update do
     * nothing and report no result.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
