/*
 * Checks the duties the running player carries out for the portal: sending proof-of-play records
 * into its page, swapping audience-targeted media, keeping a video wall in step over UDP, and
 * fetching and installing newer software. Each test gets its own Portal and a player started
 * against it. play() feeds the portal's player data and waits for the layers, and sentToPage()
 * reads the last script the web view evaluated.
 */
package valbetro.easysignage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valbetro.easysignage.PlayerHarness.offMain;
import static valbetro.easysignage.PlayerHarness.settle;
import static valbetro.easysignage.PlayerHarness.shown;
import static valbetro.easysignage.PlayerHarness.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.mk.service.ifpd.midware.manager.app.imp.AppSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import devices.Panel;
import roomdb.MediaStat;
import servers.Portal;
import util.updater;

/**
 * With mdpi, one dp is one pixel, so the screen is 1920 by 1080 pixels in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PortalDutiesTest {
    private Portal portal;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        portal = new Portal();
        main = PlayerHarness.start(portal);
        // the device has been up for longer than TCL's reconnect cool-down
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * The second child of mainLayout; after play() it is the layer view that shows welcome.
     */
    private LayerView lobby() {
        return (LayerView) main.mainLayout.getChildAt(1);
    }

    private void play() throws Exception {
        portal.registered = true;
        portal.feed(main);
        // The feed has been turned into a layout once mainLayout has eight children and the lobby
        // layer has an adapter and media; otherwise waitFor fails after about nine seconds.
        waitFor(() -> main.mainLayout.getChildCount() == 8 && lobby().pagerAdapter != null && lobby().media.size() > 0);
    }

    private String sentToPage() {
        return shadowOf(main.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void proofOfPlayReachesThePageEscapedAndIsThenDropped() throws Exception {
        play();
        // Ten seconds of playback let the player record a stat for welcome, which the sent batch
        // must contain.
        PlayerHarness.advance(10);
        MediaStat special = new MediaStat("dish", "Chef \"Bob\" special", "", "image", 1000, 5, "P1", "Lobby", 1, 0, 0, false);
        special.setExit_timestamp(6000);
        offMain(() -> {
            main.mRepository.addStat(special);
            return null;
        });
        // Five minutes on the looper clock bring the sending of the stored stats to the page due.
        PlayerHarness.advance(300);
        waitFor(() -> sentToPage() != null && sentToPage().contains("postProofOfPlay"));
        String js = sentToPage();
        // The batch is a JSON array inside a single-quoted string, and it is called only if the
        // page defines postProofOfPlay.
        assertTrue(js, js.startsWith("if (typeof postProofOfPlay === 'function') postProofOfPlay('[{"));
        assertTrue(js.contains("\"media_id\":\"welcome\""));
        // escaped for the single-quoted script string, so the page parses the JSON it was sent
        assertTrue(js.contains("\"media_name\":\"Chef \\\\\"Bob\\\\\" special\""));
        // Once sent, the stats leave the repository, so the dish stat disappears; the query runs
        // away from the main thread.
        waitFor(() -> offMain(main.mRepository::getMediaStat).stream().noneMatch(s -> s.getMedia_id().equals("dish")));

        // With proof_of_play off, a marker script is evaluated first. If it is still the last
        // script after 310 seconds, nothing was sent.
        main.loadedSettings.proof_of_play = false;
        main.webView.evaluateJavascript("marker", null);
        PlayerHarness.advance(310);
        assertEquals("marker", sentToPage());
    }

    @Test
    public void audienceMessagesSwapTheTargetedMediaAndBack() throws Exception {
        String layout = "{\"layers\":[{\"id\":\"L1\",\"layout_id\":\"A\",\"playlist_id\":\"P1\",\"width\":1920,\"height\":1080}],"
                + "\"playlists\":[{\"id\":\"P1\",\"name\":\"All\"}],\"media\":["
                + "{\"id\":\"info\",\"type\":\"web_url\",\"src\":\"" + portal.getUrl() + "/info.html\",\"duration\":10,\"sort\":1,\"layer_id\":\"L1\",\"layout_id\":\"A\",\"playlist_id\":\"P1\"},"
                + "{\"id\":\"kids\",\"type\":\"web_url\",\"src\":\"" + portal.getUrl() + "/info.html\",\"duration\":10,\"sort\":2,\"layer_id\":\"L1\",\"layout_id\":\"A\",\"playlist_id\":\"P1\","
                + "\"audience_targeting\":true,\"audienceTargetingKey\":\"child_female\"}]}";
        Portal.call(main, "setLayout", layout);
        waitFor(() -> main.mainLayout.getChildCount() == 4 && lobby().pagerAdapter != null);
        // Key child with gender female matches kids' targeting key child_female, so the playlist
        // narrows to that one media and the pager shows it.
        Portal.call(main, "setAudience", "{\"key\":\"child\",\"gender\":\"female\"}");
        waitFor(() -> lobby().media.size() == 1);
        assertEquals("kids", shown(lobby()));
        // An empty audience restores both media, and the pager returns to info.
        Portal.call(main, "setAudience", "{}");
        waitFor(() -> lobby().media.size() == 2);
        assertEquals("info", shown(lobby()));
    }

    @Test
    public void videoWallMasterSendsThePageAndAFollowerMovesToIt() throws Exception {
        play();
        // The follower binds an ephemeral loopback port. receive() throws SocketTimeoutException
        // if nothing arrives within five seconds.
        try (DatagramSocket follower = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            follower.setSoTimeout(5000);
            Portal.call(main, "setSettings", "{\"local_sync\":true,\"local_sync_ip\":\"127.0.0.1:" + follower.getLocalPort() + "\"}");
            PlayerHarness.advance(10);
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            follower.receive(packet);
            assertEquals("1", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }

        int port;
        // Opening and closing a socket on port 0 yields a loopback port that was free a moment
        // ago, for the player to listen on.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Portal.call(main, "setSettings", "{\"local_sync\":true,\"local_sync_ip\":\"127.0.0.1:" + port + "\"}");
        Portal.call(main, "setVideoWallSyncType", "slave");
        settle();
        try (DatagramSocket master = new DatagramSocket()) {
            byte[] page = "2".getBytes(StandardCharsets.UTF_8);
            master.send(new DatagramPacket(page, page.length, InetAddress.getLoopbackAddress(), port));
        }
        // Receiving 2 moves the lobby layer to opening.
        waitFor(() -> "opening".equals(shown(lobby())));
        main.listenToVideoWall(false);
    }

    private void offer(int version) throws InterruptedException {
        Portal.call(main, "setSoftware", "{\"url\":\"" + portal.getUrl() + "/software/new.apk\",\"version\":" + version + "}");
        settle();
    }

    @Test
    public void newerSoftwareIsInstalledThroughTheDeviceAtMostFiveTimes() throws Exception {
        // With this manufacturer, installing goes through AppSystem, whose last installed file the
        // test reads.
        ShadowBuild.setManufacturer("FPD");
        offer(281);
        // Version 281 starts no trial, while 290 below does.
        assertEquals(0, main.updateTrial);
        offer(290);
        waitFor(() -> AppSystem.getInstance(main).getInstalled() != null);
        assertTrue(AppSystem.getInstance(main).getInstalled().endsWith("new.apk"));
        // Seven offers of 290 in all, but trials stop at five: ten hits mean five downloads.
        for (int i = 0; i < 6; i++) {
            offer(290);
        }
        // each download asks twice: once for the length, once for the bytes
        waitFor(() -> portal.hits.getOrDefault("/software/new.apk", 0) == 2 * 5);
        assertEquals(5, main.updateTrial);

        // Vestel installs from the URL itself: nothing is downloaded or handed to the installer
        ShadowBuild.setManufacturer("Vestel");
        // The trial count is reset so the cap reached above does not block the next offer, made
        // under another manufacturer.
        main.updateTrial = 0;
        offer(291);
        waitFor(() -> (portal.getUrl() + "/software/new.apk").equals(Panel.get("vestel").getInstalled()));
        settle();
        // The hit count is still ten, so nothing was fetched, and no installer activity was
        // started.
        assertEquals(2 * 5, (int) portal.hits.get("/software/new.apk"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateDialogDownloadsAndOpensTheInstaller() throws Exception {
        objects.Software software = new objects.Software();
        software.url = portal.getUrl() + "/software/new.apk";
        software.version = 300;
        updater update = new updater();
        update.checkForUpdates(main, software, false);
        main.dialog.showUpdateDialog(main, update);
        // Clicking install starts the download. Up to 50 settles, about fifteen seconds, wait for
        // the installer; a null result fails the test at getAction().
        main.dialog.updateDialog.findViewById(R.id.btn_install_update).performClick();
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            settle();
            install = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("100 %", ((TextView) main.dialog.updateDialog.findViewById(R.id.downloadPercentage)).getText().toString());
        // The APK is handed over as a content URI under the provider authority.
        assertTrue(install.getData().toString().startsWith("content://digitalsignage.app.screenfusion.provider/"));
    }
}
