/*
 * Holds this session's single AudioBeanDao, which callers get from getAudioBeanDao. The DAO is
 * built from a clone of the master's AudioBeanDao config, with an identity scope of the requested
 * type.
 */
package com.braverix.speechtotext.ui.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

// Written by hand in the form greenDAO 3.3.0's generator gives it.
/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig audioBeanDaoConfig;

    private final AudioBeanDao audioBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps the identity scope set up next private to this session. DaoMaster
        // registers AudioBeanDao, so the map lookup finds it.
        audioBeanDaoConfig = daoConfigMap.get(AudioBeanDao.class).clone();
        audioBeanDaoConfig.initIdentityScope(type);

        audioBeanDao = new AudioBeanDao(audioBeanDaoConfig, this);

        // Registering lets the session's generic entity calls for AudioBean go to this DAO.
        registerDao(AudioBean.class, audioBeanDao);
    }

    public AudioBeanDao getAudioBeanDao() {
        return audioBeanDao;
    }

}
