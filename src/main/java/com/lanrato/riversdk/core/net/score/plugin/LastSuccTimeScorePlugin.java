/*
 * Rewards recent successes. The later an IP's last successful connection falls within the past
 * day, the larger its share of the weight NetConfig.MAX_CONNECT_INFOS; older or absent successes
 * score zero.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.NetConfig;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.List;

/**
 * 最后一次连接成功时间，评分算法
 */
public class LastSuccTimeScorePlugin extends BaseScorePlugin {

    private static final String TAG = "LastSuccTimeScorePlugin";

    private static final long INTERVAL_LAST_SUCC_CONNECT_TIME = NetConfig.ONE_DAY_MS;

    @Override
    public void apply(List<IPConnectInfo> infos) {
        if (infos == null || infos.size() == 0) {
            return;
        }
        // This is the start of the one-day window, computed once for all records.
        long oneDayAgo = System.currentTimeMillis() - INTERVAL_LAST_SUCC_CONNECT_TIME;

        for (IPConnectInfo connectInfo : infos) {
            float score = connectInfo.getScore();

            float currentScore = getDefaultScore();
            // 最后连接成功时间
            long lastSuccTime = connectInfo.getLastSuccTime();
            // The comparison is strict, so a success exactly one day old, or a lastSuccTime of
            // zero, adds nothing. Example: a success 6 hours ago lies 18 of 24 hours into the
            // window and earns 0.75 of the weight.
            if (lastSuccTime > oneDayAgo) {
                // 最后连接成功时间离一天的距离
                currentScore = (lastSuccTime - oneDayAgo) * 1.0f / INTERVAL_LAST_SUCC_CONNECT_TIME * getWeight();
            }
            connectInfo.setScore(score + currentScore);
        }
    }

    @Override
    public int getWeight() {
        return NetConfig.MAX_CONNECT_INFOS;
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
