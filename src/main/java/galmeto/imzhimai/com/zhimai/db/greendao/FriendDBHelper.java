/*
 * Keeps a local greenDAO copy of the signed-in user's friends in step with the LeanCloud Friend
 * class, where each row links an owner to a theFriend user object. One process-wide instance is
 * built on the first getInstance call, takes its DaoSession from GalmeTo, and is reused
 * afterwards. Local rows are matched by friendObjId: single saves skip friends already present,
 * while updateData replaces the whole table with the cloud list once shouldUpdate says the local
 * copy is stale. saveFriend, both deleteFriend methods and updateData post a FriendDBUpdateEvent
 * tagged FRIENDLISTUPDATE; the NotUpdate variants, saveFriendLists and deleteAllFriend do not.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.events.FriendDBUpdateEvent;

/***
 * 好友llst表
 */
public class FriendDBHelper {
    
	private static FriendDBHelper instance = null;
	
	private DaoSession mDaoSession;
	private FriendDao friendDao;
	private static Context appContext;

	public static final String FRIENDLISTUPDATE = "friendListUpdate";
	
	private static final String TAG = FriendDBHelper.class.getSimpleName();
	
	private FriendDBHelper(){
		
	}
	
	/**
	 * Only the first call builds the instance and stores the application context; later calls
	 * return the same instance and ignore the context they pass.
	 */
	public static FriendDBHelper getInstance(Context context) {
	    
		if (instance == null) {
		    instance = new FriendDBHelper();
		    if(appContext == null){
		        appContext = context.getApplicationContext();
		    }
			instance.mDaoSession = GalmeTo.getDaoSession(context);
			instance.friendDao = instance.mDaoSession.getFriendDao();
		}
		return instance;
	}
	
	/**
	 * Uses GalmeTo.app as the context for a first-time build.
	 */
	public static FriendDBHelper getInstance() {
        
        return getInstance(GalmeTo.app);
    }
	
    /**
     * greenDAO appends where as raw SQL after its own select on the friend table and binds params
     * to its ? placeholders.
     */
    public List<Friend> queryFriend(String where, String... params) {
		
		return friendDao.queryRaw(where, params);
	}
    
    
    public long saveAVObjectToFriend(AVObject mFriendObj){
    	
    	return saveFriend(convertAVObjectToFriend(mFriendObj));
    }
    
    /**
     * 插入一条好友记录，已存在则返回已有记录的 ID
     * @param friend
     * @return
     */
    public long saveFriend(Friend friend){
    	
    	// A friend whose friendObjId is already stored is not inserted again; the existing row's
    	// id is returned. For example, saving the same friend twice returns the same id both times
    	// and posts the event only once.
    	long theId = 0;
    	Friend existFriend = getFriendByUserId(friend.getFriendObjId());
    	//如果已经有了，则不再插入
    	if(existFriend!=null){
    		theId = existFriend.getId();
    	}else{
    		theId = friendDao.insertOrReplace(friend);
    		//插入之后，通知界面更新
    		EventBus.getDefault().post(new FriendDBUpdateEvent(FRIENDLISTUPDATE));
    	}
        

        return theId;
    }
    
    public void updateFriend(Friend friend){
    	// Replaces the stored row for this friendObjId by deleting it and inserting the given
    	// object, posting no event.
    	Friend existFriend = getFriendByUserId(friend.getFriendObjId());
    	if(existFriend!=null){
    		deleteFriendNotUpdate(existFriend);
    	}
    	saveFriendNotUpdate(friend);
    }
    
    public void deleteFriendNotUpdate(Friend friend) {
        friendDao.delete(friend);
    }
    
    
    /**
     * Same duplicate rule as saveFriend, but listeners are not notified.
     */
    public long saveFriendNotUpdate(Friend friend){
    	long theId = 0;
    	Friend existFriend = getFriendByUserId(friend.getFriendObjId());
    	//如果已经有了，则不再插入
    	if(existFriend!=null){
    		theId = existFriend.getId();
    	}else{
    		theId = friendDao.insertOrReplace(friend);
    	}
    	return theId;
    }
    
