/*
 * Checks the SDK's singletons one by one from the test activity: init, MAX rewarded ads, AppsFlyer
 * events, custom server events and the rating dialog. Each test records callbacks as short strings
 * in the events list and then compares the whole list, so both which callbacks fire and their
 * order count. Server traffic is checked with requestTo and console output with printed.
 * Asynchronous answers are awaited with idleUntil or by idling the main looper.
 */
package com.belvenia.boardgameand;

import static com.belvenia.boardgameand.UnityHostExample.idleUntil;
import static com.belvenia.boardgameand.UnityHostExample.requestTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import com.applovin.mediation.MaxRewardedAdListener;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.RatingView;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SdkTest extends GameTestBase {
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test;
     * callbacks append in the order they run.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void initSdkRefusesNoActivityAndNoAppIdAndKeepsTheFirstInit() {
        List<Boolean> results = new ArrayList<>();
        LeyoGameSDK sdk = LeyoGameSDK.getInstance();
        // A null activity and then an empty app id are each refused: both calls answer false and
        // leave the SDK uninitialized.
        sdk.initSDK(null, "app", results::add);
        sdk.initSDK(activity, "", results::add);
        assertFalse(sdk.isInit());
        sdk.initSDK(activity, "app", results::add);
        // Once initialized, a further init is ignored: its callback never runs, so events stays
        // empty, and the app id stays "app".
        sdk.initSDK(activity, "other", ok -> events.add("second init answered"));
        // A second of looper time lets callbacks posted to the main looper run before the lists
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(false, false, true), results);
        assertTrue(events.isEmpty());
        assertEquals("app", sdk.getAppId());
        assertEquals("1.0.5", sdk.getVer());
        assertEquals("5e1f0c7a93b2d846", sdk.getUid());
    }

    /**
     * Turns each rewarded-ad callback into an entry in events; the price is appended as Java
     * prints a double, so 0.015 gives "completed 0.015".
     */
    private final LeyoRewardVideoAdCallback ad = new LeyoRewardVideoAdCallback() {
        public void onRewardVideoAdLoaded() { events.add("loaded"); }
        public void onRewardVideoAdStarted() { events.add("started"); }
        public void onRewardVideoAdFailed(String code, String message) { events.add("failed " + code + " " + message); }
        public void onRewardVideoAdCompleted(double price) { events.add("completed " + price); }
        public void onRewardVideoAdClicked() { events.add("clicked"); }
    };

    @Test
    public void rewardedAdPlaysThroughAndReportsItsRevenue() throws Exception {
        login();
        LeyoMax max = LeyoMax.getInstance();
        max.initSDK(activity, false, () -> events.add("initialized"));
        max.loadRewardVideoAd("reward-unit", ad);
        // Shows only after the load has made the ad ready; idleUntil fails the test if its time
        // limit runs out first.
        idleUntil(max::isRewardVideoAdReady);
        max.showRewardVideoAd();
        // Four entries: the init callback, then loaded, started and completed; clicked never fires
        // in this flow.
        idleUntil(() -> events.size() == 4);
        assertEquals(Arrays.asList("initialized", "loaded", "started", "completed 0.015"), events);
        assertFalse(max.isRewardVideoAdReady());
        // The last body sent to /api/v1.user/ads carries as ecpm the same 0.015 the completed
        // callback got; a delta of 0 demands an exact match.
        assertEquals(0.015, new JSONObject(requestTo(server, "/api/v1.user/ads")).getDouble("ecpm"), 0);
    }

    @Test
    public void rewardedAdThatFailsToLoadOrClosesBeforeItsRewardFails() throws Exception {
        LeyoMax max = LeyoMax.getInstance();
        max.initSDK(activity, false, null);
        // An empty ad unit id is refused with code -5001 and "No ad unit id".
        max.loadRewardVideoAd("", ad);
        idleUntil(() -> !events.isEmpty());
        // The listener is private, so reflection fetches it by field name, and renaming the field
        // makes getDeclaredField throw. Calling onAdHidden directly plays an ad closed before its
        // reward, reported as failure -1.
        Field listener = LeyoMax.class.getDeclaredField("mMaxRewardedAdListener");
        listener.setAccessible(true);
        ((MaxRewardedAdListener) listener.get(max)).onAdHidden(null);
        assertEquals(Arrays.asList("failed -5001 No ad unit id", "failed -1 广告未播放完成"), events);
    }

    /**
     * Runs calls with System.out swapped for an in-memory buffer and returns what they printed;
     * finally restores the old stream even when calls throws, so later output is not swallowed.
     */
    private static String printed(Runnable calls) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            calls.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void appsFlyerEventsGoOutOnlyAfterInit() {
        String userId = login();
        LeyoAppsFlyer appsFlyer = LeyoAppsFlyer.getInstance();
        assertEquals("", printed(appsFlyer::loginEvent));
        appsFlyer.initSDK(activity, "dev-key", new LeyoAppsFlyerInitCallback() {
            public void onSuccess() { events.add("started"); }
            public void onError(int code, String msg) { events.add("error"); }
        });
        // Either init callback adds an entry, so this only waits for init to finish; the asserts
        // on the output show that it succeeded.
        idleUntil(() -> !events.isEmpty());
        String printed = printed(() -> {
            appsFlyer.loginEvent();
            appsFlyer.purchaseEvent("4.99");
            appsFlyer.rewardEvent("15.0", "reward-unit", "max");
        });
        assertTrue(printed, printed.contains("AppsFlyer event login {") && printed.contains("userid=" + userId));
        assertTrue(printed, printed.contains("AppsFlyer event purchase_success {") && printed.contains("price=4.99"));
        assertTrue(printed, printed.contains("AppsFlyer event ads_success {") && printed.contains("ecpm=15.0"));
    }

    @Test
    public void logEventSendsTheJsonValuesAndDropsMalformedJson() {
        String printed = printed(() -> {
            LeyoAppsFlyer.getInstance().logEvent(activity, "level_up", "{\"level\":3,\"tags\":[1]}");
            // Malformed JSON sends no event, so its name never appears in the output; the empty
            // string of the next call still sends an event with no values.
            LeyoAppsFlyer.getInstance().logEvent(activity, "broken", "{level");
            LeyoAppsFlyer.getInstance().logEvent(activity, "empty", "");
        });
        assertTrue(printed, printed.contains("level=3") && printed.contains("tags=[1]"));
        assertFalse(printed, printed.contains("broken"));
        assertTrue(printed, printed.contains("AppsFlyer event empty {}"));
    }

    @Test
    public void customEventsAreSentOnlyForALoggedInUser() throws Exception {
        // Sent before login, this event must never reach the server; the check below searches
        // every recorded request for its name.
        LeyoEvent.getInstance().event(activity, "before_login", "1");
        login();
        LeyoEvent.getInstance().event(activity, "tutorial_done", "step_5");
        JSONObject sent = new JSONObject(requestTo(server, "/api/v1.user/custom_event"));
        assertEquals("tutorial_done", sent.getString("event_name"));
        assertEquals("step_5", sent.getString("event_value"));
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("before_login")));
    }

    /**
     * Shows the rating dialog with listeners that record the rating and the review result, then
     * idles so the dialog is up before the caller looks for it.
     */
    private void show(RatingParam param) {
        RatingView.getInstance().showView(activity, param, rating -> events.add("rating " + rating), new LeyoGooglePlayReviewListener() {
            public void OnCompleteListener() { events.add("review"); }
            public void OnErrorListener(String msg) { events.add("review error " + msg); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the title and star tint come from the param, then picks stars; picking alone
     * closes the dialog, with no button press.
     */
    private RatingParam showRating(float stars) {
        RatingParam param = new RatingParam();
        param.mTitle = "Enjoying the game?";
        param.mStarColor = Color.YELLOW;
        show(param);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(param.mTitle, ((TextView) dialog.findViewById(R.id.tv_rating_title)).getText().toString());
        RatingBar bar = dialog.findViewById(R.id.custom_rating_bar);
        assertEquals(Color.YELLOW, bar.getProgressTintList().getDefaultColor());
        bar.setRating(stars);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return param;
    }

    @Test
    public void ratingOfFourOrMoreOpensTheStoreReview() {
        // 4 stars leads on to the store review, while 3 stars in the next test does not.
        showRating(4f);
        assertEquals(Arrays.asList("rating 4.0", "review"), events);
    }

    @Test
    public void ratingUnderFourOpensNoReviewAndTheRealViewSkipsTheStars() {
        RatingParam param = showRating(3f);
        // With isShowRealRatingView set, the same param skips the custom stars: it reports a
        // rating of 0.0 and goes straight to the review.
        param.isShowRealRatingView = true;
        show(param);
        assertEquals(Arrays.asList("rating 3.0", "rating 0.0", "review"), events);
    }
}
