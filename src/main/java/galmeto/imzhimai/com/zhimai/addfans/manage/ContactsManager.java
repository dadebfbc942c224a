/*
 * Wraps a ContentResolver to write, read back and remove contacts as rows of the contacts
 * provider. Each contact is one raw contact with up to three data rows (name, phone, email) keyed
 * by its raw contact id. getAllContacts folds those rows back into one Contact per raw contact id,
 * and the id it stores is the one deleteContact(Contact) later matches. deleteContact() finds raw
 * contacts through an email data row equal to ADDED_MARK_EMAIL, so it removes only contacts saved
 * with exactly that address.
 */
package galmeto.imzhimai.com.zhimai.addfans.manage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import galmeto.imzhimai.com.zhimai.addfans.bean.Contact;

/**
 * Writes, reads and deletes phone contacts through the contacts provider. Needs the
 * READ_CONTACTS / WRITE_CONTACTS permissions.
 */
public class ContactsManager {
    /**
     * The email AddFans gives every contact it adds; deleteContact() removes the contacts that
     * carry it.
     */
    private static final String ADDED_MARK_EMAIL = "marker@fans.example";

    /**
     * Supplied by the caller; every method runs through it, and without the contacts permissions
     * its calls throw SecurityException.
     */
    private ContentResolver contentResolver;

    public ContactsManager(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Adds a contact, in no account, with the contact's name, mobile number and email. Empty
     * fields are left out.
     */
    public void addContact(Contact contact) {
        // Inserting empty values creates a bare raw contact with no account, and the id parsed
        // from the returned URI ties the data rows below to it. The same values object is cleared
        // and refilled before each insert, so no column carries over from one row into the next.
        ContentValues values = new ContentValues();
        Uri rawContactUri = contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);

        // Only null fields are skipped, so a contact that has just a number gets a single phone
        // row besides the raw contact.
        if (contact.getName() != null) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName());
            contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        if (contact.getNumber() != null) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getNumber());
            // Phone rows are always typed mobile and email rows work, whatever the source of the
            // contact.
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        if (contact.getEmail() != null) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, contact.getEmail());
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /**
     * Every contact on the phone with its name, first number and first email (null where it has
     * none), in the provider's order.
     */
    public List<Contact> getAllContacts() {
        // A LinkedHashMap keyed by raw contact id merges all data rows of one contact and keeps
        // the order in which each id first appears.
        LinkedHashMap<Long, Contact> contacts = new LinkedHashMap<Long, Contact>();
        String[] projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1};
        // Only name, phone and email rows are read; for these three types DATA1 holds the display
        // name, the number or the address.
        String selection = ContactsContract.Data.MIMETYPE + " IN (?, ?, ?)";
        String[] selectionArgs = new String[]{
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE};
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection,
                selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long rawContactId = cursor.getLong(0);
                    String mimeType = cursor.getString(1);
                    String data = cursor.getString(2);
                    Contact contact = contacts.get(rawContactId);
                    if (contact == null) {
                        contact = new Contact();
                        contact.setId(rawContactId);
                        contacts.put(rawContactId, contact);
                    }
                    // The first value wins: for a contact with two numbers, the number on the
                    // earlier row is kept and later ones are ignored. The last branch needs no
                    // type check because the selection lets in email as the only third type.
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if (contact.getName() == null) {
                            contact.setName(data);
                        }
                    } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if (contact.getNumber() == null) {
                            contact.setNumber(data);
                        }
                    } else if (contact.getEmail() == null) {
                        contact.setEmail(data);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // A raw contact with only a phone row comes back with a null name and email; a null cursor
        // gives an empty list.
        return new ArrayList<Contact>(contacts.values());
    }

    /**
     * Deletes the contact with the raw contact id that getAllContacts gave it.
     */
    public void deleteContact(Contact contact) {
        // Matches RawContacts._ID only, so a Contact built by hand keeps id 0 and is matched
        // against raw contact id 0.
        contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts._ID + " = ?",
                new String[]{String.valueOf(contact.getId())});
    }

    /**
     * Deletes every contact that AddFans added, found by the marker email. The user's own
     * contacts stay.
     */
    public void deleteContact() {
        // The ids are all gathered and the cursor closed before the first delete, so deleting
        // never changes rows the cursor is still reading. A contact that holds the marker twice
        // adds its id twice, and the second delete matches nothing.
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ADDED_MARK_EMAIL},
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        for (Long id : ids) {
            contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                    ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(id)});
        }
    }
}
