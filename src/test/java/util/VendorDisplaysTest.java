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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import devices.Panel;
import devices.SicpDisplay;
import valbetro.easysignage.CommonMainActivity;
import valbetro.easysignage.TcpClient;
import valbetro.easysignage.shared;

@RunWith(RobolectricTestRunner.class)
public class VendorDisplaysTest {
    public static class Player extends CommonMainActivity {
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SicpDisplay sicp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shared.main = Robolectric.buildActivity(Player.class).get();
        sicp = new SicpDisplay(0);
        TcpClient.port = sicp.getPort();
        // the SDK keeps the first context it was given; each test has its own application
        ReflectionHelpers.setStaticField(com.zalmevik.hotel.HotelSystemManager.class, "instance", null);
        ReflectionHelpers.setStaticField(Hisense.class, "cachedApi", null);
        // a device has been up for more than TCL's reconnect cool-down when the player runs
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    @After
    public void tearDown() throws Exception {
        sicp.close();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Powers the display of this manufacturer off and on, checking the state it reports. */
    private static void powerCycle(String manufacturer) throws Exception {
        ShadowBuild.setManufacturer(manufacturer);
        PowerManagement power = new PowerManagement();
        power.powerOff();
        assertFalse(manufacturer, power.getPowerStatus());
        power.powerOn();
        assertTrue(manufacturer, power.getPowerStatus());
    }

    @Test
    public void powerFollowsTheVendorPanels() throws Exception {
        for (String brand : new String[]{"Promethean", "Giada", "ViewSonic", "Vestel", "Amino", "FPD", "Hisense"}) {
            powerCycle(brand);
        }
        assertEquals(1, SkgSettingsManager.getInstance().getScreenState());
        assertTrue(((VSPowerManager) VSServiceManager.getService(app, "vspower")).getScreenPowerEnabled());
        assertTrue(Panel.get("amino").isOn());
        assertTrue(TvManager.getInstance().getSystemManager(app).isScreenOn());
    }

    @Test
    public void philipsPowerGoesOverSicp() throws Exception {
        ShadowBuild.setManufacturer("TPV");
        PowerManagement power = new PowerManagement();
        power.powerOff();
        waitFor(() -> !Panel.get("philips").isOn());
        assertFalse(power.getPowerStatus());
        power.powerOn();
        waitFor(() -> Panel.get("philips").isOn());
        assertTrue(power.getPowerStatus());
    }

    @Test
    public void amazonSignageAgentGetsPowerAndReboot() throws Exception {
        ComponentName agent = new ComponentName("com.amazon.ads.ema.sys", "com.amazon.ads.ema.service.DeviceManagementService");
        DeviceManagementService device = new DeviceManagementService();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(agent);
        shadowOf(app).grantPermissions(AmazonSignage.PERMISSION);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(agent), agent, device);
        ReflectionHelpers.setField(AmazonSignage.get(), "servicePresent", null);

        PowerManagement power = new PowerManagement();
        power.powerOff();
        waitFor(() -> !device.isDisplayOn());
        power.powerOn();
        waitFor(device::isDisplayOn);
        AmazonSignage.get().reboot();
        waitFor(() -> device.getReboots() == 1);
    }

    @Test
    public void plainAndroidReleasesTheWakeLockPowerOnTook() {
        ShadowBuild.setManufacturer("generic");
        PowerManager pm = app.getSystemService(PowerManager.class);
        shadowOf(pm).setIsInteractive(false);
        PowerManagement power = new PowerManagement();
        power.powerOn();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(app).getNextStartedActivity().getFlags());

        shadowOf(pm).setIsInteractive(true);
        power.powerOff();
        assertFalse(lock.isHeld());
    }

    @Test
    public void vendorRebootsReachTheDevice() throws Exception {
        ShadowBuild.setManufacturer("FPD");
        shadowOf(app).grantPermissions("android.permission.REBOOT");
        int tcl = AppSystem.getInstance(app).getReboots();
        int giada = GiadaApi.getInstance(app).getReboots();
        int radix = RadixFunctionManager.getInstance().getReboots();
        int vs = ((VSPowerManager) VSServiceManager.getService(app, "vspower")).getReboots();

        assertTrue(new TCL().reboot());
        assertTrue(new Giada().reboot());
        assertTrue(new Promethean().reboot());
        assertTrue(new ViewSonic().reboot());
        assertEquals(tcl + 1, AppSystem.getInstance(app).getReboots());
        assertEquals(giada + 1, GiadaApi.getInstance(app).getReboots());
        assertEquals(radix + 1, RadixFunctionManager.getInstance().getReboots());
        assertEquals(vs + 1, ((VSPowerManager) VSServiceManager.getService(app, "vspower")).getReboots());

        ShadowBuild.setManufacturer("Hisense");
        assertTrue(new Hisense().reboot());
        PowerManager pm = app.getSystemService(PowerManager.class);
        waitFor(() -> shadowOf(pm).getTimesRebooted() == 1);
    }

    @Test
    public void silentInstallsHandTheApkToTheDevice() throws Exception {
        File apk = tmp.newFile("new.apk");
        java.nio.file.Files.write(apk.toPath(), new byte[]{1, 2, 3});
        String path = apk.getPath();
        ShadowBuild.setManufacturer("FPD");

        assertTrue(new TCL().updateApk(path));
        assertEquals(path, AppSystem.getInstance(app).getInstalled());
        assertTrue(new Giada().updateApk(path));
        assertEquals(path, GiadaApi.getInstance(app).getInstalled());
        assertTrue(new ViewSonic().updateApk(path));
        assertEquals(path, ((VSSystemManager) VSServiceManager.getService(app, "vssystem")).getInstalled());
        assertFalse(new ViewSonic().updateApk(path + ".missing"));
        assertTrue(new Promethean().prepareApkInstall());
        assertFalse(SkgSettingsManager.getInstance().isInstallForbidden());
        shared.main.vestel.updateApk("http://127.0.0.1/new.apk");
        assertEquals("http://127.0.0.1/new.apk", Panel.get("vestel").getInstalled());

        new Philips().updateApk(path);
        new Philips().screenshot("/sdcard/shot.png");
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 2);
        assertEquals("php.intent.action.UPDATE_APK", update.getAction());
        assertEquals(path, update.getStringExtra("filePath"));
        assertEquals("valbetro.easysignage.MainActivity", update.getStringExtra("activityName"));
        assertEquals("/sdcard/shot.png", sent.get(sent.size() - 1).getStringExtra("filePath"));

        ShadowBuild.setManufacturer("Hisense");
        assertFalse("needs INSTALL_PACKAGES", new Hisense().updateApk(path));
        shadowOf(app).grantPermissions("android.permission.INSTALL_PACKAGES");
        assertTrue(new Hisense().updateApk(path));
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
    }
}
