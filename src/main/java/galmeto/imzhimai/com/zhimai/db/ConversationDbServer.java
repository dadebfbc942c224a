/*
 * Keeps a local SQLite cache of chat conversations, for friends and groups, in the persons table.
 * Each row is tagged with the objectId of the AVUser who was logged in when it was saved. save
 * inserts a conversation only after getFindHaveConversationId reports it absent. Most of the list
 * readers rebuild Conversation objects from columns read by position and drop rows whose stored
 * AVObject is the current user. The flags top, call, savein and isvip are stored as the strings
 * "0" and "1". Every method fetches its own database handle from the one shared helper and closes
 * it before returning.
 */
package galmeto.imzhimai.com.zhimai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;

import galmeto.imzhimai.com.zhimai.bean.Conversation;

public class ConversationDbServer {

    /**
     * Shared by every method; each call takes a fresh readable or writable database from it and
     * closes that database itself.
     */
    private ConversationDbHelper conversationDbHelper;
    public ConversationDbServer(Context context){
        conversationDbHelper=new ConversationDbHelper(context);
    }


    //保存数据到对话库(好友)(群)
    public void save(Conversation conversation) {
        try {
                 //判断普通用户有效数据
            if((conversation.getName()==null)&&!((conversation.getAvObject()!=null)&&"001".equals(AVObject.parseAVObject(conversation.getAvObject()).getObjectId()))){
                return;
            }

            // Duplicates are rejected by conversation id among the current user's rows. The check
            // opens and closes its own handle, so the writable database is fetched only after it
            // returns. A row whose stored object is the current user is not seen by the check, so
            // it does not block a new insert.
            boolean isExistence=getFindHaveConversationId(conversation.getConversationid());
            if(isExistence){
                return;
            }

            SQLiteDatabase database=conversationDbHelper.getWritableDatabase();
            // The insert runs inside a transaction, which is committed only when it is marked
            // successful below.
            database.beginTransaction();

            // Booleans become the strings "1" or "0", the form the readers parse back with
            // Integer.parseInt.
            String top="0";
            if(conversation.isTop())
                top="1";

            String call="0";
            if(conversation.isCall())
                call="1";

            String savein="0";
            if(conversation.isSaveIn())
                savein="1";

            String isvip="0";
            if(conversation.isVip())
                isvip="1";

            // Tags the row with the logged-in user so that the per-user queries below find it.
            String myobjectid=AVUser.getCurrentUser().getObjectId();

            // type is stored as a string, and the 17 bound values must stay in the same order as
            // the 17 listed columns.
            database.execSQL("insert into persons(conversationid, conversation, type, top, call, lastmsg, updata, allobjectid, name, friendavobject, myobjectId, gonggao, qunzhu, qunguanli, savein, iconurl, isvip)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{conversation.getConversationid(), conversation.getConversation(), String.valueOf(conversation.getType()), top,call, conversation.getLastmsg(), conversation.getUpdata(), conversation.getAllobjectid(), conversation.getName(), conversation.getAvObject(), myobjectid,conversation.getGongGao(), conversation.getQunzhu(), conversation.getQunguanli(), savein, conversation.getIconurl(), isvip});

            // Marking success before endTransaction is what commits the insert; without it
            // endTransaction rolls the insert back.
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }catch (Exception e){
        }
    }

    //判断是否存在数据库
    public boolean getFindHaveConversationId(String conversationId) {
        // Loads every row of the current user, builds a Conversation for each, and then scans that
        // list for conversationId. Any exception while reading, for example a non-numeric flag
        // column, makes the whole check answer false.
        boolean isExistence=false;

        String myobjectid=AVUser.getCurrentUser().getObjectId();

        ArrayList<Conversation> arrayList=new ArrayList<>();
        SQLiteDatabase database=conversationDbHelper.getReadableDatabase();
        // The id match is done in Java after this query rather than in SQL, so the cost grows with
        // the user's row count.
        Cursor cursor=database.rawQuery("select * from persons where myobjectId=?", new String[]{myobjectid});
        if(cursor==null)
            return false;
        try{
            while (cursor.moveToNext()){
                Conversation conversation=new Conversation();
                // Columns are read by position, so these indices must match the table's column
                // order; index 11 is never read.
                conversation.setSystemid(cursor.getString(0));
                conversation.setConversationid(cursor.getString(1));
                conversation.setConversation(cursor.getString(2));
                conversation.setType(Integer.parseInt(cursor.getString(3)));
                // Flag columns are parsed as integers and only 1 counts as true, e.g. "1" gives
                // true and "0" gives false.
                int toptrue=Integer.parseInt(cursor.getString(4));
                if(toptrue==1)
                    conversation.setTop(true);
                else
                    conversation.setTop(false);
                int calltrue=Integer.parseInt(cursor.getString(5));
                if(calltrue==1)
                    conversation.setCall(true);
                else
                    conversation.setCall(false);
                conversation.setLastmsg(cursor.getString(6));
                conversation.setUpdata(cursor.getString(7));
                conversation.setAllobjectid(cursor.getString(8));
                conversation.setName(cursor.getString(9));
                conversation.setAvObject(cursor.getString(10));
                conversation.setGongGao(cursor.getString(12));
                conversation.setQunzhu(cursor.getString(13));
                conversation.setQunguanli(cursor.getString(14));
                int saveintrue=Integer.parseInt(cursor.getString(15));
                if(saveintrue==1)
                    conversation.setSaveIn(true);
                else
                    conversation.setSaveIn(false);

                conversation.setIconurl(cursor.getString(16));
                //(排除用户自己的对话)
                if(cursor.isNull(10) || cursor.getString(10).equals("")){
                    arrayList.add(conversation);
                }else{
                    try{
                        AVObject avObject=AVObject.parseAVObject(cursor.getString(10));
                        if(avObject.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                            //跳过用户自己
                        }else{
                            arrayList.add(conversation);
                        }
                    }catch (Exception e){

                    }

                }
            }

            // No usable rows means the id cannot be present, so the loop below is skipped.
            if(arrayList.size()==0) {

                return false;
            }

            for (int i = 0; i < arrayList.size(); i++) {
                // A stored row with a null conversation id throws here, and the catch turns that
                // into false.
                if (arrayList.get(i).getConversationid().equals(conversationId)) {
                    isExistence = true;
                    break;
                }
            }
        }catch (Exception e){
            return false;
        }finally {
            // Closing the database here is why save fetches its own writable handle afterwards.
            cursor.close();
            database.close();
        }


        return isExistence;
    }

    //查找数据库type
    public int getFindTypeConversationId(String conversationId) {

        // -1 means the user has no row for this conversation. -2 means a null cursor or a type
        // that is not a number. Otherwise the result is that row's type.
        int type=-1;

        // Only rows of the current user count; with several matching rows the type of the last one
        // read wins.
        String myobjectid=AVUser.getCurrentUser().getObjectId();

        SQLiteDatabase database=conversationDbHelper.getReadableDatabase();
        Cursor cursor=database.rawQuery("select * from persons where conversationid=? and myobjectId=?", new String[]{conversationId,myobjectid});
        if(cursor==null)
            return -2;
        try{
            while (cursor.moveToNext()){
                type=Integer.parseInt(cursor.getString(3));
            }

        }catch (Exception e){
            return -2;
        }finally {
            cursor.close();
            database.close();
        }
        return type;
    }

    //查找数据库数量
    public int getFindCountConversation(String conversationId) {

        int count=0;

        // Counts the current user's rows by stepping through the cursor, e.g. three stored
        // conversations give 3; a null cursor or a read error gives 0.
        String myobjectid=AVUser.getCurrentUser().getObjectId();

        SQLiteDatabase database=conversationDbHelper.getReadableDatabase();
        Cursor cursor=database.rawQuery("select * from persons where myobjectId=?", new String[]{myobjectid});
        if(cursor==null)
            return 0;
        try{
            while (cursor.moveToNext()){
                count++;
            }

        }catch (Exception e){
            return 0;
        }finally {
            cursor.close();
            database.close();
        }
        return count;
    }


    /*
        修改会话名称，这个修改在对话库中
    */
    public void updataConversationName(String conversationid,String name){

        // Matches on conversationid alone, so the rows of every user holding that conversation are
        // renamed.
        SQLiteDatabase database=conversationDbHelper.getWritableDatabase();
        database.execSQL("update persons set name=? where conversationid=?", new Object[]{name,conversationid});
        database.close();

    }


    /*
    修改对话的群公告
    * */
    public void updataConversation(String conversationid,String gngao_conversation,String gonggao_name,String iconurl,String gongao_announce,String gongao_number_owner,String gongao_number_admin){

        SQLiteDatabase database=conversationDbHelper.getWritableDatabase();
        // Overwrites six columns in one statement for every row with this conversation id,
        // whatever user it belongs to; a null argument clears its column.
        database.execSQL("update persons set conversation=?,name=?,iconurl=?,gonggao=?,qunzhu=?,qunguanli=? where conversationid=?", new Object[]{gngao_conversation,gonggao_name,iconurl,gongao_announce,gongao_number_owner,gongao_number_admin,conversationid});
        database.close();

    }

    /*
    获取会话的call状态，读取persons表call列
    */
    public boolean getFindConversationCall(String conversationid){
        // Starts as true, so a missing row, a null cursor or a non-numeric call column all read as
        // true.
        boolean isCall=true;
        SQLiteDatabase database=conversationDbHelper.getReadableDatabase();
        Cursor cursor=database.rawQuery("select * from persons where conversationid=?", new String[]{conversationid});
        if(cursor==null)
            return isCall;
        try{

            // Only the first matching row is read, and the query is not limited to the current
            // user; the stored call gives false for any value other than 1.
            if (cursor.moveToNext()){
                int calltrue=Integer.parseInt(cursor.getString(5));
                if(calltrue==1)
                    isCall=true;
                else
                    isCall=false;

            }
        }catch (Exception e){
            return isCall;
        }finally {
            cursor.close();
            database.close();
        }

        return isCall;

    }


    //查询列表
    public ArrayList<Conversation> getFindConversationTop(boolean istop){
        // The flag is compared as the string stored by save, "1" for pinned and "0" otherwise.
        String top="0";
        if(istop)
            top="1";

        String myobjectid=AVUser.getCurrentUser().getObjectId();

        ArrayList<Conversation> arrayList=new ArrayList<>();
        SQLiteDatabase database=conversationDbHelper.getReadableDatabase();
        Cursor cursor=database.rawQuery("select * from persons where top=? and myobjectId=?", new String[]{top,myobjectid});
        // A null cursor gives null rather than an empty list, so callers must handle both.
        if(cursor==null)
            return null;
        try{
            while (cursor.moveToNext()){
                Conversation conversation=new Conversation();
                conversation.setSystemid(cursor.getString(0));
                conversation.setConversationid(cursor.getString(1));
                conversation.setConversation(cursor.getString(2));
                conversation.setType(Integer.parseInt(cursor.getString(3)));
                int toptrue=Integer.parseInt(cursor.getString(4));
                if(toptrue==1)
                    conversation.setTop(true);
                else
                    conversation.setTop(false);
                int calltrue=Integer.parseInt(cursor.getString(5));
                if(calltrue==1)
                    conversation.setCall(true);
                else
                    conversation.setCall(false);
                conversation.setLastmsg(cursor.getString(6));
                conversation.setUpdata(cursor.getString(7));
                conversation.setAllobjectid(cursor.getString(8));
                conversation.setName(cursor.getString(9));
                conversation.setAvObject(cursor.getString(10));
                conversation.setGongGao(cursor.getString(12));
                conversation.setQunzhu(cursor.getString(13));
                conversation.setQunguanli(cursor.getString(14));
                int saveintrue=Integer.parseInt(cursor.getString(15));
                if(saveintrue==1)
                    conversation.setSaveIn(true);
                else
                    conversation.setSaveIn(false);

                conversation.setIconurl(cursor.getString(16));

                // Only this reader turns the isvip column back into a flag; a null or non-numeric
                // value makes parseInt throw and the whole method return null.
                int isVip=Integer.parseInt(cursor.getString(17));
                if(isVip==1){
                    conversation.setIsVip(true);
                }else{
                    conversation.setIsVip(false);
                }
                //(排除用户自己的对话)
                if(cursor.isNull(10) || cursor.getString(10).equals("")){
                    arrayList.add(conversation);
                }else{
                    try{
                        AVObject avObject=AVObject.parseAVObject(cursor.getString(10));
                        if(avObject.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                            //跳过用户自己
                        }else{
                            arrayList.add(conversation);
                        }
                    }catch (Exception e){

                    }

                }
            }
        }catch (Exception e){
            // Any failure discards the rows already collected and yields null.
            return null;
        }finally {
            cursor.close();
            database.close();
        }


        return arrayList;

    }

    /*
    * 获取保存的对话(好友和群)
    * */
    public ArrayList<Conversation> getFindConversationSave(boolean isSaveIn){
        String save="0";
        if(isSaveIn)
            save="1";

        String myobjectid=AVUser.getCurrentUser().getObjectId();

        ArrayList<Conversation> arrayList=new ArrayList<>();
        SQLiteDatabase database=conversationDbHelper.getReadableDatabase();
        // type is fixed to 1, so only type 1 conversations with the requested savein flag are
        // returned, e.g. isSaveIn true selects type "1" and savein "1".
        Cursor cursor=database.rawQuery("select * from persons where type=? and savein=? and myobjectId=?", new String[]{String.valueOf(1),save,myobjectid});
        if(cursor==null)
            return null;
        try{
            while (cursor.moveToNext()){
                Conversation conversation=new Conversation();
                conversation.setSystemid(cursor.getString(0));
                conversation.setConversationid(cursor.getString(1));
                conversation.setConversation(cursor.getString(2));
                conversation.setType(Integer.parseInt(cursor.getString(3)));
                int toptrue=Integer.parseInt(cursor.getString(4));
                if(toptrue==1)
                    conversation.setTop(true);
                else
                    conversation.setTop(false);
                int calltrue=Integer.parseInt(cursor.getString(5));
                if(calltrue==1)
                    conversation.setCall(true);
                else
                    conversation.setCall(false);
                conversation.setLastmsg(cursor.getString(6));
                conversation.setUpdata(cursor.getString(7));
                conversation.setAllobjectid(cursor.getString(8));
                conversation.setName(cursor.getString(9));
                conversation.setAvObject(cursor.getString(10));
                conversation.setGongGao(cursor.getString(12));
                conversation.setQunzhu(cursor.getString(13));
                conversation.setQunguanli(cursor.getString(14));
                int saveintrue=Integer.parseInt(cursor.getString(15));
                if(saveintrue==1)
                    conversation.setSaveIn(true);
                else
                    conversation.setSaveIn(false);

                conversation.setIconurl(cursor.getString(16));
                //(排除用户自己的对话)
                if(cursor.isNull(10) || cursor.getString(10).equals("")){
                    arrayList.add(conversation);
                }else {

                    try{
                        AVObject avObject=AVObject.parseAVObject(cursor.getString(10));
                        if(avObject.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                            //跳过用户自己
                        }else{
                            arrayList.add(conversation);
                        }
                    }catch (Exception e){

                    }

                }
            }
        }catch (Exception e){
            // As in the top query, a read failure yields null instead of a partial list.
            return null;
        }finally {
            cursor.close();
            database.close();
        }


        return arrayList;

    }


    /*
    指定查询一个
    * */

    public ArrayList<Conversation> getFindConversationOne(String conversationId){

        AVUser.getCurrentUser().getObjectId();

        ArrayList<Conversation> arrayList=new ArrayList<>();
        SQLiteDatabase database=conversationDbHelper.getReadableDatabase();
        // Unlike the other lists, this lookup is not limited to the current user, so rows saved
        // under other accounts can be returned, still minus rows whose stored object is the
        // current user.
        Cursor cursor=database.rawQuery("select * from persons where conversationid=?", new String[]{conversationId});
        if(cursor==null)
            return null;
        try{
            while (cursor.moveToNext()){
                Conversation conversation=new Conversation();
                conversation.setSystemid(cursor.getString(0));
                conversation.setConversationid(cursor.getString(1));
                conversation.setConversation(cursor.getString(2));
                conversation.setType(Integer.parseInt(cursor.getString(3)));
                int toptrue=Integer.parseInt(cursor.getString(4));
                if(toptrue==1)
                    conversation.setTop(true);
                else
                    conversation.setTop(false);
                int calltrue=Integer.parseInt(cursor.getString(5));
                if(calltrue==1)
                    conversation.setCall(true);
                else
                    conversation.setCall(false);
                conversation.setLastmsg(cursor.getString(6));
                conversation.setUpdata(cursor.getString(7));
                conversation.setAllobjectid(cursor.getString(8));
                conversation.setName(cursor.getString(9));
                conversation.setAvObject(cursor.getString(10));
                conversation.setGongGao(cursor.getString(12));
                conversation.setQunzhu(cursor.getString(13));
                conversation.setQunguanli(cursor.getString(14));
                int saveintrue=Integer.parseInt(cursor.getString(15));
                if(saveintrue==1)
                    conversation.setSaveIn(true);
                else
                    conversation.setSaveIn(false);

                conversation.setIconurl(cursor.getString(16));

                //(排除用户自己的对话)
                if(cursor.isNull(10) || cursor.getString(10).equals("")){
                    arrayList.add(conversation);
                }else{
                    try{
                        AVObject avObject=AVObject.parseAVObject(cursor.getString(10));
                        if(avObject.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                            //跳过用户自己
                        }else{
                            arrayList.add(conversation);
                        }
                    }catch (Exception e){

                    }

                }
            }
        }catch (Exception e){
            return null;
        }finally {
            cursor.close();
            database.close();
        }
        // Empty when no row matches; each matching row, from any account, is returned.
        return arrayList;

    }


    /*
       按allobjectid和type查找多条数据
       * */
    public ArrayList<Conversation> getFindConversation(String allObjectId,int type){
        ArrayList<Conversation> arrayList=new ArrayList<>();
        SQLiteDatabase database=conversationDbHelper.getReadableDatabase();
        // Filters by allobjectid and type only, with no user filter and no self-exclusion.
        Cursor cursor=database.rawQuery("select * from persons where allobjectid=? and type=?", new String[]{allObjectId,String.valueOf(type)});
        if(cursor==null)
            return null;
        try{
            while (cursor.moveToNext()){
                Conversation conversation=new Conversation();
                conversation.setSystemid(cursor.getString(0));
                conversation.setConversationid(cursor.getString(1));
                conversation.setConversation(cursor.getString(2));
                conversation.setType(Integer.parseInt(cursor.getString(3)));
                int toptrue=Integer.parseInt(cursor.getString(4));
                if(toptrue==1)
                    conversation.setTop(true);
                else
                    conversation.setTop(false);
                int calltrue=Integer.parseInt(cursor.getString(5));
                if(calltrue==1)
                    conversation.setCall(true);
                else
                    conversation.setCall(false);
                conversation.setLastmsg(cursor.getString(6));
                conversation.setUpdata(cursor.getString(7));
                conversation.setAllobjectid(cursor.getString(8));
                conversation.setName(cursor.getString(9));
                // Only columns 0 to 9 and 16 are copied; the stored object, group fields, savein
                // and isvip are not set here.
                conversation.setIconurl(cursor.getString(16));
                arrayList.add(conversation);

            }
        }catch (Exception e){
            return null;
        }finally {
            cursor.close();
            database.close();
        }

        return arrayList;

    }



    //删除聊天对话
    public void delConversation(String conversationId){
        SQLiteDatabase database=conversationDbHelper.getWritableDatabase();
        // Removes the conversation for every user that stored it.
        database.execSQL("delete from persons where conversationid=?", new Object[]{conversationId});
        database.close();
    }

    //删除数据库
    public void delAllConversation(){
        SQLiteDatabase database=conversationDbHelper.getWritableDatabase();
        // Empties the whole table, rows of all users included.
        database.execSQL("delete from persons", new Object[]{});
        database.close();
    }


    //修改置顶
    public void updateTop(String conversationid,boolean isTrue){
        String top="0";
        if(isTrue)top="1";
        SQLiteDatabase database=conversationDbHelper.getWritableDatabase();
        // Affects every row with this id, of any user; getFindConversationTop then lists it under
        // the new flag.
        database.execSQL("update persons set top=? where conversationid=?", new Object[]{top,conversationid});
        database.close();
    }


    //修改最后一条消息和时间
    public void updateMsgAndTime(final String conversationid, String msg, String updata){

        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {

            }
        });
        thread.start();

        // The update runs on the calling thread and writes lastmsg and updata together for every
        // row with this id.
        SQLiteDatabase database=conversationDbHelper.getWritableDatabase();
        database.execSQL("update persons set lastmsg=? , updata=? where conversationid=?", new Object[]{msg,updata,conversationid});
        database.close();
    }

    //修改call状态
    public void updateCall(String conversationid,boolean isTrue){
        String call="0";
        if(isTrue)call="1";
        SQLiteDatabase database=conversationDbHelper.getWritableDatabase();
        // getFindConversationCall reads this back as true only when the stored value is "1".
        database.execSQL("update persons set call=? where conversationid=?", new Object[]{call,conversationid});
        database.close();
    }


    //修改是否已保存
    public void updateSaveIn(String conversationid,boolean isTrue){
        String saveIn="0";
        if(isTrue)saveIn="1";
        SQLiteDatabase database=conversationDbHelper.getWritableDatabase();
        // getFindConversationSave selects on this flag together with type 1.
        database.execSQL("update persons set savein=? where conversationid=?", new Object[]{saveIn,conversationid});
        database.close();
    }

}
