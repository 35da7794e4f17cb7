/*
 * Drives the player's power, reboot and software-install commands under Robolectric and checks
 * that each one reaches the vendor device interface chosen by the manufacturer string ShadowBuild
 * reports. Every test starts from setUp, which points the player's TCP client at a fresh
 * SicpDisplay, clears SDK singletons and starts the player against a Portal. Tests then send
 * commands through the page with command() or offer() and poll the fake devices with waitFor. The
 * manufacturer is switched mid-test, so each step's effect depends on the value set just before
 * it.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.amazon.ads.ema.api.model.ApiResponse;
import com.amazon.ads.ema.service.DeviceManagementService;
import com.giada.api.GiadaApi;
import com.jamdeo.tv.TvManager;
import com.mk.service.ifpd.midware.manager.app.imp.AppSystem;
import com.skg.services.manager.SkgSettingsManager;
import com.talrovex.services.manager.RadixFunctionManager;
import com.viewsonic.vsapi.VSPowerManager;
import com.viewsonic.vsapi.VSServiceManager;
import com.viewsonic.vsapi.VSSystemManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import devices.Panel;
import devices.SicpDisplay;
import servers.Portal;
import valbetro.easysignage.MainActivity;
import valbetro.easysignage.PlayerHarness;
import valbetro.easysignage.TcpClient;

@RunWith(RobolectricTestRunner.class)
public class VendorDisplaysTest {
    private Application app;
    private SicpDisplay sicp;
    private Portal portal;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sicp = new SicpDisplay(0);
        // TcpClient.port is static and is set here, before the player starts, so the player
        // connects to this test's display and not to a previous test's port.
        TcpClient.port = sicp.getPort();
        // the SDK keeps the first context it was given; each test has its own application
        ReflectionHelpers.setStaticField(com.zalmevik.hotel.HotelSystemManager.class, "instance", null);
        // This is cleared for the same reason as the field above: a cached API object built for an
        // earlier test's application must not be reused.
        ReflectionHelpers.setStaticField(Hisense.class, "cachedApi", null);
        // a device has been up for more than TCL's reconnect cool-down when the player runs
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        portal = new Portal();
        main = PlayerHarness.start(portal);
    }

    @After
    public void tearDown() throws Exception {
        // The display and the portal are created per test, so both are shut down here before the
        // next setUp creates new ones.
        sicp.close();
        portal.stop();
    }

    /**
     * Polls up to 100 times, about 5 s in all. Each round idles the main looper so posted work
     * runs, then sleeps 50 ms of real time so background threads advance. The final assertTrue
     * evaluates the condition once more, so a condition met on the last round still passes, and
     * one never met fails with no message.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The portal's command for this player, through the page. */
    private void command(String cmd) {
        // The command is placed inside a setPlayer JSON object for player K7Q2, marked registered.
        // cmd is spliced in unescaped, so only plain words such as power_off fit. Idling
        // afterwards runs whatever the page call posted to the main looper.
        Portal.call(main, "setPlayer", "{\"id\":\"K7Q2\",\"registered\":true,\"cmd\":\"" + cmd + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The portal offers a newer build; the player downloads it and hands it to the device. */
    private void offer() {
        // Zeroed before every offer, so each offer starts from the same updateTrial count however
        // many came before it in the test. The URL and version 290 are the same each time.
        main.updateTrial = 0;
        Portal.call(main, "setSoftware", "{\"url\":\"" + portal.getUrl() + "/software/new.apk\",\"version\":290}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the display of this manufacturer off and on by the portal's commands, checking the state it reports. */
    private void powerCycle(String manufacturer) throws Exception {
        // The manufacturer is set before any command because the test relies on the player
        // choosing its power path at command time. PowerManagement is read from a private field of
        // the activity so that its reported status can be polled.
        ShadowBuild.setManufacturer(manufacturer);
        PowerManagement power = ReflectionHelpers.getField(main, "powerManagement");
        command("power_off");
        // Each direction is awaited before the next command is sent, so the on command cannot
        // overtake the off that precedes it.
        waitFor(() -> !power.getPowerStatus());
        command("power_on");
        waitFor(power::getPowerStatus);
    }

    @Test
    public void powerFollowsTheVendorPanels() throws Exception {
        // All brands run one after another in a single activity, and each cycle ends with
        // power_on.
        for (String brand : new String[]{"Promethean", "Giada", "ViewSonic", "Vestel", "Amino", "FPD", "Hisense", "TPV"}) {
            powerCycle(brand);
        }
        // Each vendor device keeps its state after the player moves on to the next manufacturer,
        // so all of them are checked once the loop has finished and all must report on.
        assertEquals(1, SkgSettingsManager.getInstance().getScreenState());
        assertTrue(((VSPowerManager) VSServiceManager.getService(app, "vspower")).getScreenPowerEnabled());
        assertTrue(Panel.get("amino").isOn());
        assertTrue(Panel.get("philips").isOn());
        assertTrue(TvManager.getInstance().getSystemManager(app).isScreenOn());
    }

    @Test
    public void amazonSignageAgentGetsPowerAndReboot() throws Exception {
        // The agent is installed under this component, its permission is granted and bindService
        // is routed to the Agent object, so the player talks to it in-process.
        ComponentName agent = new ComponentName("com.amazon.ads.ema.sys", "com.amazon.ads.ema.service.DeviceManagementService");
        Agent device = new Agent();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(agent);
        shadowOf(app).grantPermissions(AmazonSignage.PERMISSION);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(agent), agent, device);
        // Setting servicePresent to null makes the player look for the service again now that it
        // is registered.
        ReflectionHelpers.setField(AmazonSignage.get(), "servicePresent", null);

        command("power_off");
        waitFor(() -> !device.isDisplayOn());
        command("power_on");
        waitFor(device::isDisplayOn);
        command("reboot");
        // The reboot goes through the same agent, and its counter must reach exactly 1.
        waitFor(() -> device.getReboots() == 1);

        // an off right before an on: the display ends on, however long the off takes
        AmazonSignage.get().powerOff();
        AmazonSignage.get().powerOn();
        // power_off and power_on made the first two setDisplayPower calls, so a count of 4 means
        // both of these direct calls have returned. The display being on afterwards shows the on
        // was applied after the slow off, not before it.
        waitFor(() -> device.calls.get() == 4);
        assertTrue(device.isDisplayOn());

        // turned off by its remote, then off from the portal: a declined off toggles nothing
        device.toggleDisplayPower();
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        device.decline = true;
        AmazonSignage.get().powerOff();
        // A count of 5 shows the declined call has returned. Settle then lets whatever the player
        // does in response run before the display is checked to still be off.
        waitFor(() -> device.calls.get() == 5);
        PlayerHarness.settle();
        assertFalse(device.isDisplayOn());
    }

    /** The agent: its display takes a while to go off, and it may decline an explicit power state. */
    static class Agent extends DeviceManagementService {
        /**
         * Counts completed setDisplayPower calls. The increment comes after the response is
         * chosen, so a test waiting on this count sees the whole call finished, including its
         * pause.
         */
        final AtomicInteger calls = new AtomicInteger();
        /**
         * Set from the test thread and read on the calling thread, hence volatile. When true,
         * every call answers 403 without reaching the base service.
         */
        volatile boolean decline;

        @Override
        public ApiResponse setDisplayPower(boolean on) {
            if (!on) {
                // Only an off is slowed, by 300 ms, so the test can tell whether an on sent right
                // after it is applied in order.
                LockSupport.parkNanos(300_000_000L);
            }
            ApiResponse response = decline ? new ApiResponse(403, "declined") : super.setDisplayPower(on);
            calls.incrementAndGet();
            return response;
        }
    }

    @Test
    public void plainAndroidReleasesTheWakeLockPowerOnTook() throws Exception {
        // With a manufacturer that has no vendor interface and a screen that is not interactive,
        // power_on goes through the platform PowerManager.
        ShadowBuild.setManufacturer("generic");
        PowerManager pm = app.getSystemService(PowerManager.class);
        shadowOf(pm).setIsInteractive(false);
        // Cleared so that the activity started by power_on is the next one peeked.
        shadowOf(main).clearNextStartedActivities();
        command("power_on");
        // the player is brought to the front once the wake lock is taken
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The flags must be exactly REORDER_TO_FRONT, so the existing activity is brought forward
        // rather than a new one launched.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(main).getNextStartedActivity().getFlags());
        // The most recently created wake lock is taken to be the one that power_on acquired.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // With the screen now interactive, power_off must release that lock.
        shadowOf(pm).setIsInteractive(true);
        command("power_off");
        waitFor(() -> !lock.isHeld());
    }

    @Test
    public void vendorRebootsReachTheDevice() throws Exception {
        shadowOf(app).grantPermissions("android.permission.REBOOT");
        // Vendor reboot counters live in singletons that may carry counts over from other tests.
        // Each is read first, and the later checks compare against that baseline plus one.
        int tcl = AppSystem.getInstance(app).getReboots();
        int giada = GiadaApi.getInstance(app).getReboots();
        int radix = RadixFunctionManager.getInstance().getReboots();
        int vs = ((VSPowerManager) VSServiceManager.getService(app, "vspower")).getReboots();
        ShadowBuild.setManufacturer("FPD");
        command("reboot");
        waitFor(() -> AppSystem.getInstance(app).getReboots() == tcl + 1);
        ShadowBuild.setManufacturer(Giada.BRAND);
        command("reboot");
        waitFor(() -> GiadaApi.getInstance(app).getReboots() == giada + 1);
        ShadowBuild.setManufacturer("Promethean");
        command("reboot");
        waitFor(() -> RadixFunctionManager.getInstance().getReboots() == radix + 1);
        ShadowBuild.setManufacturer("ViewSonic");
        command("reboot");
        waitFor(() -> ((VSPowerManager) VSServiceManager.getService(app, "vspower")).getReboots() == vs + 1);

        ShadowBuild.setManufacturer("Hisense");
        command("reboot");
        PowerManager pm = app.getSystemService(PowerManager.class);
        // For this manufacturer the reboot reaches the platform PowerManager, and its shadow's
        // count is compared with 1 directly, not with a baseline.
        waitFor(() -> shadowOf(pm).getTimesRebooted() == 1);
    }

    @Test
    public void silentInstallsHandTheApkToTheDevice() throws Exception {
        // Each manufacturer gets a fresh offer(). The vendor fake records the path it was asked to
        // install, which must be the downloaded new.apk.
        ShadowBuild.setManufacturer(Giada.BRAND);
        offer();
        waitFor(() -> GiadaApi.getInstance(app).getInstalled() != null);
        assertTrue(GiadaApi.getInstance(app).getInstalled().endsWith("new.apk"));
        ShadowBuild.setManufacturer("ViewSonic");
        offer();
        VSSystemManager viewSonic = (VSSystemManager) VSServiceManager.getService(app, "vssystem");
        waitFor(() -> viewSonic.getInstalled() != null);
        assertTrue(viewSonic.getInstalled().endsWith("new.apk"));
        ShadowBuild.setManufacturer("Promethean");
        offer();
        // For this manufacturer the test waits only for the settings manager's install block to be
        // lifted.
        waitFor(() -> !SkgSettingsManager.getInstance().isInstallForbidden());

        ShadowBuild.setManufacturer("TPV");
        offer();
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "php.intent.action.UPDATE_APK".equals(i.getAction())));
        // The install is handed over as a broadcast. The first matching intent is taken, and it
        // must carry the file path and this activity's class name.
        Intent update = shadowOf(app).getBroadcastIntents().stream().filter(i -> "php.intent.action.UPDATE_APK".equals(i.getAction())).findFirst().get();
        assertTrue(update.getStringExtra("filePath").endsWith("new.apk"));
        assertEquals("valbetro.easysignage.MainActivity", update.getStringExtra("activityName"));

        ShadowBuild.setManufacturer("Hisense");
        // The earlier offers in this test have already fetched new.apk, so hits holds the key. A
        // missing key would unbox null and throw here.
        int downloads = portal.hits.get("/software/new.apk");
        offer();
        // The test waits for two more fetches of the file for this offer, then settle lets the
        // install attempt finish.
        waitFor(() -> portal.hits.get("/software/new.apk") == downloads + 2);
        PlayerHarness.settle();
        // Without INSTALL_PACKAGES no PackageInstaller session is opened. After the permission is
        // granted, one more offer must open exactly one session.
        assertEquals("needs INSTALL_PACKAGES", 0, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        shadowOf(app).grantPermissions("android.permission.INSTALL_PACKAGES");
        offer();
        waitFor(() -> app.getPackageManager().getPackageInstaller().getAllSessions().size() == 1);
    }
}
