/*
 * Opens a single-file SQLite database through SQLiteOpenHelper and creates its one table on first
 * open. getInstance gives one helper per process, and that helper owns the only TOPAgreementDao,
 * so every reader and writer shares one connection.
 */
package com.dradatro.topsdk.sdk.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local agreement database: one table, one row per user.
 */
public class TOPAgreementDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "top_agreement.db";
    /**
     * onCreate runs only when the file is new, so an existing install sees a schema change only
     * through a higher version.
     */
    private static final int DB_VERSION = 1;

    static final String TABLE = "top_agreement";
    static final String COLUMN_USER_ID = "user_id";
    static final String COLUMN_CHECKED = "agreement_checked";
    static final String COLUMN_IDS = "agreement_ids";

    /**
     * volatile lets the unlocked first check see a fully built instance from another thread.
     */
    private static volatile TOPAgreementDatabase instance;

    /**
     * Built with this during construction; it opens nothing until a query runs.
     */
    private final TOPAgreementDao agreementDao = new TOPAgreementDao(this);

    /**
     * One database per process, opened on the application context.
     */
    public static TOPAgreementDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (TOPAgreementDatabase.class) {
                if (instance == null) {
                    // The application context keeps this process-long object from holding an
                    // Activity.
                    instance = new TOPAgreementDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private TOPAgreementDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public TOPAgreementDao topAgreementDao() {
        return agreementDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on user_id is what makes insertAgreement's replace keep one row per
        // user.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + COLUMN_USER_ID + " TEXT PRIMARY KEY NOT NULL, "
                + COLUMN_CHECKED + " INTEGER NOT NULL, "
                + COLUMN_IDS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
