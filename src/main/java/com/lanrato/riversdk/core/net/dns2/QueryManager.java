/*
 * Routes connection-record writes to a background executor and reads to the calling thread, all
 * through one DnsDaoImpl created by init. Until init has run, the dao field is null, so every
 * method does nothing or returns an empty list, and early calls are dropped rather than queued.
 * Each async method checks its input on the caller's thread and checks the dao again inside the
 * task.
 */
package com.lanrato.riversdk.core.net.dns2;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.lanrato.riversdk.annotation.runtime.Timed;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.ArrayList;
import java.util.List;

@Timed
public class QueryManager {

    /**
     * Written by init and read from executor tasks. Calling init again replaces it with a new
     * DnsDaoImpl.
     */
    private static DnsDaoImpl dao;

    public static void init(Context applicationContext) {
        LogHelper.d("QueryManager", "init applicationContext=" + applicationContext);

        dao = new DnsDaoImpl(applicationContext);
    }

    public static void insertIpConnectInfoAsync(final IPConnectInfo ipConnectInfo) {
        LogHelper.d("QueryManager", "insertIPConnectInfoAsync ipConnectInfo=" + ipConnectInfo);

        // Records that are null or fail isValid are dropped here, before any task is queued.
        if (ipConnectInfo == null || dao == null || !ipConnectInfo.isValid()) {
            return;
        }

        Runnable r = new Runnable() {
            // Insert a new row, or update the stored one only when its counts are lower
            @Override
            public void run() {
                if (dao == null) {
                    return;
                }
                // The lookup key is host, IP and date. This read and the write that follows are
                // separate calls, not one transaction.
                IPConnectInfo oldConnectInfo = dao.getConnectInfo(ipConnectInfo.getHost(), ipConnectInfo.getIp(), ipConnectInfo.getDate());
                if(oldConnectInfo == null) {
                    dao.insertConnectInfo(ipConnectInfo);
                    return;
                }
                // Updates only when either count has grown, and then overwrites all updated
                // columns with the new record's values. For example, with a stored record of 3
                // successes and 1 error: a new record of 3 and 2 updates, 2 and 1 does nothing,
                // and 5 and 0 updates and sets the stored error count to 0.
                if(oldConnectInfo.getSuccessCount() < ipConnectInfo.getSuccessCount() || oldConnectInfo.getErrorCount() < ipConnectInfo.getErrorCount()) {
                    dao.updateConnectInfo(ipConnectInfo);
                }
            }
        };

        ExecutorHelper.getInstance().execute(r);
    }

    public static void updateIpConnectInfoAsync(final IPConnectInfo ipConnectInfo) {
        LogHelper.d("QueryManager", "updateIPConnectInfoAsync ipConnectInfo=" + ipConnectInfo);

        if (ipConnectInfo == null || dao == null || !ipConnectInfo.isValid()) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (dao != null) {
                    // The update is unconditional. If no row has this host, date and IP, nothing
                    // is written.
                    dao.updateConnectInfo(ipConnectInfo);
                }
            }
        };

        ExecutorHelper.getInstance().execute(r);
    }

    @WorkerThread
    public static List<IPConnectInfo> getAllConnectInfo(String date) {
        LogHelper.d("QueryManager", "getAllConnectInfo date=" + date);

        return dao == null ? new ArrayList<IPConnectInfo>() : dao.getAllConnectInfos(date);
    }

    public static void clearExpiredConnectInfoAsync(final String beforeDate) {
        LogHelper.d("QueryManager", "clearExpiredConnectInfoAsync beforeDate=" + beforeDate);

        // A null or empty cutoff is ignored, so no delete runs without a bound.
        if (StringUtils.isEmpty(beforeDate) || dao == null) {
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (dao != null) {
                    dao.deleteConnectInfos(beforeDate);
                }
            }
        };

        ExecutorHelper.getInstance().execute(r);
    }
}
