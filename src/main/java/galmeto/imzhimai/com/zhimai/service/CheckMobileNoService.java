package galmeto.imzhimai.com.zhimai.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import galmeto.imzhimai.com.zhimai.Global;
import galmeto.imzhimai.com.zhimai.bean.NativeMbl;

/**
 * Reads the phone book on a background thread and checks its numbers against the users'
 * mobilePhoneNumber. Global.allNativeMbls then holds the contacts that are not yet users, the
 * ones the SMS invitation screen offers. Needs READ_CONTACTS; stops itself when done.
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
                ArrayList<NativeMbl> nativeMbls = readContacts();
                Global.allNativeMbls = removeUsers(nativeMbls);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private ArrayList<NativeMbl> readContacts() {
        ArrayList<NativeMbl> nativeMbls = new ArrayList<NativeMbl>();
        ContentResolver reResolver = getContentResolver();
        Uri contactsUrl = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = reResolver.query(contactsUrl, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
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
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nativeMbls;
    }

    /**
     * Drops the contacts whose number belongs to a user. If the users cannot be read, every contact
     * is kept.
     */
    private ArrayList<NativeMbl> removeUsers(ArrayList<NativeMbl> nativeMbls) {
        if (nativeMbls.size() == 0) {
            return nativeMbls;
        }
        List<String> numbers = new ArrayList<String>();
        for (NativeMbl nativeMbl : nativeMbls) {
            numbers.add(plainNumber(nativeMbl.getMbl()));
        }
        AVQuery<AVObject> userQuery = new AVQuery<AVObject>("_User");
        userQuery.whereContainedIn("mobilePhoneNumber", numbers);
        userQuery.limit(1000);
        List<AVObject> users;
        try {
            users = userQuery.find();
        } catch (AVException e) {
            return nativeMbls;
        }
        Set<String> userNumbers = new HashSet<String>();
        for (AVObject user : users) {
            userNumbers.add(user.getString("mobilePhoneNumber"));
        }
        ArrayList<NativeMbl> result = new ArrayList<NativeMbl>();
        for (NativeMbl nativeMbl : nativeMbls) {
            if (!userNumbers.contains(plainNumber(nativeMbl.getMbl()))) {
                result.add(nativeMbl);
            }
        }
        return result;
    }

    /**
     * The number as users register it: digits only, without the +86 country code, e.g.
     * "+86 138-0013-8000" gives "13800138000".
     */
    private static String plainNumber(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }
}
