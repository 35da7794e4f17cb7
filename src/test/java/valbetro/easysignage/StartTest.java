/*
 * Checks how the player starts and answers the portal: the page and service it starts, pairing,
 * settings that take effect, portal commands, hidden settings, Alt-key overscan steps and the
 * watchdog that brings the player back. Tests reach the player through its page bridge with
 * Portal.call. command() sends one portal command inside a setPlayer message.
 */
package valbetro.easysignage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valbetro.easysignage.PlayerHarness.settle;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import servers.Portal;
import util.Shell;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StartTest {
    /**
     * Holds the fake su script and its log, and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Portal portal;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        portal = new Portal();
        main = PlayerHarness.start(portal);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private void command(String cmd) throws InterruptedException {
        portal.command = cmd;
        portal.registered = true;
        // The command rides in the cmd field of a registered player's data with id K7Q2; settle
        // lets it run.
        Portal.call(main, "setPlayer", "{\"id\":\"K7Q2\",\"registered\":true,\"cmd\":\"" + cmd + "\"}");
        settle();
    }

    @Test
    public void playerStartsWithThePortalPage() {
        assertSame(main, shared.main);
        assertTrue(main.dialog.loadingDialog.isShowing());
        assertEquals(MonitorService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(portal.getUrl() + "/player", shadowOf(main.webView).getLastLoadedUrl());
        // The page bridge is the activity itself, registered under the name Android.
        assertSame(main, shadowOf(main.webView).getJavascriptInterface("Android"));
        // The 1920 by 1080 size follows from the mdpi qualifiers, at one pixel per dp.
        assertEquals(1920, main.width);
        assertEquals(1080, main.height);
    }

    @Test
    public void unpairedPlayerShowsItsCodeAndAPairedOnePlays() throws Exception {
        // While unregistered, the player shows its pairing code K7Q2 and builds no layers.
        portal.feed(main);
        settle();
        assertTrue(main.dialog.messageDialog.isShowing());
        assertEquals("K7Q2", ((TextView) main.dialog.messageDialog.findViewById(R.id.txtHash)).getText().toString());
        assertEquals(0, main.mainLayout.getChildCount());

        portal.registered = true;
        portal.feed(main);
        settle();
        assertFalse(main.dialog.messageDialog.isShowing());
        assertFalse(main.dialog.loadingDialog.isShowing());
        // Once the player is registered, both dialogs close and mainLayout holds eight children;
        // the second is the lobby layer, which shows welcome.
        assertEquals(2, main.mainLayout.getChildCount() / 4);
        assertEquals("welcome", PlayerHarness.shown((LayerView) main.mainLayout.getChildAt(1)));
        main.dialog.showSettingsDialog(main);
        assertEquals("Current account: lobby@example.com",
                ((TextView) main.dialog.settingsDialog.findViewById(R.id.txtCurrentAccount)).getText().toString());
    }

    @Test
    public void settingsTakeEffectAndTheTimezoneNeedsRoot() throws Exception {
        File log = tmp.newFile("su.log");
        File su = tmp.newFile("su");
        // The script appends its arguments to the log, so the log shows what the player ran
        // through su.
        Files.write(su.toPath(), ("#!/bin/sh\necho \"$@\" >> " + log + "\n").getBytes());
        su.setExecutable(true);
        String settings = "{\"width_scale\":\"3840\",\"height_scale\":\"2160\",\"proof_of_play\":false,"
                + "\"lite_ai_analytics\":true,\"timezone\":\"Europe/Budapest\"}";
        Portal.call(main, "setSettings", settings);
        settle();
        assertEquals(3840, main.widthScale);
        assertEquals(2160, main.heightScale);
        assertFalse(main.loadedSettings.proof_of_play);
        assertTrue(main.getGalmeTorCameraDetail().contains("enabled true"));
        // Without the script on SU_PATHS, the timezone is not set and nothing is logged.
        assertEquals(0, log.length());

        String[] saved = Shell.SU_PATHS;
        // SU_PATHS is static, so it is restored in finally for the tests that follow.
        Shell.SU_PATHS = new String[]{su.getPath()};
        try {
            assertTrue(main.isRooted());
            // A width_scale of 0 is ignored: widthScale stays 3840.
            Portal.call(main, "setSettings", settings.replace("3840", "0"));
            settle();
        } finally {
            Shell.SU_PATHS = saved;
        }
        assertEquals(3840, main.widthScale);
        // echo joins the arguments with spaces, so the log shows a su -c call running setprop
        // persist.sys.timezone with the zone.
        assertEquals("-c setprop persist.sys.timezone Europe/Budapest\n", new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void portalCommandsRun() throws Exception {
        command("rotate_1");
        assertEquals(1, main.orientation);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt(CommonMainActivity.PREF_ORIENTATION, 0));
        assertEquals(270f, main.mainLayout.getRotation(), 0);

        // An empty command and an unknown one change nothing: the orientation stays 1 and no
        // activity starts.
        command("");
        command("fly_away");
        assertEquals(1, main.orientation);
        assertNull(shadowOf(main).getNextStartedActivity());

        // With a generic manufacturer, the update is downloaded to the external files folder and
        // the system installer is started; up to 50 settles wait for it.
        ShadowBuild.setManufacturer("generic");
        command("update_software||" + portal.getUrl() + "/software/new.apk||290");
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            settle();
            install = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("stand-in package", new String(Files.readAllBytes(new File(main.getExternalFilesDir(null), "new.apk").toPath())));
    }

    @Test
    public void hiddenSettingsAskForThePassword() {
        main.dialog.loadingDialog.findViewById(R.id.hidden_settings).performLongClick();
        assertTrue(main.dialog.passDialog.isShowing());
    }

    private void key(int code, boolean alt) {
        // Down time, event time and repeat count are 0; only the Alt meta state varies.
        main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, alt ? KeyEvent.META_ALT_ON : 0));
    }

    @Test
    public void altKeysStepTheOverscan() {
        // Each Alt+P raises overScanStep by 10 and plain P does nothing: 0, 10, 20. Alt+Q lowers
        // it by 10 and stops at 0: 20, 10, 0, 0. Alt+R after Alt+P brings it back to 0.
        key(KeyEvent.KEYCODE_P, true);
        key(KeyEvent.KEYCODE_P, true);
        assertEquals(20, main.overScanStep);
        key(KeyEvent.KEYCODE_P, false);
        assertEquals(20, main.overScanStep);
        key(KeyEvent.KEYCODE_Q, true);
        assertEquals(10, main.overScanStep);
        key(KeyEvent.KEYCODE_Q, true);
        key(KeyEvent.KEYCODE_Q, true);
        assertEquals(0, main.overScanStep);
        key(KeyEvent.KEYCODE_P, true);
        key(KeyEvent.KEYCODE_R, true);
        assertEquals(0, main.overScanStep);
    }

    @Test
    public void watchdogBringsThePlayerBackOnlyWhenAnotherAppIsOnTop() {
        // Creating the service starts the watchdog. Earlier starts are cleared so that only the
        // watchdog's starts are counted.
        Robolectric.buildService(MonitorService.class).create();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(main.getPackageName(), MainActivity.class.getName());
        ActivityManager manager = main.getSystemService(ActivityManager.class);
        shadowOf(manager).setTasks(Collections.singletonList(top));
        shadowOf(main.getApplication()).clearNextStartedActivities();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        // The same task record now names another app on top, so within five more minutes
        // MainActivity is started again.
        top.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(MainActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
