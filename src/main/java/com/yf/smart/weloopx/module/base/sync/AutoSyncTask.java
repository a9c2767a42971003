/*
 * Today's date is fixed at construction, in DATE_FORMAT, which SyncTask.store parses back.
 */
package com.yf.smart.weloopx.module.base.sync;

import com.yf.lib.util.TimeUtils;

/**
 * The automatic sync: a sync of today, started on the watch's request or after a while without one.
 */
public class AutoSyncTask extends SyncTask {
    public AutoSyncTask() {
        super(TimeUtils.formatNow(TimeUtils.DATE_FORMAT));
    }
}
