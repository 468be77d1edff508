package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;

import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

/**
 * The user's own data per card: the favourite mark.
 */
public class BYFilecardUserDataDAO extends BYAbstractDAO {

    public BYFilecardUserDataDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** Marks or unmarks the card as favourite, for the next sync. */
    public void favouriteFilecard(long filecardId, boolean favourite) {
        ContentValues values = new ContentValues();
        values.put("favourite", favourite ? 1 : 0);
        values.put("changed", 1);
        values.put("deleted", 0);
        values.put("last_modified", System.currentTimeMillis());
        if (db().update("filecard_user_data", values, "filecard_id = ?", args(filecardId)) == 0) {
            values.put("filecard_id", filecardId);
            db().insertOrThrow("filecard_user_data", null, values);
        }
    }

    public boolean loadFavouriteByCardId(long filecardId) {
        return queryLong("SELECT favourite FROM filecard_user_data WHERE filecard_id = ? AND deleted = 0",
                args(filecardId)) == 1;
    }
}
