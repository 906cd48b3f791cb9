// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player): holds the current activity and
// prints and keeps every message sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each UnitySendMessage is printed as "UnitySendMessage &lt;obj&gt;.&lt;method&gt;(&lt;message&gt;)" to
 * System.out and to android.util.Log (tag "Unity") and kept until {@link #clearSentMessages()}.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<Message> SENT_MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // This stub only prints and records the message, whereas the real call passes it to the
        // engine, which invokes the named method on the named game object.
        String line = "UnitySendMessage " + gameObject + "." + method + "(" + message + ")";
        System.out.println(line);
        Log.i("Unity", line);
        synchronized (SENT_MESSAGES) {
            SENT_MESSAGES.add(new Message(gameObject, method, message));
        }
    }

    /**
     * The messages sent so far, oldest first.
     */
    public static List<Message> getSentMessages() {
        synchronized (SENT_MESSAGES) {
            return new ArrayList<>(SENT_MESSAGES);
        }
    }

    public static void clearSentMessages() {
        synchronized (SENT_MESSAGES) {
            SENT_MESSAGES.clear();
        }
    }

    /**
     * One message to the game: the receiving game object, its method and the message string.
     */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }
}
