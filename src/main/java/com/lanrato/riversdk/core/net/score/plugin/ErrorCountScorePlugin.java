/*
 * Scores each IP by how few connection errors it has compared with the worst IP in the list,
 * scaled to the weight NetConfig.MAX_CONNECT_COUNT.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.NetConfig;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.List;

/**
 * 失败错误数，评分算法
 */
public class ErrorCountScorePlugin extends BaseScorePlugin {

    private static final String TAG = "ErrorCountScorePlugin";

    @Override
    public void apply(List<IPConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        // Starting at MIN_VALUE lets the first record's count become the maximum; the list is
        // known to be non-empty at this point.
        int maxErrorCount = Integer.MIN_VALUE;
        for (IPConnectInfo connectInfo : infos) {
            // 获取最大连接错误次数
            maxErrorCount = Math.max(maxErrorCount, connectInfo.getErrorCount());
        }

        for (IPConnectInfo connectInfo : infos) {
            float score = connectInfo.getScore();
            float currentScore = getDefaultScore();
            // When no IP has any errors, every record gets the full weight; this branch also keeps
            // the division below from dividing by zero.
            if (maxErrorCount == 0) {
                // 最大错误数都为0，则评分最高
                currentScore = getMaxScore();
            } else if (connectInfo.getErrorCount() == maxErrorCount) {
                // 错误数最大，评分为0
                currentScore = getDefaultScore();
            } else {
                // This is a linear share of the weight. With a maximum of 4 errors, an IP with 1
                // error gets 3/4 of the weight, while one with no errors gets all of it.
                currentScore = (maxErrorCount - connectInfo.getErrorCount()) * 1.0f / maxErrorCount * getWeight();
            }
            // The share is added to the score that earlier plugins have built up, not written over
            // it.
            connectInfo.setScore(score + currentScore);
        }
    }

    @Override
    public int getWeight() {
        return NetConfig.MAX_CONNECT_COUNT;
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
