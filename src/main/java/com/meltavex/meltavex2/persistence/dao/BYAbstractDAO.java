package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltavex.meltavex2.model.BYSyncEntity;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared plumbing of the DAOs: the database, cursor reading and the sync columns.
 */
public abstract class BYAbstractDAO {

    /** Most values one statement binds; longer id lists are split. */
    static final int MAX_ARGS = 500;

    private final BYDatabaseHelper helper;

    protected BYAbstractDAO(BYDatabaseHelper helper) {
        this.helper = helper;
    }

    protected SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Selection arguments from any values. */
    static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /** "?,?,?" for n values. */
    static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /** The list in pieces of at most MAX_ARGS. */
    static <T> List<List<T>> chunks(List<T> list) {
        List<List<T>> chunks = new ArrayList<>();
        for (int i = 0; i < list.size(); i += MAX_ARGS) {
            chunks.add(list.subList(i, Math.min(list.size(), i + MAX_ARGS)));
        }
        return chunks;
    }

    /** The first column of the first row as a long, or 0 without rows. */
    long queryLong(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The first column of every row, as longs. */
    List<Long> queryLongs(String sql, String... args) {
        List<Long> values = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                values.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return values;
    }

    static long getLong(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    static Long getLongOrNull(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getLong(index);
    }

    static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    static boolean getBoolean(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column)) != 0;
    }

    static Boolean getBooleanOrNull(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getInt(index) != 0;
    }

    static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static void putBooleanOrNull(ContentValues values, String column, Boolean value) {
        if (value == null) {
            values.putNull(column);
        } else {
            values.put(column, value ? 1 : 0);
        }
    }

    /** A cloud id; a missing one is left out, so an update never clears a stored one. */
    static void putCloudId(ContentValues values, String column, Long cloudId) {
        if (cloudId != null) {
            values.put(column, cloudId);
        }
    }

    static void putSyncColumns(ContentValues values, BYSyncEntity entity) {
        putCloudId(values, "cloud_id", entity.getCloudId());
        values.put("changed", entity.isChanged() ? 1 : 0);
        values.put("deleted", entity.isDeleted() ? 1 : 0);
        values.put("last_modified", entity.getLastModified());
    }

    static void readSyncColumns(Cursor c, BYSyncEntity entity) {
        entity.setCloudId(getLongOrNull(c, "cloud_id"));
        entity.setChanged(getBoolean(c, "changed"));
        entity.setDeleted(getBoolean(c, "deleted"));
        entity.setLastModified(getLong(c, "last_modified"));
    }

    /** Values that mark a row deleted (and changed) now, for the next upload. */
    static ContentValues deletionMark() {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        values.put("changed", 1);
        values.put("last_modified", System.currentTimeMillis());
        return values;
    }
}
