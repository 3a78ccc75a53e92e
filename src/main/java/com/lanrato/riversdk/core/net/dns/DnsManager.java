/*
 * Keeps per-host, per-day records of how often each resolved IP address succeeded or failed, and
 * uses their scores to reorder DNS answers so better-scoring addresses come first. Hosts must be
 * whitelisted before init(). init() loads stored records on a worker, pre-resolves every
 * whitelisted host, and starts a periodic task that rescores all records every two minutes and
 * then resolves the hosts again. sortInetAddressList() and recordConnectInfo() both go through
 * updateConnectInfo(), which changes today's matching record in the in-memory map or creates one,
 * and writes it through QueryManager asynchronously. A network listener clears the DNS cache on
 * disconnect and pre-resolves again on reconnect.
 */
package com.lanrato.riversdk.core.net.dns;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.lanrato.riversdk.aop.annotation.Timed;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.core.net.dns2.QueryManager;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;
import com.lanrato.riversdk.core.net.dns.resolver.CacheDns;
import com.lanrato.riversdk.core.net.dns.resolver.DnsResolver;
import com.lanrato.riversdk.core.net.score.ScorePluginManager;
import com.lanrato.riversdk.core.net.speed.SpeedTestManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Timed
public class DnsManager {
    private static final String TAG="DNSManager";
    private static final int STATE_NONE = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAILURE = 2;
    /**
     * Volatile so the double-checked locking in getInstance() never hands out a partly built
     * instance.
     */
    private static volatile DnsManager instance;
    /**
     * Gates preLookup(), sortInetAddressList() and recordConnectInfo(); while false they log and
     * return without touching records.
     */
    private volatile boolean initialized = false;
    private Context context;
    private ScoreRefreshTask scoreTask = null;
    private final DnsResolver resolver = new DnsResolver();
    private final SpeedTestManager speedTestManager = new SpeedTestManager();
    private final ScorePluginManager scorePluginManager = new ScorePluginManager();
    /**
     * Hosts whose addresses are tracked and sorted. It must be filled before init(), because
     * init() returns early on an empty list.
     */
    private final Set<String> whiteList = new HashSet<>();
    /**
     * Exact url strings whose connection outcomes recordConnectInfo() ignores.
     */
    private final Set<String> blackList = new HashSet<>();
    /**
     * Host to that host's records. Each list is a CopyOnWriteArrayList, so the comparator and the
     * refresh task can iterate while other calls append.
     */
    private final Map<String, List<IPConnectInfo>> connectInfoMap = new ConcurrentHashMap<>();
    /**
     * The text this produces is the date key stored in each record and matched by
     * findConnectInfo().
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
    /**
     * Filled on first use by getCurrDay() and kept for the life of the singleton.
     */
    private String currDay;
    /**
     * Filled on first use by getPastDay(): the day two days before the moment it is first
     * computed.
     */
    private String pastDay;

    /**
     * Two threads run the periodic score refresh started by schedule().
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2, ExecutorHelper.THREAD_FACTORY);

    public static DnsManager getInstance() {
        if (instance == null) {
            synchronized (DnsManager.class) {
                if (instance == null) {
                    instance = new DnsManager();
                }
            }
        }
        return instance;

    }

    private DnsManager() {
    }

    /**
     * Returning before initialized is set means that with no whitelisted hosts every later public
     * call passes its input through unchanged.
     */
    public void init(Context ctx) {
        LogHelper.d(TAG, "init context=" + ctx);
        if (whiteList.size() == 0) {
            return;
        }
        context=ctx;
        initialized = true;
        QueryManager.init(context);
        NetworkStateManager.getInstance().registerListener(new DnsNetworkListener());
        // Computing both day strings here fixes the date keys used by every later record and
        // query.
        getCurrDay();
        getPastDay();
        preLookup();
        initConnectInfos();
        // Zero delay makes the first rescoring run at once, then every SCHEDULE_PERIOD_MS (120000
        // ms).
        schedule(0);
        clearExpiredConnectInfos();
    }

