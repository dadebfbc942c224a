/*
 * Gives callers shared access to the C_COMPANYS table through cCompanysDao. Callers can save a
 * batch of companies in one transaction, clear the table, or query all rows, the rows of one type,
 * or the first row with a given objectId.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

import android.content.Context;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;

/**
 * Singleton around the company table, which CompanysModel fills from the "getAllCompany" cloud
 * function. Only the first getInstance call builds it.
 */
public class cCompanyDBHelper {

    private static cCompanyDBHelper instance;
    private DaoSession mDaoSession;
    private cCompanysDao companysDao;

    private cCompanyDBHelper() {

    }

    public static cCompanyDBHelper getInstance(Context context) {
        // Only the first call uses its context; later calls return the stored instance and ignore
        // the context they pass.
        if (instance == null) {
            instance = new cCompanyDBHelper();
            instance.mDaoSession = GalmeTo.getDaoSession(context);
            instance.companysDao = instance.mDaoSession.getCCompanysDao();
        }
        return instance;
    }

    /**
     * 在一个事务中批量保存公司
     */
    public void savecCompanyList(final List<cCompanys> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // runInTx wraps the loop in one transaction, so the rows are committed together and an
        // insert that throws rolls back the whole batch.
        companysDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    // insertOrReplace matches rows on _id, not objectId, so a company whose id is
                    // null is added as a new row.
                    companysDao.insertOrReplace(list.get(i));
                }
            }
        });
    }

    public void deleteAllCompany() {
        companysDao.deleteAll();
    }

    public List<cCompanys> loadAll() {
        QueryBuilder<cCompanys> qb = mDaoSession.queryBuilder(cCompanys.class);
        return qb.list();
    }

    /**
     * Companies of one industry type.
     */
    public List<cCompanys> getCompanysByType(Integer type) {
        QueryBuilder<cCompanys> qb = mDaoSession.queryBuilder(cCompanys.class);
        return qb.where(cCompanysDao.Properties.Type.eq(type)).list();
    }

    /**
     * Returns null when no company has this server id.
     */
    public cCompanys getCompanysByObjectId(String objectId) {
        QueryBuilder<cCompanys> qb = mDaoSession.queryBuilder(cCompanys.class);
        List<cCompanys> list = qb.where(cCompanysDao.Properties.ObjectId.eq(objectId)).list();
        // If several rows share the objectId, the first row the query returns is used.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
}
