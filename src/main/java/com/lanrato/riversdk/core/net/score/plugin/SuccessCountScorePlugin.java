/*
 * Scores each IP by its successful connections compared with the most successful IP in the list,
 * using the weight NetConfig.MIN_CONNECT_COUNT; the top IP earns the full weight.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.NetConfig;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.List;

/**
 * 连接成功次数，评分算法
 */
public class SuccessCountScorePlugin extends BaseScorePlugin {

    private static final String TAG = "SuccessCountScorePlugin";

    @Override
    public void apply(List<IPConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        // The list is non-empty at this point, so the maximum always ends up as a real count
        // rather than MIN_VALUE.
        int maxSuccCount = Integer.MIN_VALUE;
        for (IPConnectInfo connectInfo : infos) {
            // 获取最大成功连接数
            maxSuccCount = Math.max(maxSuccCount, connectInfo.getSuccessCount());
        }

        for (IPConnectInfo connectInfo : infos) {
            float score = connectInfo.getScore();
            float currentScore = getDefaultScore();
            // When no IP has any success, every record adds zero and the division is skipped.
            // Example: counts of 8, 2 and 0 give 1.0, 0.25 and 0 of the weight.
            if (maxSuccCount != 0) {
                // 连接成功数越高，评分越高
                currentScore = connectInfo.getSuccessCount() * 1.0f / maxSuccCount * getWeight();
            }
            connectInfo.setScore(score + currentScore);
        }
    }

    @Override
    public int getWeight() {
        return NetConfig.MIN_CONNECT_COUNT;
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
