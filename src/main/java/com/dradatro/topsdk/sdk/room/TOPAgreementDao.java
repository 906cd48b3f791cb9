/*
 * Runs the SQL on TOPAgreementDatabase's one table: getAgreement selects the flag and ids for a
 * user id and builds an entity, insertAgreement writes all three columns with replace-on-conflict.
 * Each call asks the helper for its database, which SQLiteOpenHelper opens on first use.
 */
package com.dradatro.topsdk.sdk.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes rows of the agreement table. Values go to SQLite as parameters.
 */
public class TOPAgreementDao {

    private final TOPAgreementDatabase database;

    /**
     * Package-private, so the only instance is the one TOPAgreementDatabase builds for itself.
     */
    TOPAgreementDao(TOPAgreementDatabase database) {
        this.database = database;
    }

    /**
     * @return the user's row, or null when the user has none
     */
    public TOPAgreementEntity getAgreement(String userId) {
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT " + TOPAgreementDatabase.COLUMN_CHECKED + ", " + TOPAgreementDatabase.COLUMN_IDS
                        + " FROM " + TOPAgreementDatabase.TABLE
                        + " WHERE " + TOPAgreementDatabase.COLUMN_USER_ID + " = ?",
                new String[]{userId});
        // The finally closes the cursor on both returns and when reading throws.
        try {
            if (cursor.moveToFirst()) {
                // Indexes follow the SELECT list: 0 is the flag, stored 1 or 0, and 1 is the ids,
                // which can be null.
                return new TOPAgreementEntity(userId, cursor.getInt(0) != 0, cursor.getString(1));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the row, replacing the user's earlier one.
     */
    public void insertAgreement(TOPAgreementEntity entity) {
        ContentValues values = new ContentValues();
        values.put(TOPAgreementDatabase.COLUMN_USER_ID, entity.userId);
        values.put(TOPAgreementDatabase.COLUMN_CHECKED, entity.agreementChecked ? 1 : 0);
        values.put(TOPAgreementDatabase.COLUMN_IDS, entity.agreementIds);
        // user_id is the primary key, so a second insert for the same user replaces the old row;
        // each user keeps at most one row.
        database.getWritableDatabase().insertWithOnConflict(TOPAgreementDatabase.TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
