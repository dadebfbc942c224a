/*
 * Pages through the current user's VisitHistory rows, most recently updated first, with the
 * visitor and the visitor's company loaded inline. The updatedAt of the last row on a page acts as
 * the cursor for the next page. After each full page, a background thread fetches the following
 * page into preloadDatas. The next fetch waits for that thread and uses its rows, or queries
 * directly if there are none. preloadThread marks which preload is current, and reset clears it so
 * results arriving afterwards are dropped.
 */
package galmeto.imzhimai.com.zhimai.datasource;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.List;

public class VisitorHistoryDS extends AVQueryDataSourceBase {

    /**
     * Volatile so the preload thread sees a reset's null, and fetch sees the thread assigned in
     * preloadNextPageInBackground.
     */
    private volatile Thread preloadThread;

    public VisitorHistoryDS() {
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        // 丢弃重置前开始的预加载
        preloadThread = null;

        // 获取访问历史的数据源
        AVQuery<AVObject> queryVisitHistory = AVQuery.getQuery("VisitHistory");
        queryVisitHistory.whereEqualTo("owner", AVUser.getCurrentUser());
        queryVisitHistory.include("visitor");
        queryVisitHistory.include("visitor.company");
        queryVisitHistory.orderByDescending("updatedAt");
        this.query = queryVisitHistory;
    }

    @Override
    public List<AVObject> fetch() {
        // 同步提取数据
        initialed = true;
        loading = true;

        // 等待进行中的预加载结束
        Thread pending = preloadThread;
        boolean interrupted = false;
        // Joins again after an interrupt, so fetch never reads preloadDatas while a preload may
        // still write it.
        while (pending != null && pending.isAlive()) {
            try {
                pending.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            // Restores the interrupt flag that was swallowed while waiting.
            Thread.currentThread().interrupt();
        }

        List<AVObject> results;

        // An empty preload counts as none, so a direct query runs instead.
        if (preloadDatas != null && preloadDatas.size() > 0) {
            // 使用预加载的数据
            results = preloadDatas;
            preloadDatas = null;
            if (results.size() > 0) {
                // The oldest row's updatedAt becomes the next cursor. In the default descending
                // order, the next query asks for rows with updatedAt less than this value.
                timestamp = results.get(results.size() - 1).getUpdatedAt();
            }
            // Computed before filtering. For example, with pageSize 20, 20 rows give true and 7
            // rows give false, however many rows filterDatas removes.
            haveMore = !(results.size() < pageSize);
            results = filterDatas(results);
            datas.addAll(results);
            loading = false; //NO LONGER LOADING


            if (haveMore) {
                preloadNextPageInBackground();
            }
        } else {
            // 没有预加载数据时直接远程获取
            if (useAscendingOrder) {
                // Ascending order moves the cursor forward in time instead of backward.
                query.whereGreaterThan("updatedAt", timestamp);
            } else {
                query.whereLessThan("updatedAt", timestamp);
            }
            query.limit(pageSize);

            results = null;

            try {
                results = query.find();
            } catch (AVException e) {
                e.printStackTrace();
            }

            // A failed query is treated as an empty page. That sets haveMore to false and stops
            // paging.
            if (results == null) {
                results = new ArrayList<>();
            }
            if (results.size() > 0) {
                timestamp = results.get(results.size() - 1).getUpdatedAt();
            }

            haveMore = !(results.size() < pageSize);
            results = filterDatas(results);
            datas.addAll(results);
            loading = false; //NO LONGER LOADING


            // 预加载下一页
            if (haveMore) {
                preloadNextPageInBackground();
            }
        }

        return results;
    }

    private void preloadNextPageInBackground() {
        // 异步预加载下一页
        final AVQuery<AVObject> pageQuery = query;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (useAscendingOrder) {
                    pageQuery.whereGreaterThan("updatedAt", timestamp);
                } else {
                    pageQuery.whereLessThan("updatedAt", timestamp);
                }
                pageQuery.limit(pageSize);

                List<AVObject> results = null;
                try {
                    results = pageQuery.find();
                } catch (AVException e) {
                    e.printStackTrace();
                }
                // Drops the result if a reset happened or a newer preload replaced this one while
                // find was running.
                if (Thread.currentThread() != preloadThread) {
                    return;
                }

                if (results != null && results.size() > 0) {
                    preloadDatas = results;
                } else {
                    preloadDatas = null;
                }
            }
        });
        // Assigned before start so the identity check in run already sees this thread.
        preloadThread = thread;
        thread.start();
    }
}
