/*
 * Takes the cursor from the provider, lets the reader turn it into a value, and closes the cursor
 * in a finally block even when the reader throws.
 */
package com.yf.lib.util.db;

import android.database.Cursor;

/** Runs a query and reads it, closing the cursor afterwards. */
public final class CursorHelper {

    private CursorHelper() {
    }

    /** The reader's value, or def when the provider gives no cursor. */
    public static <T> T query(T def, CursorProvider provider, CursorReader<T> reader) {
        Cursor cursor = provider.onGetCursor();
        // The reader is thus never called with null, matching its @NonNull parameter.
        if (cursor == null) {
            return def;
        }
        try {
            return reader.onRead(cursor, def);
        } finally {
            cursor.close();
        }
    }
}
