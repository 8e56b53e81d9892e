/*
 * Robolectric tests of VoiceApi's calls and of VoiceDownloader.download against a local
 * StoreServer that is started before each test with two voices, only one of which is granted to
 * the user. Each VoiceDownloader is built from the application, an optional Host, a user, a device
 * id and the voices folder, and its request field gives the VoiceApi bound to them. Results arrive
 * through DownloadCallback while the test waits in awaitResult, so Host keeps the reports in a
 * list that is safe for concurrent adds and reads. The store is stopped after every test.
 */
package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppFixture.*;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tts.util.VoiceUtils;
import stubs.StoreServer;
import voice.VoiceApi;

/** VoiceApi and the download worker (VoiceDownloader.download -> x_2) against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class VoiceStoreTest {
    static final String USER = "ann@example.org";

    /** A screen receiving the download reports, as the app's download screens do. */
    public static class Host extends Activity implements DownloadCallback {
        /**
         * Reports are added by the download's callbacks while awaitResult iterates the list, and a
         * copy-on-write list lets both happen without a ConcurrentModificationException.
         */
        final List<int[]> reports = new CopyOnWriteArrayList<>();

        @Override
        public void onDownloadStatus(int type, int status) {
            reports.add(new int[] {type, status});
        }

        /**
         * Checks for the first report of type 1, which is the final result, every 20 ms up to 500
         * times (about 10 s); reports of type 2 carry progress.
         */
        int[] awaitResult() throws InterruptedException {
            for (int i = 0; i < 500; i++) {
                for (int[] r : reports) {
                    if (r[0] == 1) return r;
                }
                Thread.sleep(20);
            }
            throw new AssertionError("no download result");
        }
    }

    private StoreServer store;
    private File voices;

    @Before
    public void setUp() throws Exception {
        // The user is granted heather only, so the voice list reports rights "1" for heather and
        // "0" for alice.
        store = startStore(USER)
                .addVoice("heather", "Heather", "eng-USA", "1.2", "4.99", "1", FORMAT)
                .addVoice("alice", "Alice", "fra-FRA", "1.0", "4.99", "1", FORMAT)
                .grant(USER, "heather");
        voices = voicesFolder();
    }

    @After
    public void tearDown() {
        stopStore(store);
    }

    private VoiceDownloader downloader(Host host, String user) {
        // Every downloader uses the device id "dev-1", which is the id that disableDevice targets
        // later.
        return new VoiceDownloader(RuntimeEnvironment.getApplication(), host, user, "dev-1", voices.getPath());
    }

    @Test
    public void voiceApiCallsAgainstTheStore() {
        VoiceApi api = downloader(null, USER).request;
        // getNonce is static and takes the store URL and user directly, without a downloader.
        assertFalse(VoiceApi.getNonce(store.url(), USER).isEmpty());

        // Entries come back in the store's order; "ms" carries the voice version and "rights" the
        // grant state.
        ArrayList<HashMap<String, String>> list = api.getVoiceList();
        assertEquals(2, list.size());
        assertEquals("heather", list.get(0).get("id"));
        assertEquals("1", list.get(0).get("rights"));
        assertEquals("1.2", list.get(0).get("ms"));
        assertEquals(FORMAT, list.get(0).get("format"));
        assertEquals("0", list.get(1).get("rights"));

        assertTrue(api.verifyUser());
        // An account the store does not know fails verifyUser.
        assertFalse(downloader(null, "bob@example.org").request.verifyUser());
        assertEquals(1, api.getDeviceStatus("Pixel"));

        // With a minimum of 20, app version 19 gives 0 and version 20 gives 1, so the minimum
        // itself is accepted.
        store.setMinAppVersion(20);
        assertEquals(0, api.verifyAppVersion(19));
        assertEquals(1, api.verifyAppVersion(20));

        // registration: an owned voice moves between "1" and "2", an unowned one is refused
        assertEquals(0, api.registerVoice("Heather", "2"));
        assertEquals("2", store.rights(USER, "heather"));
        assertEquals(0, api.registerVoice("heather", "1"));
        assertEquals("1", store.rights(USER, "heather"));
        assertEquals(-1, api.registerVoice("alice", "2"));
        assertEquals("0", store.rights(USER, "alice"));
        assertEquals(-1, downloader(null, "bob@example.org").request.registerVoice("heather", "2"));

        // A package URL is returned only for an owned voice; an unowned one gives an empty string.
        assertTrue(api.getPackageUrl("heather", FORMAT).startsWith(store.url() + "/packages/"));
        assertEquals("", api.getPackageUrl("alice", FORMAT));

        // Disabling "dev-1" on the store turns the device status from 1 to 0.
        store.disableDevice("dev-1");
        assertEquals(0, api.getDeviceStatus("Pixel"));
    }

    @Test
    public void eraseAllAndErrorAnswers() {
        assertTrue(new File(voices, "heather").mkdirs());
        // an account the store does not know: ERASEALL wipes the voices folder
        assertNull(downloader(null, "bob@example.org").request.getVoiceList());
        assertFalse(voices.exists());

        VoiceApi api = downloader(null, USER).request;
        // With the store down, each call returns its failure value: a null list, -1, -1 and an
        // empty URL.
        store.stop();
        assertNull(api.getVoiceList());
        assertEquals(-1, api.verifyAppVersion(20));
        assertEquals(-1, api.registerVoice("heather", "2"));
        assertEquals("", api.getPackageUrl("heather", FORMAT));
    }

    @Test
    public void downloadInstallsAnOwnedVoice() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        downloader(host, USER).download("heather", FORMAT);
        int[] result = host.awaitResult();

        // The final report's status is 1 for success, and progress reports must rise strictly and
        // end at 100.
        assertEquals(1, result[1]);
        int last = -1;
        for (int[] r : host.reports) {
            if (r[0] == 2) {
                assertTrue(r[1] > last);
                last = r[1];
            }
        }
        assertEquals(100, last);
        // The installed folder holds an ini named from the language and voice name plus a version
        // file matching the store's "1.2", and the downloaded zip is removed afterwards.
        assertTrue(new File(voices, "heather/eng-USA-Heather.ini").isFile());
        assertTrue(VoiceUtils.checkVoiceVersion("heather", "1.2") && VoiceUtils.voiceVersionOk);
        assertEquals(0, voices.list((d, n) -> n.endsWith(".zip")).length);
    }

    @Test
    public void corruptedOrUnownedPackageFailsCleanly() throws Exception {
        // A corrupted package ends with status 0, leaves no voice folder and leaves no zip behind.
        store.corrupt("heather");
        Host host = Robolectric.buildActivity(Host.class).create().get();
        downloader(host, USER).download("heather", FORMAT);
        assertEquals(0, host.awaitResult()[1]);
        assertFalse(new File(voices, "heather").exists());
        assertEquals(0, voices.list((d, n) -> n.endsWith(".zip")).length);

        Host other = Robolectric.buildActivity(Host.class).create().get();
        // A voice the user does not own also ends with status 0 and installs nothing.
        downloader(other, USER).download("alice", FORMAT);
        assertEquals(0, other.awaitResult()[1]);
        assertFalse(new File(voices, "alice").exists());
    }
}
