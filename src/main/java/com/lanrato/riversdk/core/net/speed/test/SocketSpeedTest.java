/*
 * Estimates RTT as the time taken to open a TCP connection to the given IP on port 80, with a 1000
 * ms connect timeout. Any failure, including that timeout, returns UNREACHABLE_RTT, and the socket
 * is closed in every case.
 */
package com.lanrato.riversdk.core.net.speed.test;

import com.lanrato.riversdk.core.net.speed.AbstractSpeedTest;
import com.lanrato.riversdk.core.net.speed.SpeedTestManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 使用 Socket 测速
 */
public class SocketSpeedTest extends AbstractSpeedTest {
    private static final String TAG = "SocketTest";

    @Override
    public int measureRtt(String ip, String url) {
        Socket socket = null;
        try {
            long startTime = System.currentTimeMillis();
            socket = new Socket();
            // try to connect server on port 80
            socket.connect(new InetSocketAddress(ip, 80), 1000);
            long endTime = System.currentTimeMillis();
            // The finally block closes the socket after this value is computed, so a successful
            // measurement does not leave the connection open; for example, a connect finishing 42
            // ms after start returns 42.
            return (int) (endTime - startTime);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return SpeedTestManager.UNREACHABLE_RTT;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
