/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not here). It is an
 * empty view in place of the game's render surface; UnitySendMessage, the way Android code talks
 * to the game's scripts, prints the message and keeps it in a list that the example console and
 * tests read. No engine, no network.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Every message sent to the game, oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + ": " + message);
        messages.add(message);
    }
}
