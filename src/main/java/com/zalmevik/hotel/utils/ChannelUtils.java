/*
 * Static helpers for channel scanning, USB export and import of channel lists, and DTV standard
 * selection. Export writes the channel list as JSON to channels.xml under the USB path, sets the
 * sys.usb.path system property and, after a successful write, starts the atv_to_usbdisk and
 * dtv_to_usbdisk init services by name. Import reads that file back, starts the matching
 * from_usbdisk service for each database file present, and rewrites the channel database from the
 * parsed list. Both directions go through FileUtils, whose reader returns only the first line, so
 * the JSON must fit on a single line.
 */
package com.zalmevik.hotel.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.gson.Gson;
import com.zalmevik.gson.GsonBuilder;
import com.zalmevik.gson.reflect.TypeToken;
import com.zalmevik.hotel.data.ChannelData;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class ChannelUtils {
    private static final String TAG = ChannelUtils.class.getSimpleName();
    private static final String mChannelFileName = "channels.xml";
    private static final String mAtvDbName = "atv_channel.db";
    private static final String mDtvDbName = "nvm_sqlite.db";
    /**
     * Accepts only scanExtra 6, 8 or 11. All three build the same action and differ only in the
     * extra that carries the value. Any other value returns false and starts nothing.
     */
    public static boolean TvAutoScan(Context context, int scanExtra){
        Intent autoScanIntent;
        Log.d(TAG, "scanExtra" + scanExtra);
        if(6 == scanExtra){
            autoScanIntent = new Intent("com.zalmevik.tv.channel.SCAN");
        }else if(8 == scanExtra){
            autoScanIntent = new Intent("com.zalmevik.tv.channel.SCAN");
        } else if(11 == scanExtra){
            autoScanIntent = new Intent("com.zalmevik.tv.channel.SCAN");
        }else{
            Log.d(TAG, "scanExtra:" + scanExtra);
            return false;
        }
        autoScanIntent.putExtra("com.jamdeo.tv.TARGET_SOURCE_TO_SCAN", scanExtra);
        autoScanIntent.putExtra("com.jamdeo.tv.TARGET_SOURCE_TO_SCAN.AUTO", true);
        context.startActivity(autoScanIntent);
        return true;
    }

    public static boolean exportChannelListToUsb(String usbPath, LinkedList<ChannelData> mChannelData) {
        Log.i(TAG, "start export channellist" + "path is: " + usbPath);
        if (TextUtils.isEmpty(usbPath)) {
            SentryLogcatAdapter.e(TAG, "no availble usb");
            return false;
        }
        String channelFilePath = usbPath + "/" + mChannelFileName;
        boolean isSuccess = false;
        // A null or empty list returns false before anything on the USB path is deleted.
        if (null != mChannelData && mChannelData.size() > 0) {
            // Files from an earlier export are removed first, so none of them remain beside the
            // new export.
            FileUtils.deleteFile(channelFilePath);
            FileUtils.deleteFile(usbPath + "/" + mAtvDbName);
            FileUtils.deleteFile(usbPath + "/" + mDtvDbName);
            // The JSON is built from a separate list; the element objects themselves are shared
            // with the caller.
            ArrayList<ChannelData> clonelist = new ArrayList<ChannelData>(mChannelData);
            // Set before the copy services are started below.
            SystemProperties.set("sys.usb.path", usbPath);
            final File mConfigFile = FileUtils.createNewFileIfNotExist(channelFilePath);
            Gson gson = new Gson();
            // writeToFile needs the file to exist, which createNewFileIfNotExist above provides.
            // If creation failed, the result is false.
            isSuccess = FileUtils.writeToFile(mConfigFile,
                    gson.toJson(clonelist));

            if (isSuccess) {
                // The database copies start only after the JSON was written.
                SystemProperties.set("ctl.start", "atv_to_usbdisk");
                SystemProperties.set("ctl.start", "dtv_to_usbdisk");
            }

            Log.i(TAG, "exportChannelListToUsb result " + isSuccess);
        } else {
            Log.i(TAG, "no channel data");
            isSuccess = false;
        }

        return isSuccess;
    }

    public static boolean importChannelListfromUsb(String usbPath, Context mContext) {
        Log.i(TAG, "start import channellist" + "path is: " + usbPath);
        if (TextUtils.isEmpty(usbPath)) {
            SentryLogcatAdapter.e(TAG, "no availble path");
            return false;
        }
        ArrayList<ChannelData> mChannelDataFromUsb = null;
        String channelFilePath = usbPath + "/" + mChannelFileName;
        File mConfigFile = new File(channelFilePath);
        String channelfilestr = FileUtils.readFromFile(mConfigFile);
        boolean isSuccess = false;
        // A null result from a missing, empty or unreadable file goes to the else branch and
        // returns false.
        if (!TextUtils.isEmpty(channelfilestr) && channelfilestr.length() > 0) {
            Gson gson = new GsonBuilder().create();

            try {
                mChannelDataFromUsb = gson
                        .fromJson(
                                channelfilestr,
                                new TypeToken<ArrayList<ChannelData>>() {
                                }.getType());
            } catch (Exception e) {
                // A parse error is only logged and leaves the list null. The database restore
                // below still starts, but the method returns false.
                e.printStackTrace();
            }
            // Here the path gets a trailing slash, unlike in export.
            SystemProperties.set("sys.usb.path", usbPath + "/");
            String atvDbPath = usbPath + "/" + mAtvDbName;
            String dtvDbPath = usbPath + "/" + mDtvDbName;
            if (FileUtils.checkFileExists(atvDbPath)) {
                Log.i(TAG, "atv db exist");
                SystemProperties.set("ctl.start", "atv_from_usbdisk");
            }
            if (FileUtils.checkFileExists(dtvDbPath)) {
                Log.i(TAG, "dtv db exist");
                SystemProperties.set("ctl.start", "dtv_from_usbdisk");
            }

            // Success needs a non-empty parsed list and a true result from the database rewrite.
            // The outcome of the init services is not checked.
            if (null != mChannelDataFromUsb && mChannelDataFromUsb.size() > 0) {
                isSuccess = TvDatabaseUtil.rewriteAllChannes(mContext, mChannelDataFromUsb);
            }

        } else {
            Log.i(TAG, "no channel data");
            isSuccess = false;
        }

        return isSuccess;
    }
    /**
     * Maps 1 to DTMB and every other value, including 0, to DVBC, which takes the same 1/0 form
     * that ChannelService.getDtvStandardType returns. The method always returns 1.
     */
    public static int setDtvStandardType(int dtvType,Context context){
        String siloName = "";

        if(dtvType == 1){
            siloName = "DTMB";
        }else{
            siloName = "DVBC";
        }
        Log.d(TAG, "setDtvStandardType:" + siloName);

        Intent intent = new Intent("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
        intent.putExtra("silo_name", siloName);
        context.sendBroadcast(intent);
        return 1;
    }
}