    /**
     * init connect info list
     * 初始化IP链接历史信息
     */
    private void initConnectInfos() {
        LogHelper.d(TAG, "initIPConnectInfos");
        // Runs on the shared executor because getAllConnectInfos() is a @WorkerThread database
        // read.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<IPConnectInfo> allIpConnectInfos = getAllConnectInfos();
                for (String host : whiteList) {
                    classifyConnectInfos(allIpConnectInfos, host);
                }
            }
        };
        ExecutorHelper.getInstance().execute(runnable);

    }

    /**
     * Makes sure the host has a list even without history, so later lookups get a list rather than
     * null. It then walks the loaded records from last to first, appends those for this host, and
     * scores the host's list.
     */
    private void classifyConnectInfos(List<IPConnectInfo> allIpConnectInfos, String host) {
        LogHelper.d(TAG, "ipConnectInfoClassify allIpConnectInfos=" + allIpConnectInfos + " host=" + host);
        List<IPConnectInfo> subDomainIPConnectInfos = connectInfoMap.get(host);
        if (subDomainIPConnectInfos == null) {
            subDomainIPConnectInfos = new CopyOnWriteArrayList<>();
            connectInfoMap.put(host, subDomainIPConnectInfos);
        }
        // With no stored records the host keeps its empty list and no scoring runs.
        if (allIpConnectInfos == null || allIpConnectInfos.size() == 0) return;
        for (int i = allIpConnectInfos.size() - 1; i >= 0; i--) {
            IPConnectInfo connectInfo = allIpConnectInfos.get(i);
            if (StringUtils.isEqual(host, connectInfo.getHost())) {
                subDomainIPConnectInfos.add(connectInfo);
            }
        }
        calculateScores(subDomainIPConnectInfos);
    }


    private void preLookup() {
        LogHelper.d(TAG, "preLookup");
        if (!initialized) {
            LogHelper.d(TAG, "preLookup error, call init first!");
            return;
        }
        // Resolution runs off the calling thread; a failing host is printed and the loop moves on
        // to the next one.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (String host : whiteList) {
                    try {
                        resolver.lookup(host);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        ExecutorHelper.getInstance().execute(runnable);
    }

    /**
     * add host domain to whitelist
     * @param host domain
     */
    public void addWhiteHost(String host) {
        LogHelper.d(TAG, "addWhiteList host=" + host);
        if (StringUtils.isNotEmpty(host)) {
            whiteList.add(host);
        }
    }

    public void addWhiteHosts(List<String> hosts) {
        LogHelper.d(TAG, "addWhiteList hosts=" + hosts);
        if (hosts != null && hosts.size() > 0) {
            whiteList.addAll(hosts);
        }
    }

    public void addBlackUrl(String url) {
        LogHelper.d(TAG, "addBlackList url=" + url);
        if (StringUtils.isNotEmpty(url)) {
            blackList.add(url);
        }
    }

    private boolean inWhiteList(String host) {
        LogHelper.d(TAG, "inWhiteList host=" + host);
        if (StringUtils.isNotEmpty(host)) {
            return whiteList.contains(host);
        }
        return false;
    }

    public void addBlackUrls(List<String> urls) {
        LogHelper.d(TAG, "addBlackList urls=" + urls);
        if (urls != null && urls.size() > 0) {
            blackList.addAll(urls);
        }
    }


    private boolean inBlackList(String url) {
        LogHelper.d(TAG, "inBlackList url=" + url);
        if (StringUtils.isNotEmpty(url)) {
            return blackList.contains(url);
        }
        return false;
    }

    /**
     * sort inetAddressList by score
     * @param host domain
     * @param addressList DNS query returns results
     * @return the result of sorting
     */
    public List<InetAddress> sortInetAddressList(String host, final List<InetAddress> addressList) {
        // Passes the input back unchanged when not initialized, when the host is not whitelisted,
        // when the list is null or empty, or on any exception. Otherwise it returns a new sorted
        // list.
        LogHelper.d(TAG, "sortInetAddressList host=" + host + " addressList=" + addressList);
        try {
            if (!initialized) {
                LogHelper.d(TAG, "sortInetAddressList error, call init first!");
                return addressList;
            }
            if (!inWhiteList(host)) {
                LogHelper.w(TAG, "sortInetAddressList error, host(" + host + ") not in whitelist");
                return addressList;
            }
            if (addressList == null || addressList.size() == 0) {
                return addressList;
            }
            // Ensures connectInfoMap.get(host) on the return line finds a list to sort against.
            if (!connectInfoMap.containsKey(host)) {
                CopyOnWriteArrayList<IPConnectInfo> connectInfos = new CopyOnWriteArrayList<>();
                connectInfoMap.put(host, connectInfos);
            }
            for (InetAddress inetAddress : addressList) {
                // STATE_NONE creates a record with zero counts for an address not yet seen today,
                // or only refreshes the update time of an existing one. After this loop each
                // address has a record for today.
                updateConnectInfo(host, inetAddress.getHostAddress(), STATE_NONE);
            }
            return sortAddressesByScore(addressList, connectInfoMap.get(host));
        } catch (Exception ex) {
            LogHelper.w(TAG, "sortInetAddressList error:" + ex);
        }
        return addressList;
    }

    /**
     * The whitelist check uses the host and the blacklist check uses the full url. A success or
     * failure adds one to the matching count of today's record for that IP.
     */
    public void recordConnectInfo(String host, String hostAddress, String url, boolean isSuccess) {
        LogHelper.d(TAG, "recordIPConnectInfo host=" + host + " ip=" + hostAddress + " url=" + url + " isSucc=" + (isSuccess ? 1 : 0));
        try {
            if (!initialized) {
                LogHelper.d(TAG, "recordIPConnectInfo error, call init first!");
                return;
            }
            if (!inWhiteList(host)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, host(" + host + ") not in whitelist");
                return;
            }
            if (inBlackList(url)) {
                LogHelper.w(TAG, "recordIPConnectInfo error, url(" + url + ") in blacklist");
                return;
            }
            updateConnectInfo(host, hostAddress, isSuccess ? STATE_SUCCESS : STATE_FAILURE);
        } catch (Exception ex) {
            LogHelper.w(TAG, "recordIPConnectInfo error:" + ex);
        }
    }

    /**
     * The new record starts with a success or error count of 1 for STATE_SUCCESS or STATE_FAILURE,
     * and both counts at zero for STATE_NONE. It is added in memory first and inserted into
     * storage without waiting.
     */
    private void saveConnectInfo(String host, String ip, int flag) {
        LogHelper.d(TAG, "saveIPConnectInfo host=" + host + " ip=" + ip + " state=" + flag);
        if (!connectInfoMap.containsKey(host)) {
            CopyOnWriteArrayList<IPConnectInfo> connectInfos = new CopyOnWriteArrayList<>();
            connectInfoMap.put(host, connectInfos);
        }
        IPConnectInfo connectInfo = new IPConnectInfo();
        long currTime = System.currentTimeMillis();
        connectInfo.setUpdateTime(currTime);
        connectInfo.setHost(host);
        connectInfo.setIp(ip);
        connectInfo.setDate(getCurrDay());
        if (flag == STATE_SUCCESS) {
            connectInfo.setSuccessCount(1);
            connectInfo.setLastSuccTime(currTime);
        } else if (flag == STATE_FAILURE) {
            connectInfo.setErrorCount(1);
            connectInfo.setLastFailTime(currTime);
        }
        connectInfoMap.get(host).add(connectInfo);
        QueryManager.insertIpConnectInfoAsync(connectInfo);
    }

    /**
     * For example, two successful calls for the same IP on the same day: the first finds no record
     * and saves one with successCount 1, and the second raises it to 2 and updates storage.
     */
    private void updateConnectInfo(String host, String ip, int flag) {
        LogHelper.d(TAG, "updateIPConnectInfo host=" + host + " ip=" + ip + " state=" + flag);
        List<IPConnectInfo> ipConnectInfos = connectInfoMap.get(host);
        // Records dated on other days never match, so the first contact with an IP on a new date
        // key creates a fresh record.
        IPConnectInfo connectInfo = findConnectInfo(ipConnectInfos, ip, getCurrDay());
        if (connectInfo == null) {
            saveConnectInfo(host, ip, flag);
        } else {
            long currTime = System.currentTimeMillis();
            connectInfo.setUpdateTime(currTime);
            connectInfo.setHost(host);
            connectInfo.setIp(ip);
            connectInfo.setDate(getCurrDay());
            if (flag == STATE_SUCCESS) {
                connectInfo.setSuccessCount(connectInfo.getSuccessCount() + 1);
                connectInfo.setLastSuccTime(currTime);
            } else if (flag == STATE_FAILURE) {
                connectInfo.setErrorCount(connectInfo.getErrorCount() + 1);
                connectInfo.setLastFailTime(currTime);
            }
            QueryManager.updateIpConnectInfoAsync(connectInfo);
        }
    }

    @WorkerThread
    private List<IPConnectInfo> getAllConnectInfos() {
        LogHelper.d(TAG, "getAllIPConnectInfo");
        // Reads stored records using the day computed by getPastDay() as the boundary value.
        return QueryManager.getAllConnectInfo(getPastDay());
    }

    private void clearExpiredConnectInfos() {
        LogHelper.d(TAG, "clearExpiredConnectInfo");
        // Uses the same day value as the load in getAllConnectInfos(), and the deletion runs
        // asynchronously.
        QueryManager.clearExpiredConnectInfoAsync(getPastDay());
    }

    private void clearDnsCache() {
        LogHelper.d(TAG, "clearDNSCache");
        CacheDns.clearCache();
    }


    /**
     * Sorts a copy with higher score first; the input list is not modified. Addresses without a
     * record for today come after those with one. Lists with fewer than two addresses, or with no
     * records, come back as given.
     */
    private List<InetAddress> sortAddressesByScore(List<InetAddress> addressList, final List<IPConnectInfo> connectInfos) {
        LogHelper.d(TAG, "sortInetAddressList addressList=" + addressList + " connectInfos=" + connectInfos);
        //no need to sort
        if (addressList == null || addressList.size() <= 1 || connectInfos == null || connectInfos.size() == 0) {
            return addressList;
        }
        List<InetAddress> result = new ArrayList<>(addressList);
        // With address A scored 60 and B scored 30, Float.compare(30, 60) is negative, so A sorts
        // first. If only A has a record for today, the comparator returns -1 and A still sorts
        // first.
        Collections.sort(result, new Comparator<InetAddress>() {
            @Override
            public int compare(InetAddress o1, InetAddress o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                } else {
                    IPConnectInfo connectInfo1 = findConnectInfo(connectInfos, o1.getHostAddress(), getCurrDay());
                    IPConnectInfo connectInfo2 = findConnectInfo(connectInfos, o2.getHostAddress(), getCurrDay());
                    if (connectInfo1 == null || connectInfo2 == null) {
                        return connectInfo1 == connectInfo2 ? 0 : connectInfo1 == null ? 1 : -1;
                    } else {
                        return Float.compare(connectInfo2.getScore(), connectInfo1.getScore());
                    }
                }
            }
        });
        return result;
    }


    @WorkerThread
    private IPConnectInfo findConnectInfo(List<IPConnectInfo> connectInfos, String hostAddress, String day) {
        LogHelper.d(TAG, "getIPConnectInfoByIpAndDay ipConnectInfos=" + connectInfos + " ip=" + hostAddress + " date=" + day);
        if (connectInfos == null || connectInfos.size() == 0) {
            return null;
        }

        for (IPConnectInfo connectInfo : connectInfos) {
            if (StringUtils.isEqual(hostAddress, connectInfo.getIp()) && StringUtils.isEqual(day, connectInfo.getDate())) {
                return connectInfo;
            }
        }
        return null;
    }


    private String getCurrDay() {
        LogHelper.d(TAG, "getCurrDay");
        // Computed once; later calls return the cached string even if the calendar day has
        // changed.
        if (StringUtils.isEmpty(currDay)) {
            currDay = dayFormat.format(new Date());
        }
        return currDay;
    }

    private String getPastDay() {
        LogHelper.d(TAG, "getPastDay");
        if (StringUtils.isEmpty(pastDay)) {
            Calendar calendar = Calendar.getInstance();
            // 递减两天
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 2);
            pastDay = dayFormat.format(calendar.getTime());
        }
        return pastDay;
    }

    /**
     * Each record's score is replaced by speedTestManager.measureRtt() for its host and IP. The
     * plugin manager then runs over the whole list, after every raw score is set.
     */
    private void calculateScores(List<IPConnectInfo> ipConnectInfos) {
        LogHelper.d(TAG, "calScore ipConnectInfos=" + ipConnectInfos);
        for (IPConnectInfo connectInfo : ipConnectInfos) {
            connectInfo.setScore(speedTestManager.measureRtt(connectInfo.getHost(), connectInfo.getIp()));
        }
        scorePluginManager.apply(ipConnectInfos);
    }


    /**
     * The same task object is reused, but each call registers another fixed-rate run with the
     * scheduler.
     */
    private void schedule(long initialDelay) {
        LogHelper.d(TAG, "schedule initialDelay=" + initialDelay);
        if (scoreTask == null) {
            scoreTask = new ScoreRefreshTask();
        }
        scheduler.scheduleAtFixedRate(scoreTask, initialDelay, NetConfig.SCHEDULE_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    private class ScoreRefreshTask implements Runnable {
        @Override
        public void run() {
            //更新各子域名分值
            if (connectInfoMap == null) return;
            // Both maps hold the same list objects, so scores computed below remain when the copy
            // is put back. The map is not cleared first, so lists that other threads add
            // meanwhile stay.
            Map<String, List<IPConnectInfo>> copyMap = new HashMap<>(connectInfoMap);
            for (Map.Entry<String, List<IPConnectInfo>> entry : connectInfoMap.entrySet()) {
                List<IPConnectInfo> connectInfos = entry.getValue();
                calculateScores(connectInfos);
            }
            connectInfoMap.putAll(copyMap);
            copyMap.clear();
            //重新预解析一遍
            preLookup();
        }
    }


    /**
     * On disconnect, cached DNS answers are dropped; on reconnect, preLookup() re-resolves every
     * whitelisted host.
     */
    private class DnsNetworkListener implements NetworkStateManager.NetworkStateListener {
        @Override
        public void onDisconnected() {
            clearDnsCache();
        }

        @Override
        public void onConnected() {
            preLookup();
        }
    }

}
