/*
 * Stand-in for the Unity engine's UnityPlayer (com.unity3d.player), the host program that loads
 * this plug-in; it is not rebuilt here. Called members only: the activity Unity runs in, and the
 * message channel to the game's scripts, which here prints each message and keeps it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as {gameObject, methodName, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[] {gameObject, methodName, message});
        System.out.println("UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
