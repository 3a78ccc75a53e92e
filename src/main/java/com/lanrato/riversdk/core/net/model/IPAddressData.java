/*
 * Deprecated value type pairing a host with one IP address plus speed, ttl, timestamp and
 * access-time fields. Identity comes only from host and ip, because equals and hashCode ignore the
 * other fields. As a result, two records that differ only in speed or times count as the same key
 * in a set or map.
 */
package com.lanrato.riversdk.core.net.model;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

@Deprecated
public class IPAddressData {

    /**
     * IP地址
     */
    private String ip;
    /**
     * 网速
     */
    private String netSpeed;
    /**
     * time to live
     */
    private int ttl;
    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 最后访问时间
     */
    private long accessTime;

    private String host;

    public IPAddressData() {
    }

    /**
     * Sets only the two identity fields; the numeric fields start at zero and netSpeed at null.
     */
    public IPAddressData(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getNetSpeed() {
        return netSpeed;
    }

    public void setNetSpeed(String netSpeed) {
        this.netSpeed = netSpeed;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof IPAddressData)) {
            return false;
        }

        IPAddressData other = (IPAddressData)o;
        // Only host and ip are compared, matching the two fields hashed in hashCode, which keeps
        // equal objects with equal hash codes.
        return StringUtils.isEqual(this.getHost(), other.getHost()) && StringUtils.isEqual(this.getIp(), other.getIp());

    }

    @Override
    public int hashCode() {
        int hashCode;
        // java.util.Objects exists only from API 19, so older Android versions hash the
        // concatenated strings instead; there a null field becomes the text null.
        if (Build.VERSION.SDK_INT >= 19) {
            hashCode = Objects.hash(this.host, this.ip);
        } else {
            hashCode = (this.host + this.ip).hashCode();
        }

        return hashCode;
    }

    @Override
    public String toString() {
        // accessTime is left out of the printed text.
        return "IPAddressData{\n" +
                "host=" + host + "\n" +
                "ip=" + ip + "\n" +
                "netSp=" + netSpeed + "\n" +
                "ttl=" + ttl + "\n" +
                "timestamp=" + timestamp + "\n" +
                "}\n";
    }
}
