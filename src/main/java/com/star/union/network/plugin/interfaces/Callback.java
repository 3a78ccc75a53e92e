package com.star.union.network.plugin.interfaces;

public interface Callback {
    /**
     * @param obj  the parsed result
     * @param json the result as JSON
     */
    void onback(Object obj, String json);
}
