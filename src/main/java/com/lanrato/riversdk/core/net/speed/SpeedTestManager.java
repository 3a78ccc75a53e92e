/*
 * Measures round-trip time by trying its testers in order, socket first and HTTP second, and
 * returning the first reachable result. Inactive testers are skipped, and if none succeeds the
 * result is UNREACHABLE_RTT.
 */
package com.lanrato.riversdk.core.net.speed;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.dns.speed.test.HttpSpeedTest;
import com.lanrato.riversdk.core.net.speed.test.SocketSpeedTest;

import java.util.ArrayList;
import java.util.List;

public class SpeedTestManager implements RttTester {
    private final static String TAG = "SpeedTestManager";

    /**
     * Sentinel for a failed measurement; any value above it, including 0, counts as a valid RTT.
     */
    public final static int UNREACHABLE_RTT = -1;

    private final List<AbstractSpeedTest> testers = new ArrayList<>();

    public SpeedTestManager(){
        testers.add(new SocketSpeedTest());
        testers.add(new HttpSpeedTest());
    }

    /**
     * 测速
     * @param host
     * @param ip
     * @return
     */
    @Override
    public int measureRtt(String host, String ip) {
        if (testers.size() == 0) {
            return UNREACHABLE_RTT;
        }

        for (AbstractSpeedTest speedTest : testers) {
            LogHelper.i(TAG, "SpeedTest:" + speedTest.getName() + " start! isActivate：" + speedTest.isActive());
            if (!speedTest.isActive()) {
                continue;
            }
            // This method's own parameters are (host, ip), but testers take (ip, url), so ip goes
            // first and host fills the url slot.
            int rtt = speedTest.measureRtt(ip, host);
            LogHelper.i(TAG, "SpeedTest:" + speedTest.getName() + " end!");
            LogHelper.i(TAG, "host:" + host);
            LogHelper.i(TAG, "ip:" + ip);
            LogHelper.i(TAG, "rtt:" + rtt);
            if (rtt > UNREACHABLE_RTT) {
                return rtt;
            }
        }
        return UNREACHABLE_RTT;
    }
}
