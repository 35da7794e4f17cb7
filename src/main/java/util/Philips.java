/*
 * Controls a networked display. Power is queried and set by sending SICP commands through
 * TcpClient on background threads. Apk updates and screenshots are requested by broadcasting
 * intents. getPowerStatus blocks its caller for up to about two seconds, polling flags that its
 * worker thread sets. powerOn and powerOff are fire-and-forget and return before anything is sent.
 */
package util;

import android.content.Intent;
import android.os.Build;

import valbetro.easysignage.SICPDef;
import valbetro.easysignage.TcpClient;
import valbetro.easysignage.shared;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class Philips {
    private static final String TAG = "Philips";

    /** Manufacturer names reported by the supported displays. */
    public static final String BRAND_TPV = "tpv";
    public static final String BRAND_CVTE = "cvte";

    /**
     * True when {@link Build#MANUFACTURER} is one of the supported brands.
     */
    public static boolean isPhilips() {
        return isPhilips(Build.MANUFACTURER);
    }

    /**
     * True when the manufacturer, compared case-insensitively, is exactly
     * {@link #BRAND_TPV} or {@link #BRAND_CVTE}.
     */
    public static boolean isPhilips(String manufacturer) {
        // Matching is exact after lowercasing: "TPV" matches, "TPV Vision" does not.
        if (manufacturer == null) return false;
        String mfr = manufacturer.toLowerCase(Locale.US);
        return BRAND_TPV.equals(mfr) || BRAND_CVTE.equals(mfr);
    }

    private final int trialSocket = 0;
    private boolean waitSocket;

    private boolean powerState;

    /**
     * Each byte becomes two lowercase hex digits; %02x on a negative byte prints its unsigned
     * form, e.g. -1 gives "ff".
     */
    private static String bytesToHex(byte[] in) {
        StringBuilder builder = new StringBuilder(in.length * 2);
        for (byte b : in) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * The response is discarded and no error reaches the caller.
     */
    private void sendMsgSocket(final byte[] msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TcpClient.sendandrecive(msg);
            }
        }).start();
    }

    public boolean getPowerStatus() {
        byte[] msg = SICPDef.getSICPCommand(SICPDef.SICPCommand.SICP_COMMAND_GET_POWERSTATE);

        // Atomics let the worker thread publish its result to the waiting caller thread.
        final AtomicBoolean waitSocket = new AtomicBoolean(true);
        final AtomicBoolean powerState = new AtomicBoolean(false);
        final int[] trialSocket = {0};
        SentryLogcatAdapter.e(TAG,"getStatefromSocket");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // get response from socket
                byte[] response = TcpClient.sendandrecive(msg);
                // then assign response status from the response
                if (response != null && response.length != 0) {
                    String hex = bytesToHex(response);
                    SentryLogcatAdapter.e(TAG,"hex" + hex);
                    // Only these two exact replies set the state. Any other non-empty reply leaves
                    // it false, but it still ends the wait.
                    if (hex.equals("00010119021d00")) {
                        powerState.set(true);
                    } else if (hex.equals("00010119011e00")) {
                        powerState.set(false);
                    }
                    // Cleared only for a non-empty reply; a null or empty response keeps the
                    // caller waiting the full time.
                    waitSocket.set(false);
                }

            }
        }).start();

        // retry for maximum 2 sec
        while (waitSocket.get() && trialSocket[0] < 2) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt is printed and still counts as one step, so the loop carries on.
                e.printStackTrace();
            }

            trialSocket[0] = trialSocket[0] + 1;
        }

        SentryLogcatAdapter.e(TAG,"power state:" + powerState.get());

        // False covers off, an unrecognised reply and no reply at all.
        return powerState.get();
    }

    public void powerOn() {
        SentryLogcatAdapter.e(TAG,"turning ON PHILIPS");
        // Returns at once, with no confirmation that the display acted.
        sendMsgSocket(SICPDef.getSICPCommand(SICPDef.SICPCommand.SICP_COMMAND_SET_POWERSTATE_SCREEN_ON));
    }

    public void powerOff() {
        SentryLogcatAdapter.e(TAG,"turning OFF PHILIPS");

        sendMsgSocket(SICPDef.getSICPCommand(SICPDef.SICPCommand.SICP_COMMAND_SET_POWERSTATE_SCREEN_OFF));
    }

    // Update-broadcast extras.
    private static final String PUT_PATH = "filePath"; private static final String PUT_KEEP = "keep";
    private static final String PUT_PACKAGE = "packageName"; private static final String PUT_CLASS = "activityName";

    /**
     * The broadcast carries the apk path, keep set to true, this app's package name and a fixed
     * activity class name.
     */
    public void updateApk(String path) {
        Intent i = new Intent();
        i.setAction("php.intent.action.UPDATE_APK");
        i.putExtra(PUT_PATH, path);
        i.putExtra(PUT_KEEP, true);
        i.putExtra(PUT_PACKAGE, shared.main.getPackageName());
        i.putExtra(PUT_CLASS, "valbetro.easysignage.MainActivity");
        // From Android O on, this flag lets receivers in background apps get the implicit
        // broadcast.
        if (shared.main.getSDKVersion() >= Build.VERSION_CODES.O) {
            i.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        }
        // The broadcast is fire-and-forget, so success is never reported back.
        shared.main.sendBroadcast(i);
    }

    public void screenshot(String filePath) {
        Intent i = new Intent();
        i.setAction("php.intent.action.TAKE_SCREENSHOT");
        // Uses the literal "filePath", the same key that PUT_PATH holds.
        i.putExtra("filePath", filePath);
        if (shared.main.getSDKVersion() >= Build.VERSION_CODES.O) {
            i.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        }
        shared.main.sendBroadcast(i);
    }

}
