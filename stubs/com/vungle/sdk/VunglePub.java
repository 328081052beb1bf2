/*
 * Stand-in for the video ad network: no video plays here. displayAdvert tells the listener, once the
 * tap that asked for it has returned, that the ad started, how many of its seconds were watched
 * (none, unless a test's own call has set secondsWatched) and that it ended.
 */
package com.vungle.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    public static final double VIDEO_SECONDS = 30;

    /** Seconds of the video that the viewer watches; only a test's own call sets it. */
    public static double secondsWatched = 0;

    private static EventListener listener;

    public interface EventListener {
        void onVungleView(double watched, double total);
        void onVungleAdStart();
        void onVungleAdEnd();
    }

    public static void init(Context context, String appId) {
        System.out.println("VunglePub: init " + appId);
    }

    public static void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    public static void displayAdvert() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onVungleAdStart();
                listener.onVungleView(secondsWatched, VIDEO_SECONDS);
                listener.onVungleAdEnd();
            }
        });
    }

    public static void onPause() {
        System.out.println("VunglePub: paused");
    }

    public static void onResume() {
        System.out.println("VunglePub: resumed");
    }
}
