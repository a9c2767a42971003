/*
 * Implements the body of an RxJava Observable that emits exactly one SportDataEntity and
 * completes, or signals onError with whatever was thrown. The local copy is looked up by uuid
 * first, and the server is asked only when the database returns null. The downloaded text is saved
 * with the record before it is parsed, so it is stored even if parsing then fails. Only the
 * NoSportDataHead type changes the handling; the other types keep a head parsed from the data.
 */
package com.yf.lib.sport.source;

import com.yf.lib.sport.core.db.SportDbManager;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits one record's raw data: from the user's sport database when it is stored there, else
 * downloaded from the server by the record's uuid and stored. Data of the NoSportDataHead kind,
 * and data that carries no head, take the given record as their head.
 */
public class SportDataSource implements ObservableOnSubscribe<SportDataEntity> {

    public enum DataType {
        NormalSportData, NoSportDataHead, OldSportData
    }

    private final ActivityEntity activityEntity;
    private final DataType dataType;

    public SportDataSource(ActivityEntity activityEntity, DataType dataType) {
        this.activityEntity = activityEntity;
        this.dataType = dataType;
    }

    @Override
    public void subscribe(ObservableEmitter<SportDataEntity> emitter) throws Exception {
        try {
            String raw = SportDbManager.getInstance().querySourceData(activityEntity.getUuid());
            // Only null means not stored; any other text is parsed as it is.
            if (raw == null) {
                raw = SourceDataDownloader.download("uuid", activityEntity.getUuid());
                SportDbManager.getInstance().saveActivity(activityEntity, raw);
            }
            SportDataEntity data = SportDataEntity.fromJson(raw);
            if (dataType == DataType.NoSportDataHead || data.getActivityEntity() == null) {
                data.setActivityEntity(activityEntity);
            }
            emitter.onNext(data);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }
}
