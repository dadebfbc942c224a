/*
 * Keeps a local table of friend requests in step with the server "FriendRequest" class for the
 * logged-in user, and answers queries against it. One instance, created lazily by getInstance from
 * the app's DaoSession, holds the DAO that every method uses. For a sync, shouldUpdate compares
 * local rows with server timestamps and counts. updateData then pages through all matching server
 * requests, deletes those lacking a sender or receiver, converts the rest and replaces the whole
 * table. Writes post FriendRequestDBUpdateEvent on the default EventBus: NOTIFY_REFRESH after
 * changes, and SHOW_POINT when a newly saved request is addressed to the logged-in user.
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
import galmeto.imzhimai.com.zhimai.events.FriendRequestDBUpdateEvent;
import galmeto.imzhimai.com.zhimai.utils.DateUtil;

public class FriendRequestDBHelper {

    private DaoSession mDaoSession;
    private FriendRequestDao friendRequestDao;
    private static FriendRequestDBHelper instance;
    private static Context appContext;

    private static final String TAG = FriendRequestDBHelper.class.getSimpleName();

    /**
     * Payloads of FriendRequestDBUpdateEvent. NOTIFY_REFRESH signals that the table changed.
     * SHOW_POINT signals a new incoming request.
     */
    public static final String NOTIFY_REFRESH = "notifyrefresh";
    public static final String SHOW_POINT = "showpoint";

    private FriendRequestDBHelper() {

    }

    /**
     * Only the first call wires up the session and DAO. Later calls ignore their context and
     * return the same instance.
     */
    public static FriendRequestDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FriendRequestDBHelper();
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            instance.mDaoSession = GalmeTo.getDaoSession(context);
            instance.friendRequestDao = instance.mDaoSession.getFriendRequestDao();
        }
        return instance;
    }

    public static FriendRequestDBHelper getInstance() {
        return getInstance(GalmeTo.app);
    }

    /**
     * The sql argument is the clause greenDAO appends after its generated SELECT. Any ?
     * placeholders take their values from parames in order.
     */
    public List<FriendRequest> queryFriend(String sql, String... parames) {
        return friendRequestDao.queryRaw(sql, parames);
    }

    public long saveFriendRequestWithAVObj(AVObject friendRequestObj) {
        return saveFriend(convertAVObjectToFriendRequest(friendRequestObj));
    }

    /**
     * Saves a request only if no row has its objId yet, so saving one request twice gives back the
     * first row's key. For example, if objId "x" is stored as row 7, a second save of "x" returns
     * 7, writes nothing and posts no event. A new row posts NOTIFY_REFRESH. When its toObjId
     * equals the logged-in user's id, it also posts SHOW_POINT. A user must be logged in.
     */
    public long saveFriend(FriendRequest firendRequest) {
        FriendRequest oldFR = getFriendRequestByObjectId(firendRequest.getObjId());
        if (oldFR == null) {
            long id =  friendRequestDao.insertOrReplace(firendRequest);
            EventBus.getDefault().post(new FriendRequestDBUpdateEvent(NOTIFY_REFRESH));

            if (firendRequest.getToObjId().equals(AVUser.getCurrentUser().getObjectId())) {
                EventBus.getDefault().post(new FriendRequestDBUpdateEvent(SHOW_POINT));
            }
            return id;
        } else {
            return oldFR.getId();
        }
    }

    /**
     * Matches the row by its id, so friendRequest must carry the key it was stored under.
     */
    public void updateFriend(FriendRequest friendRequest) {
        friendRequestDao.update(friendRequest);
        EventBus.getDefault().post(new FriendRequestDBUpdateEvent(NOTIFY_REFRESH));
    }

    /**
     * Writes the whole list in one transaction and posts no event; callers such as updateData post
     * their own. Unlike saveFriend, it does not check objId for duplicates.
     */
    public void saveFriendLists(final List<FriendRequest> friendRequestLists) {
        if ((friendRequestLists == null) || (friendRequestLists.isEmpty())) {
            return;
        }
        friendRequestDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < friendRequestLists.size(); i++) {
                    friendRequestDao.insertOrReplace(friendRequestLists.get(i));
                }
            }
        });
    }

    /**
     * Posts no event. updateData posts one after refilling the table.
     */
    public void deleteAllFriend() {
        friendRequestDao.deleteAll();
    }

    /**
     * Removes only the first row with this objId. An unknown objId does nothing.
     */
    public void deleteFriendRequestByObjectId(String requestObjectId) {
        FriendRequest fr = getFriendRequestByObjectId(requestObjectId);
        if (fr != null) {
            deleteFriend(fr);
        }
    }

    public void deleteFriend(long id) {
        friendRequestDao.deleteByKey(id);
        Log.i(TAG, "delete");
        EventBus.getDefault().post(new FriendRequestDBUpdateEvent(NOTIFY_REFRESH));
    }

    public void deleteFriend(FriendRequest firendRequest) {
        friendRequestDao.delete(firendRequest);
        EventBus.getDefault().post(new FriendRequestDBUpdateEvent(NOTIFY_REFRESH));
    }

    /**
     * Rows newest-first by updateDate.
     */
    public List<FriendRequest> loadAll() {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class).orderDesc(FriendRequestDao.Properties.UpdateDate);
        return qb.list();
    }

    public List<FriendRequest> queryPerson(String name) {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class);
        return qb.where(FriendRequestDao.Properties.OwerName.eq(name)).list();
    }

    /**
     * True when at least one row has this user as its toObjId.
     */
    public boolean isTo(String id) {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class);
        List<FriendRequest> friendRequests = qb.where(FriendRequestDao.Properties.ToObjId.eq(id)).list();
        if (friendRequests == null || friendRequests.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the first row with this objId, or null when none exists.
     */
    public FriendRequest getFriendRequestByObjectId(String objId) {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class);
        List<FriendRequest> friendRequests = qb.where(FriendRequestDao.Properties.ObjId.eq(objId)).list();
        if (friendRequests == null || friendRequests.size() <= 0) {
            return null;
        } else {
            return friendRequests.get(0);
        }
    }

    /**
     * Loads every row and checks both sides in memory, so a match on either toObjId or owerObjId
     * counts. userObjId must be non-null, since equals is called on it.
     */
    public boolean isFriendRequestExists(String userObjId) {
        List<FriendRequest> friendRequests = loadAll();
        boolean isHave = false;
        if (friendRequests != null && friendRequests.size() != 0) {
            for (int i = 0; i < friendRequests.size(); i++) {
                if (userObjId.equals(friendRequests.get(i).getToObjId()) || userObjId.equals(friendRequests.get(i).getOwerObjId())) {
                    isHave = true;
                }
            }
        }
        return isHave;
    }

    /**
     * True when at least one row has this user as its owerObjId.
     */
    public boolean isCome(String userObjId) {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class);
        List<FriendRequest> friendRequests = qb.where(FriendRequestDao.Properties.OwerObjId.eq(userObjId)).list();
        if (friendRequests == null || friendRequests.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * First row whose toObjId is this user, or null.
     */
    public FriendRequest getOutFriendRequestByUserId(String userObjectId) {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class);
        List<FriendRequest> friendRequests = qb.where(FriendRequestDao.Properties.ToObjId.eq(userObjectId)).list();
        if (friendRequests == null || friendRequests.size() <= 0) {
            return null;
        } else {
            return friendRequests.get(0);
        }
    }
    /**
     * First row whose owerObjId is this user, or null.
     */
    public FriendRequest getInFriendRequestByUserId(String userObjectId) {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class);
        List<FriendRequest> friendRequests = qb.where(FriendRequestDao.Properties.OwerObjId.eq(userObjectId)).list();
        if (friendRequests == null || friendRequests.size() <= 0) {
            return null;
        } else {
            return friendRequests.get(0);
        }
    }

    /**
     * Counts by loading every row. An empty table gives 0.
     */
    public int getFriendRequestCount() {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class);
        List<FriendRequest> friendRequests = qb.list();
        if (friendRequests == null || friendRequests.size() <= 0) {
            return 0;
        } else {
            return friendRequests.size();
        }
    }

    /**
     * Returns "" when no row has this objId. If a matching row has no phoneNum, it returns null.
     */
    public String findNumForId(String id) {
        String num;
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class);
        List<FriendRequest> friendRequests = qb.where(FriendRequestDao.Properties.ObjId.eq(id)).list();
        if (friendRequests == null || friendRequests.size() <= 0) {
            num =  "";
        } else {
            num = friendRequests.get(0).getPhoneNum();
        }
        return num;
    }

    /**
     * One entry per row in query order, nulls included.
     */
    public List getNumList() {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class);
        List<FriendRequest> friendRequests = qb.list();
        List phoneList = new ArrayList();
        for (int i = 0; i < friendRequests.size(); i++) {
            phoneList.add(friendRequests.get(i).getPhoneNum());
        }
        return phoneList;
    }

    /**
     * Sorts by createDate, so this returns the updateDate of the most recently created row, not
     * the largest updateDate. For example, with A created on day 1 and updated on day 5, and B
     * created and updated on day 3, it returns day 3. Returns null for an empty table.
     */
    public Date getUpdateDate() {
        QueryBuilder qb = mDaoSession.queryBuilder(FriendRequest.class).orderDesc(FriendRequestDao.Properties.CreateDate);
        List<FriendRequest> friendRequests = qb.list();
        if (friendRequests == null || friendRequests.size() <= 0) {
            return null;
        } else {
            return friendRequests.get(0).getUpdateDate();
        }
    }

    /**
     * Runs a full sync on a new thread, whether or not shouldUpdate would ask for one.
     */
    public void updateDataInBackground() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                updateData();
            }
        }).start();
    }

    /**
     * Runs on the caller's thread. Both shouldUpdate and updateData make blocking server calls.
     */
    public void updateIfNeeded() {
        if (shouldUpdate()) {
            updateData();
        }
    }

    public void updateInBackgroundIfNeeded() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (shouldUpdate()) {
                    updateData();
                }
            }
        }).start();
    }

    /**
     * Synchronized so that two sync threads cannot interleave their clear-and-refill steps. The
     * server fetch runs before deleteAllFriend, so if the fetch throws, the local table stays as
     * it was and no event is posted.
     */
    public synchronized void updateData() {
        try {
            List<AVObject> allDatas = getAllDatasFromLeanCloud();
            deleteAllFriend();
            List<FriendRequest> frs = new ArrayList<>();

            for (AVObject requestData : allDatas) {
                // getAVObject gives null when the pointer is missing. Such requests are deleted on
                // the server with a blocking call and left out locally. A failed delete is only
                // logged.
                AVObject sender = requestData.getAVObject("owner");
                AVObject receiver = requestData.getAVObject("to");
                if (sender == null || receiver == null) {
                    try {
                        requestData.delete();
                    } catch (AVException e) {
                        Log.w(TAG, "server delete failed", e);
                    }
                    continue;
                }

                frs.add(convertAVObjectToFriendRequest(requestData));
            }
            // saveFriendLists posts nothing, so a single NOTIFY_REFRESH goes out after the table
            // is refilled.
            saveFriendLists(frs);
            EventBus.getDefault().post(new FriendRequestDBUpdateEvent(NOTIFY_REFRESH));
        } catch (AVException e) {

        }
    }

    /**
     * Matches requests the user sent, or received with type 0, that the server updated after the
     * local cutoff from getUpdateDate. shouldUpdate calls this only after it has checked that this
     * cutoff is non-null.
     */
    private AVQuery<AVObject> dataUpdateCheckQuery() {
        Date lastUpdatedAt = getUpdateDate();
        AVQuery<AVObject> query1 = AVQuery.getQuery("FriendRequest");
        query1.whereEqualTo("owner", AVUser.getCurrentUser());
        query1.whereGreaterThan("updatedAt", lastUpdatedAt);

        AVQuery<AVObject> query2 = AVQuery.getQuery("FriendRequest");
        query2.whereEqualTo("to", AVUser.getCurrentUser());
        query2.whereEqualTo("type", 0);
        query2.whereGreaterThan("updatedAt", lastUpdatedAt);
        return AVQuery.or(Arrays.asList(query1, query2));
    }

    /**
     * Uses the same two sides and createdAt cutoff as dataQuery. Its server count can therefore be
     * compared with the local row count, which a full sync would produce from the same query.
     */
    private AVQuery<AVObject> dataCountQuery() {
        getUpdateDate();
        AVQuery<AVObject> query1 = AVQuery.getQuery("FriendRequest");
        query1.whereEqualTo("owner", AVUser.getCurrentUser());
        query1.whereGreaterThan("createdAt", DateUtil.sevebDaysAgo());

        AVQuery<AVObject> query2 = AVQuery.getQuery("FriendRequest");
        query2.whereEqualTo("to", AVUser.getCurrentUser());
        query2.whereEqualTo("type", 0);
        query2.whereGreaterThan("createdAt", DateUtil.sevebDaysAgo());
        return AVQuery.or(Arrays.asList(query1, query2));
    }

    /**
     * Builds the query that updateData stores from. Results are ordered by createdAt so that
     * skip-based paging walks a fixed sequence. Both pointers are included so that the converter
     * can read the users' fields without extra fetches.
     */
    private AVQuery<AVObject> dataQuery() {
        AVQuery<AVObject> query1 = AVQuery.getQuery("FriendRequest");
        query1.whereEqualTo("owner", AVUser.getCurrentUser());
        query1.whereGreaterThan("createdAt", DateUtil.sevebDaysAgo());

        AVQuery<AVObject> query2 = AVQuery.getQuery("FriendRequest");
        query2.whereEqualTo("to", AVUser.getCurrentUser());
        query2.whereEqualTo("type", 0);
        query2.whereGreaterThan("createdAt", DateUtil.sevebDaysAgo());

        AVQuery<AVObject> query = AVQuery.or(Arrays.asList(query1, query2));
        query.addAscendingOrder("createdAt");
        query.include("owner");
        query.include("to");

        // selectKeys limits the fields returned, so any user or request field the converter reads
        // must be listed here.
        List<String> keys = Arrays.asList(
                "owner.mobilePhoneNumber",
                "owner.name",
                "owner.vip",
                "owner.zm",
                "owner.profile",
                "owner.company.sn",
                "owner.weight",
                "owner.province",
                "owner.city",
                "owner.coverFile",
                "owner.gender",
                "owner.wx",
                "owner.status",
                "owner.summary",
                "owner.level",
                "owner.userInfoPrivacy",
                "owner.qq",
                "owner.vl",
                "to.mobilePhoneNumber",
                "to.name",
                "to.vip",
                "to.zm",
                "to.profile",
                "to.company.sn",
                "to.weight",
                "to.province",
                "to.city",
                "to.coverFile",
                "to.gender",
                "to.wx",
                "to.status",
                "to.summary",
                "to.level",
                "to.vl",
                "to.userInfoPrivacy",
                "message",
                "type",
                "to.qq");
        query.selectKeys(keys);
        return query;
    }

    /**
     * Checks run in this order: an empty table or a missing cutoff date means update. Any server
     * row updated after the cutoff means update. A server error means no update. Otherwise, the
     * result is whether the server count in the window differs from the local count. For example,
     * with 12 local rows and 13 on the server, it returns true.
     */
    private boolean shouldUpdate() {
        int friendRequestCount = getFriendRequestCount();
        if (friendRequestCount == 0) { // if empty
            return true;
        }

        final Date lastUpdatedAt = getUpdateDate();
        if (lastUpdatedAt == null) {
            return true;
        }

        AVQuery<AVObject> query = dataUpdateCheckQuery();
        int count = 0;
        try {
            count = query.count();
            if (count > 0) {
                return true;
            }
        } catch (AVException e) {
            return false;
        }

        AVQuery<AVObject> query1 = dataCountQuery();

        try {
            count = query1.count();
            if (count != getFriendRequestCount()) {
                return true;
            }
        } catch (AVException e) {
            return false;
        }
        return false;
    }

    /**
     * Fetches pages of 500, with the offset advancing by 500 each round, until a page comes back
     * short. For example, 1200 rows come back as 500, 500 and 200, and the 200 ends the loop. With
     * exactly 1000 rows, a third query returns 0 and ends it. An error on any page propagates and
     * discards the pages already fetched.
     */
    private List<AVObject> getAllDatasFromLeanCloud() throws AVException {
        int limit = 500;
        int skip = 0;
        boolean reachEnd = false;
        List<AVObject> results = new ArrayList<>();
        while (!reachEnd) {
            AVQuery<AVObject> query = dataQuery();
            query.limit(limit);
            query.skip(skip * limit);
            List<AVObject> datas = query.find();
            results.addAll(datas);
            if (datas.size() >= limit) {
                reachEnd = false;
            } else {
                reachEnd = true;
            }
            ++skip;
        }
        return results;
    }

    /**
     * Chooses the counterpart user: when the logged-in user is the owner, user details come from
     * "to", otherwise from "owner". The request must carry both pointers, and a user must be
     * logged in. Its objId, dates, message and type come from the request itself.
     */
    public static FriendRequest convertAVObjectToFriendRequest(AVObject requests) {
        String userKey = "";
        if (AVUser.getCurrentUser().getObjectId().equals(requests.getAVObject("owner").getObjectId())) {
            userKey = "to";
        } else {
            userKey = "owner";
        }

        AVObject user = requests.getAVObject(userKey);

        FriendRequest friendRequest = new FriendRequest();
        friendRequest.setOwerStatus(user.getInt("status"));
        friendRequest.setObjId(requests.getObjectId());
        friendRequest.setOwerName(user.getString("name"));
        friendRequest.setVl(user.getInt("vl"));
        friendRequest.setOwerRemark(requests.getString("message"));
        // A user without a profile file gets an empty URL instead of null.
        if (user.getAVFile("profile") != null) {
            friendRequest.setOwerUrl(user.getAVFile("profile").getUrl());
        } else {
            friendRequest.setOwerUrl("");
        }
        friendRequest.setCreateDate(requests.getCreatedAt());
        friendRequest.setOwerType(requests.getInt("type"));
        friendRequest.setOwerVip(user.getBoolean("vip"));
        // Both ids come straight from the request's pointers, whichever side supplied the user
        // details above.
        friendRequest.setToObjId(requests.getAVObject("to").getObjectId());
        friendRequest.setOwerObjId(requests.getAVObject("owner").getObjectId());
        friendRequest.setIsOwerNull(false);
        friendRequest.setIsToNull(false);
        friendRequest.setUpdateDate(requests.getUpdatedAt());
        return friendRequest;
    }
}
