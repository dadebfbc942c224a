package galmeto.imzhimai.com.zhimai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of chat messages (table "person"), read and written by DbServer. The column order is
 * the one DbServer.getFindData reads by position: systemid, then the 13 columns in the order
 * DbServer.save inserts them. isread holds the text "1" or "0".
 */
public class TwoFriendMsgDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "twofriendmsg.db";
    private static final int DB_VERSION = 1;

    public TwoFriendMsgDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists person(systemid integer primary key autoincrement,"
                + "conversatidnid varchar(64),keyid varchar(64),type integer,state integer,data integer,"
                + "msg text,objectid varchar(64),iconurl text,isvip integer,picurl text,isread varchar(2),"
                + "username varchar(64),mykeyid varchar(64))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
