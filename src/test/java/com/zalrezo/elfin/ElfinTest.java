/*
 * Robolectric tests that drive the splash and ad screens end to end, with all HTTPS traffic sent
 * through a local proxy server that answers from a properties file. Tests rewrite that file
 * through answer(), and the server reads it again for each request, so replies can change between
 * splash launches within one test. Requests run on real threads while the main looper's clock
 * stays paused, so idle() alternates real sleeps with simulated looper time until a condition
 * holds. Assertions then inspect started intents, dialogs, views and the server's request list,
 * which is cleared before each test.
 */
package com.zalrezo.elfin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrezo.elfin.activity.AdActivity;
import com.zalrezo.elfin.activity.ElfinFreeActivity;
import com.zalrezo.elfin.activity.SplashActivity;
import com.zalrezo.elfin.entity.AdPassData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import vendor.VendorServer;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each task of the app, through its own activities, against the vendor server stand-in (stubs/) on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ElfinTest {

    /**
     * Status 3 with an empty remark; startTwiceRequestsTheAd shows that two such replies lead on
     * to the ad request and AdActivity.
     */
    private static final String START = status(3, "");
    private static final String IMAGE = "https://api.vendor.example/ad.png";
    private static final String LINK = "https://www.example.com/";
    /**
     * A single ad entry whose id, image URL and link must all arrive in the AdActivity intent.
     */
    private static final String AD = "{\"Data\":[{\"Id\":\"7\",\"Url\":\"" + IMAGE + "\",\"Link\":\"" + LINK + "\"}]}";
    private static VendorServer server;
    /**
     * The server reads this properties file on every request; answer() and some tests overwrite
     * it.
     */
    private static File data;

    @BeforeClass
    public static void startServer() throws Exception {
        // The image goes beside the data file because the server serves a request path from that
        // folder when no key matches, so /ad.png resolves to this copy.
        File folder = Files.createTempDirectory("vendor").toFile();
        Files.copy(new File("stubs/ad.png").toPath(), new File(folder, "ad.png").toPath());
        data = new File(folder, "vendor.properties");
        // The file must exist before the server answers anything; these defaults lead down the ad
        // path.
        answer(START, START, AD);
        // Sets the JVM's https proxy and trust store, so requests to the app's real host names
        // reach this server.
        server = VendorServer.proxy(data);
    }

    @Before
    public void clearRequests() {
        // One list records requests across all tests, so it is emptied here to keep each test's
        // assertions to its own requests.
        server.requests.clear();
    }

    @After
    public void letRequestsEnd() throws Exception {
        // Up to 20 steps, that is 2 s of looper time, so background requests can end before the
        // next test clears the list and rewrites the file.
        idle(20, () -> false);
    }

    /**
     * For example, status(2, "first") gives {"status":"2","remark":"first"}.
     */
    private static String status(int status, String remark) {
        return "{\"status\":\"" + status + "\",\"remark\":\"" + remark + "\"}";
    }

    private static void answer(String first, String second, String ad) throws Exception {
        // Each key is a path, with its query when there is one; the = inside the query is escaped
        // because Properties would otherwise split the key there. Only site 1 has an ad_show
        // answer, and ad_click always answers an empty object.
        Files.write(data.toPath(), Arrays.asList("/api/template_manager=" + first,
                "/api/monomer_installation_package=" + second, "/api/ad_show?site\\=1=" + ad, "/api/ad_click={}"), UTF_8);
    }

    /** Lets the main looper's time pass, 100 ms a step, while requests run, until done holds or steps run out. */
    private static boolean idle(int steps, Callable<Boolean> done) throws Exception {
        // The condition is checked before each step, so one that already holds costs no time; the
        // final check is returned so callers can assert on it.
        for (int step = 0; step < steps && !done.call(); step++) {
            // Real time for the worker threads to reach the server, since only the looper's clock
            // is simulated.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return done.call();
    }

    private static Activity splash() {
        // setup() takes the activity through create, start, resume and visible, so the splash
        // starts its work immediately.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static ActivityController<AdActivity> ad(String id, String url, String link) throws Exception {
        AdPassData adPassData = new AdPassData();
        adPassData.adImgUrl = url;
        adPassData.adDataId = id;
        adPassData.adJumpLink = link;
        // Builds the intent the same way the app does, with the extra keyed by AdActivity's
        // canonical name, which AdActivity.onCreate reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class)
                .putExtra(AdActivity.class.getCanonicalName(), adPassData);
        final ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).setup();
        // Waits until the ad container is shown, or until the activity is finishing, which is the
        // outcome when the image cannot be loaded.
        idle(200, () -> controller.get().findViewById(R.id.id_rl_splash_ad).isShown()
                || controller.get().isFinishing());
        return controller;
    }

    private static Activity finished(final Activity activity) throws Exception {
        // Waits up to 200 steps; callers assert afterwards, so a timeout shows up as a failed
        // assertion.
        idle(200, activity::isFinishing);
        return activity;
    }

    private static Intent started() {
        // Removes and returns the oldest intent started through the application, or null when none
        // remains.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Checks the handoff: the source activity is finishing, and the next started intent names the
     * given class.
     */
    private static void assertOpens(Class<?> activity, Activity from) {
        assertTrue(from.isFinishing());
        assertEquals(activity.getName(), started().getComponent().getClassName());
    }

    private static TextView message() throws Exception {
        // Dialogs appear only after background replies arrive, so this waits until the latest one
        // is showing before reading its message view.
        idle(200, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_message);
    }

    private static int color(LinearLayout dots, int index) {
        // The casts require each child of the dot row to be an ImageView whose drawable is a
        // GradientDrawable.
        return ((GradientDrawable) ((ImageView) dots.getChildAt(index)).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void splashShowsSixDotsWithTheBlueOneMovingEvery100ms() {
        LinearLayout dots = splash().findViewById(R.id.id_ll_dot);
        assertEquals(6, dots.getChildCount());
        assertEquals(Color.parseColor("#3c7ac5"), color(dots, 0));
        assertEquals(Color.parseColor("#bababa"), color(dots, 1));
        // 100 ms of looper time moves the blue dot from index 0 to index 1 and turns index 0 grey.
        shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(Color.parseColor("#bababa"), color(dots, 0));
        assertEquals(Color.parseColor("#3c7ac5"), color(dots, 1));
    }

    @Test
    public void offlineShowsTheNetworkDialogWhoseRetryChecksAgain() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so connectivity can be restored after the offline part of the test.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes NetworkUtils.isAvailable report offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity activity = splash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The network dialog ignores back presses and outside taps, so the user has to choose one
        // of its actions.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.id_tv_setting).performClick();
        // The settings button opens the data roaming settings screen.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Retrying while still offline replaces the dialog with a new one and makes no server
        // request.
        dialog.findViewById(R.id.id_tv_reset).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertFalse(dialog.isShowing());
        assertTrue(again.isShowing());
        assertTrue(server.requests.isEmpty());

        shadowOf(manager).setActiveNetworkInfo(online);
        // With the network restored, retry goes on to the template status request.
        again.findViewById(R.id.id_tv_reset).performClick();
        assertTrue(idle(200, () -> server.requests.contains("https://api.vendor.example/api/template_manager")));
    }

    @Test
    public void closedAppShowsItsRemarkWithoutCrlfElseVersionDisable() throws Exception {
        // Properties turns the escaped \r\n into a real CR LF in the reply, and the app must show
        // the remark with it removed.
        answer(status(1, "Closed\\r\\nnow"), START, AD);
        splash();
        assertEquals("Closednow", message().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // An empty remark falls back to the version_disable string.
        answer(status(1, ""), START, AD);
        Activity activity = splash();
        assertEquals(activity.getString(R.string.version_disable), message().getText().toString());
        // The request list covers both launches, so neither closed reply led on to the second
        // status check.
        assertFalse(server.requests.contains("https://api.vendor.example/api/monomer_installation_package"));
    }

    @Test
    public void tipsRemarkShowsAfterStartAndItsButtonRequestsTheAd() throws Exception {
        // Status 2 shows its remark; the known button dismisses the dialog and the flow continues
        // to AdActivity.
        answer(status(2, "first"), START, AD);
        Activity activity = splash();
        assertEquals("first", message().getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.id_tv_known).performClick();
        assertFalse(dialog.isShowing());
        assertOpens(AdActivity.class, finished(activity));
    }

    @Test
    public void secondTipsShowsTheFirstRemarkElseItsOwnElseRequestsTheAd() throws Exception {
        // The first check's remark wins; an empty first remark defers to the second check's
        // remark; when both are empty the flow goes straight on to the ad.
        answer(status(2, "first"), status(2, "second"), AD);
        splash();
        assertEquals("first", message().getText().toString());
        // Dismissed so that message() waits for the next launch's dialog instead of reading this
        // one again.
        ShadowDialog.getLatestDialog().dismiss();

        answer(status(2, ""), status(2, "second"), AD);
        splash();
        assertEquals("second", message().getText().toString());

        answer(status(2, ""), status(2, ""), AD);
        assertOpens(AdActivity.class, finished(splash()));
    }

    @Test
    public void startTwiceRequestsTheAdAndOpensAdActivityWithIt() throws Exception {
        answer(START, START, AD);
        finished(splash());
        Intent intent = started();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // The ad's three fields arrive under the canonical-name key that AdActivity reads.
        AdPassData adPassData = intent.getParcelableExtra(AdActivity.class.getCanonicalName());
        assertEquals(IMAGE, adPassData.adImgUrl);
        assertEquals("7", adPassData.adDataId);
        assertEquals(LINK, adPassData.adJumpLink);
    }

    @Test
    public void failedStatusCheckLeavesTheSplash() throws Exception {
        // With an empty data file no path has an answer and no matching file exists, so every
        // request gets 404 and the status check yields null.
        Files.write(data.toPath(), new byte[0]);
        Activity activity = splash();
        idle(200, () -> !server.requests.isEmpty());
        // Extra time after the first request, so that any delayed reaction would have time to show
        // before the checks.
        idle(10, () -> false);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noAdFailedAdRequestAndFailedImageOpenElfinFree() throws Exception {
        // An empty ad list leads to ElfinFreeActivity.
        answer(START, START, "{\"Data\":[]}");
        assertOpens(ElfinFreeActivity.class, finished(splash()));
        // Without an ad_show key the ad request gets 404, which also leads to ElfinFreeActivity.
        Files.write(data.toPath(), Arrays.asList("/api/template_manager=" + START,
                "/api/monomer_installation_package=" + START), UTF_8);
        assertOpens(ElfinFreeActivity.class, finished(splash()));
        // No file exists for missing.png beside the data file, so the image request fails and the
        // ad screen hands over.
        assertOpens(ElfinFreeActivity.class, ad("7", "https://api.vendor.example/missing.png", LINK).get());
    }

    @Test
    public void adScreenShowsTheImageAndCountsDownFiveSecondsToElfinFree() throws Exception {
        Activity activity = ad("7", IMAGE, "market://details?id=7").get();
        // The image is tapped before the checks, so the countdown below must run regardless of
        // that tap.
        activity.findViewById(R.id.id_img_splash_ad).performClick();
        TextView countdown = activity.findViewById(R.id.id_countdown_time);
        assertTrue(countdown.isShown());
        assertEquals("Skip 5", countdown.getText().toString());
        // One second of looper time lowers the label by one, because SecondTimer posts each tick
        // at its exact second.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("Skip 4", countdown.getText().toString());
        // 1 s + 4.1 s passes the 5 s mark, so the timer finishes and the screen hands over to
        // ElfinFreeActivity.
        shadowOf(getMainLooper()).idleFor(4100, TimeUnit.MILLISECONDS);
        assertOpens(ElfinFreeActivity.class, activity);
    }

    @Test
    public void tapOnTheCountdownSkipsToElfinFree() throws Exception {
        Activity activity = ad("7", IMAGE, LINK).get();
        // Tapping the countdown label skips the rest of the wait.
        activity.findViewById(R.id.id_countdown_time).performClick();
        assertOpens(ElfinFreeActivity.class, activity);
    }

    @Test
    public void adClickIsReportedOncePerIdOpensTheLinkAndLeavesOnReturn() throws Exception {
        ActivityController<AdActivity> controller = ad("7", IMAGE, LINK);
        View image = controller.get().findViewById(R.id.id_img_splash_ad);
        // Two taps for id 7 and one for id 8, while only one report per id may reach the server.
        image.performClick();
        image.performClick();
        ad("8", IMAGE, LINK).get().findViewById(R.id.id_img_splash_ad).performClick();
        // Waits for the report for id 8, then a little longer so that a duplicate for id 7 would
        // have time to arrive.
        assertTrue(idle(200, () -> server.requests.contains("https://logapi.vendor.example/api/ad_click?id=8")));
        idle(5, () -> false);
        assertEquals(Arrays.asList("https://logapi.vendor.example/api/ad_click?id=7",
                "https://logapi.vendor.example/api/ad_click?id=8"),
                server.requests.stream().filter(request -> request.contains("ad_click")).collect(Collectors.toList()));

        // The oldest started intent is the first tap's view intent for the link.
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(LINK), browser.getData());
        // Drops the remaining intents, such as those from the later taps, so the check below sees
        // only new ones.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // After a click, six seconds of looper time, more than the countdown, start nothing while
        // the user is at the link.
        shadowOf(getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertNull(started());
        // Returning to the activity, modelled here as a pause followed by a resume, is what hands
        // over to ElfinFreeActivity.
        controller.pause().resume();
        assertOpens(ElfinFreeActivity.class, controller.get());
    }
}
