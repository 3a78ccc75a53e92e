/*
 * Resolves a host name over HTTP. queryJson fetches a JSON DNS answer from
 * NetConfig.DNS_RESOLVE_URL on a background executor and waits at most READ_TIMEOUT_MS for it.
 * parseResponse then turns the matching answer records into addresses bound to the requested name.
 * Every failure along the way collapses to an empty string and then an empty list, so lookup
 * returns an empty list rather than null or an exception. DnsManager tries it second, after
 * LocalDns.
 */
package com.lanrato.riversdk.core.net.dns.resolver;

import com.lanrato.riversdk.aspect.annotation.Timed;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorHelper;
import com.lanrato.riversdk.common.utils.IpAddressUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.NetConfig;
import com.lanrato.riversdk.net.okhttp.plus.HttpClient;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePublicDns extends AbstractDnsService {
    private static final String TAG = "GooglePublicDNS";
    /**
     * Created lazily on the first fetch and reused for later queries.
     */
    private HttpClient httpClient;

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        long startTime = System.currentTimeMillis();
        String res = queryJson(hostname);
        LogHelper.d(TAG, "lookup cost:" + (System.currentTimeMillis() - startTime));
        List<InetAddress> inetAddresses = parseResponse(hostname, res);
        LogHelper.d(TAG, "lookup res:" + StringUtils.stringify(inetAddresses));
        // An empty result is not reported, so usage events count only successful resolutions.
        if (inetAddresses != null && inetAddresses.size() > 0) {
            reportUsage(getName());
        }
        return inetAddresses;
    }

    private String queryJson(final String hostname) {
        Future<String> future = ExecutorHelper.getInstance().submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The host name is appended to the query string as given, with no URL encoding.
                return fetchUrl(NetConfig.DNS_RESOLVE_URL + "?name=" + hostname);
            }
        }, null);

        String res = "";
        try {
            // The wait is bounded by READ_TIMEOUT_MS. On a timeout or any failure from the task,
            // res stays empty, which parseResponse treats as no answer.
            res = future.get(NetConfig.READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogHelper.w(TAG, "Google public dns lookup of '" + hostname + "' timeout!!!");
            LogHelper.w(TAG, e);
        }

        return res;
    }

    private String fetchUrl(String url) {
        String result = "";

        if (httpClient == null) {
            httpClient = new HttpClient.Builder().build();
        }

        Response response = null;
        try {
            response = httpClient
                    .get()
                    .url(url)
                    .tag(url)
                    .header("Content-Type", "application/json")
                    .execute();
            // Only a successful response contributes its body. Any other response is closed and
            // the method returns the empty string, as it also does when execute throws.
            if (response != null && response.isSuccessful()) {
                result = response.body().string();
            } else if (response != null) {
                response.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Timed
    private List<InetAddress> parseResponse(String hostname, String jsonResultStr) {
        LogHelper.d(TAG, "parseResult hostname=" + hostname + " jsonResultStr=" + jsonResultStr);

        // This list is returned on every path, so lookup never yields null; an empty list signals
        // any failure.
        List<InetAddress> resultList = new ArrayList<>();
        if (StringUtils.isEmpty(jsonResultStr)) {
            return resultList;
        }

        try {
            /**
             * {
             *   "Status": 0,
             *   "TC": false,
             *   "RD": true,
             *   "RA": true,
             *   "AD": false,
             *   "CD": false,
             *   "Question":
             *   [
             *     {
             *       "name": "apple.com",
             *       "type": 1
             *     }
             *   ],
             *   "Answer":
             *   [
             *     {
             *       "name": "apple.com",
             *       "type": 1,
             *       "TTL": 1680,
             *       "data": "17.253.144.10"
             *     }
             *   ],
             *   "Authority":
             *   [
             *     {
             *       "name": "apple.com",
             *       "type": 6,
             *       "TTL": 3600,
             *       "data": "a.ns.apple.com. hostmaster.apple.com. 2019110403 3600 900 604800 86400"
             *     }
             *   ]
             * }
             */
            JSONObject result = new JSONObject(jsonResultStr);
            // optInt yields 0 when Status is absent, so such a response passes; any non-zero
            // status ends with an empty list.
            if (result.optInt("Status") != 0) {
                return resultList;
            }
            JSONArray questions = result.optJSONArray("Question");
            if (questions == null || questions.length() == 0) {
                return resultList;
            }

            boolean isOK = false;
            // The answer is accepted only if some question name starts with the requested host,
            // which lets a fully qualified echo such as apple.com. match apple.com.
            for (int i = 0, size = questions.length(); i < size; i++) {
                JSONObject item = questions.getJSONObject(i);
                String name = item.getString("name");
                if (name.startsWith(hostname)) {
                    isOK = true;
                    break;
                }
            }
            if (!isOK) {
                return resultList;
            }

            JSONArray answers = result.optJSONArray("Answer");
            if (answers == null || answers.length() == 0) {
                return resultList;
            }
            // A missing name or data field throws, and the catch then clears every address already
            // collected. Records whose data is not an address, such as a CNAME's host name, are
            // skipped.
            for (int i = 0, size = answers.length(); i < size; i++) {
                JSONObject item = answers.getJSONObject(i);
                String ip = item.getString("data");
                if (!IpAddressUtils.isIPv4Address(ip) && !IpAddressUtils.isIPv6Address(ip)) {
                    continue;
                }
                byte[] address = InetAddress.getByName(ip).getAddress();
                if (IpAddressUtils.isIPv4Address(ip)) {
                    resultList.add(Inet4Address.getByAddress(hostname, address));
                } else if (IpAddressUtils.isIPv6Address(ip)) {
                    resultList.add(Inet6Address.getByAddress(hostname, address));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultList.clear();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            resultList.clear();
        }
        return resultList;
    }

    @Override
    public String getName() {
        return "GooglePublicDNS";
    }

    @Override
    public int getPriority() {
        // Middle priority of the three resolvers: DnsManager sorts higher values first, so this
        // runs after LocalDns (3) and before CacheDns (1).
        return 2;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
