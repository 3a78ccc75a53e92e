/*
 * Scores IPs by how recently they failed. An IP that failed within the last two minutes gets a
 * share of the weight NetConfig.MIN_SCORE that grows with the age of that failure. An IP that
 * failed earlier than that, or whose lastFailTime is zero, gets the full weight.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.NetConfig;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.List;

/**
 * 最后失败连接时间，评分算法
 */
public class LastFailedTimeScorePlugin extends BaseScorePlugin {

    private static final String TAG = "LastFailedTimePlugin";

    private static final long INTERVAL_LAST_FAILED_CONNECT_TIME = NetConfig.TWO_MINUTES_MS;

    @Override
    public void apply(List<IPConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        // The clock is read once, so every record is scored against the same instant.
        long nowTime = System.currentTimeMillis();
        // 两分钟
        long twoMinutesAgo = nowTime - INTERVAL_LAST_FAILED_CONNECT_TIME;
        for (IPConnectInfo connectInfo : infos) {
            float score = connectInfo.getScore();
            float currentScore = getMaxScore();
            long lastFailTime = connectInfo.getLastFailTime();
            // Example: a failure 30 seconds ago earns 30/120 of the weight, and one exactly two
            // minutes ago earns the full weight.
            if (lastFailTime >= twoMinutesAgo) {
                // 失败时间，越到达当前时间，评分越低
                currentScore = (nowTime - lastFailTime) * 1.0f / INTERVAL_LAST_FAILED_CONNECT_TIME * getWeight();
            }
            connectInfo.setScore(score + currentScore);
        }
    }

    @Override
    public int getWeight() {
        return NetConfig.MIN_SCORE;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
