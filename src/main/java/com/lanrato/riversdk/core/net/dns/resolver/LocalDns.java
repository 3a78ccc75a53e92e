/*
 * Resolves through OkHttp's Dns.SYSTEM on the shared ExecutorHelper and blocks the calling thread
 * on the resulting future. Any failure, including an exception thrown by the system lookup for an
 * unknown host, is logged and turned into null, which DnsManager treats as a miss before moving
 * on. It has the highest priority, so DnsManager asks it first and caches its successful answers.
 */
package com.lanrato.riversdk.core.net.dns.resolver;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import okhttp3.Dns;

public class LocalDns extends AbstractDnsService {
	private static final String TAG = "LocalDNS";

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        Future<List<InetAddress>> future = ExecutorHelper.getInstance().submit(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                long startTime = System.currentTimeMillis();
                List<InetAddress> list = Dns.SYSTEM.lookup(hostname);
                LogHelper.d(TAG, "lookup cost:" + (System.currentTimeMillis() - startTime));
                if (list != null && list.size() > 0) {
                    // Usage is reported from the worker thread, and only when the system returned
                    // at least one address.
                    reportUsage(getName());
                }
                return list;
            }
        }, 1500L, null);

        List<InetAddress> list = null;
        try {
            list = future.get();
        } catch (Exception e) {
            LogHelper.w(TAG, "Broken system behaviour for dns lookup of '" + hostname + "'");
            LogHelper.w(TAG, e);
        }

        return list;
	}

    @Override
    public String getName() {
        return "LocalDNS";
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
