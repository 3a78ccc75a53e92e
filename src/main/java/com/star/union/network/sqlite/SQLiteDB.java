package com.star.union.network.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.star.union.network.entity.response.LogInfo;

/**
 * Signed requests that wait for the gateway's final answer (order verifications).
 */
public class SQLiteDB extends SQLiteOpenHelper {
    private static SQLiteDB instance;
    private final Context context;

    private SQLiteDB(Context context) {
        super(context, "star_union.db", null, 1);
        this.context = context;
    }

    /**
     * One instance for the application it is given.
     */
    public static synchronized SQLiteDB getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SQLiteDB(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE log (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, url TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveLog(long time, String url, String content) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("url", url);
        values.put("content", content);
        getWritableDatabase().insert("log", null, values);
    }

    /**
     * @param limit how many of the oldest rows to read
     * @return the oldest stored row, or null when none is stored
     */
    public LogInfo selectLogs(int limit) {
        try (Cursor cursor = getReadableDatabase().query("log", new String[]{"time", "url", "content"},
                null, null, null, null, "id", String.valueOf(limit))) {
            if (cursor.moveToFirst()) {
                return new LogInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
            }
        }
        return null;
    }

    /**
     * @return how many rows held exactly this content
     */
    public int deleteByContent(String content) {
        return getWritableDatabase().delete("log", "content = ?", new String[]{content});
    }
}
