/*
 * Each start command launches a worker thread that queries the phone data table, builds a fresh
 * list and assigns it to the shared field in one step, then stops the service for that start id.
 * No binding is offered.
 */
package galmeto.imzhimai.com.zhimai.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.bean.NativeMbl;

/**
 * Reads the phone book on a background thread into Global.allNativeMbls, one entry per phone
 * number, the list the SMS invitation screen offers. Needs READ_CONTACTS; stops itself when done.
 */
public class CheckMobileNoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // readContacts returns a new list, so the shared field is replaced rather than
                // filled in place. After a failure it gets back its own previous value.
                Global.allNativeMbls = readContacts();
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // overlapping starts each finish their own read.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: if the process dies mid-read, the service is not restarted.
        return START_NOT_STICKY;
    }

    private ArrayList<NativeMbl> readContacts() {
        ArrayList<NativeMbl> nativeMbls = new ArrayList<NativeMbl>();
        ContentResolver reResolver = getContentResolver();
        Uri contactsUrl = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = reResolver.query(contactsUrl, null, null, null, null);
            // For an empty phone book moveToFirst is false, and an empty list is returned.
            if (cursor != null && cursor.moveToFirst()) {
                // Column indices are looked up once, outside the row loop.
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                do {
                    NativeMbl nativeMbl = new NativeMbl();
                    nativeMbl.setName(cursor.getString(nameIndex));
                    nativeMbl.setMbl(cursor.getString(phoneNumberIndex));
                    nativeMbls.add(nativeMbl);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("CheckMobileNoService", "Failed to read contacts", e);
            // Returning the current shared list makes the assignment in run a no-op on failure.
            return Global.allNativeMbls;
        } finally {
            // Runs on every exit, including the early return from the catch.
            if (cursor != null) {
                cursor.close();
            }
        }
        return nativeMbls;
    }
}
