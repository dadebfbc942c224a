package galmeto.imzhimai.com.zhimai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of conversations (table "persons"), read and written by ConversationDbServer. The
 * readers take columns by position: systemid, then the 17 columns in the order
 * ConversationDbServer.save inserts them. Flags and type are stored as text ("0"/"1") and parsed
 * back.
 */
public class ConversationDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "conversation.db";
    private static final int DB_VERSION = 1;

    public ConversationDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists persons(systemid integer primary key autoincrement,"
                + "conversationid varchar(64),conversation text,type varchar(2),top varchar(2),call varchar(2),"
                + "lastmsg text,updata varchar(20),allobjectid text,name text,friendavobject text,"
                + "myobjectId varchar(64),gonggao text,qunzhu varchar(64),qunguanli text,savein varchar(2),"
                + "iconurl text,isvip varchar(2))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
