/*
 * Drives SplshActivity under Robolectric from the app's launch intent in four cases: a served
 * config entry for this package, an entry whose interstitial id is "NA", a config that lacks this
 * package or that the server fails to read, and no active network. The online cases write JSON
 * through TestSupport.serveAdConfig and spin the main looper with idleUntil until the splash
 * starts its next activity, because the request completes in real time rather than on the paused
 * looper's clock. The offline case instead advances looper time in two steps around the launch
 * delay.
 */
package com.pelvavex.statusdownloader.savestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.time.Duration;

/** Jobs 1 and 2: the splash screen, online through the ad config and offline. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Key under which the config holds this app's entry; expected ids are read from that entry.
     */
    private static final String PACKAGE = "com.savestatus.statusdownloader.savestatus";

    @Before
    public void setUp() {
        // Static fields outlive each activity and each test in one JVM, so they are reset here;
        // otherwise a value loaded by an earlier test could satisfy a later assertion.
        SplshActivity.admobBannerId = "NA";
        SplshActivity.privacyPolicyUrl = "";
    }

    private SplshActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's own launcher intent, as a home-screen start would; setup() takes the
        // activity through create, start, resume and visible.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(SplshActivity.class, launcher).setup().get();
    }

    @Test
    public void onlineStartLoadsAdIdsAndRunsTheChainToStartActivity() throws Exception {
        // The expected ids come from the same JSON that is served, so the test holds for whatever
        // ids that file carries.
        JSONObject config = TestSupport.shippedAdConfig();
        TestSupport.serveAdConfig(config);
        SplshActivity activity = launch();
        ShadowActivity splash = shadowOf(activity);
        // peek leaves the started intent queued, so the getNextStartedActivity call below still
        // finds it.
        TestSupport.idleUntil(() -> splash.peekNextStartedActivity() != null);

        JSONObject entry = config.getJSONObject(PACKAGE);
        assertEquals(entry.getString("admob_banner"), SplshActivity.admobBannerId);
        assertEquals(entry.getString("privacy_policy"), SplshActivity.privacyPolicyUrl);
        Intent next = splash.getNextStartedActivity();
        assertEquals(TestSupport.component(StartActivity.class), next.getComponent());
        assertEquals("ads", next.getStringExtra("ads"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void naInterstitialOpensStartActivityAtOnce() throws Exception {
        JSONObject config = TestSupport.shippedAdConfig();
        // Only the in-memory copy is changed before it is written out for the server.
        config.getJSONObject(PACKAGE).put("admob_ineterstitial", "NA");
        TestSupport.serveAdConfig(config);
        SplshActivity activity = launch();
        ShadowActivity splash = shadowOf(activity);
        // No ad is loaded: the activity opens as the response is handled, with nothing posted after.
        TestSupport.idleUntil(() -> SplshActivity.admobBannerId.startsWith("stub"));
        // No further idling happens before this check, so the start must already be queued by the
        // time the banner id from the served entry is in place.
        assertEquals(TestSupport.component(StartActivity.class), splash.getNextStartedActivity().getComponent());
    }

    @Test
    public void anUnknownPackageOrAFailedRequestStillOpensStartActivity() throws Exception {
        // An entry exists only for another package, so the lookup for this one finds nothing, yet
        // the splash still moves on.
        TestSupport.serveAdConfig(new JSONObject().put("some.other.app", new JSONObject()));
        ShadowActivity splash = shadowOf(launch());
        TestSupport.idleUntil(() -> splash.peekNextStartedActivity() != null);
        assertEquals(TestSupport.component(StartActivity.class), splash.getNextStartedActivity().getComponent());

        // A data file the server cannot read makes it answer 500.
        Files.write(TestSupport.AD_CONFIG.toPath(), "not json".getBytes("UTF-8"));
        // The second launch reuses the server started earlier, which now reads the unreadable
        // file.
        SplshActivity failed = launch();
        TestSupport.idleUntil(() -> shadowOf(failed).peekNextStartedActivity() != null);
        assertEquals("ads", shadowOf(failed).getNextStartedActivity().getStringExtra("ads"));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void offlineStartOpensStartActivityAfterTheDelay() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the splash take its offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplshActivity activity = launch();
        ShadowActivity splash = shadowOf(activity);
        // Advancing 1700 ms and then 150 ms more brackets the delay: nothing has started at 1700
        // ms and the start is there by 1850 ms, so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertNull(splash.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent next = splash.getNextStartedActivity();
        assertEquals(TestSupport.component(StartActivity.class), next.getComponent());
        assertEquals("ads", next.getStringExtra("ads"));
    }
}
