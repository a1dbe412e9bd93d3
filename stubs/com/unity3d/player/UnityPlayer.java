// A plain stand-in for Unity's engine, which is not rebuilt here: only the two members that
// UnityCallAndroid uses. In a game, Unity's own classes supply UnityPlayer.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    /** Unity's player sets this to the game's activity. */
    public static Activity currentActivity;

    /** Logs one line under the tag "Unity" naming the game object, the method and the message. */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Unlike Unity, which invokes the named method, this only logs.
        Log.i("Unity", gameObject + "." + methodName + "(\"" + message + "\")");
    }
}
