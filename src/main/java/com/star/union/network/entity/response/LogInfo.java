package com.star.union.network.entity.response;

/**
 * A signed request kept in the local DB until the gateway answers it with a final code.
 */
public class LogInfo {
    public long time;
    public String url;
    public String content;

    public LogInfo(long time, String url, String content) {
        this.time = time;
        this.url = url;
        this.content = content;
    }
}
