/*
 * Scores each IP by its latency compared with the slowest IP in the list, using the weight
 * NetConfig.SCORE_THRESHOLD. The slowest IP earns nothing, and the lower an IP's latency, the
 * larger its share.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.NetConfig;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.List;

/**
 * 访问延时，评分算法
 */
public class SpeedTestScorePlugin extends BaseScorePlugin {

    private static final String TAG = "SpeedTestScorePlugin";

    @Override
    public void apply(List<IPConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }

        int maxLatencyTime = Integer.MIN_VALUE;
        // 获取最大访问延时时间
        for (IPConnectInfo connectInfo : infos) {
            maxLatencyTime = Math.max(maxLatencyTime, connectInfo.getLatency());
        }
        // Example: latencies 100, 40 and 0 give shares of 0, 0.6 and 1.0 of the weight.
        for (IPConnectInfo connectInfo : infos) {
            float score = connectInfo.getScore();
            float currentScore = getDefaultScore();
            // When the maximum latency is zero, no record has a latency above zero, so every
            // record gets zero; this check also prevents a division by zero.
            if (connectInfo.getLatency() == maxLatencyTime || maxLatencyTime == 0) {
                // 延时时间最大或最大延时为0，评分0
                currentScore = getDefaultScore();
            } else {
                // 延时时间越小，评分越高
                currentScore = (maxLatencyTime - connectInfo.getLatency()) * 1.0f / maxLatencyTime * getWeight();
            }
            connectInfo.setScore(score + currentScore);
        }
    }

    @Override
    public int getWeight() {
        return NetConfig.SCORE_THRESHOLD;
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
