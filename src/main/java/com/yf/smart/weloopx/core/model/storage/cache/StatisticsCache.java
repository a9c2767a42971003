/*
 * Builds one StatisticsEntity per kind, id and day from the user's DAOs the first time it is asked
 * for, and keeps it in a map until a save or a refresh drops it. query reads motion and summary
 * records for the motion kind, and sleep and sleep-detail records for any other kind. onDataSaved
 * and invalidate only empty the map, so the next query rebuilds the entity from the database. The
 * map is guarded by this object's monitor, and observers are called after that lock is released.
 */
package com.yf.smart.weloopx.core.model.storage.cache;

import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsEntity;
import com.yf.smart.weloopx.core.model.entity.statistics.StatisticsType;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.MotionDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.SleepDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.SleepDetailDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.SummaryDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.user.TargetDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * The statistics already read from the user's DAOs, by kind, id and day. Observers hear of each
 * save (with the kind saved) and of a refresh.
 */
public class StatisticsCache extends Observable {
    private final SleepDao sleepDao;
    private final SleepDetailDao sleepDetailDao;
    private final MotionDao motionDao;
    private final SummaryDao summaryDao;
    private final TargetDao targetDao;
    /**
     * Keyed by the type's text, the id and the day joined with "/", so a MOTION entry for id u1
     * reads "MOTION/u1/" followed by the day. onDataSaved relies on the type coming first.
     */
    private final Map<String, StatisticsEntity> entries = new HashMap<String, StatisticsEntity>();

    public StatisticsCache(SleepDao sleepDao, SleepDetailDao sleepDetailDao, MotionDao motionDao,
                           SummaryDao summaryDao, TargetDao targetDao) {
        this.sleepDao = sleepDao;
        this.sleepDetailDao = sleepDetailDao;
        this.motionDao = motionDao;
        this.summaryDao = summaryDao;
        this.targetDao = targetDao;
    }

    /** The statistics of the kind for the day ("yyyy-MM-dd"), read once and then kept. */
    public synchronized StatisticsEntity query(StatisticsType type, String id, String date) {
        String key = type + "/" + id + "/" + date;
        StatisticsEntity entity = entries.get(key);
        // An entity is cached even when every DAO returned nothing, so an empty day is not read
        // again until the cache is dropped.
        if (entity == null) {
            List<String> records = new ArrayList<String>();
            if (type == StatisticsType.MOTION) {
                records.addAll(motionDao.query(date));
                records.addAll(summaryDao.query(date));
            } else {
                records.addAll(sleepDao.query(date));
                records.addAll(sleepDetailDao.query(date));
            }
            // targetDao.query(null) returns every stored target, not only those of the day.
            entity = new StatisticsEntity(type, id, date, records, targetDao.query(null));
            entries.put(key, entity);
        }
        return entity;
    }

    /** Drops what was kept of the kind saved, and tells the observers when asked to. */
    public void onDataSaved(boolean isMotion, String id, String date, int count, boolean notify) {
        StatisticsType type = isMotion ? StatisticsType.MOTION : StatisticsType.SLEEP;
        synchronized (this) {
            // Removes every id and every day of that kind at once; entries of the other kind stay.
            entries.keySet().removeIf(key -> key.startsWith(type + "/"));
        }
        if (notify) {
            // setChanged is needed because Observable's notifyObservers does nothing unless the
            // object is marked changed. Observers receive the kind as the argument.
            setChanged();
            notifyObservers(type);
        }
    }

    /** Drops everything kept, and tells the observers when asked to. */
    public void invalidate(boolean notify) {
        synchronized (this) {
            entries.clear();
        }
        if (notify) {
            setChanged();
            // A null argument tells observers that every kind was dropped.
            notifyObservers(null);
        }
    }
}
