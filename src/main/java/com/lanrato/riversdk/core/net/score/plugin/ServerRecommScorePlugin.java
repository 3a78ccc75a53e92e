/*
 * Placeholder for a server-recommended scoring step. apply does nothing and isEnabled returns
 * false, and ScorePluginManager does not register it, so it does not affect any score.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.dns.NetConfig;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.List;

/**
 * 后台推荐算法
 */
public class ServerRecommScorePlugin extends BaseScorePlugin {

    private static final String TAG = "ServerRecommScorePlugin";

    @Override
    public void apply(List<IPConnectInfo> list) {
    }

    @Override
    public int getWeight() {
        // The weight is read from NetConfig.CURRENT_COUNT, but since apply is empty it does not
        // scale any contribution.
        return NetConfig.CURRENT_COUNT;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
