/*
 * Builds and holds the greenDAO DAOs for the Note, FriendRequest, Friend, ImageItem and cCompanys
 * entities over one SQLiteDatabase. The constructor gives each DAO its own copy of the shared
 * DaoConfig with an identity scope of the requested type, creates the DAO bound to this session,
 * and registers it under its entity class so the session's generic methods, such as queryBuilder,
 * can find it. clear() empties the five identity scopes, so later reads load entities from the
 * database again instead of returning cached instances.
 */
package galmeto.imzhimai.com.zhimai.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of all DAOs. Holds DAO object and takes care of Session handling.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig noteDaoConfig;
    private final DaoConfig friendRequestDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig imageItemDaoConfig;
    private final DaoConfig cCompanysDaoConfig;

    private final NoteDao noteDao;
    private final FriendRequestDao friendRequestDao;
    private final FriendDao friendDao;
    private final ImageItemDao imageItemDao;
    private final cCompanysDao cCompanysDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each config is cloned so this session's identity scope is not shared with other sessions
        // built from the same map; a map with no entry for a DAO class makes get return null and
        // this line throws a NullPointerException.
        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        friendRequestDaoConfig = daoConfigMap.get(FriendRequestDao.class).clone();
        friendRequestDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        cCompanysDaoConfig = daoConfigMap.get(cCompanysDao.class).clone();
        cCompanysDaoConfig.initIdentityScope(type);

        imageItemDaoConfig = daoConfigMap.get(ImageItemDao.class).clone();
        imageItemDaoConfig.initIdentityScope(type);

        // The DAOs are created only after their configs have identity scopes, since each DAO takes
        // its scope from the config it is given.
        noteDao = new NoteDao(noteDaoConfig, this);
        friendRequestDao = new FriendRequestDao(friendRequestDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        cCompanysDao = new cCompanysDao(cCompanysDaoConfig, this);
        imageItemDao = new ImageItemDao(imageItemDaoConfig, this);

        // Registration maps entity class to DAO; FriendDBHelper's
        // mDaoSession.queryBuilder(Friend.class) calls depend on the Friend entry.
        registerDao(cCompanys.class, cCompanysDao);
        registerDao(Note.class, noteDao);
        registerDao(FriendRequest.class, friendRequestDao);
        registerDao(Friend.class, friendDao);
        registerDao(ImageItem.class, imageItemDao);
    }

    public void clear() {
        noteDaoConfig.getIdentityScope().clear();
        friendRequestDaoConfig.getIdentityScope().clear();
        friendDaoConfig.getIdentityScope().clear();
        cCompanysDaoConfig.getIdentityScope().clear();
        imageItemDaoConfig.getIdentityScope().clear();
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public FriendRequestDao getFriendRequestDao() {
        return friendRequestDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public cCompanysDao getCCompanysDao() {
        return cCompanysDao;
    }

    public ImageItemDao getImageItemDao() {
        return imageItemDao;
    }
}
