/*
 * Wraps a greenDAO database named "audio_db" that stores AudioBean records, behind one shared
 * instance. Every public operation opens the database through the helper made in the constructor,
 * builds a new DaoMaster and DaoSession on it, and runs one AudioBeanDao call, so no session or
 * entity cache is shared between calls. Writes use the writable database and queries the readable
 * one. Lists come back newest first by Date.
 */
package com.braverix.speechtotext.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braverix.speechtotext.ui.model.AudioBean;
import com.braverix.speechtotext.ui.model.AudioBeanDao;
import com.braverix.speechtotext.ui.model.DaoMaster;
import com.braverix.speechtotext.ui.model.DaoSession;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBManager {

    private Context mContext;
    private static DBManager mInstance;

    private static final String dbName = "audio_db";
    private DaoMaster.DevOpenHelper openHelper;

    public DBManager(Context context){
        super();
        mContext = context;
        openHelper = new DaoMaster.DevOpenHelper(mContext,dbName,null);
    }
    /**
     * 使用单例模式获得操作数据库的对象
     * @return
     */
    public static DBManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Recreates the helper if it is null, although the constructor has already set it.
     */
    private SQLiteDatabase getReadableDatabase(){
        if(null == openHelper){
            openHelper = new DaoMaster.DevOpenHelper(mContext,dbName,null);
        }
        return openHelper.getReadableDatabase();
    }
    private SQLiteDatabase getWritableDatabase(){
        if(null == openHelper){
            openHelper = new DaoMaster.DevOpenHelper(mContext,dbName,null);
        }
        return openHelper.getWritableDatabase();
    }

    public void insertAudio(AudioBean audio){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        AudioBeanDao audioBeanDao = daoSession.getAudioBeanDao();
        // If a row with the same key already exists it is replaced, so calling this twice with one
        // bean leaves one row.
        audioBeanDao.insertOrReplace(audio);
    }

    public void insertAudioList(List<AudioBean> audioList){
        // A null or empty list returns early, before the database is opened.
        if(null == audioList || audioList.isEmpty()){
            return;
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        AudioBeanDao audioBeanDao = daoSession.getAudioBeanDao();
        // Runs all inserts in one transaction. Unlike insertAudio this is a plain insert and does
        // not replace an existing row with the same key.
        audioBeanDao.insertInTx(audioList);
    }

    public void deleteAudio(AudioBean audio){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        AudioBeanDao audioBeanDao = daoSession.getAudioBeanDao();
        audioBeanDao.delete(audio);
    }

    public void deleteAudioList(List<AudioBean> audioList){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        AudioBeanDao audioBeanDao = daoSession.getAudioBeanDao();
        // Deletes every bean in the list inside one transaction.
        audioBeanDao.deleteInTx(audioList);
    }

    public void deleteAudioAll(){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        AudioBeanDao audioBeanDao = daoSession.getAudioBeanDao();
        audioBeanDao.deleteAll();
    }

    /**
     * Writes the bean's fields to the existing row that has its key.
     */
    public void updateAudio(AudioBean audio){
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        AudioBeanDao audioBeanDao = daoSession.getAudioBeanDao();
        audioBeanDao.update(audio);
    }

    public List<AudioBean> queryAudioList(){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        AudioBeanDao audioBeanDao = daoSession.getAudioBeanDao();
        return audioBeanDao.queryBuilder()
                .orderDesc(AudioBeanDao.Properties.Date)
                .list();
    }

    /**
     * Prefix match on Path. For example "/sdcard/rec" matches "/sdcard/rec/a.mp3". Any % or _
     * inside params also acts as a LIKE wildcard, and a null params becomes the text "null%".
     */
    public List<AudioBean> queryAudioList(String params){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        AudioBeanDao audioBeanDao = daoSession.getAudioBeanDao();
        QueryBuilder<AudioBean> queryBuilder = audioBeanDao.queryBuilder();
        queryBuilder.where(AudioBeanDao.Properties.Path.like(params+"%")).orderDesc(AudioBeanDao.Properties.Date);
        return queryBuilder.list();
    }
    public boolean queryAudioExist(Long id){
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        AudioBeanDao audioBeanDao = daoSession.getAudioBeanDao();
        QueryBuilder<AudioBean> queryBuilder = audioBeanDao.queryBuilder();
        queryBuilder.where(AudioBeanDao.Properties.Id.eq(id));
        // Id is matched for equality, so unique() returns the single row or null. The method
        // returns true only when a row was found.
        AudioBean audioBean = queryBuilder.unique();
        return audioBean != null;
    }
}
