/*
 * Holds connection statistics for one IP of one host on one date; these records are what the
 * scoring plugins rank. The plugins read latency, success and error counts and the last success
 * and failure times, and each adds its share into score. equals and hashCode key a record on host,
 * ip and date, so the same IP on two dates gives two distinct records. isValid requires all three
 * key fields to be non-empty.
 */
package com.lanrato.riversdk.core.net.model;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

public class IPConnectInfo {

    /**
     * 域名
     */
    private String host;
    /**
     * IP地址
     */
    private String ip;
    /**
     * 延时时间
     */
    private int latency;
    /**
     * 最后成功连接时间
     */
    private long lastSuccTime;

    /**
     * 最后失败连接时间
     */
    private long lastFailTime;
    /**
     * 成功连接数
     */
    private int successCount;
    /**
     * 失败连接数
     */
    private int errorCount;

    /**
     * 网速
     */
    private String netSpeed;
    /**
     * 分数
     */
    private float score;
    /**
     * 更新时间
     */
    private long updateTime;
    /**
     * 日期
     */
    private String date;

    /**
     * Leaves every field at its default: counts, times and score are zero and strings are null, so
     * isValid stays false until host, ip and date are set.
     */
    public IPConnectInfo() {
    }

    /**
     * date remains null after this constructor, so the record is not valid and does not match a
     * dated record until setDate is called.
     */
    public IPConnectInfo(String host, String ip) {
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

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public long getLastSuccTime() {
        return lastSuccTime;
    }

    public void setLastSuccTime(long lastSuccTime) {
        this.lastSuccTime = lastSuccTime;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public String getNetSpeed() {
        return netSpeed;
    }

    public void setNetSpeed(String netSpeed) {
        this.netSpeed = netSpeed;
    }

    public long getLastFailTime() {
        return lastFailTime;
    }

    public void setLastFailTime(long lastFailTime) {
        this.lastFailTime = lastFailTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public float getScore() {
        return score;
    }

    /**
     * ScorePluginManager resets this to zero and each enabled plugin then adds its share, so the
     * stored value is a sum over plugins, not one plugin's result.
     */
    public void setScore(float score) {
        this.score = score;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * host，ip，date都不为空时有效
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(host) && StringUtils.isNotEmpty(ip) && StringUtils.isNotEmpty(date);
    }

    /**
     * host，ip，date确定是否唯一
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof IPConnectInfo)) {
            return false;
        }

        IPConnectInfo other = (IPConnectInfo) o;
        // Score, counters and times are excluded, so an updated record for the same host, ip and
        // date matches the stored one in a set or map.
        return StringUtils.isEqual(this.getHost(), other.getHost()) &&
                StringUtils.isEqual(this.getIp(), other.getIp()) &&
                StringUtils.isEqual(this.getDate(), other.getDate());
    }

    @Override
    public int hashCode() {
        int hashCode;
        // As in the other models, the fallback for releases below API 19 hashes the concatenation
        // of host, ip and date, because Objects is unavailable there.
        if (Build.VERSION.SDK_INT >= 19) {
            hashCode = Objects.hash(this.host, this.ip, this.date);
        } else {
            hashCode = (this.host + this.ip + this.date).hashCode();
        }

        return hashCode;
    }

    @Override
    public String toString() {
        // Prints score under the label grade; counters, latency and times are omitted.
        return "IPConnectInfo{" +
                "host='" + host + '\'' +
                ", ip='" + ip + '\'' +
                ", grade=" + score +
                ", date='" + date + '\'' +
                '}';
    }
}
