/*
 * Tests VersionManger's update check against a MockWebServer. The request is built from a base URL
 * in a system property plus the app's version code. The JSON reply chooses between a dismissible
 * banner leading to an app market, a forced dialog that opens the download link or exits, and no
 * prompt at all. Every path ends by running the next-step callback, which nextRuns counts, while
 * weakUpdates counts the callback for the soft case.
 */
package com.calrarex.androidLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    HostActivity activity;
    MockWebServer server = new MockWebServer();
    AtomicInteger nextRuns = new AtomicInteger();
    AtomicInteger weakUpdates = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Version code 2 is the value the request must carry as cell_ver.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .setLongVersionCode(2);
        new SplashWin(activity).ShowSplash();
        server.start();
        // Pointing the checker's base URL at the mock server keeps these tests off the network.
        System.setProperty("calrarex.update.server", server.url("/v/1/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("calrarex.update.server");
        server.shutdown();
    }

    void check(String answer) {
        // A null answer enqueues nothing, for the test that has shut the server down.
        if (answer != null)
            server.enqueue(new MockResponse().setBody(answer));
        new VersionManger(activity, nextRuns::incrementAndGet).check(weakUpdates::incrementAndGet);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 500 × 10 ms = 5 s of wall time, because the reply comes from the server's
        // own thread. The looper is idled each round so posted UI work runs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void olderVersionGetsTheBannerAndTheMarket() throws Exception {
        // With activity checking on, startActivity fails for an intent that no installed activity
        // resolves, so only a registered market can be opened.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName market = new ComponentName("com.market.b", "com.market.b.Details");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(market, filter);

        // The braces list candidate market packages, of which only com.market.b is installed; the
        // text after them is the message.
        check("{\"url\":\"http://127.0.0.1/xuewei.apk\",\"bforce\":\"false\","
                + "\"msg\":\"{com.market.a;com.market.b;}新增了五十个穴位的讲解和图示\"}");
        View banner = activity.findViewById(R.id.update_weak);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("/v/1/checkapk.php?cell_ver=2", server.takeRequest().getPath());
        assertEquals(1, weakUpdates.get());
        // The message keeps its first 10 characters and gains ..., so the 14-character text shows
        // as 新增了五十个穴位的讲....
        assertEquals("新增了五十个穴位的讲...", ((TextView) activity.findViewById(R.id.version_msg)).getText().toString());

        banner.performClick();
        // Tapping the banner hides it and opens the dialog whose enter button goes to the market.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.market.b", started.getPackage());
        assertEquals("market://details?id=" + activity.getPackageName(), started.getDataString());
        assertEquals(1, nextRuns.get());
    }

    @Test
    public void upToDateRunsNextAndShowsNothing() throws Exception {
        // A body of null means no newer version is offered.
        check("null");
        waitFor(() -> nextRuns.get() == 1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.update_weak).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpdateOffersTheBrowserOrExit() throws Exception {
        check("{\"url\":\"http://127.0.0.1/xuewei.apk\",\"bforce\":\"true\",\"msg\":\"必须更新\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
        VersionDialog dialog = (VersionDialog) ShadowDialog.getLatestDialog();
        // A forced update skips the banner callback.
        assertEquals(0, weakUpdates.get());

        dialog.findViewById(R.id.btn_enter).performClick();
        assertEquals("http://127.0.0.1/xuewei.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, nextRuns.get());

        TextView exit = dialog.findViewById(R.id.btn_exit);
        assertEquals(activity.getString(R.string.exit), exit.getText().toString());
        // The dialog still works after enter, and its exit button finishes the activity.
        exit.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedChecksRunNext() throws Exception {
        // An HTML error page, JSON lacking url and a refused connection each still run next. The
        // counter is not reset, so it reaches 1, 2 and 3.
        check("<html>502 Bad Gateway</html>");
        waitFor(() -> nextRuns.get() == 1);
        check("{\"msg\":\"no url\"}");
        waitFor(() -> nextRuns.get() == 2);

        server.shutdown();
        check(null);
        waitFor(() -> nextRuns.get() == 3);
    }
}
