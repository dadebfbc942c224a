/*
 * Loads article feeds from the cloud backend into the shared listDynamic and tells the owner
 * through aCallback, using a string tag, when the list has changed. The timeline uses the
 * "getArticleTimelineV2" cloud function and pages through it with timestamp, the createdAt of the
 * last loaded entry. The search, collection and own-article feeds use AVQuery pages of countData
 * rows, skipping page × countData rows. Search takes its page number from DynamicFragment.pageCunt
 * and advances it itself. The other two read the static pageCount, which only their callers
 * change. The class also loads the active banner configuration, blocks users and saves the current
 * user's chosen industries.
 */
package galmeto.imzhimai.com.zhimai.model;

import android.content.Context;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmeto.imzhimai.com.zhimai.addfans.bean.BaseModel;
import galmeto.imzhimai.com.zhimai.bean.dt.dDynamicEntity;
import galmeto.imzhimai.com.zhimai.callback.AVCloudCallback;
import galmeto.imzhimai.com.zhimai.callback.RefreshListener;
import galmeto.imzhimai.com.zhimai.dialog.DynamicIndustrySelectPopupWindow;
import galmeto.imzhimai.com.zhimai.dt.DynamicFragment;
import galmeto.imzhimai.com.zhimai.utils.Utils;

public class DynamicModel extends BaseModel {
    private AVCloudCallback aCallback;
    /**
     * Static, so it is shared by every instance. getMyCollectionDynamic and getMyDynamic only read
     * it, so callers must set it. Example: pageCount 2 skips 40 rows.
     */
    public static int pageCount = 0;
    /**
     * Page size for every AVQuery feed here; 20 rows per request.
     */
    public static int countData = 20;
    public ArrayList<dDynamicEntity> listDynamic = new ArrayList<dDynamicEntity>();
    /**
     * Paging cursor for the timeline; null means the next preloadData starts from scratch.
     */
    public Date timestamp ;

    public DynamicModel(Context context, AVCloudCallback aVCloudCallback) {
        super(context);
        aCallback = aVCloudCallback;
    }

    /**
     * 根据本地缓存时间再次更新缓存
     */
    public void preloadData() {
        Map<String, Object> params = null;
        // With a cursor, its millisecond value is sent and the existing items stay in the list.
        // Without one, the list is emptied and loadData is called with null params.
        if(timestamp !=null&&!"".equals(timestamp)){
            params = new HashMap<>();
            params.put("timestamp", timestamp.getTime());
        }else {
            listDynamic.clear();
        }
        loadData(params);

    }

