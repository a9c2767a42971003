/*
 * Called by CursorHelper.query with an open cursor that is closed right after; one kept past the
 * call is already closed.
 */
package com.yf.lib.util.db;

import android.database.Cursor;
import android.support.annotation.NonNull;

/** Reads a value from a cursor, or returns the default. */
public interface CursorReader<T> {
    T onRead(@NonNull Cursor cursor, T def);
}
