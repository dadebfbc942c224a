/*
 * An in-memory SQLite database behind the contacts authority, so the app's ContentResolver calls
 * for contacts land on it. install has to run before add or names: it creates the provider and
 * grants the permissions. add writes through the app's own ContactsManager, so the rows look
 * exactly like the app's own writes, and names reads the name rows back. The private table()
 * helper maps each URI path to a table or view, and query, insert, update and delete all go
 * through it to the shared database field.
 */
package galmeto.imzhimai.com.zhimai;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import galmeto.imzhimai.com.zhimai.addfans.bean.Contact;
import galmeto.imzhimai.com.zhimai.addfans.manage.ContactsManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's contacts provider: raw contacts and their data rows (name, number, email) as the
 * provider keeps them, and the phone numbers with their contact's name (data/phones).
 */
public class PhoneBook extends ContentProvider {
    /**
     * Created in onCreate and shared by every provider call; it lives only as long as this
     * provider instance.
     */
    private SQLiteDatabase db;

    /** Installs an empty phone book the app may read and write. */
    public static void install() {
        // Robolectric builds the provider, runs its onCreate and registers it under
        // ContactsContract.AUTHORITY, so resolver calls on contact URIs reach it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Without these two grants, permission checks against the application would report
        // contacts access as denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /** A contact the user saved, written as the app writes contacts. */
    public static void add(String name, String phone) {
        Contact c = new Contact();
        c.setName(name);
        c.setNumber(phone);
        // The write takes whatever inserts ContactsManager makes through the application's
        // resolver, and so into this provider.
        new ContactsManager(RuntimeEnvironment.getApplication().getContentResolver()).addContact(c);
    }

    /** The names of the contacts, in the order they were added. */
    public static List<String> names() {
        List<String> names = new ArrayList<String>();
        // Takes data1 of every StructuredName row; with a null sort order there is no ORDER BY.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"data1"}, "mimetype = ?",
                new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
        // With no contacts the cursor is empty and the list comes back empty.
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every provider instance starts with no
        // contacts.
        db = SQLiteDatabase.create(null);
        // x is the nullColumnHack that insert names, so an empty ContentValues still inserts a raw
        // contact (x NULL) and gets a fresh _id.
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, x TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT)");
        // Each phone row is joined to the name row of the same raw contact. The LEFT JOIN keeps a
        // number whose contact has no name, with display_name NULL. Example: raw contact 1 with a
        // name row 张三 and a phone row 139… gives one view row (phone row _id, 139…, 张三).
        db.execSQL("CREATE VIEW phones AS SELECT p._id AS _id, p.data1 AS data1, n.data1 AS display_name"
                + " FROM data p LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = '"
                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' WHERE p.mimetype = '"
                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        // The path prefix picks the table: /raw_contacts… goes to raw_contacts, /data/phones… goes
        // to the phones view, and every other path, /data included, goes to data.
        return path.startsWith("/raw_contacts") ? "raw_contacts" : path.startsWith("/data/phones") ? "phones" : "data";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the caller's URI with the new row id appended, for example …/raw_contacts/5,
        // which is the id callers read back.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), "x", values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The ids have to be read with the same selection before the raw_contacts rows go;
        // afterwards their data rows could no longer be found.
        if (table(uri).equals("raw_contacts")) {
            Cursor c = db.query("raw_contacts", new String[]{"_id"}, selection, args, null, null, null);
            while (c.moveToNext()) {
                db.delete("data", "raw_contact_id = ?", new String[]{c.getString(0)});
            }
            c.close();
        }
        // The returned count covers only rows of the URI's own table, not the data rows removed
        // above.
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