    /**
     * 在一个事务中批量保存好友
     * @param friendsList
     */
    public void saveFriendLists(final List<Friend> friendsList){
        // A null or empty list returns before any transaction is opened.
        if(friendsList==null||friendsList.isEmpty())
        {
        	return;
        }
        
        // runInTx wraps all inserts in one transaction, so a failure rolls back the whole batch;
        // insertOrReplace does not check friendObjId, so duplicates in the list are not filtered
        // here.
        friendDao.getSession().runInTx(new Runnable() {
            
            @Override
            public void run() {
                for (int i = 0; i < friendsList.size(); i++) {
                    
                    friendDao.insertOrReplace(friendsList.get(i));
                }
            }
        });
    }
    
    
    public void deleteAllFriend(){
        
        // Posts no event; updateData posts once after the table has been refilled.
        friendDao.deleteAll();
    }

	/**
	 * 根据 ID 删除
	 * @param id
	 */
	public void deleteFriend(long id){
		
		// Deletes by primary key, then notifies listeners.
		friendDao.deleteByKey(id);
		Log.i(TAG, "delete");
		//一旦完毕，通知更新
        EventBus.getDefault().post(new FriendDBUpdateEvent(FRIENDLISTUPDATE));
	}
	
	public void deleteFriendByUserId(String FriendObjId){
		// Goes through deleteFriend(Friend) so the event is posted; when no row matches, nothing
		// is deleted and no event is sent.
		QueryBuilder<Friend> qb = mDaoSession.queryBuilder(Friend.class);
		List<Friend> cList = qb.where(FriendDao.Properties.FriendObjId.eq(FriendObjId)).list();
		
		//因为理论上只会有一个，所以
		if(cList!=null&&cList.size()>0){
			deleteFriend(cList.get(0));
		}
	}

	public Friend getFriendByUserId(String FriendObjId){
		QueryBuilder<Friend> qb = mDaoSession.queryBuilder(Friend.class);
		// Returns the first row with this friendObjId, or null when none exists.
		List<Friend> cList = qb.where(FriendDao.Properties.FriendObjId.eq(FriendObjId)).list();
		
		//因为理论上只会有一个，所以
		if(cList!=null&&cList.size()>0){
			return cList.get(0);
		}
		return null;
	}

	/**
	 * 通过 对象[friendDao自动根据内容生成]删除
	 * @param friend
	 */
	public void deleteFriend(Friend friend){
		
		friendDao.delete(friend);
		//一旦完毕，通知更新
        EventBus.getDefault().post(new FriendDBUpdateEvent(FRIENDLISTUPDATE));
	}
	

	
	/**
	 * 获取所有的 好友
	 * @return
	 */
	public List<Friend> loadAll(){
		QueryBuilder<Friend> qb = mDaoSession.queryBuilder(Friend.class);
		return qb.list();
	}
	
	/**
	 * 查询 好友
	 * @param name
	 * @return
	 */
	public List<Friend> queryPerson(String name){
	    
		QueryBuilder<Friend> qb = mDaoSession.queryBuilder(Friend.class);
		return qb.where(FriendDao.Properties.Name.eq(name)).list();
	}
	
	/**
	 * 判断是否是好友，判断依据是好友的 ObjectId
	 * @param friendObjId
	 * @return
	 */
	public boolean isFriend(String friendObjId){
	    
		QueryBuilder<Friend> qb = mDaoSession.queryBuilder(Friend.class);
		List<Friend> fList = qb.where(FriendDao.Properties.FriendObjId.eq(friendObjId)).list();
		// Any row with the given friendObjId counts as a friend.
		if(fList==null || fList.size()<=0){
		    
		    return false;
		}
		return true;
	}
	
	public int getFriendCount(){
		
		int result = 0;
		// On a query failure the session's identity caches are cleared and 0 is returned, which
		// shouldUpdate treats as an empty table that needs a refresh.
		try{
			QueryBuilder<Friend> qb = mDaoSession.queryBuilder(Friend.class);
			List<Friend> cList = qb.list();
			if(cList!=null&&cList.size()>0){
				result = cList.size();
			}
		}catch(Exception e){
			mDaoSession.clear();
		}
		return result;
	}

