/*
 * Keeps resolved addresses in a static in-memory map keyed by domain, so every instance and the
 * static saveResult share one cache. Each entry carries an absolute expiry time. lookup serves an
 * entry until that time, and a read that finds it expired evicts it. Usage is reported only on a
 * hit, and the priority is the lowest, so DnsManager asks this cache last.
 */
package com.lanrato.riversdk.core.net.dns.resolver;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.model.DNSResult;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 查询缓存的DNS实现
 */
public class CacheDns extends AbstractDnsService {
    private static final String TAG = "CacheDNS";
    private static final ConcurrentHashMap<String, DNSResult> cacheMap = new ConcurrentHashMap<>();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> res = getCachedResult(hostname);
        if (res != null && res.size() > 0) {
            reportUsage(getName());
        }
        return res;
    }

    /**
     * 保存新的解析结果到内存
     * @param domain
     * @param addressList
     */
    public static void saveResult(String domain, int ttl, List<InetAddress> addressList) {
        // Null or empty lists are not stored, so a failed resolution leaves any existing entry for
        // the domain untouched.
        if (addressList == null || addressList.size() <= 0) {
            return;
        }

        LogHelper.i(TAG, "save dns result:" + Arrays.toString(addressList.toArray()));

        // 估算过期的时间(毫秒)
        long expiredTime = System.currentTimeMillis() + ttl * 1000;
        // ttl is in seconds; DnsManager passes 90, so an entry saved now expires 90,000 ms later.
        // A later save for the same domain replaces the whole entry.
        DNSResult dnsResult = new DNSResult(domain, expiredTime, addressList);
        cacheMap.put(domain, dnsResult);
    }

    public static void clearCache() {
        if (cacheMap != null && cacheMap.size() > 0) {
            cacheMap.clear();
        }
    }


    /**
     * 获取框架带来的缓存结果
     *
     * @param domain
     * @return
     */
    private List<InetAddress> getCachedResult(String domain) {
        if (StringUtils.isEmpty(domain)) {
            return null;
        }
        DNSResult dnsResult = cacheMap.get(domain);
        if (dnsResult == null) {
            LogHelper.d(TAG, "getCache not found in cacheMap!");
            return null;
        }
        LogHelper.i(TAG, "getCache result=" + StringUtils.stringify(dnsResult));

        // Expired entries are removed here rather than by a timer, so the map only shrinks when a
        // stale domain is read or clearCache runs.
        if (dnsResult.isExpired()) {
            LogHelper.d(TAG,"getCache memory result is expired!! currTime=" + System.currentTimeMillis() + " expired=" + dnsResult.getExpireTime());
            cacheMap.remove(domain);
            return null;
        }

        if (dnsResult.getAddressList() != null && dnsResult.getAddressList().size() > 0) {
            LogHelper.d(TAG,"getCache match in memory result=" + Arrays.toString(dnsResult.getAddressList().toArray()));
            return dnsResult.getAddressList();
        }
        return null;
    }

    @Override
    public String getName() {
        return "CacheDNS";
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
