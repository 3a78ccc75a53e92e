/*
 * Wraps each OkHttp call to report the host, the remote IP the connection reached, the full URL
 * and whether the response succeeded to DnsManager's connection record.
 */
package com.lanrato.riversdk.core.net.interceptor;

import com.lanrato.riversdk.core.net.dns.DnsManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ReqRecordInterceptor implements Interceptor {

    private static final String TAG = "ReqRecordInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String host = httpUrl.host();
        String currentHttpUrl = httpUrl.url().toString();
        String ip = "";
        try {
            // Any exception while reading the connection's address, such as when no connection is
            // available here, leaves ip as the empty string, and the request still goes ahead.
            ip = chain.connection().route().socketAddress().getAddress().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If proceed throws, the IOException propagates and no record is made for this call.
        Response response = chain.proceed(request);
        // Only a 2xx status counts as a success, so a redirect or error status is recorded as a
        // failure for this IP.
        boolean succ = response.isSuccessful();
        // 统计请求成功、失败的IP地址
        DnsManager.getInstance().recordConnectInfo(host, ip, currentHttpUrl, succ);
        return response;
    }
}
