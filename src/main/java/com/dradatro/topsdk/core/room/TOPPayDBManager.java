package com.dradatro.topsdk.core.room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradatro.topsdk.core.TOPInitManager;
import com.dradatro.topsdk.core.bean.TOPError;
import com.dradatro.topsdk.core.listener.TOPCallback;

/**
 * The local pay rows, one per order id, in the SQLite database "top_pay.db" of the application
 * context that init kept. Calls run on the caller's thread; write errors are thrown to the caller,
 * query errors go to the callback as 7300.
 */
public class TOPPayDBManager {

    private static final String DB_NAME = "top_pay.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "top_pay";

    private static final String COL_ORDER_ID = "order_id";
    private static final String COL_SECRET = "secret";
    private static final String COL_PRODUCT_ID = "product_id";
    private static final String COL_SKU_TYPE = "sku_type";
    private static final String COL_CURRENCY = "currency";
    private static final String COL_PRICE = "price";
    private static final String COL_CHANNEL_ORDER_ID = "channel_order_id";

    private static PayDBHelper helper;

    private static Context helperContext;

    /**
     * One helper per application context, so a new init context (as in tests) gets its own.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        Context context = TOPInitManager.getInstance().getApplicationContext();
        if (helper == null || helperContext != context) {
            helper = new PayDBHelper(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    /**
     * Writes the row of an order before its purchase flow starts; a row of the same order id is
     * replaced.
     */
    public static void insert(String orderId, String secret, String productId, String skuType, String currency, double price) {
        ContentValues values = new ContentValues();
        values.put(COL_ORDER_ID, orderId);
        values.put(COL_SECRET, secret);
        values.put(COL_PRODUCT_ID, productId);
        values.put(COL_SKU_TYPE, skuType);
        values.put(COL_CURRENCY, currency);
        values.put(COL_PRICE, price);
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves the entity's fields into the row of its order id.
     */
    public static void update(TOPPayEntity entity) {
        ContentValues values = new ContentValues();
        values.put(COL_SECRET, entity.secret);
        values.put(COL_PRODUCT_ID, entity.productId);
        values.put(COL_SKU_TYPE, entity.skuType);
        values.put(COL_CURRENCY, entity.currency);
        values.put(COL_PRICE, entity.price);
        values.put(COL_CHANNEL_ORDER_ID, entity.channelOrderId);
        getDatabase().update(TABLE, values, COL_ORDER_ID + " = ?", new String[]{entity.orderId});
    }

    public static void delete(TOPPayEntity entity) {
        deleteFormOrderId(entity.orderId);
    }

    public static void deleteFormOrderId(String orderId) {
        getDatabase().delete(TABLE, COL_ORDER_ID + " = ?", new String[]{orderId});
    }

    /**
     * The callback gets the row of the order id, or null when there is none.
     */
    public static void getPayEntity(String orderId, TOPCallback<TOPPayEntity> callback) {
        query(COL_ORDER_ID, orderId, callback);
    }

    /**
     * The callback gets the row whose store order id matches, or null when there is none.
     */
    public static void getPayEntityByChannelOrderId(String channelOrderId, TOPCallback<TOPPayEntity> callback) {
        query(COL_CHANNEL_ORDER_ID, channelOrderId, callback);
    }

    private static void query(String column, String value, TOPCallback<TOPPayEntity> callback) {
        TOPPayEntity entity = null;
        try {
            if (value != null) {
                Cursor cursor = getDatabase().query(TABLE, null, column + " = ?", new String[]{value},
                        null, null, null, "1");
                try {
                    if (cursor.moveToFirst()) {
                        entity = toEntity(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailed(new TOPError(7300, e.getMessage()));
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(entity);
        }
    }

    private static TOPPayEntity toEntity(Cursor cursor) {
        TOPPayEntity entity = new TOPPayEntity();
        entity.orderId = cursor.getString(cursor.getColumnIndexOrThrow(COL_ORDER_ID));
        entity.secret = cursor.getString(cursor.getColumnIndexOrThrow(COL_SECRET));
        entity.productId = cursor.getString(cursor.getColumnIndexOrThrow(COL_PRODUCT_ID));
        entity.skuType = cursor.getString(cursor.getColumnIndexOrThrow(COL_SKU_TYPE));
        entity.currency = cursor.getString(cursor.getColumnIndexOrThrow(COL_CURRENCY));
        entity.price = cursor.getDouble(cursor.getColumnIndexOrThrow(COL_PRICE));
        entity.channelOrderId = cursor.getString(cursor.getColumnIndexOrThrow(COL_CHANNEL_ORDER_ID));
        return entity;
    }

    private static class PayDBHelper extends SQLiteOpenHelper {

        PayDBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_ORDER_ID + " TEXT PRIMARY KEY NOT NULL, "
                    + COL_SECRET + " TEXT, "
                    + COL_PRODUCT_ID + " TEXT, "
                    + COL_SKU_TYPE + " TEXT, "
                    + COL_CURRENCY + " TEXT, "
                    + COL_PRICE + " REAL NOT NULL DEFAULT 0, "
                    + COL_CHANNEL_ORDER_ID + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
