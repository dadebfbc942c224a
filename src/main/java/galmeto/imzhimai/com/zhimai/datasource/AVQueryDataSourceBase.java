package galmeto.imzhimai.com.zhimai.datasource;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Paged list over one AVQuery. Subclasses build the query in reset() (after super.reset()); each
 * fetch() blocks, loads the next page of pageSize rows older than the last row's createdAt and
 * appends it to getDatas(). Call fetch() off the main thread.
 */
public class AVQueryDataSourceBase {

    protected AVQuery<AVObject> query;
    protected ArrayList<AVObject> datas = new ArrayList<AVObject>();
    /**
     * A page loaded ahead of time by a subclass; fetch() of the base class does not preload.
     */
    protected List<AVObject> preloadDatas;
    /**
     * Paging cursor: time of the last row loaded. reset() sets it to now (or to 0 when
     * useAscendingOrder), so the first page starts at the newest (or oldest) row.
     */
    protected Date timestamp;
    protected int pageSize = 20;
    protected boolean haveMore = true;
    protected boolean initialed = false;
    protected boolean loading = false;
    protected boolean useAscendingOrder = false;

    /**
     * Empties the list and moves the cursor back to the start.
     */
    public void reset() {
        datas.clear();
        preloadDatas = null;
        haveMore = true;
        initialed = false;
        loading = false;
        timestamp = useAscendingOrder ? new Date(0) : new Date();
    }

    /**
     * Synchronous. Loads the next page, appends it and returns it; a failed query returns an
     * empty page and clears haveMore.
     */
    public List<AVObject> fetch() {
        initialed = true;
        loading = true;

        if (useAscendingOrder) {
            query.whereGreaterThan("createdAt", timestamp);
        } else {
            query.whereLessThan("createdAt", timestamp);
        }
        query.limit(pageSize);

        List<AVObject> results = null;
        try {
            results = query.find();
        } catch (AVException e) {
            e.printStackTrace();
        }
        if (results == null) {
            results = new ArrayList<AVObject>();
        }
        if (results.size() > 0) {
            timestamp = results.get(results.size() - 1).getCreatedAt();
        }
        haveMore = !(results.size() < pageSize);
        results = filterDatas(results);
        datas.addAll(results);
        loading = false;
        return results;
    }

    /**
     * Hook for subclasses to drop rows of a page before they are added; keeps every row here.
     */
    protected List<AVObject> filterDatas(List<AVObject> results) {
        return results;
    }

    public ArrayList<AVObject> getDatas() {
        return datas;
    }

    public boolean haveMore() {
        return haveMore;
    }

    /**
     * Removes the row with the same objectId, e.g. after it was deleted on the server.
     */
    public void removeObject(AVObject object) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getObjectId() != null && datas.get(i).getObjectId().equals(object.getObjectId())) {
                datas.remove(i);
                return;
            }
        }
    }

    /**
     * Puts a row just created on this device at the top of the list.
     */
    public void insertObjectAtFirst(AVObject object) {
        datas.add(0, object);
    }
}
