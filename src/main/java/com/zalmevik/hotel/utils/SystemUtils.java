/*
 * Static helpers for a hotel-mode TV device that read and write Android system properties and
 * settings, manage boot logo and boot animation files, install and uninstall packages, inject keys
 * and set the clock. File operations share one path: the setters check the source, delete or
 * create the target, call copyFile, run sync and then fix permissions with chmod. The version
 * string is built from the build time and two build dates: getSoftwareVersion feeds
 * getBuildVersion, getBuildDate and getBuildDate_A into the combining method, which encodes each
 * date with getDateStr. Silent install must run in order: create a session, stream the file into
 * it, then commit. The one static installCallback is shared by every install in the process.
 */
package com.zalmevik.hotel.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.zalmevik.hotel.data.HotelConfiguration;
import com.jamdeo.tv.SystemManager;
import com.jamdeo.tv.common.ConfigOptionManager;
import com.jamdeo.tv.common.ConfigValue;
import com.jamdeo.tv.common.SystemPropertiesProxy;
import com.jamdeo.tv.service.handlers.TvNative;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import libcore.io.IoUtils;

public class SystemUtils {
    /**
     * Log tag shared by every method, and by the nested callback and observer classes.
     */
    private final static String TAG = "hotelsdk_" + SystemUtils.class.getSimpleName();
    private static boolean DEBUG = true;

    /**
     * Settings.System key that setHotelKeyboardLock writes as 1 or 0.
     */
    private static final String BACKPANEL_STATUS = "com.jamdeo.setting.TV_BACKPANEL_STATUS";
    /**
     * Settings.System key that enableMultiScreen writes and isMultiScreenEnabled reads.
     */
    private static final String MUTIL_SCREEN_STATUS_TAG = "MultiScreen_Switch";
    /**
     * Settings.Global key for the OTA flag, read and written as 1 or 0.
     */
    private static final String OTA_UPGRADE_ENABLE = "ota_upgrade_enable";
    /**
     * Read by isMultiBoard; any value other than "0" makes the version string carry a second board
     * date.
     */
    private static final String PROPERTY_NAME_MULTI_BOARD = "ro.his.launcher_on_main_board";
    private static final String RO_PROPERTY_BUILD_DATE = "ro.build.date.utc";

    /**
     * A MAC address in "xx:xx:xx:xx:xx:xx" form is six two-character groups plus five colons, 12 +
     * 5 = 17 characters; getMACAddress rejects any other length.
     */
    private static final int MAC_LENGTH = 17;

    /**
     * True only when the file exists, ext is non-empty and the text after the last dot matches
     * ext, ignoring case. For "/mnt/usb/ad.MP4" with "mp4", the suffix is "MP4", which matches.
     */
    private static boolean ScanSuffix(String fileName, String ext) {
        if(!(new File(fileName)).exists()){
            return false;
        }

        if(ext.isEmpty()){
            return false;
        }

        // With no dot, lastIndexOf gives -1, so startIndex is 0 and the whole path is compared
        // with ext.
        int startIndex = fileName.lastIndexOf(".") + 1;
        int endIndex = fileName.length();

        String suffixName = fileName.substring(startIndex, endIndex);
        Log.d(TAG, "ScanSuffix ext:" + suffixName);

        if (suffixName.equalsIgnoreCase(ext)) {
            Log.d(TAG, "ScanSuffix found fileName:" + fileName);
            return true;
        }

        return false;
    }

    /**
     * Runs the external chmod command and waits for it to exit. The exit code is only logged, so a
     * non-zero exit still returns true. Only an exception while starting or waiting returns false.
     */
    public static boolean chmodFile(String fileChMod,String permiss) {
        try {
            Process p = Runtime.getRuntime().exec(new String[] {"chmod", permiss, fileChMod});
            if (p.waitFor() == 0) {
                Log.d(TAG, "jpgPath change success");
            } else {
                Log.d(TAG, "jpgPath change failed");
            }
        } catch (FileNotFoundException e) {
            SentryLogcatAdapter.e(TAG, "file not found", e);
            return false;
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Exception", e);
            return false;
        }
        return true;
    }

