/*
 * Implements OkHttp's Dns by asking a fixed chain of resolvers in turn and keeping the first
 * non-empty answer. The resolvers are built and sorted once in the static initializer and shared
 * by all instances. Answers from LocalDns are written into CacheDns for 90 seconds, so CacheDns
 * can still answer when both network resolvers fail shortly after a success. The final list is
 * ordered by the other DnsManager's sortInetAddressList before it is returned.
 */
package com.lanrato.riversdk.core.net.dns3;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.dns.resolver.CacheDns;
import com.lanrato.riversdk.core.net.dns.resolver.GooglePublicDns;
import com.lanrato.riversdk.core.net.dns.resolver.LocalDns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Dns;

/*
 * 按优先级从高到低依次查询：LocalDns > GooglePublicDns > CacheDns
 */
public class DnsManager implements Dns {
    private static final String TAG = "RiverSDKDNS";

    private static final List<DnsService> dnsServices = new ArrayList<>();

    static {
        dnsServices.add(new LocalDns());
        dnsServices.add(new GooglePublicDns());
        // 缓存Dns服务放到最后，用来兜底
        dnsServices.add(new CacheDns());

        // Sorts by descending priority: LocalDns 3, GooglePublicDns 2 and CacheDns 1 give that
        // order regardless of insertion order.
        Collections.sort(dnsServices, new Comparator<DnsService>() {
            @Override
            public int compare(DnsService t1, DnsService t2) {
                if (t1 == null || t2 == null) {
                    return 0;
                }
                return t2.getPriority() - t1.getPriority();
            }
        });
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> inetAddressList = queryServices(hostname);
        // A miss on every resolver, whether null or empty, surfaces as UnknownHostException.
        if (inetAddressList == null || inetAddressList.size() == 0) {
            throw new UnknownHostException(
                    "Broken system behaviour for dns lookup of " + hostname);
        }

        // 对结果列表进行排序
        return com.lanrato.riversdk.core.net.dns.DnsManager.getInstance().sortInetAddressList(hostname, inetAddressList);
    }

    /**
     * 同步查询
     *
     * @param domain
     * @return
     */
    private List<InetAddress> queryServices(String domain) throws UnknownHostException {
        List<InetAddress> ret = null;
        for (DnsService dnsService : dnsServices) {
            LogHelper.i(TAG, "DNSService:" + dnsService.getName() + " Priority：" + dnsService.getPriority()
                + " state：" + dnsService.isEnabled());
            if (!dnsService.isEnabled()) {
                continue;
            }

            // An exception from a resolver is not caught here; it stops the chain and propagates
            // to lookup's caller.
            ret = dnsService.lookup(domain);
            if (ret != null && ret.size() > 0) {
                // cache local dns lookup result
                if (dnsService instanceof LocalDns) {
                    CacheDns.saveResult(domain, 90, ret);
                }
                break;
            }
        }
        return ret;
    }
}
