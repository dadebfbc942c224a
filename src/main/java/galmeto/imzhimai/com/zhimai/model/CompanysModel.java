/*
 * Keeps a local copy of the company list in step with a version number held by the cloud backend.
 * getCompanyData asks the "getCompanyDataVer" cloud function for the current version and compares
 * it with the "CompanyVer" preference. If the server is newer, or nothing is stored yet,
 * getCloudData downloads every company, replaces the database rows and stores the new version.
 * Otherwise runnable reads the saved rows on a worker thread. Both paths fill the shared list and
 * then report through listener under the tag "getAllCompany". If the database turns out to be
 * empty, runnable resets the version to "0" and starts the check again, which forces a download.
 */
package galmeto.imzhimai.com.zhimai.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import galmeto.imzhimai.com.zhimai.addfans.bean.BaseModel;
import galmeto.imzhimai.com.zhimai.addfans.util.PreferenceManage;
import galmeto.imzhimai.com.zhimai.callback.AVCloudCallback;
import galmeto.imzhimai.com.zhimai.db.greendao.cCompanyDBHelper;
import galmeto.imzhimai.com.zhimai.db.greendao.cCompanys;

public class CompanysModel extends BaseModel {
    private Context mContext;
    /**
     * Filled by whichever path runs; getCompanyData clears it before choosing a path, so a refresh
     * never stacks old and new rows.
     */
    public List<cCompanys> list = new ArrayList<>();
    private AVCloudCallback listener;

    public CompanysModel(Context context, AVCloudCallback aCallback) {
        super(context);
        this.mContext = context;
        this.listener = aCallback;
    }

    /**
     * Runs on the thread started in getCompanyData; it calls loadAll up to three times, each a
     * separate database read.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //如果有缓存数据执行
            cCompanyDBHelper service = cCompanyDBHelper.getInstance(mContext);
            if (service.loadAll() != null && service.loadAll().size() > 0) {
                list.addAll(service.loadAll());
                // The listener is posted to the main looper because this code runs on the worker
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage("getAllCompany", null, null);
                    }
                });
            } else {
                // Storing "0" makes mOldVer == 0 true in the next check, so a download happens
                // whatever version the server reports.
                PreferenceManage.put("CompanyVer", "0");
                getCompanyData();
            }
        }
    };

    public void getCompanyData() {
        AVCloud.callFunctionInBackground("getCompanyDataVer", null,
                new FunctionCallback<HashMap<String, String>>() {
                    @Override
                    public void done(HashMap<String, String> map, AVException e) {
                        if (e == null) {
                            // A null or empty reply ends here without any listener call.
                            if (map != null && map.size() > 0) {
                                list.clear();
                                double mNewVer = Double.parseDouble(map.get("ver") + "");
                                double mOldVer = Double.parseDouble(PreferenceManage.getString("CompanyVer", "0"));
                                // Example: server "3" and stored "2" gives 3 > 2, so it downloads;
                                // stored "3" reads the cache; stored "0" always downloads.
                                if (mNewVer > mOldVer || mOldVer == 0) {
                                    getCloudData();
                                } else {
                                    new Thread(runnable).start();
                                }
                            }
                        } else {
                            listener.onMessage("getAllCompany", null, e);
                        }
                    }
                });
    }

    public void getCloudData() {
        AVCloud.callFunctionInBackground("getAllCompany", null,
                new FunctionCallback<HashMap<String, ArrayList<HashMap<String, Object>>>>() {
                    @Override
                    public void done(HashMap<String, ArrayList<HashMap<String, Object>>> map, final AVException e) {
                        try {
                            if (e != null || map == null) {
                                listener.onMessage("getAllCompany", null, e);
                                return;
                            }
                            // The version saved is the one in this download reply, not the one
                            // from the earlier version check.
                            String newVer = String.valueOf(map.get("ver"));
                            cCompanyDBHelper mCompanysService = cCompanyDBHelper.getInstance(mContext);
                            for (HashMap<String, Object> item : map.get("data")) {
                                cCompanys company = new cCompanys();
                                company.fromAVObject(item);
                                list.add(company);
                            }
                            // Deleting before saving leaves the table holding exactly the
                            // downloaded rows.
                            mCompanysService.deleteAllCompany();
                            mCompanysService.savecCompanyList(list);
                            // The new version is stored only after the data rows are saved.
                            PreferenceManage.put("CompanyVer", newVer);
                            // e is null at this point, so the listener receives a success signal.
                            listener.onMessage("getAllCompany", null, e);
                        } catch (Exception e1) {
                        }
                    }
                });
    }

    public void getCompanyByObject(String name) {

        new AVQuery<>("Company");
    }


}
