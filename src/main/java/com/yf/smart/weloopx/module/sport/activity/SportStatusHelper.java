/*
 * Walks a record's status list once, in the order given, and pairs each pause with the next
 * non-pause state to build SportSegmentMark entries measured from the record's start. The marks
 * are plain Serializable holders, which is how the anaerobic group entities can keep them as
 * fields.
 */
package com.yf.smart.weloopx.module.sport.activity;

import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.sport.SportStatusEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a record's state changes into its pauses, in seconds from the record's start, for the
 * charts to mark.
 */
public class SportStatusHelper {

    /**
     * A pause from each "paused" state to the next "running" state (or to the record's end when
     * none follows).
     */
    public static List<SportSegmentMark> buildSegmentMarks(List<SportStatusEntity> statusEntities, ActivityEntity activityEntity) {
        List<SportSegmentMark> marks = new ArrayList<>();
        if (statusEntities == null || activityEntity == null) {
            return marks;
        }
        long start = activityEntity.getStartTimestampInSecond();
        // -1 means no pause is open; this relies on real timestamps never being negative.
        long pausedAt = -1;
        for (SportStatusEntity status : statusEntities) {
            if (status.getStatus() == SportStatusEntity.STATUS_PAUSE) {
                // Repeated pause states keep the first one's time, so a pause is counted from when
                // it began.
                if (pausedAt < 0) {
                    pausedAt = status.getTimestampInSecond();
                }
            } else if (pausedAt >= 0) {
                // Example: start 1000, paused at 1300, next state at 1360 gives a mark at 300 that
                // lasts 60.
                marks.add(mark(pausedAt - start, status.getTimestampInSecond() - pausedAt));
                pausedAt = -1;
            }
        }
        // A pause still open when the list ends closes at the record's end. If the end is not
        // after the pause, no mark is added.
        if (pausedAt >= 0 && activityEntity.getEndTimestampInSecond() > pausedAt) {
            marks.add(mark(pausedAt - start, activityEntity.getEndTimestampInSecond() - pausedAt));
        }
        return marks;
    }

    private static SportSegmentMark mark(long startSecond, long durationSecond) {
        SportSegmentMark mark = new SportSegmentMark();
        mark.startSecond = startSecond;
        mark.durationSecond = durationSecond;
        return mark;
    }

    /**
     * One pause: its start and length in seconds, and for swimming its place on the lap axis.
     */
    public static class SportSegmentMark implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Never set here, so it stays 0 until a caller places the mark.
         */
        public float position;
        public long startSecond;
        public long durationSecond;

        public long getStartOffset() {
            return startSecond;
        }

        public long getEndOffset() {
            return startSecond + durationSecond;
        }
    }
}
