package com.lanrato.riversdk.core.net.dns2;

// Contract : Keeps the column names and Table names required to be used by Database Helpers
interface DnsDatabaseConstants {

    /**
     * The file name under which SQLite stores this database in the app's private database
     * directory.
     */
    String DB_NAME = "RiverSDK_dns.db";
    // If the database schema is changed,you have to update
    // incremental the version number to force onUpgrade of DatabaseHelper to be called
    int DB_VERSION  = 1;

    @Deprecated
    String ADDRESS_DATA_TABLE = "ADDRESS_DATA";
    /**
     * The only table that DnsDbHelper creates. Rows are matched by hostname, IP and date, while ID
     * is just the SQLite rowid alias.
     */
    String IP_CONNECT_INFO_TABLE = "IP_CONNECT_INFO";

    String COL_ID = "ID";
    String COL_HOSTNAME = "HOSTNAME";
    String COL_NET_SP = "NET_SP";
    String COL_TTL = "TTL";
    /**
     * These time columns are stored as text and read back with Long.parseLong, so they must hold
     * the decimal digits of a long.
     */
    String COL_EXPIRED_TIME = "EXPIRED_TIME";
    String COL_TIMESTAMP = "TIMESTAMP";
    /**
     * Dates are compared as text with < and >=, so the format must sort lexically in date order,
     * such as fixed-width year-month-day.
     */
    String COL_DATE = "DATE";
    String COL_IP = "IP";
    String COL_RTT = "RTT";
    String COL_SUCC_COUNT = "SUCC_COUNT";
    String COL_ERROR_COUNT = "ERROR_COUNT";
    String COL_LAST_SUCC_TIME = "LAST_SUCC_TIME";
    String COL_LAST_FAIL_TIME = "LAST_FAIL_TIME";

    @Deprecated
    String CREATE_ADDRESS_DATA_TABLE_SQL = "CREATE TABLE " + ADDRESS_DATA_TABLE +
            " (" + COL_ID + " INTEGER PRIMARY KEY," +
            COL_HOSTNAME + " TEXT," +
            COL_IP + " VARCHAR(256)," +
            COL_NET_SP + " VARCHAR(100)," +
            COL_TTL + " INTEGER," +
            COL_EXPIRED_TIME + " VARCHAR(50)," +
            COL_TIMESTAMP + " VARCHAR(50));";

    String CREATE_IP_CONNECT_INFO_TABLE_SQL = "CREATE TABLE " + IP_CONNECT_INFO_TABLE
            + " (" + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_HOSTNAME + " TEXT,"
            + COL_IP + " VARCHAR(256),"
            + COL_NET_SP + " VARCHAR(100),"
            + COL_RTT + " INTEGER,"
            + COL_SUCC_COUNT + " INTEGER,"
            + COL_ERROR_COUNT + " INTEGER,"
            + COL_LAST_SUCC_TIME + " VARCHAR(50),"
            + COL_LAST_FAIL_TIME + " VARCHAR(50),"
            + COL_TIMESTAMP + " VARCHAR(50),"
            + COL_DATE + " VARCHAR(25));";
}
