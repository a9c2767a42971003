/*
 * Supplies the cursor for CursorHelper.query, which returns its default when this gives null.
 */
package com.yf.lib.util.db;

import android.database.Cursor;

/** Gives the cursor a CursorHelper query reads; null when there is none. */
public interface CursorProvider {
    Cursor onGetCursor();
}
