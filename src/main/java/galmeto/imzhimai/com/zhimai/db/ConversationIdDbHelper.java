package galmeto.imzhimai.com.zhimai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of conversation ids per account (table "conid"), used by ConversationIdDbServer, which
 * reads the id at column index 1.
 */
public class ConversationIdDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "conversationid.db";
    private static final int DB_VERSION = 1;

    public ConversationIdDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists conid(systemid integer primary key autoincrement,"
                + "conversationid varchar(64),myid varchar(64))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
