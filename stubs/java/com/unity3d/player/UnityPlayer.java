// Stand-in for the Unity engine's UnityPlayer (the host program, not rebuilt here): it prints each
// message that the Java side sends to a script object and keeps them for reading.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent so far, as "object|method|message". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        synchronized (messages) {
            messages.add(obj + "|" + method + "|" + msg);
        }
        System.out.println("UnitySendMessage(" + obj + ", " + method + ", " + msg + ")");
    }
}
