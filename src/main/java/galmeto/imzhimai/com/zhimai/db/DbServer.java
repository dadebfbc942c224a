/*
 * Stores and reads chat message rows in the person table of the SQLite database opened through
 * TwoFriendMsgDbHelper, mapping ShowMsg objects to and from columns. The read-flag updates, unread
 * counts and getFindData are scoped to the signed-in user by matching mykeyid against
 * AVUser.getCurrentUser().getObjectId(), so they expect a user to be logged in. The read flag is
 * stored as the string "1" or "0", and the counts and getFindData compare against those strings.
 * save and delMsg post a GroupChatDBUpdateEvent on the EventBus so listeners can reload; the
 * read-flag updates and delMsgItem post nothing.
 */
package galmeto.imzhimai.com.zhimai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.avos.avoscloud.AVUser;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import galmeto.imzhimai.com.zhimai.bean.ShowMsg;
import galmeto.imzhimai.com.zhimai.events.GroupChatDBUpdateEvent;

public class DbServer {

    /**
     * Tag carried by both GroupChatDBUpdateEvent posts in this class.
     */
    private final String GROUPCHATDBUPDATE = "groupchatdbupdate";

    private TwoFriendMsgDbHelper twoFriendMsgDbHelper;

    public DbServer(Context context){

        twoFriendMsgDbHelper = new TwoFriendMsgDbHelper(context);
    }




    /***
     * 添加一篇
     * @param showMsg
     */
    public void save(ShowMsg showMsg){
        SQLiteDatabase db = twoFriendMsgDbHelper.getWritableDatabase();

        // setTransactionSuccessful must be called before endTransaction, otherwise endTransaction
        // rolls the insert back.
        db.beginTransaction();

        // Booleans become 0/1, but isvip is bound as an int while isread is bound through
        // String.valueOf as "0" or "1", which is the form the read queries below compare with.
        int isVip = 0;
        int isRead = 0;
        if(showMsg.isVip()){
            isVip = 1;
        }
        if(showMsg.isRead()){
            isRead = 1;
        }

        // 添加一篇信息
        db.execSQL("insert into person(conversatidnid,keyid,type,state,data,msg,objectid,iconurl,isvip,picurl,isread,username,mykeyid)" +
                        "values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{showMsg.getConverSationId(),showMsg.getKeyId(),showMsg.getType(),showMsg.getState(),
                showMsg.getData(),showMsg.getMsg(),showMsg.getObjectId(),showMsg.getIconUrl(),isVip,showMsg.getPicUrl(),
                String.valueOf(isRead),showMsg.getUserName(),showMsg.getMyKeyId()});

        db.setTransactionSuccessful();
        db.endTransaction();

