package com.lanrato.riversdk.core.net.dns3;

import okhttp3.Dns;

/**
 * A resolver that DnsManager tries in descending getPriority order, skipping any that are
 * disabled.
 */
public interface DnsService extends Dns {
    /**
     * 获取当前的Dns实现方式名称
     * @return 名称
     */
    String getName();

    /**
     * 检测当前的Dns实现方式是否可用
     * @return
     */
    boolean isEnabled();

    /**
     * 获取优先级
     * @return
     */
    int getPriority();
}
