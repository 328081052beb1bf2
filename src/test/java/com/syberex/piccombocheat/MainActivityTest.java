/*
 * Drives MainActivity under Robolectric through its start, puzzle list, answers, free-solution
 * count, video reward, filters, upgrade purchase, banner, rating prompts and lifecycle. launch
 * swaps in a paused executor, so the activity's background loading waits until background.runAll.
 * idle then drains the main looper, which also delivers the posted results of BillingStore.buy and
 * VunglePub.displayAdvert. State is seeded and checked through the Cfg preferences. The static
 * purchaseResponse and secondsWatched are set by individual tests and restored after each one.
 */
package com.syberex.piccombocheat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.google.ads.AdView;
import com.vungle.sdk.VunglePub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds submitted tasks until runAll, so a test can look at the activity before the puzzles
     * have loaded.
     */
    PausedExecutorService background = new PausedExecutorService();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * These static fields outlive a test, so each is returned to its declared default; otherwise a
     * purchase or watched video would carry into later tests.
     */
    @After
    public void resetStandIns() {
        BillingStore.purchaseResponse = BillingStore.RESULT_USER_CANCELED;
        VunglePub.secondsWatched = 0;
    }

    /**
     * The preferences in which tests seed and read the keys runs13, solutions, clicks and
     * upgraded.
     */
    static SharedPreferences cfg() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cfg", Context.MODE_PRIVATE);
    }

    /** Starts MainActivity as Android does; doBg waits in the background. */
    void launch() {
        // Set before setup so that a task the activity starts while being created lands in the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Starts MainActivity and lets doBg load the puzzles. */
    MainActivity start() {
        launch();
        // Order matters: runAll finishes the loading task, and only then does idle have its
        // main-thread follow-up to deliver.
        background.runAll();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    String row(int position) {
        // Builds a fresh row with no recycled view and reads its text.
        return ((TextView) activity.adapter.getView(position, null, activity.list).findViewById(R.id.text)).getText().toString();
    }

    void tapRow(int position) {
        // Position doubles as the id; the idle that follows delivers any video callback posted by
        // the tap.
        activity.list.performItemClick(null, position, position);
        idle();
    }

    /**
     * Clicks each button whose label matches; if none matches nothing happens, and the caller's
     * next assertion fails.
     */
    void tapFilter(int panel, String label) {
        LinearLayout buttons = view(panel);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (b.getText().toString().equals(label)) b.performClick();
        }
    }

    /**
     * Each label is followed by ';', for example "No Filter;Level 1;".
     */
    String labels(int panel) {
        LinearLayout buttons = view(panel);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < buttons.getChildCount(); i++) s.append(((Button) buttons.getChildAt(i)).getText()).append(';');
        return s.toString();
    }

    boolean listReachesBottom() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.list.getLayoutParams();
        // A set rule is stored as a nonzero value, so this is true only while the list is anchored
        // to the bottom of its parent.
        return params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0;
    }

    /**
     * Checks the three effects of an upgrade together: the stored flag is 1, the banner area is
     * INVISIBLE and the list reaches the bottom; the reverse holds when not upgraded.
     */
    void assertUpgraded(boolean upgraded) {
        assertEquals(upgraded ? 1 : 0, cfg().getInt("upgraded", 0));
        assertEquals(upgraded ? View.INVISIBLE : View.VISIBLE, view(R.id.relativeLayout1).getVisibility());
        assertEquals(upgraded, listReachesBottom());
    }

    // 1. Start and list

    @Test
    public void startShowsSplashThenListsEachPuzzle() {
        launch();
        assertEquals(View.VISIBLE, view(R.id.splashView).getVisibility());
        // The run counter is already 1 before loading finishes, so it is counted during creation.
        assertEquals(1, cfg().getInt("runs13", 0));
        background.runAll();
        idle();
        assertEquals(View.INVISIBLE, view(R.id.splashView).getVisibility());
        assertEquals(6, activity.list.getAdapter().getCount());
        assertEquals("Level : 1\nLength : 7", row(0));
        View first = activity.adapter.getView(0, null, activity.list);
        // getCreatedFromResId tells which drawable resource each image was made from.
        assertEquals(R.drawable._1_1, shadowOf(((ImageView) first.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable._1_2, shadowOf(((ImageView) first.findViewById(R.id.image2)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lengthLeavesOutTildeAndDash() {
        // Length counts only letters: FIRE~TRUCK has 10 characters less the tilde, giving 9, and
        // X-RAY has 5 less the dash, giving 4.
        start();
        assertEquals("Level : 1\nLength : 9", row(1)); // FIRE~TRUCK
        assertEquals("Level : 2\nLength : 4", row(2)); // X-RAY
    }

    // 2. Show an answer, 3. Out of free solutions, 4. Video reward

    @Test
    public void tapShowsAnswerAndUsesOneFreeSolution() {
        start();
        tapRow(1);
        assertEquals(View.VISIBLE, view(R.id.answerView).getVisibility());
        // The tilde becomes a line break in the shown answer.
        assertEquals("FIRE\nTRUCK", text(R.id.answerText));
        // With no stored count, the warning quotes 6 while 5 is stored after the tap.
        assertEquals("6 solutions before full screen ads are shown.", text(R.id.warnText));
        assertEquals(View.INVISIBLE, view(R.id.upgButton).getVisibility());
        assertEquals(5, cfg().getInt("solutions", -1));
    }

    @Test
    public void freeSolutionsAreKeptAcrossRuns() {
        // Seeding 1 and restarting after it is used up shows that the count is read back from
        // preferences, not reset.
        cfg().edit().putInt("solutions", 1).commit();
        start();
        tapRow(0);
        assertEquals(0, cfg().getInt("solutions", -1));
        controller.pause().stop().destroy();
        start();
        tapRow(0);
        assertEquals("Please consider upgrading to the ad free version.", text(R.id.warnText));
    }

    @Test
    public void outOfSolutionsAsksForUpgradeAndPlaysVideo() {
        cfg().edit().putInt("solutions", 0).commit();
        start();
        // The row is clicked without idling so the warning can be checked before the video's
        // posted callback runs.
        activity.list.performItemClick(null, 0, 0);
        assertEquals("Please consider upgrading to the ad free version.", text(R.id.warnText));
        assertEquals(View.VISIBLE, view(R.id.upgButton).getVisibility());
        assertEquals(0, cfg().getInt("solutions", -1));
        // With secondsWatched at 0 the viewer still receives 2 solutions, along with the hint
        // toast.
        idle(); // the video plays once the tap has returned; none of it is watched
        assertEquals("Try watching the entire video for more adfree solutions.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cfg().getInt("solutions", -1));
    }

    @Test
    public void videoWatchedPastEightyPercentGrantsFive() {
        cfg().edit().putInt("solutions", 0).commit();
        // 27 of 30 seconds, which is 90%, earns 5.
        VunglePub.secondsWatched = VunglePub.VIDEO_SECONDS * 0.9;
        start();
        tapRow(0);
        assertEquals("Thank You. 5 solutions granted.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, cfg().getInt("solutions", -1));
        assertEquals(5, (int) activity.solutions);
    }

    @Test
    public void videoWatchedExactlyEightyPercentGrantsTwo() {
        cfg().edit().putInt("solutions", 0).commit();
        // 24 of 30 seconds, exactly 80%, earns only 2, so 5 requires more than 80%.
        VunglePub.secondsWatched = VunglePub.VIDEO_SECONDS * 0.8;
        start();
        tapRow(0);
        assertEquals(2, cfg().getInt("solutions", -1));
    }

    // 5. Close the answer

    @Test
    public void closeHidesAnswer() {
        start();
        tapRow(0);
        view(R.id.closeButton).performClick();
        assertEquals(View.INVISIBLE, view(R.id.answerView).getVisibility());
        // No dialog when not upgraded and below the click threshold.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void upgradedUserAtTenOpenedAnswersIsAskedForRating() {
        // Starting from 9 clicks, opening one answer makes 10 and closing it asks for a rating.
        cfg().edit().putInt("upgraded", 1).putInt("clicks", 9).commit();
        start();
        tapRow(0);
        view(R.id.closeButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the store review link for this package.
        assertEquals("market://details?id=" + activity.getPackageName() + "&reviewId=0",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // at the eleventh, no more
        ShadowAlertDialog.reset();
        tapRow(0);
        view(R.id.closeButton).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // 6. How to

    @Test
    public void howToOpensAndCloses() {
        start();
        assertEquals(View.INVISIBLE, view(R.id.howtoView).getVisibility());
        // button1 opens the how-to panel and htcloseButton closes it.
        view(R.id.button1).performClick();
        assertEquals(View.VISIBLE, view(R.id.howtoView).getVisibility());
        view(R.id.htcloseButton).performClick();
        assertEquals(View.INVISIBLE, view(R.id.howtoView).getVisibility());
    }

    // 7. and 8. Filters

    @Test
    public void lengthFilterShowsOnlyThatLength() {
        start();
        view(R.id.buttonF).performClick();
        assertEquals(View.VISIBLE, view(R.id.filtViewSV).getVisibility());
        // Offers one button for each length found in the puzzles, 4 through 9.
        assertEquals("No Filter;Length 4;Length 5;Length 6;Length 7;Length 8;Length 9;", labels(R.id.filtView));
        tapFilter(R.id.filtView, "Length 8");
        // Choosing a length closes the panel.
        assertEquals(View.INVISIBLE, view(R.id.filtViewSV).getVisibility());
        assertEquals(2, activity.adapter.getCount());
        assertEquals("Level : 2\nLength : 8", row(0));
        tapFilter(R.id.filtView, "No Filter");
        assertEquals(6, activity.adapter.getCount());
    }

    @Test
    public void levelFilterShowsOnlyThatLevel() {
        start();
        view(R.id.buttonFL).performClick();
        assertEquals(View.VISIBLE, view(R.id.filtViewLSV).getVisibility());
        assertEquals("No Filter;Level 1;Level 2;Level 3;", labels(R.id.filtViewL));
        tapFilter(R.id.filtViewL, "Level 2");
        assertEquals(View.INVISIBLE, view(R.id.filtViewLSV).getVisibility());
        assertEquals(2, activity.adapter.getCount());
        // Level 2's first row is X-RAY, whose dash stays in the answer.
        tapRow(0);
        assertEquals("X-RAY", text(R.id.answerText));
    }

    @Test
    public void bothFiltersHoldTogetherAndNoFilterLiftsOne() {
        start();
        // Filters combine: Level 3 and Length 8 leave only ICE~CREAM, 3 plus 5 letters. The
        // buttons are clicked without opening their panels.
        tapFilter(R.id.filtViewL, "Level 3");
        tapFilter(R.id.filtView, "Length 8");
        assertEquals(1, activity.adapter.getCount());
        tapRow(0);
        assertEquals("ICE\nCREAM", text(R.id.answerText));
        tapFilter(R.id.filtView, "No Filter");
        // Lifting the length filter leaves both Level 3 rows.
        assertEquals(2, activity.adapter.getCount());
        tapFilter(R.id.filtViewL, "No Filter");
        assertEquals(6, activity.adapter.getCount());
    }

    // 9. Upgrade

    @Test
    public void boughtUpgradeIsApplied() {
        // With response 0 the buy answer carries purchase data holding the sku and the payload the
        // activity passed.
        BillingStore.purchaseResponse = 0;
        start();
        tapRow(0);
        view(R.id.upgButton).performClick();
        idle();
        assertUpgraded(true);
        assertEquals(View.INVISIBLE, view(R.id.answerView).getVisibility());
    }

    @Test
    public void ownedUpgradeIsApplied() {
        // 7 means the item is already owned; the button is clicked without opening an answer.
        BillingStore.purchaseResponse = 7;
        start();
        view(R.id.upgButton).performClick();
        idle();
        assertEquals("Previous purchase detected. Upgrade applied.", ShadowToast.getTextOfLatestToast());
        assertUpgraded(true);
    }

    @Test
    public void unpaidOrWronglySignedUpgradeChangesNothing() {
        // The default answer, 1 (cancelled), leaves everything as it was.
        start();
        view(R.id.upgButton).performClick();
        idle();
        assertUpgraded(false);
        BillingStore.purchaseResponse = 0;
        // An answer of bought that carries the payload "other" still leaves the flag at 0.
        activity.mHelper.launchPurchaseFlow(activity, "upgrade", 10001, activity.mPurchaseFinishedListener, "other");
        idle();
        assertUpgraded(false);
    }

    // 10. Ad banner

    @Test
    public void notUpgradedShowsBanner() {
        start();
        // The AdView is the container's first child; "Ad" shows that loadAd ran.
        AdView ad = (AdView) ((RelativeLayout) view(R.id.relativeLayout1)).getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        // At Robolectric's default density of 1, the width in pixels equals the 320 of
        // AdSize.BANNER.
        assertEquals(320, ad.getMaxWidth());
    }

    @Test
    @Config(qualifiers = "w480dp")
    public void wideDisplayShowsWideBanner() {
        start();
        // A 480dp-wide display gets the 468-wide IAB_BANNER.
        assertEquals(468, ((AdView) ((RelativeLayout) view(R.id.relativeLayout1)).getChildAt(0)).getMaxWidth());
    }

    @Test
    public void upgradedStartHasNoAdsOrWarnings() {
        cfg().edit().putInt("upgraded", 1).commit();
        start();
        assertUpgraded(true);
        // The banner container has no children when upgraded.
        assertEquals(0, ((RelativeLayout) view(R.id.relativeLayout1)).getChildCount());
        tapRow(0);
        assertEquals(View.INVISIBLE, view(R.id.warnText).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.upgButton).getVisibility());
    }

    // 11. Prompts by run

    void assertPromptAtRun(int run, String market) {
        // Seeded one short because start counts the run; the reset ensures the dialog comes from
        // this start.
        cfg().edit().putInt("runs13", run - 1).commit();
        ShadowAlertDialog.reset();
        start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String opened = shadowOf(activity).getNextStartedActivity().getDataString();
        // opened is the assertion message; when market is null, any store details link passes.
        assertTrue(opened, market == null ? opened.startsWith("market://details?id=") : opened.equals(market));
        // Destroyed so the next call starts a new activity.
        controller.pause().stop().destroy();
    }

    @Test
    public void promptsAtRunsTenTwentyAndThirty() {
        assertPromptAtRun(10, null);
        assertPromptAtRun(20, null);
        assertPromptAtRun(30, "market://details?id=com.syberex.piccombocheat&reviewId=0");
        ShadowAlertDialog.reset();
        // The following start counts run 31, and no dialog appears.
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // 12. Analytics and lifecycle

    @Test
    public void lifecycleReachesAnalyticsAndVideoAds() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // FlurryAgent and VunglePub print their events, so output is captured; finally restores
        // System.out even if start fails.
        System.setOut(new PrintStream(printed, true));
        try {
            start();
            controller.pause().stop();
        } finally {
            System.setOut(out);
        }
        String log = printed.toString();
        int started = log.indexOf("FlurryAgent: session started");
        int resumed = log.indexOf("VunglePub: resumed");
        int paused = log.indexOf("VunglePub: paused");
        int ended = log.indexOf("FlurryAgent: session ended");
        // Requires this order: analytics session start, video resume, video pause, then session
        // end.
        assertTrue(log, started >= 0 && resumed > started && paused > resumed && ended > paused);
        RoboMenu menu = new RoboMenu(activity);
        // The options menu is accepted but given no items.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());
    }
}
