/*
 * Keeps a per-user list of conversation ids in the conid table, each row pairing an id with the
 * objectId of the AVUser current when it was saved. save inserts without looking for an existing
 * pair. getConversationId returns the current user's non-empty ids in cursor order, and del
 * removes one id only for the current user.
 */
package galmeto.imzhimai.com.zhimai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.avos.avoscloud.AVUser;

import java.util.ArrayList;

public class ConversationIdDbServer {

    ConversationIdDbHelper conversationIdDbHelper;
    public  ConversationIdDbServer(Context context){
        conversationIdDbHelper=new ConversationIdDbHelper(context);
    }

   //保存ID
    public void save(String conversationid){

        SQLiteDatabase database=conversationIdDbHelper.getWritableDatabase();
        database.beginTransaction();
        // Saving the same id twice stores two rows, and getConversationId then lists it twice.
        database.execSQL("insert into conid(conversationid, myid)values(?,?)", new Object[]{conversationid, AVUser.getCurrentUser().getObjectId()});
        database.setTransactionSuccessful();//事务执行到底，不报异常，自动提交。
        database.endTransaction();

        database.close();
    }


    //查询会话ID
    public ArrayList<String> getConversationId(){

        SQLiteDatabase conversationDb = conversationIdDbHelper.getReadableDatabase();

        ArrayList<String> list=new ArrayList<>();
        Cursor c=conversationDb.rawQuery("select * from conid where myid=?", new String[]{AVUser.getCurrentUser().getObjectId()});
        try{

            while(c.moveToNext()){
                // The id is read from column 1 by position, and null or empty values are skipped.
                String conversationid=c.getString(1);
                if(conversationid!=null&&!"".equals(conversationid))
                list.add(conversationid);
            }

        }catch (Exception e){
            return list;
        }finally {
            c.close();
            conversationDb.close();
        }
        return list;
    }

    public void del(String conversationid){
        SQLiteDatabase database=conversationIdDbHelper.getWritableDatabase();
        // Both conditions must match, so other users' copies of the id remain.
        database.execSQL("delete from conid where conversationid=? and myid=?", new Object[]{conversationid, AVUser.getCurrentUser().getObjectId()});
        database.close();
    }

}
