/*
 * Implements the DNS storage operations on one SQLite database opened through DnsDbHelper. Each
 * statement is built from the shared column constants, and values are bound as parameters. Each
 * write runs inside a transaction that is marked successful only after its statement runs, so a
 * failed statement is rolled back when endTransaction runs in the finally block. Reads map cursor
 * columns by position into model objects. Caught errors are logged and not rethrown, so callers
 * get no failure signal from them.
 */
package com.lanrato.riversdk.core.net.dns2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.model.IPAddressData;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.ArrayList;
import java.util.List;

class DnsDaoImpl implements DnsDatabaseConstants, DnsDao {
    
    private static final String TAG = "DNSDaoImpl";
    /**
     * Shared by every method. SQLiteOpenHelper opens the database lazily on the first
     * getReadableDatabase or getWritableDatabase call and then reuses it, so the constructor does
     * no disk work.
     */
    private final DnsDbHelper dbHelper;

    public DnsDaoImpl(Context context) {
        // The application context is kept instead of the passed one, so the helper never holds on
        // to a shorter-lived context such as an activity.
        dbHelper = new DnsDbHelper(context.getApplicationContext());
    }

    @Override
    public void insertAddressData(IPAddressData data) {
        // A null row is ignored rather than written as empty values.
        if(data == null) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // Only setTransactionSuccessful commits. If execSQL throws, endTransaction in the finally
        // block rolls the insert back.
        sqLiteDatabase.beginTransaction();
        try {
            // The bind order must match the column list. The three long values land in VARCHAR or
            // INTEGER columns as given, and the two time columns are stored as text, which is why
            // reads parse them back with Long.parseLong.
            sqLiteDatabase.execSQL("insert into " + ADDRESS_DATA_TABLE +
                            " (" + COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP + ", " + COL_TTL + ", " + COL_EXPIRED_TIME + ", " + COL_TIMESTAMP +
                            ") values (?, ?, ?, ?, ?, ?)",
                    new Object[]{
                                    data.getHost(),
                                    data.getIp(),
                                    data.getNetSpeed(),
                                    data.getTtl(),
                                    data.getAccessTime(),
                                    data.getTimestamp()
                    });
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            // Only SQLException is caught here. Any other runtime exception still propagates to
            // the caller, after endTransaction has run.
            LogHelper.e(TAG, "addAddressData error:" + e.toString());
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public List<IPAddressData> getAllAddressDatas() {
        List<IPAddressData> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            // ID is selected as column 0 but never read, so the fields are read from indices 1 to
            // 6 in the order of this select list. Reordering the select means shifting every index
            // below.
            cursor = sqLiteDatabase.rawQuery("select " + COL_ID + ", " + COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP + ", " + COL_TTL + ", " + COL_EXPIRED_TIME + ", " + COL_TIMESTAMP +
                    " from " + ADDRESS_DATA_TABLE, null);
            while (cursor.moveToNext()) {
                IPAddressData data = new IPAddressData();
                data.setHost(cursor.getString(1));
                data.setIp(cursor.getString(2));
                data.setNetSpeed(cursor.getString(3));
                data.setTtl(cursor.getInt(4));
                // The time columns hold text. A null or non-numeric value makes Long.parseLong
                // throw, which the catch below turns into an early stop, so only the rows already
                // added are returned.
                data.setAccessTime(Long.parseLong(cursor.getString(5)));
                data.setTimestamp(Long.parseLong(cursor.getString(6)));
                result.add(data);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllAddressDatas error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null: the result is an empty list when there are no rows or the first read fails.
        return result;
    }

    @Override
    public void updateAddressData(IPAddressData data) {
        // Values are bound by position. The first three fill the SET clause, then host and IP fill
        // the WHERE clause, so this array must follow the statement's placeholder order. TTL is
        // not updated.
        Object[] bindArgs = new Object[]{
                                            data.getNetSpeed(),
                                            data.getAccessTime(),
                                            data.getTimestamp(),
                                            data.getHost(),
                                            data.getIp()
                                        };
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // Same order as the insert: access time in EXPIRED_TIME, timestamp in TIMESTAMP.
            sqLiteDatabase.execSQL("update " + ADDRESS_DATA_TABLE + " set " + COL_NET_SP + "  = ? ,"
                    + COL_EXPIRED_TIME + "  = ? ,"
                    + COL_TIMESTAMP + "  = ? " + "where "
                    + COL_HOSTNAME + " =? and " + COL_IP + " =?", bindArgs);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPAddressData error:" + e.toString());
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void insertConnectInfo(IPConnectInfo connectInfo) {
        // A null record is ignored.
        if(connectInfo == null) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // Ten placeholders are bound in column order. The model's latency goes to RTT and its
            // update time goes to TIMESTAMP.
            sqLiteDatabase.execSQL("insert into " + IP_CONNECT_INFO_TABLE +
                            " (" + COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP + ", " + COL_RTT + ", " + COL_SUCC_COUNT + ", " + COL_ERROR_COUNT + ", " + COL_LAST_SUCC_TIME + ", " + COL_LAST_FAIL_TIME + ", " + COL_TIMESTAMP + ", " + COL_DATE +
                            ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{
                                    connectInfo.getHost(),
                                    connectInfo.getIp(),
                                    connectInfo.getNetSpeed(),
                                    connectInfo.getLatency(),
                                    connectInfo.getSuccessCount(),
                                    connectInfo.getErrorCount(),
                                    connectInfo.getLastSuccTime(),
                                    connectInfo.getLastFailTime(),
                                    connectInfo.getUpdateTime(),
                                    connectInfo.getDate()
                                });
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "addConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void updateConnectInfo(IPConnectInfo connectInfo) {
        // Order matters here: six SET values come first, then host, date and IP, matching
        // HOSTNAME, DATE and IP in the WHERE clause below. This is not the host, IP, date order
        // that getConnectInfo uses. RTT is not in the SET list, so a stored latency keeps its
        // inserted value. If no row matches all three keys, nothing changes and no row is added.
        Object[] bindArgs = new Object[]{
                                           connectInfo.getNetSpeed(),
                                           connectInfo.getSuccessCount(),
                                           connectInfo.getErrorCount(),
                                           connectInfo.getLastSuccTime(),
                                           connectInfo.getLastFailTime(),
                                           connectInfo.getUpdateTime(),
                                           connectInfo.getHost(),
                                           connectInfo.getDate(),
                                           connectInfo.getIp()
                                        };
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.execSQL("update " + IP_CONNECT_INFO_TABLE + " set " + COL_NET_SP + "=? ,"
                    + COL_SUCC_COUNT + "=? ,"
                    + COL_ERROR_COUNT + "=? ,"
                    + COL_LAST_SUCC_TIME + "=? ,"
                    + COL_LAST_FAIL_TIME + "=? ,"
                    + COL_TIMESTAMP + "=? where "
                    + COL_HOSTNAME + "=? and " + COL_DATE + "=? and " + COL_IP + "=?", bindArgs);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public IPConnectInfo getConnectInfo(String host, String ip, String date) {
        // Stays null when no row matches the host, IP and date, or when the query fails before a
        // row is read, so callers treat null as absent.
        IPConnectInfo ipConnectInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            cursor = sqLiteDatabase.rawQuery("select " + COL_ID + ", " + COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP
                            + ", " + COL_RTT + ", " + COL_SUCC_COUNT + ", " + COL_ERROR_COUNT + ", " + COL_LAST_SUCC_TIME
                            + ", " + COL_LAST_FAIL_TIME + ", " + COL_TIMESTAMP + ", " + COL_DATE + " from " + IP_CONNECT_INFO_TABLE
                    + " where " + COL_HOSTNAME + " = ? and "
                            + COL_IP + " = ? AND " + COL_DATE + " = ?",
                    new String[]{host, ip, date});
            // Only the first matching row is read. Any further rows with the same three keys are
            // ignored.
            if (cursor.moveToNext()) {
                ipConnectInfo = new IPConnectInfo();
                ipConnectInfo.setHost(cursor.getString(1));
                ipConnectInfo.setIp(cursor.getString(2));
                ipConnectInfo.setNetSpeed(cursor.getString(3));
                ipConnectInfo.setLatency(cursor.getInt(4));
                ipConnectInfo.setSuccessCount(cursor.getInt(5));
                ipConnectInfo.setErrorCount(cursor.getInt(6));
                // If one of these parses throws, the object already assigned above is still
                // returned, with only the fields set before the failure.
                ipConnectInfo.setLastSuccTime(Long.parseLong(cursor.getString(7)));
                ipConnectInfo.setLastFailTime(Long.parseLong(cursor.getString(8)));
                ipConnectInfo.setUpdateTime(Long.parseLong(cursor.getString(9)));
                ipConnectInfo.setDate(cursor.getString(10));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ipConnectInfo;
    }

    @Override
    public List<IPConnectInfo> getAllConnectInfos(String date) {
        List<IPConnectInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            String sql = "select " + COL_ID + ", " + COL_HOSTNAME + ", " + COL_IP + ", " + COL_NET_SP
                            + ", " + COL_RTT + ", " + COL_SUCC_COUNT + ", " + COL_ERROR_COUNT + ", " + COL_LAST_SUCC_TIME
                            + ", " + COL_LAST_FAIL_TIME + ", " + COL_TIMESTAMP + ", " + COL_DATE + " from " + IP_CONNECT_INFO_TABLE;
            // With a null or empty date, the WHERE clause is omitted and every row is returned.
            // Passing null selection args is valid because no placeholder remains.
            String[] params = null;
            if (StringUtils.isNotEmpty(date)) {
                // DATE is a VARCHAR column and the argument is bound as a string, so the
                // comparison is textual. It follows chronological order only when every stored
                // value uses one fixed-width, most-significant-first format. For example, text "9"
                // sorts after "10".
                sql = sql + " where " + COL_DATE + " >= ?";
                params = new String[]{date};
            }
            cursor = sqLiteDatabase.rawQuery(sql, params);
            while (cursor.moveToNext()) {
                IPConnectInfo ipConnectInfo = new IPConnectInfo();
                ipConnectInfo.setHost(cursor.getString(1));
                ipConnectInfo.setIp(cursor.getString(2));
                ipConnectInfo.setNetSpeed(cursor.getString(3));
                ipConnectInfo.setLatency(cursor.getInt(4));
                ipConnectInfo.setSuccessCount(cursor.getInt(5));
                ipConnectInfo.setErrorCount(cursor.getInt(6));
                ipConnectInfo.setLastSuccTime(Long.parseLong(cursor.getString(7)));
                ipConnectInfo.setLastFailTime(Long.parseLong(cursor.getString(8)));
                ipConnectInfo.setUpdateTime(Long.parseLong(cursor.getString(9)));
                ipConnectInfo.setDate(cursor.getString(10));
                result.add(ipConnectInfo);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllConnectInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Holds the rows read before any failure and is never null.
        return result;
    }

    @Override
    public void deleteConnectInfos(String beforeDate) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // Removes every row whose DATE sorts strictly before the argument as text. A row equal
            // to beforeDate is kept, which mirrors the >= filter in getAllConnectInfos.
            String where = COL_DATE + " < ? ";
            String[] whereArgs =  new String[]{ beforeDate };
            sqLiteDatabase.delete(IP_CONNECT_INFO_TABLE, where, whereArgs);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteConnectInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }
}
