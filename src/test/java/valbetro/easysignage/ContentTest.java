/*
 * Checks the player's content pipeline end to end against a Portal. Files are downloaded, checked
 * and stored under main.localStorage before a layout shows, and a bad download leaves the stored
 * layout playing. A restart without the portal plays what is stored, and a stalled download blocks
 * neither the UI nor later staging. HTML zip apps are served from a local HTTP server and rebuilt
 * when damaged, and files no media uses are removed. Most tests begin with play(), which waits for
 * the two layers of the portal's layout to start, and repository reads go through
 * PlayerHarness.offMain.
 */
package valbetro.easysignage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valbetro.easysignage.PlayerHarness.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import roomdb.Layer;
import roomdb.Media;
import servers.Portal;
import util.MD5;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ContentTest {
    private Portal portal;
    private MainActivity main;
    private File storage;

    @Before
    public void setUp() throws Exception {
        portal = new Portal();
        main = PlayerHarness.start(portal);
        storage = new File(main.localStorage);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /** Layers on screen, counted once each has started its slideshow. */
    private int layers() {
        // A LayerView is counted only once its pagerAdapter is set, so a layer that has been added
        // but is not yet playing is left out.
        int started = 0;
        for (int i = 0; i < main.mainLayout.getChildCount(); i++) {
            if (main.mainLayout.getChildAt(i) instanceof LayerView && ((LayerView) main.mainLayout.getChildAt(i)).pagerAdapter != null) {
                started++;
            }
        }
        return started;
    }

    /** The portal pairs the player and hands it its layout; both layers start. */
    private void play() throws Exception {
        // Pairing is switched on before the feed, so this one feed both registers the player and
        // delivers the layout. The wait needs both layers started.
        portal.registered = true;
        portal.feed(main);
        waitFor(() -> layers() == 2);
    }

    private Media clock() throws Exception {
        // The media list is read off the main thread through offMain. The first item with id clock
        // is returned, and if there is none the test fails.
        for (Media m : PlayerHarness.offMain(main.mRepository::getMedia)) {
            if (m.getId().equals("clock")) {
                return m;
            }
        }
        throw new AssertionError("no clock app");
    }

    @Test
    public void filesAreFetchedAndCheckedBeforeTheLayoutShows() throws Exception {
        play();
        File welcome = new File(storage, "welcome.png");
        assertTrue(welcome.isFile());
        // The download dialog was created during the first download and is closed again once the
        // layout shows.
        assertNotNull(main.dialog.downloadDialog);
        assertFalse(main.dialog.downloadDialog.isShowing());
        Media clock = clock();
        assertTrue(new File(storage, clock.getLocalFilename()).isFile());
        // The clock app's zip is stored and extracted, so it is ready to render.
        assertTrue(main.isHtmlZipRenderReady(clock));

        // A second feed of the same layout must not fetch welcome.png again, so its hit count
        // stays at 1.
        portal.feed(main);
        PlayerHarness.settle();
        assertEquals(1, (int) portal.hits.get("/media/welcome.png"));
    }

    @Test
    public void aDamagedFileKeepsTheOldLayoutPlayingUntilItIsFetchedRight() throws Exception {
        play();

        // The good bytes are kept to be served again later. The next layout differs from the
        // current one only by its id, LY2.
        byte[] good = Files.readAllBytes(new File(storage, "welcome.png").toPath());
        String next = portal.layoutJson().replace("\"LY1\"", "\"LY2\"");
        portal.put("/media/welcome.png", "damaged in transit".getBytes(StandardCharsets.UTF_8));
        // The local copy is deleted so that the player must download the damaged bytes for LY2.
        new File(storage, "welcome.png").delete();
        Portal.call(main, "setLayout", next);
        // Two settles let the download and its check run. The damaged file is not kept, and both
        // the repository and the view at child 1 still hold LY1.
        PlayerHarness.settle();
        PlayerHarness.settle();
        assertFalse(new File(storage, "welcome.png").exists());
        List<Layer> playing = PlayerHarness.offMain(main.mRepository::getLayers);
        assertEquals("LY1", playing.get(0).getLayout_id());
        assertEquals("LY1", ((LayerView) main.mainLayout.getChildAt(1)).layer.getLayout_id());

        portal.put("/media/welcome.png", good);
        // With the good bytes back, 61 s of looper time pass so the player tries again. The view
        // then switches to LY2, and the stored file's trimmed MD5 matches the one the repository
        // holds for its first media item.
        PlayerHarness.advance(61);
        waitFor(() -> ((LayerView) main.mainLayout.getChildAt(1)).layer.getLayout_id().equals("LY2"));
        assertEquals(MD5.calculateMD5(new File(storage, "welcome.png").getPath()).trim(),
                PlayerHarness.offMain(main.mRepository::getMedia).get(0).getMd5());
    }

    @Test
    public void aRestartWithThePortalAwayShowsTheStoredLayout() throws Exception {
        play();
        portal.stop();
        // The first activity is paused, stopped and destroyed before a second one is started
        // against the same portal, which is now stopped.
        PlayerHarness.started.pause().stop().destroy();

        main = PlayerHarness.start(portal);
        // After 20 s of looper time, both layers play from storage and the loading dialog is
        // closed.
        PlayerHarness.advance(20);
        assertEquals(2, layers());
        assertFalse(main.dialog.loadingDialog.isShowing());
    }

    @Test
    public void aSlowDownloadHoldsNeitherTheUiNorALayoutStagedMeanwhile() throws Exception {
        play();
        byte[] welcome = Files.readAllBytes(new File(storage, "welcome.png").toPath());
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 on loopback lets the system pick a free port. The handler signals asked and then
        // blocks until release, so the download stays open for as long as the test needs.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, welcome.length);
            exchange.getResponseBody().write(welcome);
            exchange.close();
        });
        slow.start();
        try {
            // LYA differs from the portal's layout only in that welcome.png is fetched from the
            // slow server, under the name slow.png.
            Portal.call(main, "setLayout", portal.layoutJson().replace("\"LY1\"", "\"LYA\"")
                    .replace(portal.getUrl() + "/media/welcome.png", "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.png")
                    .replace("\"welcome.png\"", "\"slow.png\""));
            // This returns once the player's request has reached the handler, so the download is
            // known to be in flight.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // what the UI thread asks of the activity is answered while the download runs
            Executors.newSingleThreadExecutor().submit(main::isHtmlZipServerReady).get(2, TimeUnit.SECONDS);
            // Settings still apply while the download is blocked, and proof_of_play turns false.
            Portal.call(main, "setSettings", portal.settingsJson().replace("\"proof_of_play\":true", "\"proof_of_play\":false"));
            PlayerHarness.settle();
            assertFalse(main.loadedSettings.proof_of_play);
            // staged meanwhile, its file arrives damaged
            Portal.call(main, "setLayout", portal.layoutJson().replace("\"LY1\"", "\"LYB\"").replace("menu.png", "offer.png"));
        } finally {
            // Released in finally, so the handler thread never stays blocked even when an
            // assertion above fails.
            release.countDown();
        }
        // Once offer.png has been requested for LYB, both the view and the repository must end on
        // LYA: the layout whose file failed replaces nothing.
        waitFor(() -> portal.hits.containsKey("/media/offer.png"));
        waitFor(() -> ((LayerView) main.mainLayout.getChildAt(1)).layer.getLayout_id().equals("LYA"));
        PlayerHarness.settle();
        assertEquals("LYA", PlayerHarness.offMain(main.mRepository::getLayers).get(0).getLayout_id());
        slow.stop(0);
    }

    @Test
    public void htmlZipAppsAreServedLocallyAndMended() throws Exception {
        play();
        Media clock = clock();
        File app = new File(storage, clock.getExtractDirName());

        // After 31 s of looper time, the lobby layer at child 1 has reached the clock app.
        PlayerHarness.advance(31);
        LayerView lobby = (LayerView) main.mainLayout.getChildAt(1);
        assertEquals("clock", PlayerHarness.shown(lobby));
        CustomWebView page = lobby.findPageView(lobby.pager.getCurrentItem()).findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + main.getHtmlZipServerPort() + "/" + app.getName() + "/index.html?lang=en&tags.floor=2", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("<html>"));
        }
        // The new app token reaches the already loaded page through evaluated JavaScript.
        Portal.call(main, "setAppToken", "fresh-token");
        PlayerHarness.settle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("fresh-token"));

        // With index.html gone but the zip still stored, the repair works without a download, and
        // clock.zip's hit count stays at 1.
        new File(app, "index.html").delete();
        assertFalse(main.isHtmlZipRenderReady(clock));
        main.requestHtmlZipRepair(clock);
        waitFor(() -> main.isHtmlZipRenderReady(clock));
        assertEquals(1, (int) portal.hits.get("/media/clock.zip"));

        // With both the zip and the extracted index.html gone, the repair must download the zip
        // again, making 2 hits.
        new File(storage, clock.getLocalFilename()).delete();
        new File(app, "index.html").delete();
        main.requestHtmlZipRepair(clock);
        waitFor(() -> main.isHtmlZipRenderReady(clock));
        assertEquals(2, (int) portal.hits.get("/media/clock.zip"));
    }

    @Test
    public void cleanUpKeepsOnlyTheFilesMediaUse() throws Exception {
        play();
        // A stray file and a directory tree that no media refers to are planted next to the
        // layout's files.
        File stray = new File(storage, "old-campaign.png");
        Files.write(stray.toPath(), new byte[]{1});
        new File(storage, "old-app/css").mkdirs();
        // Cleanup runs in the background. Once the stray file is gone, the directory must be gone
        // too, while welcome.png and the clock app stay usable.
        main.startDeletingFiles();
        waitFor(() -> !stray.exists());
        assertFalse(new File(storage, "old-app").exists());
        assertTrue(new File(storage, "welcome.png").exists());
        assertTrue(main.isHtmlZipRenderReady(clock()));
    }
}
