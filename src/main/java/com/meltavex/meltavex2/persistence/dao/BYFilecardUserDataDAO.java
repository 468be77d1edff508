/*
 * Keeps the favourite mark of each card in filecard_user_data, together with sync columns.
 * favouriteFilecard records a local change and flags it for upload. loadChangedFilecardUserData
 * collects those flagged rows. storeFilecardUserData writes data from the server but leaves rows
 * that still hold unsent local changes untouched. loadFavouriteByCardId reads the mark back.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYFilecardUserData;

import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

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
        // Setting changed=1 makes loadChangedFilecardUserData pick the row up, and deleted=0
        // brings a deleted row back to life.
        values.put("changed", 1);
        values.put("deleted", 0);
        values.put("last_modified", System.currentTimeMillis());
        // The update matches on filecard_id alone, so it covers every row of the card. filecard_id
        // is only added to the values when no row exists and a new one has to be inserted.
        if (db().update("filecard_user_data", values, "filecard_id = ?", args(filecardId)) == 0) {
            values.put("filecard_id", filecardId);
            db().insertOrThrow("filecard_user_data", null, values);
        }
    }

    /** The card data changed here since the last upload. */
    public List<BYFilecardUserData> loadChangedFilecardUserData() {
        List<BYFilecardUserData> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM filecard_user_data WHERE changed = 1 AND deleted = 0", null);
        try {
            while (c.moveToNext()) {
                BYFilecardUserData userData = new BYFilecardUserData();
                userData.setFilecardUserDataId(getLong(c, "filecard_user_data_id"));
                userData.setFilecardId(getLong(c, "filecard_id"));
                userData.setFavourite(getBoolean(c, "favourite"));
                readSyncColumns(c, userData);
                list.add(userData);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Stores downloaded card data, unless the card's data here has changes not yet uploaded. */
    public void storeFilecardUserData(BYFilecardUserData userData) {
        ContentValues values = new ContentValues();
        values.put("favourite", userData.isFavourite() ? 1 : 0);
        putSyncColumns(values, userData);
        String[] card = args(userData.getFilecardId());
        // The count includes deleted rows, so a card whose row was deleted gets that row updated
        // rather than a second row inserted.
        if (queryLong("SELECT COUNT(*) FROM filecard_user_data WHERE filecard_id = ?", card) == 0) {
            values.put("filecard_id", userData.getFilecardId());
            db().insertOrThrow("filecard_user_data", null, values);
        } else {
            // changed = 0 skips a row holding a local edit that is not yet uploaded. The
            // downloaded value is then dropped, and the local mark wins.
            db().update("filecard_user_data", values, "filecard_id = ? AND changed = 0", card);
        }
    }

    /**
     * Returns true only when the stored favourite value is exactly 1.
     */
    public boolean loadFavouriteByCardId(long filecardId) {
        return queryLong("SELECT favourite FROM filecard_user_data WHERE filecard_id = ? AND deleted = 0",
                args(filecardId)) == 1;
    }
}
