/*
 * Holds one DNS lookup outcome: the host name, an expiry instant and the resolved addresses.
 * isExpired compares expireTime directly with System.currentTimeMillis, so it must hold an
 * absolute epoch-millisecond instant, not a duration.
 */
package com.lanrato.riversdk.core.net.model;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * DNS解析结果
 */
public class DNSResult {
    /**
     * 地址
     */
    private String host;
    /**
     * 过期时间（毫秒）
     */
    private long expireTime;
    /**
     * IP列表
     */
    private List<InetAddress> addressList;

    public DNSResult(String host, long expireTime, List<InetAddress> addressList) {
        this.host = host;
        this.expireTime = expireTime;
        this.addressList = addressList;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public List<InetAddress> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<InetAddress> addressList) {
        this.addressList = addressList;
    }

    /**
     * 是否过期
     */
    public boolean isExpired() {
        // The comparison is strict: at exactly expireTime the result still counts as live, and it
        // is expired only from the next millisecond on.
        return (System.currentTimeMillis() > expireTime);
    }

    @Override
    public String toString() {
        // A null address list prints as the text null instead of throwing, so the method is usable
        // on partly filled results.
        return "DNSResult{" +
                "host='" + host + '\'' +
                ", expired=" + expireTime +
                ", addressList=" + (addressList == null ? "null" : Arrays.toString(addressList.toArray())) +
                '}';
    }
}