    /**
     * 加载数据
     * @param params
     */
    public void loadData(Map<String, Object> params) {

        AVCloud.callFunctionInBackground("getArticleTimelineV2", params,
                new FunctionCallback<HashMap<String, ArrayList<HashMap<String, Object>>>>() {
                    @Override
                    public void done(final HashMap<String, ArrayList<HashMap<String, Object>>> maps, final AVException e) {
                        if (e == null) {
                            // When e is null, maps is used without a null check; entries are read
                            // from its "results" key.
                            ArrayList<HashMap<String, Object>> list = maps.get("results");
                            if (list != null && list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    dDynamicEntity dyEntity = new dDynamicEntity();
                                    dyEntity.fromAVObject(list.get(i));
                                    listDynamic.add(dyEntity);
                                }

                                // The callback fires before timestamp is updated, but after the
                                // new entries have been appended.
                                aCallback.onMessage("getArticleTimeline", null, null);

                                //更新最后一条数据
                                timestamp  = listDynamic.get(listDynamic.size()-1).createdAt;
                                // Stores the entire reply's string form, overwriting the previous
                                // cache file.
                                Utils.cacheData("A_dynamic.txt", maps + "", mContext);
                            } else {
                                // An empty page is reported too, so the feed shows its placeholder.
                                aCallback.onMessage("getArticleTimeline", null, null);
                            }
                        }
                    }
                });
    }

    /**
     * Reads the "Dynamic.txt" cache on a new thread and falls back to preloadData when the cache
     * is null or empty. The try only covers starting the thread; exceptions inside run are not
     * caught by it.
     */
    public void upDataCache()  {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String data = Utils.readCacheData("Dynamic.txt", mContext);
                    if(data != null && !data.equals("")){
                        Map<String, Object> maps = (Map<String, Object>) (Object) data;
                        ArrayList<HashMap<String,Object>> list = (ArrayList<HashMap<String, Object>>) maps.get("results");
                        for (int i= 0;i < list.size();i++){
                            dDynamicEntity dyEntity = new dDynamicEntity();
                            dyEntity.fromAVObject(list.get(i));
                            listDynamic.add(dyEntity);
                        }
                        // Called from the worker thread, not posted to the main looper.
                        aCallback.onMessage("getArticleTimeline", null, null);
                    }else {
                        preloadData();
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 加载动态广告
     */
    public void loadDynamicAd() {
        // Selects the first BannerConfig whose startDate is before now and whose endDate is after
        // now. It includes the banners and their images so they arrive in the same reply.
        AVQuery<AVObject> query = new AVQuery<AVObject>("BannerConfig");
        Date now = new Date();
        query.whereLessThan("startDate", now);
        query.whereGreaterThan("endDate", now);
        query.include("banners");
        query.include("banners.image");
        query.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject mAVObject, AVException e) {
                // The inherited callback receives the error on both success and failure; aCallback
                // is only told on success.
                callback(e);
                if (e == null) {
                    aCallback.onMessage("BannerConfig", mAVObject, e);
                }
            }
        });
    }

    /**
     * 搜索动态
     * @param keyWord
     */
    public void searchDynamic(final String keyWord, final RefreshListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AVQuery<AVObject> mAVQuery = AVQuery.getQuery("Article");
                // Matches articles whose text contains keyWord, newest first.
                mAVQuery.whereContains("text", keyWord);
                mAVQuery.setLimit(countData);
                // Example: pageCunt 1 skips 20 rows and returns at most the next 20.
                mAVQuery.skip(DynamicFragment.pageCunt * countData);
                mAVQuery.orderByDescending("createdAt");
                mAVQuery.include("owner");
                mAVQuery.include("owner.company");
                mAVQuery.include("images");
                mAVQuery.include("company");
                mAVQuery.include("zanUserSnapshot");
                mAVQuery.include("zanUserSnapshot.company");
                mAVQuery.include("shareUserSnapshot.company");
                mAVQuery.include("shareUserSnapshot");
                mAVQuery.include("commentSnapshot");
                mAVQuery.include("commentSnapshot.owner");
                mAVQuery.include("commentSnapshot.owner.name");
                mAVQuery.include("commentSnapshot.to");
                mAVQuery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e == null) {
                            // The first page of a search replaces the list.
                            if (DynamicFragment.pageCunt == 0) {
                                listDynamic.clear();
                            }
                            // Advanced only after a successful page, so a failed request is
                            // retried at the same offset on the next call.
                            DynamicFragment.pageCunt++;
                            for (int i = 0; i < list.size(); i++) {
                                dDynamicEntity mEntity = new dDynamicEntity();
                                // The RefreshListener is handed to each entity, unlike the
                                // timeline, which uses the one-argument fromAVObject.
                                mEntity.fromAVObject(list.get(i), listener);
                                listDynamic.add(mEntity);
                            }
                            aCallback.onMessage("getArticleTimeline", null, null);
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * 获取我的收藏动态
     */
    public void getMyCollectionDynamic(final RefreshListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AVQuery<AVObject> mAVQuery = AVQuery.getQuery("ArticleCollection");
                mAVQuery.setLimit(countData);
                mAVQuery.skip(pageCount * countData);
                // Limits the rows to collections owned by the signed-in user.
                mAVQuery.whereEqualTo("owner", AVUser.getCurrentUser());
                mAVQuery.orderByDescending("createdAt");
                mAVQuery.include("article");
                mAVQuery.include("article.images");
                mAVQuery.include("article.owner");
                mAVQuery.include("article.company");
                mAVQuery.include("article.zanUserSnapshot");
                mAVQuery.include("article.zanUserSnapshot.company");
                mAVQuery.include("article.shareUserSnapshot.company");
                mAVQuery.include("article.shareUserSnapshot");
                mAVQuery.include("article.commentSnapshot");
                mAVQuery.include("article.commentSnapshot.owner");
                mAVQuery.include("article.commentSnapshot.to");
                mAVQuery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e == null) {
                            if (pageCount == 0) {
                                listDynamic.clear();
                            }
                            for (int i = 0; i < list.size(); i++) {
                                // Collection rows without an article are skipped, so a page can
                                // add fewer than countData entries.
                                if (list.get(i).getAVObject("article") != null) {
                                    dDynamicEntity mEntity = new dDynamicEntity();
                                    mEntity.fromAVObject(list.get(i).getAVObject("article"), listener);
                                    listDynamic.add(mEntity);
                                }
                            }
                            aCallback.onMessage("getArticleTimeline", null, null);
                            // Caches the string form of the raw collection rows, not of the
                            // converted entities.
                            Utils.cacheData("MyDynamic.txt",list.toString(),mContext);
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * 获取我的动态
     */
    public void getMyDynamic(final RefreshListener listener, final AVObject avUser) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AVQuery<AVObject> mAVQuery = AVQuery.getQuery("Article");
                mAVQuery.setLimit(countData);
                mAVQuery.skip(pageCount * countData);
                // Limits the rows to articles whose owner is the given avUser, which may be
                // someone other than the signed-in user.
                mAVQuery.whereEqualTo("owner", avUser);
                mAVQuery.orderByDescending("createdAt");
                mAVQuery.include("owner");
                mAVQuery.include("owner.company");
                mAVQuery.include("images");
                mAVQuery.include("company");
                mAVQuery.include("zanUserSnapshot");
                mAVQuery.include("relateUsers");
                mAVQuery.include("tags");
                mAVQuery.include("zanUserIdList");
                mAVQuery.include("zanUserIdList.company");
                mAVQuery.include("shareUserIdList");
                mAVQuery.include("shareUserIdList.company");
                mAVQuery.include("commentUserIdList");
                mAVQuery.include("commentUserIdList.company");
                mAVQuery.include("zanUserSnapshot.company");
                mAVQuery.include("shareUserSnapshot.company");
                mAVQuery.include("shareUserSnapshot");
                mAVQuery.include("commentSnapshot");
                mAVQuery.include("commentSnapshot.owner.name");
                mAVQuery.include("commentSnapshot.to.name");
                mAVQuery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e == null) {
                            // Page 0 replaces the list; later pages append to it. This depends on
                            // the caller setting pageCount before the call.
                            if (pageCount == 0) {
                                listDynamic.clear();
                            }
                            for (int i = 0; i < list.size(); i++) {
                                dDynamicEntity mEntity = new dDynamicEntity();
                                mEntity.fromAVObject(list.get(i), listener);
                                listDynamic.add(mEntity);
                            }
                            aCallback.onMessage("getArticleTimeline", null, null);
                            Utils.cacheData("MyCollectionDynamic.txt",list.toString(),mContext);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 屏蔽用户
     *
     * @param objectId
     */
    public void blockUser(final String objectId, List<String> listReason) {
        // Arguments for the "blockUser" cloud function: the target user's id and the list of
        // reasons.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", objectId);
        map.put("reasons", listReason);
        AVCloud.callFunctionInBackground("blockUser", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // Both the result and the error are forwarded, so the owner handles success and
                // failure under the same tag.
                aCallback.onMessage("blockUser", o, e);
            }
        });
    }

    /**
     * 保存选中的数据
     * @param industryIds
     */
    public void addIndustry(List<Integer> industryIds, final DynamicIndustrySelectPopupWindow.IndustryDynamicLitener listener) {
        AVUser currentUser = AVUser.getCurrentUser();
        // Overwrites the whole "favs" field with the given ids rather than merging them with the
        // stored ones.
        currentUser.put("favs", industryIds);
        currentUser.saveEventually(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // The feed is refreshed only after a successful save, and only when a listener was
                // supplied.
                if (e == null) {
                    if (listener != null) {
                        listener.refreshDynamic();
                    }
                }
            }
        });
    }
}
