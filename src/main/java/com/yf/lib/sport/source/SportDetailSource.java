/*
 * Implements the body of an RxJava Observable that downloads the record's raw text by its start
 * time in epoch seconds, parses it, and emits the result of SportDetailParser.parse before
 * completing. Unlike SportDataSource it neither reads nor writes the local database, so each
 * subscription downloads again. Any failure, from the download, the JSON parsing or the parser,
 * goes to onError.
 */
package com.yf.lib.sport.source;

import com.yf.lib.sport.algorithms.dataparser.SportDetailParser;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportDetailEntity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits the parsed detail of an old record, one without a uuid: its raw data is downloaded from
 * the server by the record's start time and parsed with the user's height.
 */
public class SportDetailSource implements ObservableOnSubscribe<SportDetailEntity> {
    private final ActivityEntity activityEntity;
    /**
     * Passed to the parser unchanged.
     */
    private final short heightCm;

    public SportDetailSource(ActivityEntity activityEntity, short heightCm) {
        this.activityEntity = activityEntity;
        this.heightCm = heightCm;
    }

    @Override
    public void subscribe(ObservableEmitter<SportDetailEntity> emitter) throws Exception {
        try {
            String raw = SourceDataDownloader.download("startTime", String.valueOf(activityEntity.getStartTimestampInSecond()));
            SportDataEntity data = SportDataEntity.fromJson(raw);
            // The head parsed from the data wins; the given record is used only when the data has
            // none.
            ActivityEntity head = data.getActivityEntity() != null ? data.getActivityEntity() : activityEntity;
            emitter.onNext(SportDetailParser.parse(head, data, heightCm));
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }
    }
}
