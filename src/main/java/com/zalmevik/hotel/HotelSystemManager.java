/*
 * Wraps the TV platform's manager services in one app-wide singleton that exposes hotel-device
 * controls such as volume, picture, HDMI-CEC, standby, pixel shift, board id, launcher and timers.
 * The constructor fetches seven managers and registers an availability listener on each. Once
 * every availability flag is true, it notifies the registered IServicesReadyListeners. Many
 * settings go through SystemManager.invokeTvMethod, which takes a method name and a JSON request
 * and returns a JSON reply whose "ret" is 0 on success. Other settings are delegated to
 * SystemUtils, ScreenRotate, Android Settings tables or system properties. The flags only drive
 * the ready callback; public methods call the managers without checking them, and onDestory
 * disconnects everything and clears the singleton.
 */
package com.zalmevik.hotel;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.zalmevik.hotel.utils.ScreenRotate;
import com.zalmevik.hotel.utils.SystemUtils;
import com.cylavel.autogen.utils.AutoGenHSP;
import com.jamdeo.tv.AtvManager;
import com.jamdeo.tv.AudioManager;
import com.jamdeo.tv.DtvManager;
import com.jamdeo.tv.IManagerStateListener;
import com.jamdeo.tv.PictureManager;
import com.jamdeo.tv.SourceManager;
import com.jamdeo.tv.SystemManager;
import com.jamdeo.tv.TvManager;
import com.jamdeo.tv.internal.FactoryManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelSystemManager {
    private static final String            TAG = "hotelsdk_" + HotelSystemManager.class.getSimpleName();
    /**
     * Settings.System key holding 1 or 0 for burn protection. setFirstTempProtectFlag writes it,
     * and getFirstTempProtectFlag treats only the string "1" as on.
     */
    public static final String SCREEN_BURN_PROTECTION_SWITCH_KEY = "screen_protection_burn_protection_switch";
    /**
     * Volatile is required by the double-checked locking in getInstance, so that a thread reading
     * a non-null reference sees a fully constructed object.
     */
    private static volatile HotelSystemManager instance = null;
    private AtvManager mAtvManager;
    private AudioManager mAudioManager;
    private DtvManager mDtvManager;
    private FactoryManager mFactoryManager;
    private SourceManager mSourceManager;
    private SystemManager mSystemManager;
    private PictureManager mPictureManager;
    /**
     * Context from the first getInstance call. It supplies the content resolver for Settings reads
     * and writes and is passed to most SystemUtils calls.
     */
    Context mContext;

    /**
     * Availability flags, one per manager. The listeners set them true on onServiceAvailable and
     * false on onServiceUnavailable. checkServicesIfReady needs all seven true, and onDestory
     * resets them to false.
     */
    private boolean mDtvManagerAvailable = false;
    private boolean mAtvManagerAvailable = false;
    private boolean mAudioManagerAvailable = false;
    private boolean mSourceManagerAvailable = false;
    private boolean mSystemManagerAvailable = false;
    private boolean mPictureManagerAvailable = false;
    private boolean mFactoryManagerAvailable = false;

    /**
     * Listeners are called in the order they were added. addServiceReadyListener refuses null and
     * duplicates, so each listener is called at most once per ready event.
     */
    private List<IServicesReadyListener> mServicesReadyListeners = new ArrayList<>();

    /**
     * Token handed to initHSPEnv in the constructor, with an empty second argument.
     */
    public static final String HSP_TOKEN = "HSP_TOKEN_PLACEHOLDER";
    /**
     * Names of the invokeTvMethod calls that write and read the CEC bit mask.
     */
    private static final String SET_CEC_SWITCH = "hsTVsetCecEnableInfo";
    private static final String GET_CEC_SWITCH = "hsTVgetCecEnableInfo";
    /**
     * Each CEC option is one bit of a single integer mask held by the TV service. For example, a
     * mask of 0x9 means CEC_SWITCH (0x1) and CEC_DEVICE_ON_SWITCH (0x8) are on and the rest are
     * off.
     */
    public static final int CEC_SWITCH = 0x1;
    public static final int CEC_SWITCH_FOR_TV = 0x2;
    public static final int CEC_DEVICE_ON_SWITCH = 0x8;
    public static final int CEC_DEVICE_TURN_ON_LINKAGE = 0x4;
    public static final int CEC_DEVICE_OFF_SWITCH = 0X10;
    public static final int CEC_DEVICE_REMOTE_CONTROL = 0X20;
    /**
     * Keys in the JSON reply of the CEC calls: "ret" is the status, 0 meaning success, and "data"
     * is the mask.
     */
    private static final String CEC_RET = "ret";
    private static final String CEC_DATA = "data";

    /**
     * Private so instances come only from getInstance. All seven managers are fetched before any
     * listener is registered, so every listener callback finds all the fields already assigned.
     */
    private HotelSystemManager(Context context) {
        mFactoryManager = FactoryManager.getInstance(context);
        mDtvManager = TvManager.getInstance().getDtvManager(context);
        mAtvManager = TvManager.getInstance().getAtvManager(context);
        mAudioManager = TvManager.getInstance().getAudioManager(context);
        mSourceManager = TvManager.getInstance().getSourceManager(context);
        mSystemManager = TvManager.getInstance().getSystemManager(context);
        mPictureManager = TvManager.getInstance().getPictureManager(context);
        mContext = context;
        AutoGenHSP.getInstance().initHSPEnv(HSP_TOKEN,"");

        // Each of the seven listeners follows the same pattern. Only onServiceAvailable re-checks
        // readiness; losing a service just clears its flag and sends no notice to
        // IServicesReadyListeners.
        mSystemManager.addManagerStateListener(new IManagerStateListener() {
            @Override
            public void onServiceAvailable() {
                Log.d(TAG, "SystemManager onServiceAvailable");
                mSystemManagerAvailable = true;
                checkServicesIfReady();
            }

            @Override
            public void onServiceUnavailable() {
                Log.d(TAG, "SystemManager onServiceUnavailable");
                mSystemManagerAvailable = false;
            }
        });

        mFactoryManager.addManagerStateListener(new IManagerStateListener() {
            @Override
            public void onServiceAvailable() {
                Log.d(TAG, "mFactoryManager onServiceAvailable");
                mFactoryManagerAvailable = true;
                checkServicesIfReady();
            }

            @Override
            public void onServiceUnavailable() {
                Log.d(TAG, "mFactoryManager onServiceUnavailable");
                mFactoryManagerAvailable = false;
            }
        });


        mAudioManager.addManagerStateListener(new IManagerStateListener() {
            @Override
            public void onServiceAvailable() {
                Log.d(TAG, "mAudioManager onServiceAvailable");
                mAudioManagerAvailable = true;
                checkServicesIfReady();
            }

            @Override
            public void onServiceUnavailable() {
                Log.d(TAG, "mAudioManager onServiceUnavailable");
                mAudioManagerAvailable = false;
            }
        });

        mSourceManager.addManagerStateListener(new IManagerStateListener() {
            @Override
            public void onServiceAvailable() {
                Log.d(TAG, "mSourceManager onServiceAvailable");
                mSourceManagerAvailable = true;
                checkServicesIfReady();
            }

            @Override
            public void onServiceUnavailable() {
                Log.d(TAG, "mSourceManager onServiceUnavailable");
                mSourceManagerAvailable = false;
            }
        });


        mPictureManager.addManagerStateListener(new IManagerStateListener() {
            @Override
            public void onServiceAvailable() {
                Log.d(TAG, "mPictureManager onServiceAvailable");
                mPictureManagerAvailable = true;
                checkServicesIfReady();
            }

            @Override
            public void onServiceUnavailable() {
                Log.d(TAG, "mPictureManager onServiceUnavailable");
                mPictureManagerAvailable = false;
            }
        });


        mDtvManager.addManagerStateListener(new IManagerStateListener() {
            @Override
            public void onServiceAvailable() {
                Log.d(TAG, "mDtvManager onServiceAvailable");
                mDtvManagerAvailable = true;
                checkServicesIfReady();
            }

            @Override
            public void onServiceUnavailable() {
                Log.d(TAG, "mDtvManager onServiceUnavailable");
                mDtvManagerAvailable = false;
            }
        });

        mAtvManager.addManagerStateListener(new IManagerStateListener() {
            @Override
            public void onServiceAvailable() {
                Log.d(TAG, "mAtvManager onServiceAvailable");
                mAtvManagerAvailable = true;
                checkServicesIfReady();
            }

            @Override
            public void onServiceUnavailable() {
                Log.d(TAG, "mAtvManager onServiceUnavailable");
                mAtvManagerAvailable = false;
            }
        });

    }

    /**
     * Runs every time checkServicesIfReady finds all flags true. If a manager drops out and comes
     * back while the others stay up, listeners are notified again.
     */
    private void allServicesReady() {
        Log.d(TAG, "allServicesReady");
        for (IServicesReadyListener listener:mServicesReadyListeners) {
            Log.d(TAG, "listener.allServicesReady() " + listener);
            listener.allServicesReady();
        }
    }

    /**
     * Called from each onServiceAvailable. The callback fires only on the arrival that completes
     * the set of seven, and again on any later arrival while all flags are still true.
     */
    private void checkServicesIfReady() {
        if (mAudioManagerAvailable && mAtvManagerAvailable
                && mDtvManagerAvailable && mSourceManagerAvailable && mFactoryManagerAvailable
                && mPictureManagerAvailable && mSystemManagerAvailable) {
            allServicesReady();
        }
    }

    /**
     * CEC master switch: writes the CEC_SWITCH bit with 1 or 0. The result of setTvBootCECSwitch
     * is dropped here and in the other change methods.
     */
    private void changeHdmiCecSwitcher(int changedValue) {
        setTvBootCECSwitch(CEC_SWITCH, changedValue);
    }

    /**
     * Standby control writes two bits, CEC_DEVICE_OFF_SWITCH then CEC_SWITCH_FOR_TV, both with the
     * same value. getHdmiStandbyControl reads back only the first bit.
     */
    private void changeHdmiStandByControlSwitcher(int changedValue) {
        setTvBootCECSwitch(CEC_DEVICE_OFF_SWITCH, changedValue);
        setTvBootCECSwitch(CEC_SWITCH_FOR_TV, changedValue);
    }

    private void changeHdmiRemoteControlSwitcher(int changedValue) {
        setTvBootCECSwitch(CEC_DEVICE_REMOTE_CONTROL, changedValue);
    }

    /**
     * Auto wake-up writes CEC_DEVICE_ON_SWITCH and CEC_DEVICE_TURN_ON_LINKAGE together.
     * getHdmiAutoWakeUp reads back only CEC_DEVICE_ON_SWITCH.
     */
    private void changeHdmiAutoWakeUpSwitcher(int changedValue) {
        setTvBootCECSwitch(CEC_DEVICE_ON_SWITCH, changedValue);
        setTvBootCECSwitch(CEC_DEVICE_TURN_ON_LINKAGE, changedValue);
    }

    /**
     * Each getter below reads the whole mask from the TV service and tests one bit through
     * getTvBootCECSwitch.
     */
    private boolean getHdmiCECSwitch() {
        return getTvBootCECSwitch(CEC_SWITCH);
    }

    private boolean getHdmiStandbyControl() {
        return getTvBootCECSwitch(CEC_DEVICE_OFF_SWITCH);
    }

    private boolean getHdmiRemoteControl() {
        return getTvBootCECSwitch(CEC_DEVICE_REMOTE_CONTROL);
    }

    private boolean getHdmiAutoWakeUp() {
        return getTvBootCECSwitch(CEC_DEVICE_ON_SWITCH);
    }

    /**
     * Double-checked locking builds one instance. The context given on the first call is kept, and
     * contexts passed on later calls are ignored until onDestory clears the instance.
     */
    public static HotelSystemManager getInstance(Context context) {

        if (instance == null) {
            synchronized (HotelSystemManager.class) {
                if (instance == null)
                    instance = new HotelSystemManager(context);
            }
        }
        return instance;
    }

    /**
     * Reads the board id from the TV service. It returns "data" only when "ret" is 0. A null
     * reply, a non-zero ret, or any parse or JSON failure returns -1.
     */
    private int getBoardId() {
        try {
            JSONObject jsonSetObject = new JSONObject();
            String jsonStr = "";
            String methodName = "hsTVgetBoardID";
            jsonStr = mSystemManager.invokeTvMethod(methodName, "");
            if (null != jsonStr) {

                jsonSetObject = new JSONObject(jsonStr);
                int result = jsonSetObject.getInt("ret");
                if (0 == result) {
                    return jsonSetObject.getInt("data");
                } else {
                    SentryLogcatAdapter.e(TAG, "hsTVgetBoardID error! result = " + result);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The id arrives as a string and is parsed to an int before being sent as {"u32BoardID": n}. A
     * non-numeric string throws inside the try and yields false. A reply with a non-zero ret also
     * yields false and is reported as an error.
     */
    private boolean setBoardId(String BoardId) {
        try {
            int boardID = Integer.parseInt(BoardId);

            JSONObject jsonSetObject = new JSONObject();
            jsonSetObject.put("u32BoardID", boardID);
            String methodName = "hsTVsetBoardID";
            String jsonStr = mSystemManager.invokeTvMethod(methodName, jsonSetObject.toString());
            if (null != jsonStr) {

                JSONObject jsonObject = new JSONObject(jsonStr);

                int result = jsonObject.getInt("ret");
                if (0 != result) {
                    SentryLogcatAdapter.e(TAG, "hsTVsetBoardID error! result = " + result);
                    return false;
                }
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each manager is disconnected and nulled and its flag cleared, and the singleton is dropped,
     * so the next getInstance connects a new one.
     */
    public void onDestory(){
        // The singleton is cleared first, under the same lock getInstance uses. The check against
        // this keeps a newer instance from being dropped when an old one is destroyed.
        synchronized (HotelSystemManager.class) {
            if (instance == this) instance = null;
        }
        // Each manager is disconnected only if still present, so a second onDestory call does
        // nothing. Public methods that use a manager directly will throw once it is nulled.
        if (null != mSystemManager){
            mSystemManager.disconnect();
            mSystemManager = null;
            mSystemManagerAvailable = false;
        }
        if (null != mSourceManager){
            mSourceManager.disconnect();
            mSourceManager = null;
            mSourceManagerAvailable = false;
        }
        if (null != mFactoryManager){
            mFactoryManager.disconnect();
            mFactoryManager = null;
            mFactoryManagerAvailable = false;
        }
        if (null != mPictureManager){
            mPictureManager.disconnect();
            mPictureManager = null;
            mPictureManagerAvailable = false;
        }
        if (null != mDtvManager){
            mDtvManager.disconnect();
            mDtvManager = null;
            mDtvManagerAvailable = false;
        }
        if (null != mAtvManager){
            mAtvManager.disconnect();
            mAtvManager = null;
            mAtvManagerAvailable = false;
        }
        if (null != mAudioManager){
            mAudioManager.disconnect();
            mAudioManager = null;
            mAudioManagerAvailable = false;
        }
    }

    public int installOTAPackage(String filePath) {
        return SystemUtils.installOTAPackage(filePath, mContext);
    }

    public void enableNativeKeys(boolean enabled) {
        SystemUtils.setHotelKeyboardLock(enabled, mContext);
    }

    public void rebootDevice() {
        SystemUtils.rebootDevice(mContext);
    }

    /**
     * A null or empty path gets a file name stamped with the current time in milliseconds, for
     * example "/data/data/screen1700000000000.jpg".
     */
    public void shotScreen(String path) {
        if (path == null || path.equals("")) {
            path = "/data/data/screen" + System.currentTimeMillis() + ".jpg";
        }
        SystemUtils.shotAPKScreen(path);
    }

    public String getDeviceID() {
        return SystemUtils.getDeviceID();
    }

    public boolean getOTAUpgradeEnable() {
        return SystemUtils.getOTAUpgradeEnable(mContext);
    }

    public boolean setOTAUpgradeEnable(boolean enable) {
        return SystemUtils.setOTAUpgradeEnable(enable, mContext);
    }

    public boolean setBootAnimation(String filePath) {
        return SystemUtils.setBootAnimation(filePath);
    }

    public boolean setBootLogo(String filePath) {

        return SystemUtils.setBootLogo(mContext, mSystemManager, filePath);
    }

    public boolean restoreSystemSettings() {
        return false;
    }

    public boolean enableApkKey(boolean enabled) {
        return SystemUtils.enableApkKey(enabled);
    }

    public boolean isApkKeyEnabled() {
        return SystemUtils.isApkKeyEnabled();
    }

    /**
     * Stored as "1" or "0" in a persistent system property. getFakePowerOff treats anything but
     * "1", including the unset default "", as off.
     */
    public void setFakePowerOff(boolean enabled) {
        SystemProperties.set("persist.vt.power_sleep", enabled ? "1" : "0");
    }

    public boolean getFakePowerOff() {
        return "1".equals(SystemProperties.get("persist.vt.power_sleep", ""));
    }

    /**
     * Maps mode to the two flags of setScreenShutdownState, always with a third argument of 2:
     * mode 0 gives (true, true), mode 1 gives (false, true), mode 2 gives (false, false). Any
     * other mode returns false without calling the service.
     */
    public boolean shutdownScreen(int mode) {
        if (mode == 0) {
            return mSystemManager.setScreenShutdownState(true, true, 2);
        } else if (mode == 1) {
            return mSystemManager.setScreenShutdownState(false, true, 2);
        } else if (mode == 2) {
            return mSystemManager.setScreenShutdownState(false, false, 2);
        }
        return false;
    }

    /**
     * Returns true only when the listener was actually added. Null or an already-registered
     * listener returns false.
     */
    public boolean addServiceReadyListener(IServicesReadyListener listener) {
        if (listener != null && !mServicesReadyListeners.contains(listener)) {
            mServicesReadyListeners.add(listener);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when a registered, non-null listener was removed.
     */
    public boolean removeServiceReadyListener(IServicesReadyListener listener) {
        if (listener != null && mServicesReadyListeners.contains(listener)) {
            mServicesReadyListeners.remove(listener);
            return true;
        } else {
            return false;
        }
    }

    public boolean enableMultiScreen(int mode) {
        return SystemUtils.enableMultiScreen(mode, mContext);
    }

    public int isMultiScreenEnabled() {
        return SystemUtils.isMultiScreenEnabled(mContext);
    }

    public boolean setStandbyModel(int mode) {
        return SystemUtils.setStandbyModel(mode);
    }

    public int getStandbyModel() {
        return SystemUtils.getStandbyModel();
    }

    public boolean enableAdb(boolean enabled) {
        return SystemUtils.enableAdb(enabled);
    }

    public boolean isAdbEnabled() {
        return SystemUtils.isAdbEnabled();
    }

    /**
     * The CEC getters return false when the service is missing, the reply is null or bad, ret is
     * non-zero, or the bit is clear.
     */
    public boolean getCecEnable() {
        return getHdmiCECSwitch();
    }
    /**
     * The CEC setters always report true; the outcome of the underlying invokeTvMethod calls does
     * not reach the caller.
     */
    public boolean setCecEnable(boolean enabled) {
        changeHdmiCecSwitcher(enabled ? 1 : 0);
        return true;
    }

    public boolean getCecAutoPowerOffEnable() {
        return getHdmiStandbyControl();
    }
    public boolean setCecAutoPowerOffEnable(boolean enabled) {
        changeHdmiStandByControlSwitcher(enabled ? 1 : 0);
        return true;
    }

    public boolean getCecAutoWakeUpEnable() {
        return getHdmiAutoWakeUp();
    }
    public boolean setCecAutoWakeUpEnable(boolean enabled) {
        changeHdmiAutoWakeUpSwitcher(enabled ? 1 : 0);
        return true;
    }

    public boolean setKeyLock(int keyType, boolean enabled) {
        return SystemUtils.setKeyLock(keyType, enabled);
    }

    /**
     * Run time as kept in flash by SystemManager. The unit is whatever getRunTimeFromFlash
     * reports.
     */
    public int getUsageTime() {
        return mSystemManager.getRunTimeFromFlash();
    }

    /**
     * The property may hold "package/activity", and only the package part is returned. For
     * example, "com.a.home/.Main" gives "com.a.home". A value with no slash comes back whole, and
     * an unset property gives "".
     */
    public String getDefaultLauncher() {
        String launcherDef = SystemProperties.get("persist.vt.custom_home_pkg", "");
        int i = launcherDef.indexOf('/');
        if (i == -1)
            return launcherDef;
        return launcherDef.substring(0, i);
    }

    public void setDefaultLauncher(String pkgName) {
        SystemProperties.set("persist.vt.custom_home_pkg", pkgName);
    }

    /**
     * Reads the "SetMaxVoice" system setting, defaulting to 100 when it is unset. Any exception
     * from the lookup also returns 100.
     */
    public int getMaxVolume() {
        try {
            return Settings.System.getInt(mContext.getContentResolver(), "SetMaxVoice", 100);
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "getMaxVolume error");
            return 100;
        }
    }

    /**
     * Writes the setting as given, with no range check; the result is the Settings write result.
     */
    public boolean setMaxVolume(int volume) {
        return Settings.System.putInt(mContext.getContentResolver(), "SetMaxVoice", volume);
    }

    public void startSystemSettingMenu() {
        SystemUtils.startSystemSettingMenu(mContext);
    }

    /**
     * Rotation is stored as its decimal string, for example 90 becomes "90".
     */
    public void setScreenRotation(int rotation) {
        ScreenRotate.getInstance(mContext).setScreenRotate(rotation + "");
    }

    /**
     * Parses the stored rotation back to an int. A missing or non-numeric value throws inside the
     * try and returns -1. getMenuRotation behaves the same for the menu value.
     */
    public int getScreenRotation() {
        try {
            return Integer.parseInt(ScreenRotate.getInstance(mContext).getScreenRotate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void setMenuRotation(int rotation) {
        ScreenRotate.getInstance(mContext).setMenuRotate(rotation + "");
    }

    public int getMenuRotation() {
        try {
            return Integer.parseInt(ScreenRotate.getInstance(mContext).getMenuRotate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean getMuteFlag() {
        return mAudioManager.getMuteFlag();
    }

    public boolean setMuteFlag(boolean muteFlag) {
        return mAudioManager.setMuteFlag(muteFlag);
    }

    /**
     * The volume is queried twice, once for the log and once for the return value.
     */
    public int getVolume() {
        Log.d(TAG, "getVolume " + mAudioManager.getVolume());
        return mAudioManager.getVolume();
    }

    public boolean setVolume(int volume) {
        return mAudioManager.setVolume(volume);
    }

    public int getDefaultVolume() {
        int volume = mAudioManager.getStartUpVolume();
        Log.d(TAG, "getDefaultVolume  volume: " + volume);
        return volume;
    }

    public boolean setDefaultVolume(int volume) {
        return mAudioManager.setStartUpVolume(volume);
    }

    public int getUserColorTempMode() {
        return mPictureManager.getColorTemperature();
    }

    public boolean setUserColorTempMode(int mode) {
        return mPictureManager.setColorTemperature(mode);
    }

    /**
     * White-balance gain and offset are read and written for the current input source, so the
     * values belong to whichever source is active at call time.
     */
    public int[] getWhiteBalanceGain() {
        int currentInputSource = mSourceManager.getCurrentInputSource();
        return mPictureManager.getWBGain(currentInputSource);
    }

    public boolean setWhiteBalanceGain(int[] whiteBalance) {
        int currentInputSource = mSourceManager.getCurrentInputSource();
        return mPictureManager.setWBGain(currentInputSource, whiteBalance);
    }

    public int[] getWhiteBalanceOffset() {
        int currentInputSource = mSourceManager.getCurrentInputSource();
        return mPictureManager.getWBOffset(currentInputSource);
    }

    public boolean setWhiteBalanceOffset(int[] whiteBalance) {
        int currentInputSource = mSourceManager.getCurrentInputSource();
        return mPictureManager.setWBOffset(currentInputSource, whiteBalance);
    }


    public boolean setStandbyLedMode(int mode) {
        return mSystemManager.setFrontPanelLedStandbyMode(mode);
    }

    public int getStandbyLedMode() {
        return mSystemManager.getFrontPanelLedStandbyMode();
    }

    /**
     * Zero turns the feature off by writing switch 0 and sleep -1. A positive time writes switch 1
     * and the seconds. A negative value writes nothing and returns false. The result of each
     * putInt call is not checked.
     */
    public boolean setNoOpreationStandbyTime(int timeSec) {
        if (timeSec == 0) {
            Settings.Secure.putInt(mContext.getContentResolver(), SETTINGS_NO_OPERATION_STANDBY_SWITICH, 0);
            Settings.Secure.putInt(mContext.getContentResolver(), SETTINGS_NO_OPERATION_STANDBY_SLEEP, -1);
            return true;
        } else if (timeSec > 0) {
            Settings.Secure.putInt(mContext.getContentResolver(), SETTINGS_NO_OPERATION_STANDBY_SWITICH, 1);
            Settings.Secure.putInt(mContext.getContentResolver(), SETTINGS_NO_OPERATION_STANDBY_SLEEP, timeSec);
            return true;
        } else {
            SentryLogcatAdapter.e(TAG, "input < 0, invalid!");
            return false;
        }
    }

    /**
     * Settings.Secure keys: the sleep time in seconds and the on/off switch of the no-operation
     * standby.
     */
    public final static String SETTINGS_NO_OPERATION_STANDBY_SLEEP = "sleep_timeout";
    public final static String SETTINGS_NO_OPERATION_STANDBY_SWITICH = "no_operation_standby";
    /**
     * Returns 0 when the switch reads "0"; otherwise it parses the stored sleep time. For example,
     * switch "1" and sleep "600" give 600. An unset switch is not "0", so the sleep value is still
     * parsed. A missing or non-numeric sleep value falls to 0.
     */
    public int getNoOpreationStandbyTime() {
        String useful = Settings.Secure.getString(mContext.getContentResolver(), SETTINGS_NO_OPERATION_STANDBY_SWITICH);
        String killtime = Settings.Secure.getString(mContext.getContentResolver(), SETTINGS_NO_OPERATION_STANDBY_SLEEP);

        if ("0".equals(useful))
            return 0;
        try {
            return Integer.parseInt(killtime);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public boolean shutdownSystem(){
        return SystemUtils.shutdownSystem(mContext);
    }

    /**
     * Disabling turns pixel shift off and stores 0. Enabling first reads the current horizontal,
     * vertical and interval values, turns shift on, writes those three values back, and then
     * stores 1. A failed read yields 1 from getPixelShiftValue, and that 1 is what gets written
     * back.
     */
    public void setFirstTempProtectFlag(boolean flag) {
        if (!flag) {
            setPixelShiftValue(SET_PIXEL_SHIFT_ENABLE, 0);
            Settings.System.putInt(mContext.getContentResolver(), SCREEN_BURN_PROTECTION_SWITCH_KEY, 0);
        } else {
            int horValue = getPixelShiftValue(GET_PIXEL_SHIFT_H);
            int verValue = getPixelShiftValue(GET_PIXEL_SHIFT_V);
            int oldValue = getPixelShiftValue(GET_PIXEL_SHIFT_INTERVAL);
            setPixelShiftValue(SET_PIXEL_SHIFT_ENABLE, 1);
            setPixelShiftValue(SET_PIXEL_SHIFT_H, horValue);
            setPixelShiftValue(SET_PIXEL_SHIFT_V, verValue);
            setPixelShiftValue(SET_PIXEL_SHIFT_INTERVAL, oldValue);
            Settings.System.putInt(mContext.getContentResolver(), SCREEN_BURN_PROTECTION_SWITCH_KEY, 1);
        }
    }

    /**
     * True only when the stored setting is exactly "1"; an unset key reads as null and gives
     * false.
     */
    public boolean getFirstTempProtectFlag() {
        return "1".equals(Settings.System.getString(mContext.getContentResolver(), SCREEN_BURN_PROTECTION_SWITCH_KEY));
    }

    public String getNTPServer() {
        return SystemUtils.getNTPServer();
    }

    public void setNTPServer(String server) {
        SystemUtils.setNTPServer(server);
    }

    /**
     * The delay is read as a string into the builder from the "power_on_delay_time" key.
     */
    public int getPowerOnDelay(){
        StringBuilder ret = new StringBuilder();
        com.cylavel.autogen.framework.vt_system.system.SystemManager.GetUsrValueByKey(ret,"power_on_delay_time");
        // An empty or non-numeric stored value (the delay never set) reads as no delay.
        try {
            return Integer.valueOf(ret.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stores the delay as its decimal string under the same key getPowerOnDelay reads. It always
     * returns true.
     */
    public boolean setPowerOnDelay(int time){
        Log.i(TAG,"setPowerOnDelay value = " + time);
        com.cylavel.autogen.framework.vt_system.system.SystemManager.SetUsrValueByKey(time + "","power_on_delay_time");
        return true;
    }

    /**
     * The enable flag lives under a separate key from the delay time; see setDelayPowerOnEnable
     * and getDelayPowerOnEnable.
     */
    public boolean setPowerOnDelayEnable(boolean enabled){
        return setDelayPowerOnEnable(enabled);
    }

    public boolean getPowerOnDelayEnable(){
        return getDelayPowerOnEnable();
    }

    public boolean installSilentApp(String packageName, String path) {
        return SystemUtils.silenceInstall(mContext, path);
    }

    /**
     * A null or empty package name returns false. Otherwise it returns true without waiting for
     * the uninstall result.
     */
    public boolean uninstallApp(String packageName) {
        if (packageName == null || packageName.length() <= 0) {
            Log.d(TAG, " You set Package name is null,please check!");
            return false;
        }
        SystemUtils.uninstallSilent(mContext, packageName);
        return true;
    }

    /**
     * Timer key is the power-off or power-on alarm, value is "enabled,days,hour:minute".
     */
    public boolean setTimerSwitchInfo(boolean isPowerOff, boolean enabled, int type, int mode, int hour, int minute, int[] days) {
        // A power-off timer writes to the off-alarm key, and a power-on timer writes to the
        // on-alarm key.
        String key = isPowerOff ? "serial_power_off_alarm_1" : "serial_power_on_alarm_1";
        // The days field lists the days' numbers, "1234567" (every day) when none are given.
        // Example: enabled, days {1, 3, 5}, hour 7, minute 5 gives "1,135,7:5"; hour and minute
        // are not zero-padded.
        StringBuilder dayList = new StringBuilder();
        if (days != null) for (int day : days) dayList.append(day);
        String value = (enabled ? "1" : "0") + "," + (dayList.length() > 0 ? dayList : "1234567") + "," + hour + ":" + minute;
        // The value goes to Settings.Global, and the return is the result of that write.
        return Settings.Global.putString(mContext.getContentResolver(), key, value);
    }

    /**
     * Fetches the full CEC mask and tests one bit. For example, with data 0x21, asking for
     * CEC_DEVICE_REMOTE_CONTROL (0x20) gives 0x20 > 0, which is true. Asking for CEC_SWITCH_FOR_TV
     * (0x2) gives 0, which is false.
     */
    public boolean getTvBootCECSwitch(int data) {

        if (mSystemManager == null) {
            Log.i(TAG, "getTvBootCECSwitch, SystemManager not ready");
            return false;
        }
        //get method
        String jsonStr = mSystemManager.invokeTvMethod(GET_CEC_SWITCH, "");
        Log.i(TAG, "getTvBootCECSwitch, ret:" + jsonStr);
        if (jsonStr == null) {
            SentryLogcatAdapter.w(TAG, "getTvBootCECSwitch, ret is null");
            return false;
        }

        try {
            JSONObject jsonGetObject = new JSONObject(jsonStr);
            int result = jsonGetObject.getInt(CEC_RET);

            // The bit counts only when ret is 0, so a failed call reads as off even if data
            // happens to have the bit set.
            return (result == 0 && ((data & jsonGetObject.getInt(CEC_DATA)) > 0));
        }catch (JSONException e){
            SentryLogcatAdapter.w(TAG, "getTvBootCECSwitch, JSONException");
        }
        return false;
    }

    /**
     * param cecinfo 1 open 0 close
     * param cecindex the bit of the switch to set
     */
    private boolean setTvBootCECSwitch(int cecindex, int cecinfo) {
        // Sends {"cecindex": bit, "cecinfo": 0 or 1}, which changes one bit of the mask. It
        // returns true only when the reply parses and its ret is 0; a null reply or a JSON error
        // gives false.
        Log.i(TAG, "cecIndex=" + cecindex + " cecInfo=" + cecinfo);
        if (mSystemManager == null) {
            Log.i(TAG, "setTvBootCECSwitch, SystemManager not ready");
            return false;
        }

        try {
            JSONObject jsonSetObject = new JSONObject();
            jsonSetObject.put("cecindex", cecindex);
            jsonSetObject.put("cecinfo", cecinfo);
            String jsonStr = mSystemManager.invokeTvMethod(SET_CEC_SWITCH, jsonSetObject.toString());
            Log.d("invoke", "In:jsonSetObject"+jsonSetObject + " >>> Out:jsonStr = " + jsonStr);

            if (null != jsonStr) {
                JSONObject jsonObject = new JSONObject(jsonStr);

                int result = jsonObject.getInt("ret");
                Log.d("invoke", "ret = " + result);
                if(0 == result) {
                    return true;
                }
            }
        }catch (JSONException e){
            SentryLogcatAdapter.w(TAG, "getTvBootCECSwitch, JSONException");
        }
        return false;
    }

    private static final String INTENT_SCREEN_ON = "com.jamdeo.screen_shutdown.inputevent";
    private static final String INTENT_SCREEN_SHUTDOWN = "com.jamdeo.intent.SCREEN_SHUTDOWN";
    private static final String ENABLE_AUDIO_EXTRA = "screen_shutdown_audio_on";
    private static final String ENABLE_SCREEN_EXTRA = "screen_shutdown_screen_on";
    private static final String ENABLE_REASON_EXTRA = "reason";

    /**
     * Names of the invokeTvMethod calls for pixel shift, as get/set pairs for enable, horizontal,
     * vertical and interval.
     */
    public static final String GET_PIXEL_SHIFT_ENABLE = "hsTVGetPixelShiftEnable";
    public static final String SET_PIXEL_SHIFT_ENABLE = "hsTVSetPixelShiftEnable";
    public static final String GET_PIXEL_SHIFT_H = "hsTVGetPixelShiftH";
    public static final String SET_PIXEL_SHIFT_H = "hsTVSetPixelShiftH";
    public static final String GET_PIXEL_SHIFT_V = "hsTVGetPixelShiftV";
    public static final String SET_PIXEL_SHIFT_V = "hsTVSetPixelShiftV";
    public static final String GET_PIXEL_SHIFT_INTERVAL = "hsTVGetPixelShiftInterval";
    public static final String SET_PIXEL_SHIFT_INTERVAL = "hsTVSetPixelShiftInterval";

    /**
     * DEFAULT_KEY_INT_ONE is the value getPixelShiftValue returns when it cannot read a result.
     */
    public static final int DEFAULT_KEY_INT_ZERO = 0;
    public static final int DEFAULT_KEY_INT_ONE = 1;

    /**
     * Looks up invokeTvMethod by reflection before calling it. A failed lookup throws
     * NoSuchMethodException, which the catch turns into the default 1. The request is {"s32Data":
     * ""}, and the value is read from the reply's "s32Data" field, not from "ret". A missing
     * manager, a null reply, a missing key or bad JSON all return 1.
     */
    public int getPixelShiftValue(String methodName) {
        Log.i(TAG, "getSerialPortIdgetPixelShiftValue.methodName="+methodName);
        if (mSystemManager != null) {
            try {
                Method getInvokeMethod = SystemManager.class.getDeclaredMethod("invokeTvMethod", String.class, String.class);
                Log.i(TAG, "getPixelShiftValue.getInvokeMethod = " + getInvokeMethod);
                if (getInvokeMethod != null) {
                    JSONObject jsonSetObject = new JSONObject();
                    String JSON_DATA_KEY = "s32Data";
                    jsonSetObject.put(JSON_DATA_KEY, "");
                    String jsonStr = mSystemManager.invokeTvMethod(methodName, jsonSetObject.toString());
                    Log.i(TAG, "get_jsonSetObject===="+jsonSetObject.toString());
                    Log.i(TAG, "get_jsonStr===="+jsonStr);

                    if (null != jsonStr) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int result = jsonObject.getInt(JSON_DATA_KEY);
                        Log.i(TAG, "result="+result);
                        return result;
                    }
                }
            } catch (Exception e) {
                SentryLogcatAdapter.e(TAG, e.toString());
            }
        }
        return DEFAULT_KEY_INT_ONE;
    }

    /**
     * The value is sent as a string in "s32Data", for example 3 becomes "3". It returns true only
     * when the reply's ret is 0; a missing manager, a null reply or a JSON error gives false.
     */
    public boolean setPixelShiftValue(String methodName, int shiftValue) {
        Log.i(TAG, "setPixelShiftValue.shiftValue="+shiftValue);
        if (mSystemManager == null) {
            Log.i(TAG, "setPixelShiftValue, SystemManager not ready");
            return false;
        }

        try {
            JSONObject jsonSetObject = new JSONObject();
            String JSON_DATA_KEY = "s32Data";
            jsonSetObject.put(JSON_DATA_KEY, String.valueOf(shiftValue));
            String jsonStr = mSystemManager.invokeTvMethod(methodName, jsonSetObject.toString());
            Log.d("invoke", "In:jsonSetObject" + jsonSetObject + " >>> Out:jsonStr = " + jsonStr);
            if (null != jsonStr) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                int result = jsonObject.getInt("ret");
                Log.d("invoke", "ret = " + result);
                if (0 == result) {
                    return true;
                }
            }
        } catch (JSONException e) {
            SentryLogcatAdapter.w(TAG, "setPixelShiftValue, JSONException");
        }
        return false;
    }

    /**
     * True only when the stored value is exactly "on"; an empty or unset value reads as off.
     */
    private boolean getDelayPowerOnEnable() {
        StringBuilder value = new StringBuilder();
        com.cylavel.autogen.framework.vt_system.system.SystemManager.GetUsrValueByKey(value, "power_on_delay_enable");
        String powerOnDelayEnable = value.toString();
        Log.i(TAG, "getDelayPowerOnEnable value = " + powerOnDelayEnable);
        return "on".equals(powerOnDelayEnable);
    }

    /**
     * Stores "on" or "off", matching what getDelayPowerOnEnable tests. It always returns true.
     */
    private boolean setDelayPowerOnEnable(boolean enable){
        Log.i(TAG,"setDelayPowerOnEnable enable = " + enable);
        com.cylavel.autogen.framework.vt_system.system.SystemManager.SetUsrValueByKey(enable?"on":"off","power_on_delay_enable");
        return true;
    }

    public String getSoftwareVersion() {
        return SystemUtils.getSoftwareVersion(mContext);
    }

    public String getSerialNumber() {
        return mFactoryManager.getSerialNumber();
    }

    public String getStoragePath() {
        return SystemUtils.getStoragePath(mContext);
    }

    /**
     * The board id as a decimal string, so a failed read shows up as "-1".
     */
    public String getMonitorId() {
        return getBoardId() + "";
    }

    /**
     * Accepts the id as text; setBoardId parses it, and a non-numeric value yields false.
     */
    public boolean setMonitorId(String monitorId) {
        return setBoardId(monitorId);
    }

    /**
     * The boot model is the factory manager's power setting, read and written through
     * getPowerManager and setPowerManager.
     */
    public int getBootModel() {
        Log.d(TAG, "getBootModel: mFactoryManager " + mFactoryManager);
        return mFactoryManager.getPowerManager();
    }

    public boolean setBootModel(int model) {
        return mFactoryManager.setPowerManager(model);
    }

    /**
     * The hotel menu mode is read as an int from the hotel-mode switch and written back through
     * setHotelModeSwitch.
     */
    public int getHotelMenuMode() {
        return mSystemManager.getHotelModeSwitchEnable();
    }

    public boolean setHotelMenuMode(int enable) {
        return mSystemManager.setHotelModeSwitch(enable);
    }

    public int getAdbPort() {
        return SystemUtils.getAdbPort();
    }

    public boolean setAdbPort(int port) {
        return SystemUtils.setAdbPort(port);
    }

    public boolean injectKey(int keyCode) {
        return SystemUtils.injectKey(keyCode, mContext);
    }

}
