/*
 * Adds a display name and an on/off switch to RttTester implementations.
 */
package com.lanrato.riversdk.core.net.speed;

public abstract class AbstractSpeedTest implements RttTester {
    public abstract String getName();

    public abstract boolean isActive();
}
