package com.syberex.piccombocheat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start, no test: Robolectric, the app's host here, starts MainActivity as Android would,
 * runs it until the puzzle list has loaded and prints each row's text. mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            TextView text = activity.adapter.getView(i, null, activity.list).findViewById(R.id.text);
            System.out.println("row " + (i + 1) + ": " + text.getText().toString().replace('\n', ' '));
        }
    }
}
