/*
 * Shared base for the scoring plugins: the highest score a plugin awards equals its weight, and
 * the lowest is zero.
 */
package com.lanrato.riversdk.core.net.score.plugin;

import com.lanrato.riversdk.core.net.score.ScorePlugin;

abstract class BaseScorePlugin implements ScorePlugin {

    public float getMaxScore() {
        return getWeight();
    }

    public float getDefaultScore() {
        return 0f;
    }

}
