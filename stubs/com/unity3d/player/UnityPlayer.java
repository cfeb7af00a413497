// Stand-in for the Unity host player, which loads this library in a real game; kept out of the jar.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the game's current activity and keeps every message the library sends to the game, as
 * {gameObject, method, message}.
 */
public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Only records the call; Unity delivers the message to the GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