    public String findNumForId(String friendObjId) {
        // Returns an empty string when the friend is not stored, otherwise the first match's
        // phone.
        String result = "";
        QueryBuilder<Friend> qb = mDaoSession.queryBuilder(Friend.class);
        List<Friend> cList = qb.where(FriendDao.Properties.FriendObjId.eq(friendObjId)).list();
        if (cList != null && cList.size() > 0) {
            result = cList.get(0).getPhone();
        }
        return result;
    }
	
    public List<String> getNumList(){
        QueryBuilder<Friend> qb = mDaoSession.queryBuilder(Friend.class);
        List<Friend> cList = qb.list();
        List<String> res = new ArrayList<String>();
        for(int i=0;i<cList.size();i++){
            res.add(cList.get(i).getPhone());
        }
        return res;
    }

	public void updateDataInBackground(){
		
		// Each call starts a new thread unconditionally, whether or not the data is stale.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				updateData();
			}
		}).start();
	}
	
	/**
	 * 更新本地的 好友信息 LeanCloud--->gdao
	 */
	public void updateIfNeeded(){
	    
		// Runs the cloud checks and the refresh on the calling thread; updateInBackgroundIfNeeded
		// does the same on a new thread.
		if(shouldUpdate()){
		    
			updateData();
		}
	}
	
	public void updateInBackgroundIfNeeded(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if(shouldUpdate()){
					
					updateData();
				}
			}
		}).start();
	}
	
	/**
	 * 从LeanCloud云端获取数据，然后更新本地数据库
	 */
	public void updateData(){
		
		try {
		    
			// The whole cloud list is fetched before local data is touched; if fetching throws,
			// the catch below leaves the table unchanged and posts no event.
			List<AVObject> friendsAvObjects = getAllDatasFromLeanCloud();
			
			List<Friend> fList = new ArrayList<Friend>();
			for (final AVObject fAvObject : friendsAvObjects) {
			    
				AVObject theFriend = fAvObject.getAVObject("theFriend");
				//万一有些错误了，先去掉
				if(theFriend==null || "null".equals(theFriend)){
					try {
						fAvObject.delete();
					} catch (AVException e) {
						Log.w(TAG, "server delete failed", e);
					}
					continue;
				}
				fList.add(convertAVObjectToFriend(fAvObject));
			}
			//先删除所有好友，然后直接把新云端的存入
			deleteAllFriend();
			saveFriendLists(fList);
			
			//一旦完毕，通知更新
	        EventBus.getDefault().post(new FriendDBUpdateEvent(FRIENDLISTUPDATE));
		} catch (AVException e) {
		    
			
		}
	}
	
    /**
     * 判断本地好友列表是否要更新，返回结果
     */
    private boolean shouldUpdate() {
        
        // Checks run in order and the first true wins: local table empty, no local update date,
        // any cloud row newer than the newest local one, cloud count different from local count. A
        // failing cloud query returns false, so no refresh is attempted. Example: 10 local rows, 9
        // in the cloud, none newer, gives true on the count check, which catches cloud deletions
        // that the date check misses.
        boolean shouldUpdate = true;
        
        // 本地的联系人是空的，就需要更新
        int dbCount = getFriendCount();
        if (dbCount == 0) {

            return true;
        }

        // 本地没有更新时间，就需要更新
        Date dbUpdataDate = getUpdateDate();
        if (dbUpdataDate == null) {

            return true;
        }

        // Only rows owned by the current user are considered, the same filter
        // getAllDatasFromLeanCloud uses.
        AVQuery<AVObject> dateQuery = new AVQuery<AVObject>("Friend");
        dateQuery.whereEqualTo("owner", AVUser.getCurrentUser());
        dateQuery.whereGreaterThan("updatedAt", dbUpdataDate);
        int dataCount;
        try {
            dataCount = dateQuery.count();
            if (dataCount > 0) {
                return true;
            }
        } catch (AVException e1) {

            return false;
        }

        // 根据数量来判断
        AVQuery<AVObject> countQuery = new AVQuery<AVObject>("Friend");
        countQuery.whereEqualTo("owner", AVUser.getCurrentUser());
        try {
            dataCount = countQuery.count();
            if (dataCount != getFriendCount()) {

                return true;
            } else {

                return false;
            }
        } catch (AVException e) {

            return false;
        }

    }

	/**
	 * 从LeanCloud 获取数据——— 先决条件 本地不存在 or 需要更新
	 * @return
     * @throws AVException
     */
	private List<AVObject> getAllDatasFromLeanCloud() throws AVException{
		
		boolean haveMore = true;
        // Pages of 500 are requested until a short page arrives: 1200 rows give pages of 500, 500
        // and 200; exactly 1000 rows need a third, empty page to stop.
        int pageSize = 500;
        int page = 0;
        List<AVObject> results = new ArrayList<AVObject>();
        while (haveMore) {

            AVQuery<AVObject> query = AVQuery.getQuery("Friend");
            query.whereEqualTo("owner", AVUser.getCurrentUser());
            // include fetches the nested user and its company with each row, and selectKeys limits
            // the fetched fields to the ones the mapping code reads.
            query.include("theFriend");
            query.include("theFriend.company");
            query.selectKeys(Arrays.asList("theFriend.mobilePhoneNumber", "theFriend.name", "theFriend.vip",
                    "theFriend.zm", "theFriend.profile", "theFriend.company.sn","theFriend.weight","theFriend.province","theFriend.vl",
                    "theFriend.city"));

            query.limit(pageSize);
            query.skip(page * pageSize);
            List<AVObject> nData = query.find();
            results.addAll(nData);


            if (nData.size() >= pageSize) {
                haveMore = true;
            } else {
                haveMore = false;
            }
            ++page;
        }
			
		return results;
	}
	
    /**
     * 最新的 更新时间
     * 
     * @return
     */
    public Date getUpdateDate() {
        // Loads every row sorted by UpdateDate descending and takes the first, giving the newest
        // local update date or null for an empty table.
        QueryBuilder<Friend> qb = mDaoSession.queryBuilder(Friend.class).orderDesc(
                FriendDao.Properties.UpdateDate);
        List<Friend> cList = qb.list();
        if (cList != null && cList.size() > 0) {
            return cList.get(0).getUpdateDate();
        } else {
            return null;
        }
        
    }
	
	public static Friend convertAVObjectToFriend(AVObject fAvObject){
		
		// objId is the relation row's id, while friendObjId is the linked user's id; the caller
		// must pass a row whose theFriend is set, or the dereferences below throw.
		Friend theFriend = new Friend();
		theFriend.setObjId(fAvObject.getObjectId());
		AVObject theFObjAVObject = fAvObject.getAVObject("theFriend");
		
		//好友的ObjectId
		theFriend.setFriendObjId(theFObjAVObject.getObjectId());
		theFriend.setPhone(theFObjAVObject.getString("mobilePhoneNumber"));
        theFriend.setProvince(theFObjAVObject.getString("province"));
        theFriend.setCity(theFObjAVObject.getString("city"));
		theFriend.setName(theFObjAVObject.getString("name"));
        theFriend.setVl(theFObjAVObject.getInt("vl"));
		
		// A missing profile file is stored as an empty URL rather than null.
		if(theFObjAVObject.getAVFile("profile") != null){
            theFriend.setUrl(theFObjAVObject.getAVFile("profile").getUrl());
        }else{
            theFriend.setUrl("");
        }
		// sn is left unset when the user has no company.
		if(theFObjAVObject.getAVObject("company")!=null){
            AVObject companyAvObject = theFObjAVObject.getAVObject("company");
            theFriend.setSn(companyAvObject.getString("sn"));
        }
		if(theFObjAVObject == null || "null".equals(theFObjAVObject)){
            theFriend.setFriendIsNull(true);
        }else{
            theFriend.setFriendIsNull(false);
        }
		theFriend.setVip(theFObjAVObject.getBoolean("vip"));
		theFriend.setZm(theFObjAVObject.getString("zm"));
		// Uses the relation row's updatedAt, the same field shouldUpdate compares against the
		// newest local date.
		theFriend.setUpdateDate(fAvObject.getUpdatedAt());
		return theFriend;
	}
}
