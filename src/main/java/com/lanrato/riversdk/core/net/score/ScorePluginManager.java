/*
 * Ranks the candidate IP records of a host by running a fixed chain of scoring plugins over them
 * and sorting by total score, highest first. Scores are first reset to zero. Each enabled plugin
 * then adds its amount in registration order, so the final score is the sum of all contributions.
 * The manager implements ScorePlugin itself so it can be called the same way; its own getName,
 * isEnabled and getWeight are placeholders. The list passed in is reordered in place.
 */
package com.lanrato.riversdk.core.net.score;

import com.lanrato.riversdk.monitor.annotation.Timed;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.model.IPConnectInfo;
import com.lanrato.riversdk.core.net.score.plugin.ErrorCountScorePlugin;
import com.lanrato.riversdk.core.net.score.plugin.LastFailedTimeScorePlugin;
import com.lanrato.riversdk.core.net.score.plugin.LastSuccTimeScorePlugin;
import com.lanrato.riversdk.core.net.score.plugin.SpeedTestScorePlugin;
import com.lanrato.riversdk.core.net.score.plugin.SuccessCountScorePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScorePluginManager implements ScorePlugin {

    private static final String TAG = "ScorePluginManager";

    /**
     * This static chain is shared by all instances and filled once when the class loads;
     * ServerRecommScorePlugin is not registered in it.
     */
    private static final List<ScorePlugin> plugins = new ArrayList<>();

    static {
        // 排序算法列表

        // 访问延时
        plugins.add(new SpeedTestScorePlugin());

        // 成功连接次数，数值越大评分越高
        plugins.add(new SuccessCountScorePlugin());

        // 连接错误次数，数值越大评分越低
        plugins.add(new ErrorCountScorePlugin());

        // 最后一次连接成功时间，时间越最新评分越高
        plugins.add(new LastSuccTimeScorePlugin());

        // 最后一次连接失败时间，无错误数最高，有错误，时间越新约低
        plugins.add(new LastFailedTimeScorePlugin());
    }

    /**
     * 执行算法
     */
    @Timed()
    @Override
    public void apply(List<IPConnectInfo> infos) {
        LogHelper.d(TAG, "execute infos=" + infos);
        // A null or empty list is returned untouched, after only the entry log.
        if (infos == null || infos.size() == 0) {
            return;
        }
        // 重置分数
        for (IPConnectInfo connectInfo : infos) {
            // Each plugin adds to the existing score, so without this reset the totals from an
            // earlier ranking would carry over into this one.
            connectInfo.setScore(0);
        }

        // Every plugin only adds to the score, so the order of the chain does not change the
        // totals.
        for (ScorePlugin plugin : plugins) {
            if (plugin.isEnabled()) {
                plugin.apply(infos);
            }
        }

        // The comparison takes b before a, which sorts in descending order: scores 12.5, 30 and 7
        // become 30, 12.5 and 7. Collections.sort is stable, so equal scores keep their input
        // order.
        Collections.sort(infos, new Comparator<IPConnectInfo>() {
            @Override
            public int compare(IPConnectInfo a, IPConnectInfo b) {
                if (a == null || b == null) {
                    return 0;
                }
                return Float.compare(b.getScore(), a.getScore());
            }
        });

        LogHelper.i(TAG, "after caluate score:" + StringUtils.objectToString(infos));
    }

    @Override
    public String getName() {
        // dummy plugin
        return TAG;
    }

    /**
     * Returning false means a loop that checks isEnabled, like the one in apply, skips this
     * object.
     */
    @Override
    public boolean isEnabled() {
        // dummy plugin
        return false;
    }

    @Override
    public int getWeight() {
        // dummy plugin
        return 0;
    }

}
