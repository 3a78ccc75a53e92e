package com.lanrato.riversdk.core.net.dns2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the DNS database and creates the IP connect info table
 */
class DnsDbHelper extends SQLiteOpenHelper implements DnsDatabaseConstants {

    public DnsDbHelper(Context appContext) {
        // A null factory gives default cursors. Raising DB_VERSION makes SQLite call onUpgrade on
        // the next open.
        super(appContext, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_IP_CONNECT_INFO_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop the old table and create it again for the new version
        sqLiteDatabase.execSQL("drop table if exists " + IP_CONNECT_INFO_TABLE);
        // An upgrade discards all stored connect info rather than migrating it. Later inserts
        // rebuild the rows.
        onCreate(sqLiteDatabase);
    }
}
