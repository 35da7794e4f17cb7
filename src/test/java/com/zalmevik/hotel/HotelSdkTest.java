/*
 * Tests the hotel SDK under Robolectric. It covers settings round trips through
 * HotelSystemManager, channel lists built from a scanned table, start-up channels per source, USB
 * export and import, file helpers, and serialization of middleware structs. Every test starts from
 * setUp, which clears the SDK's static singletons and registers EpgProvider, so no instance
 * carries the previous test's application. The channel tests share the six-row table that
 * scanChannels writes, and the expected lists and neighbours below are read off that table.
 */
package com.zalmevik.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;
import com.jamdeo.tv.TvManager;
import com.jamdeo.tv.epg.EpgProvider;
import com.zalmevik.hotel.data.ChannelData;
import com.zalmevik.hotel.data.EpgDataConstants;
import com.zalmevik.hotel.manager.ChannelManager;
import com.zalmevik.hotel.service.ChannelService;
import com.zalmevik.hotel.service.SourceService;
import com.zalmevik.hotel.utils.ChannelUtils;
import com.zalmevik.hotel.utils.FileUtils;
import com.zalmevik.hotel.utils.ScreenRotate;
import com.zalmevik.hotel.utils.TvDatabaseUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotelSdkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the SDK keeps the first context it is given; each test has its own application
        ReflectionHelpers.setStaticField(HotelSystemManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenRotate.class, "instance", null);
        ReflectionHelpers.setStaticField(ChannelManager.class, "mInstance", null);
        // Gives the tests a live EpgProvider to query and write through.
        Robolectric.setupContentProvider(EpgProvider.class, EpgDataConstants.AUTHORITY);
    }

    /**
     * hidden is 1 for a hidden channel and 0 otherwise, as the table below uses it.
     */
    private static ChannelData channel(int id, String name, int number, int index, int source, int tunerMode, int hidden) {
        ChannelData c = new ChannelData();
        c.setChannelId(id);
        c.setName(name);
        c.setNumber(number);
        c.setIndex(index);
        c.setSource(source);
        c.setTunerMode(tunerMode);
        c.setIsHidden(hidden);
        return c;
    }

    private void scanChannels() {
        // Numbers 1 to 3 are on source 257 with number 2 hidden; 10 and 11 are on source 513 in
        // tuner mode 400, and 20 on source 513 in mode 600. Indexes run 0 to 5 in table order.
        assertTrue(TvDatabaseUtil.rewriteAllChannes(app, Arrays.asList(
                channel(1, "A1", 1, 0, 257, 600, 0),
                channel(2, "A2", 2, 1, 257, 600, 1),
                channel(3, "A3", 3, 2, 257, 600, 0),
                channel(4, "C10", 10, 3, 513, 400, 0),
                channel(5, "C11", 11, 4, 513, 400, 0),
                channel(6, "T20", 20, 5, 513, 600, 0))));
    }

    private static List<Integer> numbers(List<ChannelData> channels) {
        List<Integer> numbers = new ArrayList<>();
        for (ChannelData c : channels) {
            numbers.add(c.getNumber());
        }
        return numbers;
    }

    @Test
    public void servicesReadyIsReportedOnceTheManagersConnect() {
        final int[] ready = {0};
        HotelSystemManager hotel = HotelSystemManager.getInstance(app);
        // The listener is accepted but not called until the main looper runs, and then it is
        // called exactly once.
        assertTrue(hotel.addServiceReadyListener(() -> ready[0]++));
        assertEquals(0, ready[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready[0]);
    }

    @Test
    public void hotelSettingsReadBackWhatWasSet() {
        HotelSystemManager hotel = HotelSystemManager.getInstance(app);
        // a set whose store has no power-on delay yet
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.cylavel.autogen.framework.vt_system.system.SystemManager.class, "values")).remove("power_on_delay_time");
        // A missing power-on delay value reads back as 0.
        assertEquals(0, hotel.getPowerOnDelay());
        hotel.setCecEnable(true);
        hotel.setCecAutoWakeUpEnable(true);
        assertTrue(hotel.getCecEnable());
        assertTrue(hotel.getCecAutoWakeUpEnable());
        assertFalse(hotel.getCecAutoPowerOffEnable());
        hotel.setCecEnable(false);
        assertFalse(hotel.getCecEnable());
        // Turning CEC off leaves the auto wake-up flag as it was, so the two flags are stored
        // separately.
        assertTrue(hotel.getCecAutoWakeUpEnable());

        assertTrue(hotel.setPixelShiftValue(HotelSystemManager.SET_PIXEL_SHIFT_H, 7));
        assertEquals(7, hotel.getPixelShiftValue(HotelSystemManager.GET_PIXEL_SHIFT_H));
        assertTrue(hotel.setMonitorId("42"));
        assertEquals("42", hotel.getMonitorId());
        hotel.setPowerOnDelay(15);
        hotel.setPowerOnDelayEnable(true);
        assertEquals(15, hotel.getPowerOnDelay());
        assertTrue(hotel.getPowerOnDelayEnable());

        hotel.setNTPServer("ntp.example.org");
        assertEquals("ntp.example.org", hotel.getNTPServer());
        hotel.setDefaultLauncher("com.example.home/.Home");
        // Only the package part of the component name is read back.
        assertEquals("com.example.home", hotel.getDefaultLauncher());
        hotel.setScreenRotation(90);
        hotel.setMenuRotation(270);
        assertEquals(90, hotel.getScreenRotation());
        assertEquals(270, hotel.getMenuRotation());
        assertTrue(hotel.setTimerSwitchInfo(true, true, 0, 0, 23, 5, null));
        // A true first argument writes the power-off alarm; null days are written as all seven,
        // 1234567, and the minute is not zero-padded.
        assertEquals("1,1234567,23:5", Settings.Global.getString(app.getContentResolver(), "serial_power_off_alarm_1"));
        assertTrue(hotel.setTimerSwitchInfo(false, true, 0, 0, 7, 30, new int[]{1, 3, 5}));
        // False writes the power-on alarm, and the day array is joined without separators, so {1,
        // 3, 5} gives 135.
        assertEquals("1,135,7:30", Settings.Global.getString(app.getContentResolver(), "serial_power_on_alarm_1"));
        // Installing from a null path reports failure.
        assertFalse(hotel.installSilentApp(app.getPackageName(), null));

        // released, then asked for again: it is whole
        hotel.onDestory();
        assertTrue(HotelSystemManager.getInstance(app).setMuteFlag(true));
    }

    @Test
    public void channelListsFollowTheTvsChannelTable() {
        scanChannels();
        ChannelService service = new ChannelService(app);
        service.refreshChannelList();
        ChannelManager channels = ChannelManager.getInstance(app);

        // Source 257 lists numbers 1 and 3 because number 2 is hidden; 400 and 600 pick the source
        // 513 rows by tuner mode.
        assertEquals(Arrays.asList(1, 3), numbers(channels.getChannelList(257)));
        assertEquals(Arrays.asList(10, 11), numbers(channels.getChannelList(400)));
        assertEquals(Arrays.asList(20), numbers(channels.getChannelList(600)));
        assertEquals("A3", channels.getChannelInfo(257, 3).getName());
        // T20 is found from index 5 with the flag true, while number 20 under tuner mode 400 finds
        // nothing because T20 is in mode 600.
        assertEquals("T20", channels.getChannelInfo(513, 600, 5, true).getName());
        assertNull(channels.getChannelInfo(513, 400, 20, false));

        // Next after the last channel and previous before the first wrap around the list.
        assertEquals(1, channels.getNextChannel(257, 3).getNumber());
        assertEquals(3, channels.getPreviousChannel(257, 1).getNumber());
        assertEquals(10, channels.getNextChannel(513, 400, 11).getNumber());

        TvManager.getInstance().getSourceManager(app).setCurrentInputSource(257);
        // The ATV list reports index values and keeps hidden number 2, giving 0, 1 and 2.
        assertEquals(Arrays.asList(0, 1, 2), indexes(service));
        assertTrue(service.setStartUpChannel(2));
        assertEquals(2, service.getStartUpChannel());
        service.switchToChannel(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is the channel numbered 3, and the switch shows only after the main looper has
        // run.
        assertEquals(3, TvManager.getInstance().getAtvManager(app).getCurrentChannel());

        // channels removed since the start-up channel was stored
        assertTrue(TvDatabaseUtil.rewriteAllChannes(app, Arrays.asList(channel(1, "A1", 1, 0, 257, 600, 0))));
        service.refreshChannelList();
        // With only index 0 left, the stored start-up index 2 reads back as 0.
        assertEquals(0, service.getStartUpChannel());
    }

    private static List<Integer> indexes(ChannelService service) {
        List<Integer> indexes = new ArrayList<>();
        for (HotelChannelInfo info : service.getAtvChannelList()) {
            indexes.add(info.getChannelNumber());
        }
        return indexes;
    }

    @Test
    public void startUpChannelFollowsTheSourceGroup() {
        SourceService source = new SourceService(app);
        TvManager.getInstance().getSourceManager(app).setCurrentInputSource(257);
        // Sources 257 and 513 each keep their own start-up channel.
        assertTrue(source.setStartupChannel(4));
        assertEquals(4, source.getStartupChannel());
        TvManager.getInstance().getSourceManager(app).setCurrentInputSource(513);
        assertTrue(source.setStartupChannel(6));
        assertEquals(6, source.getStartupChannel());
        TvManager.getInstance().getSourceManager(app).setCurrentInputSource(0x300);
        // A source outside those two is refused, and its start-up channel reads -1.
        assertFalse(source.setStartupChannel(1));
        assertEquals(-1, source.getStartupChannel());
    }

    @Test
    public void channelListTravelsThroughUsb() throws Exception {
        scanChannels();
        ChannelManager channels = ChannelManager.getInstance(app);
        LinkedList<ChannelData> before = channels.getAllChannels();
        String usb = tmp.newFolder("usb").getPath();
        // Exported into a temporary folder given as the USB path.
        assertTrue(ChannelUtils.exportChannelListToUsb(usb, before));

        // Writing an empty table clears it, so the import below has to restore everything.
        assertTrue(TvDatabaseUtil.rewriteAllChannes(app, new ArrayList<>()));
        assertTrue(channels.getAllChannels().isEmpty());
        assertTrue(ChannelUtils.importChannelListfromUsb(usb, app));
        LinkedList<ChannelData> after = channels.getAllChannels();
        assertEquals(numbers(before), numbers(after));
        // The hidden flag, tuner mode and source survive the round trip, checked on A2, C10 and
        // T20.
        assertTrue(after.get(1).isHidden());
        assertEquals(400, after.get(3).getTunerMode());
        assertEquals(513, after.get(5).getSource());
        // A folder without an export makes the import fail.
        assertFalse(ChannelUtils.importChannelListfromUsb(tmp.newFolder("empty").getPath(), app));
    }

    @Test
    public void filesAreCopiedAndChecked() throws Exception {
        File source = tmp.newFile("a.bin");
        Files.write(source.toPath(), "first line\nsecond".getBytes(StandardCharsets.UTF_8));
        String target = new File(tmp.getRoot(), "copy/b.bin").getPath();
        // The target comes first, and the copy succeeds even though the target's folder does not
        // exist yet.
        assertTrue(FileUtils.copyFile(target, source.getPath()));
        // readFromFile returns only the first line.
        assertEquals("first line", FileUtils.readFromFile(new File(target)));
        // A missing source reports failure.
        assertFalse(FileUtils.copyFile(target, source.getPath() + ".missing"));

        // writeToFile succeeding below shows that the file and its folder now exist.
        File text = FileUtils.createNewFileIfNotExist(new File(tmp.getRoot(), "t/x.txt").getPath());
        assertTrue(FileUtils.writeToFile(text, "hello"));
        assertEquals("hello", FileUtils.readFromFile(text));
        // writeToFile does not create a file that is not already there.
        assertFalse(FileUtils.writeToFile(new File(tmp.getRoot(), "none.txt"), "x"));
    }

    @Test
    public void middlewareStructsSurviveTheArchive() throws Exception {
        for (String name : new String[]{"HS_MW_ALARM_S", "HS_MW_TIME_S", "S_HS_MW_LASER_EVENT", "S_HS_MW_RADAR_EVENT",
                "S_HS_MW_SINGLE_SOURCE_CHANGE_EVENT", "S_HS_MW_SOURCE_CHANGE_EVENT", "S_HS_MW_SOURCE_SIGNAL_EVENT",
                "S_HS_MW_SOURCE_SWITCH_EVENT", "T_HS_MW_EMMC_USE_INFO", "T_HS_MW_EMMC_VERSION_INFO"}) {
            Class<?> type = Class.forName("com.cylavel.autogen.include.vt_system." + name);
            Serializer sent = (Serializer) type.getDeclaredConstructor().newInstance();
            // Starts at 1 and rises for each field, so every field gets a different value and a
            // swapped field order fails the comparison.
            int value = 1;
            for (Field f : type.getFields()) {
                value++;
                // Any field that is not byte, int or String is taken to be int[] and gets a pair
                // of opposite values.
                if (f.getType() == byte.class) f.setByte(sent, (byte) value);
                else if (f.getType() == int.class) f.setInt(sent, value * 1000);
                else if (f.getType() == String.class) f.set(sent, "v" + value);
                else f.set(sent, new int[]{value, -value});
            }
            Archive archive = new Archive();
            sent.Serialize(archive);
            Serializer received = (Serializer) type.getDeclaredConstructor().newInstance();
            // A fresh instance reads the same archive, so each struct must read back exactly what
            // it wrote.
            received.Deserialize(archive);
            for (Field f : type.getFields()) {
                Object a = f.get(sent), b = f.get(received);
                // int[] fields compare by content, and the message names the struct and field that
                // differ.
                assertTrue(name + "." + f.getName(), a instanceof int[] ? Arrays.equals((int[]) a, (int[]) b) : a.equals(b));
            }
        }
    }
}
