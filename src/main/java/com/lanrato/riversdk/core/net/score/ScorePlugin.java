/*
 * Contract for one scoring step: apply adds a share to each IPConnectInfo score in the list, and
 * isEnabled gates whether the step runs. In the implementations shown, getWeight sets the size of
 * that share.
 */
package com.lanrato.riversdk.core.net.score;

import com.lanrato.riversdk.core.net.model.IPConnectInfo;

import java.util.List;

public interface ScorePlugin {

    /**
     * 名称
     */
    String getName();

    /**
     * 执行
     */
    void apply(List<IPConnectInfo> list);

    /**
     * 是否有效
     */
    boolean isEnabled();

    /**
     * 权重
     */
    int getWeight();

}
