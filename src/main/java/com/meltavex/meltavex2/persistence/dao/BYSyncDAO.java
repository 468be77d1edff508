package com.meltavex.meltavex2.persistence.dao;

import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.List;
import java.util.Locale;

/**
 * The sync state every synced table shares: cloud ids, changed and deleted marks and change
 * times. An entity is named as in the sync URLs ("LearnSelection"); its table is that name in
 * lower case with underscores (learn_selection), its key column the table name plus "_id".
 * Rows stored from the server carry the server's change time and are not marked changed.
 */
public class BYSyncDAO extends BYAbstractDAO {

    public BYSyncDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    private static String table(String entity) {
        return entity.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }

    /** The server's time of the newest change stored from it (downloads ask for later ones); 0 when none. */
    public long loadLastSync(String entity) {
        return queryLong("SELECT MAX(last_modified) FROM " + table(entity)
                + " WHERE changed = 0 AND cloud_id IS NOT NULL");
    }

    /** The local id of the row with the cloud id, or 0. */
    public long loadLocalId(String entity, Long cloudId) {
        String table = table(entity);
        return cloudId == null ? 0 : queryLong("SELECT " + table + "_id FROM " + table + " WHERE cloud_id = ?",
                args(cloudId));
    }

    /** The cloud id of the row with the local id, or null before its first upload. */
    public Long loadCloudId(String entity, long localId) {
        String table = table(entity);
        List<Long> ids = queryLongs("SELECT cloud_id FROM " + table + " WHERE " + table + "_id = ? "
                + "AND cloud_id IS NOT NULL", args(localId));
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** Whether the row has changes the next upload sends. */
    public boolean isChanged(String entity, long localId) {
        String table = table(entity);
        return queryLong("SELECT changed FROM " + table + " WHERE " + table + "_id = ?", args(localId)) == 1;
    }

    /**
     * Stores the cloud id the server gave an uploaded row. The row counts as synced (not changed,
     * with the server's change time) unless it changed again since it was sent.
     */
    public void markUploaded(String entity, long localId, long sentLastModified, long cloudId,
                             long serverLastModified) {
        String table = table(entity);
        db().execSQL("UPDATE " + table + " SET cloud_id = ?, "
                        + "changed = CASE WHEN last_modified = ? THEN 0 ELSE changed END, "
                        + "last_modified = CASE WHEN last_modified = ? THEN ? ELSE last_modified END "
                        + "WHERE " + table + "_id = ?",
                new Object[]{cloudId, sentLastModified, sentLastModified, serverLastModified, localId});
    }

    /** Stores a deletion downloaded from the server. */
    public void markDeleted(String entity, long localId, long serverLastModified) {
        String table = table(entity);
        db().execSQL("UPDATE " + table + " SET deleted = 1, changed = 0, last_modified = ? WHERE " + table
                + "_id = ?", new Object[]{serverLastModified, localId});
    }

    /** The cloud ids of the rows deleted here that the server still has. */
    public List<Long> loadDeletedCloudIds(String entity) {
        return queryLongs("SELECT cloud_id FROM " + table(entity)
                + " WHERE deleted = 1 AND changed = 1 AND cloud_id IS NOT NULL");
    }

    /** Marks the deletion of the row with the cloud id as sent. */
    public void markDeletionUploaded(String entity, long cloudId, long serverLastModified) {
        db().execSQL("UPDATE " + table(entity) + " SET changed = 0, last_modified = ? "
                + "WHERE cloud_id = ? AND deleted = 1", new Object[]{serverLastModified, cloudId});
    }
}
