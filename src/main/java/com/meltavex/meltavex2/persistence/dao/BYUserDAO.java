/*
 * Keeps one user row and the authority rows that belong to it. loadUser reads the user with the
 * lowest id and then fetches its authorities in a second query. saveUser replaces both tables
 * inside one transaction: it inserts the user first so its new id can be set on each authority
 * before saveAuthority inserts that authority. saveAuthority falls back to the lowest stored user
 * id when the authority carries no id, so it expects a user to be stored already. updateUser and
 * deletePassword change the user row in place and leave the authorities alone.
 */
package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.meltavex2.model.BYAuthority;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The one user stored on the device and its rights (authorities).
 */
public class BYUserDAO extends BYAbstractDAO {

    public BYUserDAO(BYDatabaseHelper helper) {
        super(helper);
    }

    /** The stored user with its authorities, or null when nobody has logged in yet. */
    public BYUser loadUser() {
        BYUser user = null;
        // ORDER BY user_id with LIMIT 1 picks the oldest row if more than one exists; saveUser
        // keeps the table down to a single row.
        Cursor c = db().rawQuery("SELECT * FROM user ORDER BY user_id LIMIT 1", null);
        try {
            if (c.moveToFirst()) {
                user = new BYUser();
                user.setUserId(getLong(c, "user_id"));
                user.setCloudId(getString(c, "cloud_id"));
                user.setUsername(getString(c, "username"));
                user.setPassword(getString(c, "password"));
                user.setAnonymous(getBoolean(c, "anonymous"));
                user.setAcceptedLegalVersion(getInt(c, "accepted_legal_version"));
            }
        } finally {
            c.close();
        }
        // Authorities are read only after the user cursor is closed, so two cursors are never open
        // at once.
        if (user != null) {
            user.setAuthorities(loadAuthorities(user.getUserId()));
        }
        return user;
    }

    private List<BYAuthority> loadAuthorities(long userId) {
        List<BYAuthority> authorities = new ArrayList<>();
        // Ordering by the AUTOINCREMENT id returns the authorities in the order they were
        // inserted.
        Cursor c = db().rawQuery("SELECT * FROM authority WHERE user_id = ? ORDER BY authority_id",
                args(userId));
        try {
            while (c.moveToNext()) {
                BYAuthority authority = new BYAuthority(getString(c, "name"));
                authority.setAuthorityId(getLong(c, "authority_id"));
                authority.setUserId(getLong(c, "user_id"));
                authorities.add(authority);
            }
        } finally {
            c.close();
        }
        return authorities;
    }

    /** Stores the user (replacing any stored one) with its authorities and sets its new id. */
    public void saveUser(BYUser user) {
        db().beginTransaction();
        try {
            // Both tables are emptied, so saving any user drops every earlier authority, even
            // those of the same user.
            db().delete("user", null, null);
            db().delete("authority", null, null);
            // If insertOrThrow throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back the two deletes, so the old user survives.
            long userId = db().insertOrThrow("user", null, values(user));
            // The id is set before the loop so saveAuthority uses it and does not look it up.
            user.setUserId(userId);
            for (BYAuthority authority : user.getAuthorities()) {
                authority.setUserId(userId);
                saveAuthority(authority);
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /** Writes the user's fields (not its authorities) to the row with its id. */
    public void updateUser(BYUser user) {
        // The match is on the id alone; a user whose id is not stored, such as 0, changes no row.
        db().update("user", values(user), "user_id = ?", args(user.getUserId()));
    }

    /** Forgets the stored password, e.g. after the server refused it. */
    public void deletePassword() {
        ContentValues values = new ContentValues();
        values.put("password", "");
        // A null where clause updates every user row.
        db().update("user", values, null, null);
    }

    public void deleteAuthorities() {
        db().delete("authority", null, null);
    }

    /** Stores one authority for the stored user (or the user the authority names). */
    public void saveAuthority(BYAuthority authority) {
        // Any id of 0 or below counts as unset and is replaced by the oldest stored user's id.
        long userId = authority.getUserId() > 0
                ? authority.getUserId()
                : queryLong("SELECT user_id FROM user ORDER BY user_id LIMIT 1");
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("name", authority.getName());
        authority.setUserId(userId);
        // The row id returned by the insert becomes the authority's id.
        authority.setAuthorityId(db().insertOrThrow("authority", null, values));
    }

    private static ContentValues values(BYUser user) {
        ContentValues values = new ContentValues();
        values.put("cloud_id", user.getCloudId());
        values.put("username", user.getUsername());
        values.put("password", user.getPassword());
        // The boolean is stored as 1 or 0 in an INTEGER column, and getBoolean reads it back when
        // the user is loaded.
        values.put("anonymous", user.isAnonymous() ? 1 : 0);
        values.put("accepted_legal_version", user.getAcceptedLegalVersion());
        return values;
    }
}
