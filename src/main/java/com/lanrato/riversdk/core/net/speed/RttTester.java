package com.lanrato.riversdk.core.net.speed;

/**
 * Implementations return a measured RTT, or SpeedTestManager.UNREACHABLE_RTT (-1) on failure.
 */
public interface RttTester {

    /**
     * rtt
     * @param ip
     * @param url
     * @return
     */
    int measureRtt(String ip, String url);
}
