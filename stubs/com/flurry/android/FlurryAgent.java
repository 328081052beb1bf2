/* Stand-in for the analytics service: there is no analytics server here, so it prints each session. */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        System.out.println("FlurryAgent: session started");
    }

    public static void onEndSession(Context context) {
        System.out.println("FlurryAgent: session ended");
    }
}