    /**
     * The destination comes first in the parameter list. The whole source is copied with a single
     * channel transfer starting at offset 0. Both streams are wrapped by Sentry's file
     * instrumentation, and FileOutputStream truncates dst before writing.
     */
    public static boolean copyFile(File dst, File src) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = SentryFileInputStream.Factory.create(new FileInputStream(src), src).getChannel();
            outChannel = SentryFileOutputStream.Factory.create(new FileOutputStream(dst), dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Unable to copy to " + dst.getPath(), e);
            return false;
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                SentryLogcatAdapter.e(TAG, "Error while closing file channels", e);
                return false;
            }
        }
        // sync is run after the channels close so the copied data reaches storage. A sync failure
        // is only logged and still returns true.
        try {
            Runtime.getRuntime().exec("sync").waitFor();
        } catch (IOException e) {
            Log.d(TAG,"sync Fail:  IOException" );            
        } catch (InterruptedException e) {
            Log.d(TAG,"sync Fail: InterruptedException");          
        }        
        return true;
    }

    /**
     * Streams the APK at fepath into session id as the entry "base.apk", using the file length as
     * the size hint. The copy runs in 64 KiB chunks, and fsync is called before the session is
     * closed. Returns false on any IOException. The finally block closes the output, the input and
     * the session in that order, without raising errors.
     */
    private static boolean copyInstallFile(PackageInstaller installer,int id,String fepath) {
		File file = new File(fepath);
		PackageInstaller.Session session = null;
		FileInputStream in = null;
		OutputStream out = null;
		try {
			session = installer.openSession(id);
			out = session.openWrite("base.apk", 0, file.length());
			in = SentryFileInputStream.Factory.create(new FileInputStream(file),file);
			int total = 0, c;
			byte[] buffer = new byte[65536];
			while ((c = in.read(buffer)) != -1) {
				total += c;
				out.write(buffer, 0, c);
			}
			session.fsync(out);
			Log.i(TAG, "streamed " + total + " bytes");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(session);
		}
		return true;
	}

	/**
	 * Returns the new session id, or -1 when createSession throws. silenceInstall uses -1 to skip
	 * the copy and the commit.
	 */
	private static int createSession(PackageInstaller installer,PackageInstaller.SessionParams params) {
		int id = -1;
		try {
			id = installer.createSession(params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return id;	 
	}

    /**
     * Writes both the persistent and the runtime USB config properties. It then reads back only
     * the persistent one, and returns true only if it now holds "adb" (or "none" when disabling).
     */
    public static boolean enableAdb(boolean enable) {
        if (enable) {
            SystemProperties.set("persist.sys.usb.config", "adb");
            SystemProperties.set("sys.usb.config", "adb");

            String enableStr = SystemProperties.get("persist.sys.usb.config");
            if (!"adb".equals(enableStr)) {
                Log.d(TAG, "Get persist.sys.usb.config is not adb ");
                return false;
            } else {
                return true;
            }
        } else {
            SystemProperties.set("persist.sys.usb.config", "none");
            SystemProperties.set("sys.usb.config", "none");

            String disableStr = SystemProperties.get("persist.sys.usb.config");
            if (!"none".equals(disableStr)) {
                Log.d(TAG, "Get persist.sys.usb.config is not none ");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Stores "1" or "0" in persist.sys.apk_sign and always returns true. isApkKeyEnabled reads the
     * same property back.
     */
    public static boolean enableApkKey(boolean enable) {
        SystemProperties.set("persist.sys.apk_sign", enable ? "1" : "0");
        return true;
    }

    /** enable or disable mutil screen*/
    public static boolean enableMultiScreen(int status ,Context mContext){
        // Stores status unchanged, with no range check, and always returns true.
        // isMultiScreenEnabled returns this same integer.
        Settings.System.putInt(mContext.getContentResolver(),MUTIL_SCREEN_STATUS_TAG,status);
        return true;
    }

    /**
     * Commits session id. The result is delivered to an empty broadcast PendingIntent with request
     * code 1; FLAG_UPDATE_CURRENT makes repeated installs reuse that one PendingIntent. Outcomes
     * show up in installCallback's onFinished log. An IOException here is only printed, so
     * silenceInstall still reports success.
     */
    private static void execInstallCommand (Context context, PackageInstaller installer, int id) {
        Log.i(TAG,"InstallResultReceiver");
		PackageInstaller.Session session = null;
		try {
			session = installer.openSession(id);
			Intent result = new Intent();
			PendingIntent ni = PendingIntent.getBroadcast(context, 1,result,
					PendingIntent.FLAG_UPDATE_CURRENT);
			IntentSender r = ni.getIntentSender();
			session.commit(r);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(session);
		}
	}

    /**
     * Retrieves adb port.
     *
     * @return adb port, -1 if adb port is not set
     */
    public static int getAdbPort() {
        // An empty property means the port is unset. A non-numeric value makes parseInt throw
        // NumberFormatException to the caller.
        String portStr = SystemProperties.get("persist.adb.tcp.port");
        if("".equals(portStr)) {
            return -1;
        } else {
            return Integer.parseInt(portStr);
        }
    }

    /**
     * Formats getBuildTimeValue as "yyyy-MM-dd" in the default time zone. The result feeds
     * getDateStr, which reads fixed character positions.
     */
    private static String getBuildDate(Context context) {
        long buildTime = SystemUtils.getBuildTimeValue(context);
        Date date = new Date(buildTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String buildDate = sdf.format(date);
        return buildDate;
    }

    /**
     * ro.build.date.utc holds seconds, so it is multiplied by 1000 before use. An unset or empty
     * property falls back to getBuildDate, which also yields "yyyy-MM-dd". A non-numeric value
     * throws NumberFormatException.
     */
    private static String getBuildDate_A(Context context) {
        String buildA = SystemProperties.get("ro.build.date.utc");
        if(buildA == null || buildA.isEmpty()){
            return getBuildDate(context);
        } else {
            Date date = new Date(Long.parseLong(buildA) * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Log.d(TAG, "build date A is :" + sdf.toString());
            String buildDate = sdf.format(date);
            return buildDate;
        }
    }

    /**
     * Returns the later of Build.TIME (milliseconds) and ro.data.build.date.utc (seconds, scaled
     * to milliseconds). When the property is missing it defaults to 0, so Build.TIME wins. For
     * example, Build.TIME 1,000,000,000,000 against a property of 1,100,000,000 gives
     * 1,100,000,000,000.
     */
    public static long getBuildTimeValue(Context context) {
        long currentBuildTime = Build.TIME;
        long writeSucceesTime = SystemPropertiesProxy.getLong(context, "ro.data.build.date.utc", 0);
        writeSucceesTime = writeSucceesTime * 1000;

        return currentBuildTime >= writeSucceesTime ? currentBuildTime : writeSucceesTime;
    }

    /**
     * Replaces the last character of the soft-version property with the hour letter from
     * getHourInfo. For "V1234.56.78B" with a build hour of 07 the result is "V1234.56.78H". If the
     * property is empty, a fixed default is returned instead and the hour letter is not used.
     */
    public static String getBuildVersion(Context context) {
        String strBuildTime = "" + SystemUtils.getBuildTimeValue(context);
        String StingTitle = getHourInfo(strBuildTime);

        String buildVersion = SystemProperties.get("ro.build.hisense.softversion");
        if (!TextUtils.isEmpty(buildVersion)) {
            buildVersion = buildVersion.substring(0, buildVersion.length() - 1) + StingTitle;
            SentryLogcatAdapter.e(TAG, "getSoftwareVersion =" + buildVersion);
        } else {
            buildVersion = "V0000.00.01A";
        }

        return buildVersion;
    }

    /**
     * Turns a "yyyy-MM-dd" string into a year letter plus MMdd. The input needs at least 10
     * characters, or substring throws; a non-numeric year throws NumberFormatException.
     */
    public static String getDateStr(String DateStr) {

        // Characters 2 to 3 are the two-digit year, for example "23" from "2023-07-14".
        String day_str = DateStr.substring(2,4);

        String first_str = "A";
        int int_day_str = 0;
        int_day_str = Integer.parseInt(day_str);
        // Years 10 to 35 map straight to A to Z. Higher years wrap every 26 through (year - 10) %
        // 26, so 37 gives 27 % 26 = 1, which is B. A remainder of 0 (for example year 36) and
        // negative remainders (years below 10) match no branch and keep the default "A".
        if (day_str.equals("10")) {
            first_str = "A";
        } else if (day_str.equals("11") ||(int_day_str - 10) % 26 == 1) {
            first_str = "B";
        } else if (day_str.equals("12") ||(int_day_str - 10) % 26 == 2) {
            first_str = "C";
        } else if (day_str.equals("13") ||(int_day_str - 10) % 26 == 3) {
            first_str = "D";
        } else if (day_str.equals("14") ||(int_day_str - 10) % 26 == 4) {
            first_str = "E";
        } else if (day_str.equals("15") ||(int_day_str - 10) % 26 == 5) {
            first_str = "F";
        } else if (day_str.equals("16") ||(int_day_str - 10) % 26 == 6) {
            first_str = "G";
        } else if (day_str.equals("17") ||(int_day_str - 10) % 26 == 7) {
            first_str = "H";
        } else if (day_str.equals("18") ||(int_day_str - 10) % 26 == 8) {
            first_str = "I";
        } else if (day_str.equals("19") ||(int_day_str - 10) % 26 == 9) {
            first_str = "J";
        } else if (day_str.equals("20") ||(int_day_str - 10) % 26 == 10) {
            first_str = "K";
        } else if (day_str.equals("21") ||(int_day_str - 10) % 26 == 11) {
            first_str = "L";
        } else if (day_str.equals("22") ||(int_day_str - 10) % 26 == 12) {
            first_str = "M";
        } else if (day_str.equals("23") ||(int_day_str - 10) % 26 == 13) {
            first_str = "N";
        } else if (day_str.equals("24") ||(int_day_str - 10) % 26 == 14) {
            first_str = "O";
        } else if (day_str.equals("25") ||(int_day_str - 10) % 26 == 15) {
            first_str = "P";
        } else if (day_str.equals("26") ||(int_day_str - 10) % 26 == 16) {
            first_str = "Q";
        } else if (day_str.equals("27") ||(int_day_str - 10) % 26 == 17) {
            first_str = "R";
        } else if (day_str.equals("28") ||(int_day_str - 10) % 26 == 18) {
            first_str = "S";
        } else if (day_str.equals("29") ||(int_day_str - 10) % 26 == 19) {
            first_str = "T";
        } else if (day_str.equals("30") ||(int_day_str - 10) % 26 == 20) {
            first_str = "U";
        } else if (day_str.equals("31") ||(int_day_str - 10) % 26 == 21) {
            first_str = "V";
        } else if (day_str.equals("32") ||(int_day_str - 10) % 26 == 22) {
            first_str = "W";
        } else if (day_str.equals("33")||(int_day_str - 10) % 26 == 23) {
            first_str = "X";
        } else if (day_str.equals("34")||(int_day_str - 10) % 26 == 24) {
            first_str = "Y";
        } else if (day_str.equals("35")||(int_day_str - 10) % 26 == 25) {
            first_str = "Z";
        }

        // Appends month (characters 5 to 6) and day (characters 8 to 9). For "2023-07-14", year
        // "23" maps to N and the result is "N0714".
        StringBuilder sb = new StringBuilder(first_str);
        sb.append(DateStr.substring(5,7)).append(DateStr.substring(8,10));

        return sb.toString();
    }

    /**
     * Returns the device identity, built from the device prefix and the last
     * eight hex digits of the MAC address, in lowercase.
     */
    public static String getDeviceID() {
        final String emptyDeviceID = "000000000000000000000000";
        StringBuilder sb = new StringBuilder();
        String getDevicePrefix = SystemProperties.get("ro.product.hitdeviceprefix");
        String getMacStr = getMACAddress();
        if(!TextUtils.isEmpty(getDevicePrefix) && !TextUtils.isEmpty(getMacStr)){
            // Colons are removed before the last 8 characters are taken. getMACAddress only
            // returns 17-character values, so 12 hex digits remain; for example
            // "00:11:22:33:44:55" leaves "22334455".
            getMacStr = getMacStr.replace(":","");
            /* keep the last 8 characters of the MAC address */
            getMacStr= getMacStr.substring(getMacStr.length()- 8);
            sb.append(getDevicePrefix);
            sb.append(getMacStr);
            Log.d(TAG, "getDeviceID:" + sb);

            // Lowercasing covers the prefix as well as the MAC digits.
            return sb.toString().toLowerCase();
        } else{
            Log.d(TAG, "getDeviceID:device prefix:" + getDevicePrefix + " MAC address:" + getMacStr);
            // Returned whenever the prefix or the MAC is missing, including when getMACAddress
            // rejected a malformed length.
            return emptyDeviceID;
        }
    }

    /**
     * Appends "." plus the encoded boardA date to androidtime. On a multi-board device it then
     * appends "_" plus the encoded boardB date. getSoftwareVersion passes getBuildDate as boardA
     * and getBuildDate_A as boardB. Example: "V1234.56.78H" with boardA "2023-07-14" on a single
     * board gives "V1234.56.78H.N0714".
     */
    public static String getHisenseVersion(String androidtime, String boardA, String boardB) {
        String time_B = SystemUtils.getDateStr(boardA);
        StringBuilder sb = new StringBuilder(androidtime);
        if (SystemUtils.isMultiBoard()) {
            String time_A = SystemUtils.getDateStr(boardB);

            sb.append(".");
            sb.append(time_B);
            sb.append("_");
            sb.append(time_A);
        } else {
            sb.append(".");
            sb.append(time_B);
        }

        return sb.toString();
    }

    public static int getHotelModeSwitchEnable() {
        ConfigValue values = new ConfigValue(-1);
        // Reads a native config option into values. A status of 0 means success, and the stored
        // value is returned. Any other status is returned as is in place of the value.
        int ret = TvNative.config_getOption_native(0, 0x0100005E, values);
        Log.d(TAG, "getHotelModeSwitchEnable ret:" + ret + ", value:" + values.getIntValue());
        if (0 == ret) {
            ret = values.getIntValue();
        }
        return ret;
    }

    /**
     * Maps the hour of the given build time (in milliseconds) to a letter.
     */
    private static String getHourInfo(String buildTime) {
        /*Data Massage*/
        String StingTitle = "A";
        String hoursString[] = {"A", "B", "C", "D", "E", "F","G", "H", "I", "J",
                                "K", "L","M", "N", "O", "P","Q", "R", "S", "T",
                                "U", "V", "W", "X", "e"};
        String HourSringNumber;
        int HourNumberInt;
        /*Transfer to data*/
        Date date = new Date(Long.parseLong(buildTime));
        // There are two spaces between the date and the time, so the hour "HH" sits at characters
        // 12 to 13. For example, "2023-07-14  14:05:00 " yields "14".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss ");
        String buildtimeStr = sdf.format(date);
        Log.i(TAG,"getHourInfo data time is " + buildtimeStr);
        /*get Hour number*/
        HourSringNumber = buildtimeStr.substring(12, 14);
        Log.i(TAG,"HourSringNumber = " + HourSringNumber);
        HourNumberInt = Integer.parseInt(HourSringNumber);
        // HH is always 00 to 23, so this branch picks A to X by index. For hour 14 it picks "O",
        // and hour 7 picks "H".
        if (HourNumberInt <= 24) {
        /*get Hour Stting*/
        StingTitle = hoursString[HourNumberInt];
        SentryLogcatAdapter.e(TAG, "HourStingTitle = " + StingTitle);
        } else
        StingTitle = hoursString[24];

        return StingTitle;
    }

    public static String getMACAddress() {
        final int DEV_MACADDR = 0x0100000E;
        String id = null;
        // The config option id is passed straight through to the platform config manager. The
        // result may be null, which is passed on to the caller.
        id = ConfigOptionManager.getConfigurationStringValue(DEV_MACADDR);
        Log.d(TAG,"got MAC address: " + id);
        if (null != id) {
            int len = id.length();
            // A value of any length other than 17 is logged and turned into null, so callers see
            // it as missing.
            if (len != MAC_LENGTH) {
                SentryLogcatAdapter.e(TAG,"getMACAddress: length error,MAC address = " + id + " , len = " + len);
                id = null;
            }
        }
        return id;
    }

    public static String getNTPServer() {
        // Returns an empty string when no server has been stored with setNTPServer.
        return SystemProperties.get("persist.sys.3rd.ntpserver", "");
    }

    public static boolean getOTAUpgradeEnable(Context mContext) {
        try {
            //enable or disable auto update
            int OTAUpgradeEnableFlag= Settings.Global.getInt(mContext.getContentResolver(),OTA_UPGRADE_ENABLE);
            Log.d(TAG,"getOTAUpgradeEnable flag : " + OTAUpgradeEnableFlag);
            return OTAUpgradeEnableFlag == 1;
        } catch (Exception e) {
            Log.d(TAG,"getOTAUpgradeEnable flag fail !");
            return false;
        }
    }

    public static String getSoftwareVersion(Context context) {
        // Both dates come out as "yyyy-MM-dd", which is the layout getDateStr needs when the
        // combining method encodes them.
        String version = getHisenseVersion(getBuildVersion(context), getBuildDate(context), getBuildDate_A(context));
        Log.d(TAG, "got product name:" + version);
        return version;
    }

    public static int getStandbyModel() {
        String mode;
        mode = SystemProperties.get("persist.sys.stb.mode");
        // Under the PRD_4_12 configuration, the fake-standby property decides the mode instead of
        // persist.sys.stb.mode. setStandbyModel writes both, so either reading matches a
        // successful set.
        if (HotelConfiguration.getInstance().isPRD_4_12_Support()) {
            mode = SystemProperties.get("persist.sys.hotel_fake_standby");
        }
        if ("1".equals(mode)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the first mounted USB volume, with a trailing "/", that has more than 50 MiB free,
     * or null if there is none.
     */
    public static String getStoragePath(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] volumes = storageManager.getVolumeList();
        if (volumes == null || volumes.length <= 0) {
            return null;
        }
        String[] usbPaths = HotelConfiguration.getInstance().getUsbPaths();
        for(StorageVolume volume : volumes) {
            String path = volume.getPath();
            String state = volume.getState();
            String userLabel = volume.getUserLabel();
            String uuid = volume.getUuid();
            boolean isEmulated = volume.isEmulated();

            Log.i(TAG, "path: " + path + ", state: " + state + ", label: "
                    + userLabel + ", uuid: " + uuid + ",isEmulated: " + isEmulated);

            // A volume qualifies only with a non-empty path and UUID, a state equal to the
            // configured mounted string, and a path starting with one of the configured USB
            // prefixes.
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(uuid) &&
                    HotelConfiguration.getInstance().getUsbStatusMounted().equals(state)) {
                for(String mPath : usbPaths) {
                    if (path.startsWith(mPath)) {
                        StatFs usbStat = new StatFs(path);
                        long availCount = usbStat.getAvailableBlocksLong();
                        long blockSize = usbStat.getBlockSizeLong();
                        // Free bytes are available blocks times block size. The threshold is 50 ×
                        // 1024 × 1024 = 52,428,800 bytes, so 12,000 blocks of 4096 bytes
                        // (49,152,000 bytes) is rejected and the next prefix or volume is tried.
                        long unusedSize = availCount * blockSize;
                        long thresholdSize = 50 * 1024 * 1024;
                        if (unusedSize > thresholdSize) {
                            Log.i(TAG, "The usb path is " + path);
                            return path + "/";
                        } else {
                            Log.d(TAG, path + " no space left");
                        }
                    }
                }
            }
        }
        return null;
    }

    public static boolean injectKey(int keyCode, Context mContext) {
        final int code = keyCode;
        final Context context = mContext;
        // Injects the key on a background thread and returns true at once, whatever the injection
        // result. DOWN and UP share one timestamp, and each injection waits for its result before
        // the next starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
                long now = SystemClock.uptimeMillis();
                InputEvent ev = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
                inputManager.injectInputEvent(ev, InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_RESULT);
                ev = new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0);
                inputManager.injectInputEvent(ev, InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_RESULT);
            }
        }).start();

        return true;
    }

    /**
     * Copies upPackage to /data/update-ota.zip. Returns 1 if the source is missing, 2 if copyFile
     * fails, -1 on any other exception and 0 once the copy completes.
     */
    public static int installOTAPackage(String upPackage, Context context) {
        File source_file = new File(upPackage);
        File dest_file = new File("/data/update-ota.zip");
        try {
            /* check whether the source file exits? */
            if (!source_file.exists()) {
                SentryLogcatAdapter.e(TAG, upPackage + " file is not exist");
                return 1;
            }
            // copyFile truncates an existing destination, so the file is only created when absent.
            if (!dest_file.exists()) {
                dest_file.createNewFile();
                SentryLogcatAdapter.e(TAG, "createNewFile" + "/data/update-ota.zip");
            }

            if (!copyFile(dest_file, source_file)) {
                SentryLogcatAdapter.e(TAG, " copy file failed");
                return 2;
            } else {
                Log.d(TAG," copy file " + upPackage + " to " + "/data/update-ota.zip");
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Exception when cp ota package", e);
            return -1;
        }

        Log.d(TAG, "silent and auto upgrade,installPackageForBCB");

        Log.d(TAG, "finish auto upgrade, please resart");
        return 0;
    }

    public static boolean isAdbEnabled() {
        // Under the PRD_4_12 configuration, sys.usb.state is checked instead of
        // persist.sys.debuggable. Either "1" or "adb" counts as enabled.
        String enableStr = SystemProperties.get("persist.sys.debuggable");
        if (HotelConfiguration.getInstance().isPRD_4_12_Support()) {
            enableStr = SystemProperties.get("sys.usb.state");
        }
        return "1".equals(enableStr) || "adb".equals(enableStr);
    }

    public static boolean isApkKeyEnabled() {
        // An unset or non-numeric property reads as 0, so it is disabled.
        return SystemProperties.getInt("persist.sys.apk_sign", 0) == 1;
    }

    public static boolean isMultiBoard() {
        // An unset property takes the "0" default, so the device is treated as single-board.
        String isMultiBoardStr = SystemProperties.get(PROPERTY_NAME_MULTI_BOARD, "0");
        return !isMultiBoardStr.equals("0");
    }

    public static int isMultiScreenEnabled(Context mContext) {
        // A null context or a missing setting both give 0.
        if(null != mContext) {
            try {
                return Settings.System.getInt(mContext.getContentResolver(),MUTIL_SCREEN_STATUS_TAG);
            } catch(Settings.SettingNotFoundException snfe) {
                Log.i(TAG, "Could not find setting:",snfe);
            }
        }
        return 0;
    }

    public static void rebootDevice(Context mContext) {
        final Context context = mContext;
        // The reboot runs on its own thread, so this method returns before the device goes down.
        // The null argument passes no reboot reason.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                pm.reboot(null);
            }
        }).start();
    }

    /**
     * Sets adb port.
     *
     * @param port the adb port will be set
     * @return true if set successfully and return false if not
     */
    public static boolean setAdbPort(int port) {
        // Accepts 0 through 65535, both ends included. The port is stored as a decimal string,
        // which getAdbPort parses back.
        if(port < 0 || port > 65535) {
            Log.d(TAG," In setAdbPort Illegal parameter: " + port);
            return false;
        }
        String mPort = String.valueOf(port);
        Log.d(TAG, "In setAdbPort the mPort is : " + mPort);
        SystemProperties.set("persist.adb.tcp.port", mPort);
        return true;
    }

    /**
     * Installs a custom boot video (.mp4) or animation (.zip) into /bootad/local/misc. The other
     * kind's file is removed so only one custom file remains. Returns false when the source is
     * missing, its suffix is neither, or the copy fails.
     */
    public static boolean setBootAnimation(String video_animation){
        String aninome_name = "/bootad/local/misc/third_party_bootvideo.mp4";
        File dest_file;

        /* check whether needset default?*/
        if (video_animation == null || "".equals(video_animation)) {
            SystemProperties.set("persist.vt.bootanim_default", "1");

            aninome_name = "/bootad/local/misc/third_party_bootanimation.zip";
            dest_file = new File(aninome_name);
            if (dest_file.exists()) {
                dest_file.delete();
                Log.i(TAG,"delete file:" + aninome_name);
            }

            aninome_name = "/bootad/local/misc/third_party_bootvideo.mp4";
            dest_file = new File(aninome_name);
            if (dest_file.exists()) {
                dest_file.delete();
                Log.i(TAG,"delete file:" + aninome_name);
            }

            return true;
        }
        File source_file = new File(video_animation);
        SentryLogcatAdapter.e(TAG, "source_name:" + video_animation);
        /* check whether the source file exits? */
        if (!source_file.exists()) {
            SentryLogcatAdapter.e(TAG, video_animation + " file is not exist");
            return false;
        }

        /* here we only check the file suffix is it "mp4" ? */
        if (ScanSuffix(video_animation, "mp4") == true) {
            SystemProperties.set("persist.sys.ad.codec_detect", "0");
            SystemProperties.set("persist.sys.video_advert_time", "15000");
            SystemProperties.set("persist.vt.bootanim_default", "3");

            //need delete the zip file
            aninome_name = "/bootad/local/misc/third_party_bootanimation.zip";
            dest_file = new File(aninome_name);
            if (dest_file.exists()) {
                dest_file.delete();
                Log.i(TAG,"delete file:" + aninome_name);
            }
            aninome_name = "/bootad/local/misc/third_party_bootvideo.mp4";
        } else if (ScanSuffix(video_animation, "zip") == true) {
            // set the bootanimation status
            SystemProperties.set("persist.vt.bootanim_default", "1");

            //need delete the mp4 file
            aninome_name = "/bootad/local/misc/third_party_bootvideo.mp4";
            dest_file = new File(aninome_name);
            if (dest_file.exists()) {
                dest_file.delete();
                Log.i(TAG,"delete file:" + aninome_name);
            }

            aninome_name = "/bootad/local/misc/third_party_bootanimation.zip";
        } else {
            return false;
        }

        dest_file = new File(aninome_name);
        try {
            /* copy the source file to the destination */
            if (!dest_file.exists()) {
                dest_file.createNewFile();
                SentryLogcatAdapter.e(TAG, "createNewFile" + aninome_name);
            }
            if (!copyFile(dest_file, source_file)) {
                SentryLogcatAdapter.e(TAG, " copy file failed");
                return false;
            } else {
                Log.i(TAG," copy file " + video_animation + " to " + aninome_name);
            }

        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Exception when cp animation file", e);
            return false;
        }

        // Makes the copy owner-writable and world-readable. chmodFile's result is ignored, so the
        // method returns true once the copy succeeds.
        chmodFile(aninome_name, "644");

        return true;
    }

    /**
     * source_file is the logo target /logofs/cust_user.jpg, and dest_file is the caller's image.
     * copyFile therefore copies from dest_file into source_file. After a successful copy the
     * target is made mode 777, and createCusLogo writes the target path into /logofs/logo.
     */
    public static boolean setBootLogo(Context context,SystemManager mSystemManager, String setBootLogoName) {
        Log.i(TAG, "setBootLogo");
        String aninome_name = "/logofs/cust_user.jpg";
        File source_file = new File(aninome_name);

        /* check whether needset default?*/
        if (setBootLogoName == null || "".equals(setBootLogoName)) {
            Log.i(TAG, "setBootLogo to default.");
            if (source_file.exists()) {
                source_file.delete();
                Log.i(TAG,"delete file:" + source_file);
            }
            source_file = new File("/logofs/logo");
            if (source_file.exists()) {
                source_file.delete();
                Log.i(TAG, "delete file:" + "/logofs/logo");
            }
            return true;
        }
        File dest_file = new File(setBootLogoName);
        try {
            if (!dest_file.exists()) {
                Log.i(TAG, "setBootLogo:" +setBootLogoName + " file is not exist");
                return false;
            }
            if (!source_file.exists()) {
                source_file.createNewFile();
                Log.i(TAG, "setBootLogo createNewFile" + aninome_name);
            }
            if(!copyFile(source_file, dest_file)) {
                SentryLogcatAdapter.e(TAG, "setBootLogo copy file failed");
                return false;
            } else {
                Log.d(TAG," copy file " + setBootLogoName + " to " + aninome_name);
            }

        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Exception when cp setBootLogo file", e);
            return false;
        }

        chmodFile("/logofs/cust_user.jpg", "777");
        createCusLogo(context,aninome_name);

        Log.i(TAG, "setBootLogo finished.");
        return true;
    }

    public static void setHotelKeyboardLock(boolean onOff, Context mContext){
        // Stores the back-panel lock as 1 for on and 0 for off.
        Settings.System.putInt(mContext.getContentResolver(), BACKPANEL_STATUS, onOff? 1: 0);
        Log.i(TAG, "setHotelKeyboardLock " + onOff);
    }

    /* disable key function */
    public static boolean setKeyLock(int keycode, boolean lock) {
        int keyLock = 0;
        /* get key disabled from propertise */
        int isKeyLocked = SystemProperties.getInt("persist.sys.key_locked", 0);

        Log.d(TAG, "setKeyLock " + keycode + " lock " + lock +" persist.sys.key_locked " + isKeyLocked);
        /* parse key name from keycode */
        switch (keycode) {
            case KeyEvent.KEYCODE_POWER:
                keyLock = 0x0001;
                break;
            case KeyEvent.KEYCODE_MENU:
                keyLock = 0x0400;
                break;
            case 140:
                keyLock = 0x0080;
                break;
            case 142:
                keyLock = 0x0004;
                break;
            case 170:
                keyLock = 0x0008;
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                keyLock = 0x0002;
                break;
            case 178:
                keyLock = 0x0800;
                break;
            case 209:
                keyLock = 0x0020;
                break;
            case 131:
                keyLock = 0x0010;
                break;
            case 132:
                keyLock = 0x0040;
                break;
            case 4307:
                keyLock = 0x0100;
                break;
            case 4308:
                keyLock = 0x0200;
                break;
            default:
                Log.d(TAG, "setKeyLock unsupport key:" + keycode);
                return false;
        }

        Log.d(TAG, "setKeyLock  keyLock " + keyLock);
        /* parse key from properties */
        if (true == lock) {
            isKeyLocked = isKeyLocked | keyLock;
        } else {
            isKeyLocked = isKeyLocked & ~keyLock;
        }
        Log.d(TAG, "setKeyLock  persist.sys.key_locked " + isKeyLocked);

        // The mask is stored as a decimal string, so 0x0003 is written as "3". It is read back
        // with getInt on the next call.
        SystemProperties.set("persist.sys.key_locked", Integer.toString(isKeyLocked));

        return true;
    }

    public static void setLongerAnimation(boolean isLong) {
        if (isLong) {
            // Stores "30" for the longer setting and "15" otherwise.
            SystemProperties.set("persist.animation.sleeptime", "30");
        } else {
            SystemProperties.set("persist.animation.sleeptime", "15");
        }
    }

    public static void setNTPServer(String ntpServer) {
        // A null server is ignored. An empty string is stored, and getNTPServer then returns it.
        if (ntpServer != null) {
            SystemProperties.set("persist.sys.3rd.ntpserver", ntpServer);
        }
    }

    public static boolean setOTAUpgradeEnable(boolean otaUpgradeEnable,Context mContext) {
        int OTAUpgradeEnableFlag = otaUpgradeEnable ? 1 : 0;
        Log.d(TAG,"setOTAUpgradeEnable flag : " + OTAUpgradeEnableFlag);
        // Returns whether Settings accepted the write.
        return Settings.Global.putInt(mContext.getContentResolver(), OTA_UPGRADE_ENABLE, OTAUpgradeEnableFlag);
    }

    /**
     * Any model other than 1 is treated as 0. Both standby properties are written, and the one
     * getStandbyModel would read under the current configuration is read back to confirm.
     */
    public static boolean setStandbyModel(int model) {
        if (model == 1) {
            SystemProperties.set("persist.sys.stb.mode", "1");
            SystemProperties.set("persist.sys.hotel_fake_standby", "1");

            String modelStr = SystemProperties.get("persist.sys.stb.mode");
            if (HotelConfiguration.getInstance().isPRD_4_12_Support()) {
                modelStr = SystemProperties.get("persist.sys.hotel_fake_standby");
            }
            if (!"1".equals(modelStr)) {
                Log.d(TAG, "Get persist.sys.stb.mode is not 1 ");
                return false;
            } else {
                return true;
            }
        } else {
            SystemProperties.set("persist.sys.stb.mode", "0");
            SystemProperties.set("persist.sys.hotel_fake_standby", "0");

            String modelStr = SystemProperties.get("persist.sys.stb.mode");
            if (HotelConfiguration.getInstance().isPRD_4_12_Support()) {
                modelStr = SystemProperties.get("persist.sys.hotel_fake_standby");
            }
            if (!"0".equals(modelStr)) {
                Log.d(TAG, "Get persist.sys.stb.mode is not 0 ");
                return false;
            } else {
                return true;
            }
        }
    }

    public static boolean setSystemTime_Hour(int hour ,int min ,int second, Context mContext){
        //get whether automatic time is on
        int autoTime = Settings.Global.getInt(mContext.getContentResolver(),Settings.Global.AUTO_TIME, 0);

        Log.d(TAG,"set hour time : " + hour + " + " + min + " + " + second + " isAuto:" + autoTime);
        Calendar cal = Calendar.getInstance();
        // Only the upper limits are compared. The date and the milliseconds come from the current
        // time in Calendar.getInstance.
        if(hour > 23 || min > 59 || second > 59){
            return false;
        }
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, second);
        long when = cal.getTimeInMillis();
        // Setting the wall clock needs the platform's time permission. Its boolean result is not
        // checked, and true is returned.
        SystemClock.setCurrentTimeMillis(when);
        Log.d(TAG,"get time: " + cal.getTime());
        return true;
    }

    public static boolean setSystemTime_Year(int year ,int month ,int day, Context mContext){
        //get whether automatic time is on
        int autoTime = Settings.Global.getInt(mContext.getContentResolver(),Settings.Global.AUTO_TIME, 0);

        Log.d(TAG,"set year time : " + year + " + " + month + " + " + day + " isAuto:" + autoTime);
        Calendar cal = Calendar.getInstance();
        // Years after 2037 and months outside 1 to 12 are rejected, and the day-of-month limits
        // follow.
        if(year > 2037 || month < 1 || month > 12|| day > 31){
            return false;
        }

        if((month == 4 || month == 6 || month == 9|| month == 11) && day > 30){
            return false;
        }

        // Leap years are decided by year % 4 only: 2024-02-29 passes, and 2023-02-29 is rejected
        // by the next check.
        if(year % 4 == 0 && month == 2 && day > 29){
            return false;
        }
        if(year % 4 != 0 && month == 2 && day > 28){
            return false;
        }

        cal.set(Calendar.YEAR, year);
        // Calendar months start at 0, so the 1-based month is reduced by one. The time of day
        // stays as it is now.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        long when = cal.getTimeInMillis();
        SystemClock.setCurrentTimeMillis(when);
        Log.d(TAG, "get time: " + cal.getTime());
        return true;
    }

    public static void shotAPKScreen(String filename) {
        Log.d(TAG, "shotAPKScreen file : " + filename);
        try {
            // Runs the external screencap command, writing a PNG to filename, and waits for it.
            // Failures are only logged, so the caller gets no result.
            Process p = Runtime.getRuntime().exec(new String[] {"screencap", "-p", filename});
            Log.d(TAG, "run shell command");
            p.waitFor();
        } catch (IOException e) {
            Log.d(TAG,"sync Fail:  IOException");
        } catch (InterruptedException e) {
            Log.d(TAG,"sync Fail: InterruptedException");
        }
        Log.d(TAG, "shotAPKScreen exit");
        return;
    }

    public static boolean shutdownSystem(Context context) {
        boolean ret = false;
        Log.i(TAG, "sent power key");
        // Injecting the power key returns true as soon as its thread starts, whether or not the
        // device actually shuts down.
        ret = injectKey(KeyEvent.KEYCODE_POWER, context);
        return ret;
    }


    /**
     * Returns true once the session is committed, not when installation finishes. The outcome only
     * appears in installCallback's onFinished log. Returns false when the file is missing, the
     * session cannot be created or the copy fails.
     */
    public static boolean silenceInstall(Context context, String file) {
        boolean ret = false;
        if (file == null || false == new File(file).exists()) {
            Log.d(TAG, file + " file is not exist");
            return ret;
	    }
        File fsource = new File(file);

        PackageManager pm = context.getPackageManager();
        PackageInstaller installer = pm.getPackageInstaller();
        try {
            // One callback for the process: it reports every session's result.
            if (installCallback == null) {
                installCallback = new InstallSessionCallback();
                installer.registerSessionCallback(installCallback,new Handler(Looper.getMainLooper()));
            }
            PackageInstaller.SessionParams p= new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // The session size is set from the file length, which copyInstallFile also passes to
            // openWrite.
            p.setSize(fsource.length());
            int id = createSession(installer,p);
            if (id != -1) {
                if (true == copyInstallFile(installer, id,file)) {
                    execInstallCommand(context, installer, id);
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static void startSystemSettingMenu(Context context) {
        // Opens the settings menu by injecting the settings key asynchronously, through injectKey.
        injectKey(KeyEvent.KEYCODE_SETTINGS, context);
    }

    public static void uninstallSilent(Context mContext, String packageName) {
        Log.d(TAG, "uninstallSilent start packageName is: " + packageName);
        // Deletion is asynchronous. This method returns after the request is made, and the result
        // code arrives later in the observer's packageDeleted log. DELETE_ALL_USERS removes the
        // package for every user.
        PackageDeleteObserver pdo = new PackageDeleteObserver();
        try {
            PackageManager pm = mContext.getPackageManager();
            pm.deletePackage(packageName, pdo, PackageManager.DELETE_ALL_USERS);
            Log.d(TAG, "deletePackage invoke end");
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "deletePackage fail : " + e);
        }
    }

    /**
     * Writes visibleLogo as the only content of /logofs/logo, using the platform default charset.
     * The parent folder and the file are created when absent, and existing content is truncated.
     * Failures are only logged.
     */
    private static void createCusLogo(Context context,String visibleLogo) {
        FileOutputStream out = null;
        Log.i(TAG, "saveToLogoTxt logoName = " + visibleLogo);
        try {
            File file = new File("/logofs", "logo");
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdir();
                file.createNewFile();
            }
            out = SentryFileOutputStream.Factory.create(new FileOutputStream(file),file);
            out.write(visibleLogo.getBytes());
            Log.d(TAG, "saveToLogoTxt sucess ");
        } catch (Exception e) {
            Log.d(TAG, "saveToLogoTxt Exception : " + e.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // sync is started after the stream closes, but unlike copyFile this call does not
                // wait for it to finish.
                Runtime.getRuntime().exec("sync");
            } catch (Exception e) {
                SentryLogcatAdapter.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Created lazily by silenceInstall and registered once. It stays registered for the life of
     * the process.
     */
    private static InstallSessionCallback installCallback;

    /**
     * Logs session creation and completion for every session reported to the installer, not only
     * the ones this class creates. Other events are ignored.
     */
    private static class InstallSessionCallback extends PackageInstaller.SessionCallback {
        @Override
        public void onActiveChanged(int sessionId, boolean active) {
        }

        @Override
        public void onBadgingChanged(int sessionId) {
        }

        @Override
        public void onCreated(int sessionId) {
            Log.i(TAG,"onCreated: sessionId=" + sessionId);
        }

        @Override
        public void onFinished(int sessionId, boolean success) {
            Log.i(TAG,"onFinished: sessionId=" + sessionId + " success:" + success);
        }

        @Override
        public void onProgressChanged(int sessionId, float progress) {
        }
    }

    /**
     * Receives the result of uninstallSilent's asynchronous deletePackage call and only logs the
     * package name and the return code.
     */
    private static class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        @Override
        public void packageDeleted(String name, int returnCode) {
            Log.i(TAG, "packageDeleted: package name:" + name + ", returnCode:" + returnCode);
        }
    }
}
