/*
 * Exposes input source, start-up channel, backlight and silo-switch operations over TV framework
 * managers that the constructor fetches once. DTV source ids are refined by the active standard,
 * to 513 or 514. getInputSourceType reduces an id to its family by clearing the low byte, and the
 * start-up channel getter and setter use that family to pick the ATV or DTV manager. Start-up
 * channel values here are raw manager positions, passed through without translation to channel
 * numbers.
 */
package com.zalmevik.hotel.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jamdeo.tv.AtvManager;
import com.jamdeo.tv.DtvManager;
import com.jamdeo.tv.PictureManager;
import com.jamdeo.tv.SourceManager;
import com.jamdeo.tv.TvManager;

public class SourceService {
    private static final String TAG = "hotelsdk_" + SourceService.class.getSimpleName();
    private Context mContext;
    private DtvManager mDtvManager;
    private AtvManager mAtvManager;
    private SourceManager mSourceManager;
    private PictureManager mPictureManager;

    public SourceService(Context context) {
        mContext = context;
        mDtvManager = TvManager.getInstance().getDtvManager(mContext);
        mAtvManager = TvManager.getInstance().getAtvManager(mContext);
        mSourceManager = TvManager.getInstance().getSourceManager(mContext);
        mPictureManager = TvManager.getInstance().getPictureManager(mContext);
    }

    public int getCurrentInputSource() {
        int sourceid = 0;
        sourceid = mSourceManager.getCurrentInputSource();
        if (sourceid == 513) {
            // The DTV source id depends on the active DTV standard
            int dtvType = mDtvManager.getDtvStandardType();
            // A standard other than 400 or 600 leaves 513 unchanged.
            if(dtvType == 400){
                sourceid = 513;
            } else if(dtvType == 600) {
                sourceid = 514;
            }
        }

        Log.d(TAG, "sourceid :" + sourceid);

        return sourceid;
    }

    public int getInputSourceType(int source) {
        // Clears the low 8 bits: 257 (0x101) gives 256, and both 513 (0x201) and 514 (0x202) give
        // 512.
        int result = source & 0xFFFFFF00;
        Log.d(TAG, "getInputSourceType source: 0x" + Integer.toHexString(source) + ", type="
                + result);
        return result;
    }
    public int getStartupChannel() {
        // Family 256 uses the ATV manager and 512 the DTV manager. Any other family returns -1.
        if(getInputSourceType(getCurrentInputSource()) == 256){
            return mAtvManager.getStartUpChannel();
        }

        if(getInputSourceType(getCurrentInputSource()) == 512){
            return mDtvManager.getStartUpChannel(mDtvManager.getDtvStandardType());
        }
        return -1;
    }

    public boolean setBackLightValue(int value) {
        boolean ans = false;

        // A value outside 0..30, inclusive, returns false and leaves the picture settings
        // untouched.
        if (value >= 0 && value <= 30) {
            Log.d(TAG, "mPictureManager.getBacklightMode()=" + mPictureManager.getBacklightMode());
            // The mode is forced to 0 before the custom value is applied. The log names 0 as the
            // user backlight mode.
            if (mPictureManager.getBacklightMode() != 0) {
                Log.d(TAG, "setBacklightMode to TIL_BACK_LIGHT_MODE_USER");
                mPictureManager.setBacklightMode(0);
            }
            ans = mPictureManager.setCustomBacklight(value);
        }

        return ans;
    }

    public boolean setStartupChannel(int channel) {
        if(getInputSourceType(getCurrentInputSource()) == 256){
            return mAtvManager.setStartUpChannel(channel, false);
        }

        // As in the getter, the DTV manager gets the standard that is active at call time.
        if(getInputSourceType(getCurrentInputSource()) == 512){
            return mDtvManager.setStartUpChannel(channel, false, mDtvManager.getDtvStandardType());
        }
        return false;
    }

    public void switchToSiloAndChannelBroad(String siloName) {
        Log.d(TAG, "switchToSiloAndChannel broadcast siloName:" + siloName);

        // The broadcast returns no result, so this method cannot report whether any receiver
        // switched silos.
        Intent intent = new Intent("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
        intent.putExtra("silo_name", siloName);
        mContext.sendBroadcast(intent);
    }
}
