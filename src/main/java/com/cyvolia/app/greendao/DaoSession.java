/*
 * Builds a per-session NotificationItemDao from the master's shared config map. The config is
 * cloned before its identity scope is set, so each session gets its own entity cache and the
 * master's map stays unchanged. registerDao then lets the session's generic calls route
 * NotificationItem objects to this DAO.
 */
package com.cyvolia.app.greendao;

import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationItem;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig notificationItemDaoConfig;

    private final NotificationItemDao notificationItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        notificationItemDaoConfig = daoConfigMap.get(NotificationItemDao.class).clone();
        notificationItemDaoConfig.initIdentityScope(type);

        notificationItemDao = new NotificationItemDao(notificationItemDaoConfig, this);

        registerDao(NotificationItem.class, notificationItemDao);
    }

    
    public NotificationItemDao getNotificationItemDao() {
        return notificationItemDao;
    }

}
