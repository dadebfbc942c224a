/*
 * Wraps a greenDAO NoteDao in one lazily created shared instance for reading, inserting,
 * replacing, updating and deleting Note rows. getInstance must run first: it takes the DaoSession
 * from GalmeTo and caches both the session and its NoteDao, which every other method then uses.
 * Batch saves run inside one session transaction, while the other methods call the DAO directly.
 */
package galmeto.imzhimai.com.zhimai.db.service;

import android.content.Context;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import galmeto.imzhimai.com.zhimai.activity.GalmeTo;
import galmeto.imzhimai.com.zhimai.db.greendao.DaoSession;
import galmeto.imzhimai.com.zhimai.db.greendao.Note;
import galmeto.imzhimai.com.zhimai.db.greendao.NoteDao;

public class DbHelper {
    private static final String TAG = DbHelper.class.getSimpleName();

    private static Context appContext;
    private static DbHelper instance;
    private DaoSession mDaoSession;
    private NoteDao noteDao;

    private DbHelper(){

    }
    /**
     * Only the first call builds the instance; later calls return it unchanged and ignore their
     * context argument.
     */
    public static DbHelper getInstance(Context context){
        if(instance == null){
            instance = new DbHelper();
            if(appContext == null){
                // Keeps the application context rather than the caller's Activity.
                appContext = context.getApplicationContext();
            }
            // The session comes from GalmeTo.app, which must already be set before the first
            // call.
            instance.mDaoSession = GalmeTo.getDaoSession(context);
            instance.noteDao = instance.mDaoSession.getNoteDao();
        }
        return  instance;
    }
    public List<Note> queryNote(String where, String... params){
        // The where text is appended after the generated SELECT on the note table, and each ? in
        // it binds to the next element of params.
        return noteDao.queryRaw(where, params);
    }

    public long saveNote(Note note){
        // Returns the row ID; a note whose key matches an existing row overwrites that row instead
        // of adding one.
        return noteDao.insertOrReplace(note);
    }

    public void updateNote(Note note){
        noteDao.update(note);
    }

    public void saveNoteLists(final List<Note> list) {
        if(list == null || list.isEmpty()){
            return;
        }
        // runInTx commits all inserts together, and an exception from any insert rolls back the
        // whole batch.
        noteDao.getSession().runInTx(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    noteDao.insertOrReplace(list.get(i));
                }
            }
        });

    }

    public void deleteAllNote(){
        noteDao.deleteAll();
    }

    public void deleteNote(long id) {
        noteDao.deleteByKey(id);
        Log.i(TAG,"delete");
    }
    public void deleteNote(Note note) {
        noteDao.delete(note);
    }
    public List<Note> loadAll() {
        QueryBuilder<Note> qb = mDaoSession.queryBuilder(Note.class);
        return qb.list();
    }

    // query list with where clause
    public List<Note> queryPerson(String name) {
        QueryBuilder<Note> qb = mDaoSession.queryBuilder(Note.class);
        // Exact equality on the Text property, not a substring match.
        return qb.where(NoteDao.Properties.Text.eq(name)).list();
    }

}