        // Posted after endTransaction, so listeners that reload see the committed row.
        EventBus.getDefault().post(new GroupChatDBUpdateEvent(GROUPCHATDBUPDATE));
    }


    /***
     * 根据对话id 来修改是否是已读的 根据对话id来判断是那个对话已经被阅读
     * @param conversatidnid
     */
    public void updateIsRead(String conversatidnid){

        SQLiteDatabase db = twoFriendMsgDbHelper.getWritableDatabase();
        // Marks every row of one conversation as read for the current user; listeners are not
        // notified.
        db.execSQL("update person set isread=? where myKeyId=? and conversatidnid=?",
                new Object[]{"1", AVUser.getCurrentUser().getObjectId(),conversatidnid});
    }


    /***
     * 更新所有的数据为已读
     */
    public void updateIsAllOfRead(){

        // Both checks must pass for anything to change; with no logged-in user the call does
        // nothing.
        if(AVUser.getCurrentUser()!=null){
            if(AVUser.getCurrentUser().getObjectId()!=null){
                SQLiteDatabase db = twoFriendMsgDbHelper.getWritableDatabase();
                db.execSQL("update person set isread=? where myKeyId=?",
                        new Object[]{"1", AVUser.getCurrentUser().getObjectId()});
            }
        }

    }

    /***
     * 根据对话id来修改为以阅读的状态
     * @param conversatidnid
     */
    public void updateAllIsRead(String conversatidnid){

        // A null or empty conversation id skips the update entirely.
        if(conversatidnid!=null&&!conversatidnid.equals("")){
            SQLiteDatabase db = twoFriendMsgDbHelper.getWritableDatabase();
            db.execSQL("update person set isread=? where myKeyId=? and conversatidnid=?",
                    new Object[]{"1", AVUser.getCurrentUser().getObjectId(),conversatidnid});
        }
    }


    /***
     * 根据会话ID,删除
     *
     * @param conversatidnId
     */
    public void delMsg(String myKeyId,String conversatidnId){

        SQLiteDatabase db = twoFriendMsgDbHelper.getWritableDatabase();
        // Removes a whole conversation for the given owner key rather than the current user, then
        // notifies listeners.
        db.execSQL("delete from person where mykeyid=? and conversatidnid=?",new Object[]{myKeyId,conversatidnId});

        EventBus.getDefault().post(new GroupChatDBUpdateEvent(GROUPCHATDBUPDATE));
    }


    /***
     *  根据系统ID删除单条消息
     * @param systemId
     */
    public void delMsgItem(int systemId){

        SQLiteDatabase db = twoFriendMsgDbHelper.getWritableDatabase();
        // systemid addresses a single row, so this removes one message; no event is posted.
        db.execSQL("delete from person where systemid=?",new Object[]{systemId});
    }


    /***
     * 根据对话窗口id，并且是未读的查询状态
     * @param conversatidnid
     * @return
     */
    public int getFindDataNoReadSize(String conversatidnid){
        SQLiteDatabase db = twoFriendMsgDbHelper.getReadableDatabase();
        Cursor cursor = null;

            // Unread is matched as the string "0", the same form save writes for an unread
            // message.
            cursor = db.rawQuery("select * from person where conversatidnid=? and isread=? and mykeyid=?",new String[]{conversatidnid, String.valueOf(0),AVUser.getCurrentUser().getObjectId()});



        // The count comes from stepping through every matching row; if stepping throws, the rows
        // counted so far are returned and the cursor is still closed.
        int count = 0;
        if (cursor != null) {
            try{
                while (cursor.moveToNext()) {
                    count++;
                }
            }catch (Exception ep){}
            finally {
                cursor.close();
            }

        }
        return count;
    }



    /***
     * 查询所有未读数据
     *
     * @return
     */
    public int getFindDataAllNoReadSize(){
        SQLiteDatabase db = twoFriendMsgDbHelper.getReadableDatabase();
        Cursor cursor = null;

        try{
            // If the query itself throws, cursor stays null and the method returns 0.
            cursor = db.rawQuery("select * from person where isread=? and mykeyid=?", new String[]{String.valueOf(0), AVUser.getCurrentUser().getObjectId()});
        }catch (Exception ep){

        }


        int count = 0;
        if (cursor != null) {
            try{
                while (cursor.moveToNext()) {
                    count++;
                }
            }catch (Exception ep){}
            finally {
                cursor.close();
            }

        }
        return count;
    }


    /***
     * 根据对话窗口id查询所有聊天记录
     * @param conversatidnid
     * @return
     */
    public ArrayList<ShowMsg> getFindData(String conversatidnid){
        // A null or empty id returns null without touching the database.
        if(conversatidnid!=null&&!"".equals(conversatidnid)){
            ArrayList<ShowMsg> listShowMsgs = new ArrayList<ShowMsg>();
            SQLiteDatabase db = twoFriendMsgDbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from person where conversatidnid=? and mykeyid=?", new String[]{conversatidnid,AVUser.getCurrentUser().getObjectId()});
            //没有查询到数据后对会话id查询，返回为空
            if(cursor==null){
                return null;
            }


            try{
                while (cursor.moveToNext()) {
                    ShowMsg showMsg = new ShowMsg();
                    // Reads by position, relying on select * returning systemid at index 0
                    // followed by the 13 columns in the same order save inserts them.
                    showMsg.setSystemId(cursor.getInt(0));
                    showMsg.setConverSationId(cursor.getString(1));
                    showMsg.setKeyId(cursor.getString(2));
                    showMsg.setType(cursor.getInt(3));
                    showMsg.setState(cursor.getInt(4));
                    showMsg.setData(cursor.getLong(5));
                    showMsg.setMsg(cursor.getString(6));
                    showMsg.setObjectId(cursor.getString(7));
                    showMsg.setIconUrl(cursor.getString(8));
                    // Only an isvip value of exactly 1 counts as VIP; 0 or anything else gives
                    // false.
                    if(cursor.getInt(9)==1){
                        showMsg.setIsVip(true);
                    }else{
                        showMsg.setIsVip(false);
                    }
                    showMsg.setPicUrl(cursor.getString(10));
                    // isread is read back as a string, so only "1" means read, matching how save
                    // and the update methods write it.
                    if((cursor.getString(11).equals("1"))){
                        showMsg.setIsRead(true);
                    }else{
                        showMsg.setIsRead(false);
                    }
                    showMsg.setUserName(cursor.getString(12));
                    showMsg.setMyKeyId(cursor.getString(13));

                    listShowMsgs.add(showMsg);
                }
            }catch (Exception ep){
                // Any failure while mapping rows discards the partial list and returns null; the
                // finally block still closes the cursor.
                return null;
            }
            finally {
                cursor.close();
            }

            // An empty result also returns null, so callers get null for no match, a bad id or a
            // read error, never an empty list.
            if(listShowMsgs.size()==0){
                return null;
            }
            return listShowMsgs;
        }


        return null;
    }

}
