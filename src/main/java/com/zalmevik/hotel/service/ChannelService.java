/*
 * Wraps the TV framework's source, ATV and DTV managers and a shared ChannelManager into
 * hotel-facing channel operations. The constructor fetches the managers and starts the
 * ChannelManager once per service instance. Channel lists are read for the current input source
 * and DTV standard, then mapped to number/name pairs. Start-up channel reads and writes translate
 * between those numbers and the list positions kept by the ATV or DTV manager. A channel switch
 * looks up the channel data at once, then hands it to a handler on the main looper, which switches
 * only if the input source is still the same.
 */
package com.zalmevik.hotel.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalmevik.hotel.HotelChannelInfo;
import com.zalmevik.hotel.data.ChannelData;
import com.zalmevik.hotel.manager.ChannelManager;
import com.jamdeo.tv.AtvManager;
import com.jamdeo.tv.DtvManager;
import com.jamdeo.tv.SourceManager;
import com.jamdeo.tv.TvManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChannelService {
    private static final String TAG = "hotelsdk_" + ChannelService.class.getSimpleName();
    private  static  boolean DEBUG = true;
    private DtvManager mDtvManager;
    private Context mContext;
    private AtvManager mAtvManager;
    private SourceManager mSourceManager;
    private ChannelManager mChannelManager;
    private Handler mThreadHandler;
    public final static String PKG = "com.jamdeo.tv.livetv";
    public ChannelService(Context context) {
        mContext = context;
        mDtvManager = TvManager.getInstance().getDtvManager(mContext);
        mAtvManager = TvManager.getInstance().getAtvManager(mContext);
        mSourceManager = TvManager.getInstance().getSourceManager(mContext);
        mChannelManager = ChannelManager.getInstance(mContext);
        // Started during construction, so each later list or switch call goes to a manager that
        // has already been started.
        mChannelManager.start();
        // Bound to the main looper, so switch requests sent from any thread run on the main thread
        // in the order they were sent.
        mThreadHandler = new TvHandler(Looper.getMainLooper());
    }

    /**
     * Reads the list for whichever source is current, just as getDtvChannelList does. The two
     * differ only in this method's extra summary log line.
     */
    public List<HotelChannelInfo> getAtvChannelList() {

        List<HotelChannelInfo> lstChannels = new ArrayList<HotelChannelInfo>();

        LinkedList<ChannelData> list = getChannelsList();
        for(ChannelData data : list){
            HotelChannelInfo info = new HotelChannelInfo();
            // The ChannelData index, not its number, becomes the channel number here.
            // getStartUpChannel and setStartUpChannel match against this value.
            info.setChannelNumber(data.getIndex());
            info.setChannelName(data.getName());
            lstChannels.add(info);
        }

        Log.d(TAG, "ChannelData"+list+" HotelChannelInfo:"+lstChannels);

        for (int i = 0; i < lstChannels.size(); i++) {
            HotelChannelInfo hci = lstChannels.get(i);
            Log.d(TAG,"number:" + hci.getChannelNumber() + " name:" + hci.getChannelName());
        }

        return lstChannels;
    }

    /**
     * Both ids are read fresh on each call, so a change of source or standard between two calls
     * gives different lists.
     */
    public LinkedList<ChannelData> getChannelsList() {
        int source = mSourceManager.getCurrentInputSource();
        int dtvType = mDtvManager.getDtvStandardType();
        return mChannelManager.getChannelListAll(source, dtvType);
    }

    public List<HotelChannelInfo> getDtvChannelList() {
        List<HotelChannelInfo> lstChannels = new ArrayList<HotelChannelInfo>();
        LinkedList<ChannelData> list = getChannelsList();

        for(ChannelData data : list){
            HotelChannelInfo info = new HotelChannelInfo();
            info.setChannelNumber(data.getIndex());
            info.setChannelName(data.getName());
            lstChannels.add(info);
        }

        for (int i = 0; i < lstChannels.size(); i++) {
            HotelChannelInfo hci = lstChannels.get(i);
            Log.d(TAG,"number:" + hci.getChannelNumber() + " name:" + hci.getChannelName());
        }
        return lstChannels;
    }

    public int getDtvStandardType() {
        final int dtvType = mDtvManager.getDtvStandardType();
        Log.d(TAG, "getDtvStandardType:" + dtvType);
        // Standard type 600 is reported as 1, everything else as 0
        return dtvType == 600 ? 1 : 0;
    }

    /**
     * Returns a channel number, not a list position; 0 when a manager is missing, the source is
     * neither 257 nor 513, or the stored position is past the source's list.
     */
    public int getStartUpChannel() {
        int currentSource = mSourceManager.getCurrentInputSource();
        int channelnum = 0;
        // Stays 600 on the ATV path, where it only feeds the debug log.
        int dtvType = 600;
        List<HotelChannelInfo> channelList = new ArrayList<HotelChannelInfo>();
        if (mAtvManager == null || mDtvManager == null) {
            Log.d(TAG, "Atv or Dtv manager is not availbale.");
            return 0;
        }
        int startUpChannel = 0;
        // 257 selects the ATV path and 513 the DTV path. 514, which setStartUpChannel accepts,
        // falls into the error branch here and gives 0.
        if (currentSource == 257) {
            channelList.addAll(getAtvChannelList());
            startUpChannel = mAtvManager.getStartUpChannel();
            // The manager keeps a list position, translated back to a channel number through the
            // list built just above, so both must share one ordering. A position the list no
            // longer holds gives 0.
            if (startUpChannel >= 0 && startUpChannel < channelList.size()) channelnum = channelList.get(startUpChannel).getChannelNumber();
        } else if (currentSource == 513) {
            // The standard is read fresh and passed to the manager along with the request, and the
            // DTV list is built from the same current state.
            dtvType = mDtvManager.getDtvStandardType();
            channelList.addAll(getDtvChannelList());
            startUpChannel = mDtvManager.getStartUpChannel(dtvType);
            if (startUpChannel >= 0 && startUpChannel < channelList.size()) channelnum = channelList.get(startUpChannel).getChannelNumber();
        } else {
            SentryLogcatAdapter.e(TAG, "wrong source for get start up channel");
        }

        if (DEBUG) {
            Log.d(TAG, "setBootChannel currentSource:"+currentSource+" dtvType:"
                    +dtvType+" channelNum:"+channelnum);
        }
        return channelnum;
    }

    /**
     * Refresh data from database.
     */
    public void refreshChannelList() {
        mChannelManager.refreshChannelList();
    }

    /**
     * Works the other way from getStartUpChannel: finds the first list position whose channel
     * number equals channelNumber and stores that position with the manager for the current
     * source. If nothing matches, channelIndex stays 0, so position 0 is stored. Example: list
     * numbers [3, 5, 9] and channelNumber 9 store position 2.
     */
    public boolean setStartUpChannel(int channelNumber) {

        boolean result = false;
        int channelIndex = 0;
        int dtvType = 600;
        if (mAtvManager == null || mDtvManager == null) {
            Log.d(TAG, "Atv or Dtv manager is not availbale.");
            return false;
        }
        int  currentSource = mSourceManager.getCurrentInputSource();
        List<HotelChannelInfo> channelList = new ArrayList<HotelChannelInfo>();
        if (currentSource == 257) {
            channelList.addAll(getAtvChannelList());
            for (int i = 0; i < channelList.size(); i++){
                HotelChannelInfo channelInfo = channelList.get(i);
                if (channelInfo.getChannelNumber() == channelNumber) {
                    channelIndex = i;
                    break;
                }
            }
            result = mAtvManager.setStartUpChannel(channelIndex, false);
        } else if ((currentSource == 513) || (currentSource == 514)) {
            channelList.addAll(getDtvChannelList());
            for (int i = 0; i < channelList.size(); i++){
                if (channelList.get(i).getChannelNumber() == channelNumber) {
                    channelIndex = i;
                    break;
                }
            }

            dtvType = mDtvManager.getDtvStandardType();
            result = mDtvManager.setStartUpChannel(channelIndex, false, dtvType);
        } else {
            SentryLogcatAdapter.e(TAG, "wrong source for set start up channel");
            result = false;
        }
        if(DEBUG) {
            Log.d(TAG, "setBootChannel currentSource:"+currentSource+" dtvType:"
                    +dtvType+" channelNum:"+channelNumber+" channelIndex:"+channelIndex+" result:"+result);
        }
        return result;
    }

    /**
     * This function is used to switch channel directly
     * @param major major channel number
     * @param minor minor channel number
     */
    public int switchChannelWithInfo(int major,int minor,int inputSrc,int bush,int type) {
        return mChannelManager.switchChannelWithInfo(major, minor, inputSrc, bush, type);
    }

    public int switchToChannel(int channelNum) {
        Log.d(TAG, "enter switchToChannel, channel Number is " + channelNum);
        // Used only as the value logged when the first lookup finds nothing.
        int tempChannelnum = -1;
        try {
            Integer.valueOf(channelNum);
        } catch (NumberFormatException e) {
            channelNum = -1;
        }
        // Negative numbers return 0 without switching. Every path returns 0, so callers cannot
        // tell a switch from a rejection.
        if (channelNum < 0) {
            return 0;
        }

        int source = mSourceManager.getCurrentInputSource();
        int dtvType = mDtvManager.getDtvStandardType();
        // The first lookup passes true. If it finds nothing, the lookup is repeated below with
        // false.
        ChannelData switchData = mChannelManager.getChannelInfo(source, dtvType, channelNum, true);

        Log.i(TAG, "switch by index true source " + source + " tuner " + dtvType);
        Log.i(TAG, "switch by index info " + (null == switchData ? tempChannelnum : switchData.getNumber()));

        // The false lookup may also return null. The message is then still sent, and the handler
        // drops it through its instanceof check.
        if(switchData == null){
            switchData = mChannelManager.getChannelInfo(source, dtvType, channelNum, false);
        }

        // The switch runs later on the main looper, so this method returns before the channel
        // changes.
        mThreadHandler.sendMessage(mThreadHandler.obtainMessage(TvHandler.MSG_SWITCH_CHANNEL, 0,
                0, switchData));
        return 0;
    }

    /**
     * Handler for processing those tv messages.
     */
    private class TvHandler extends Handler {
        /**
         * The only message code the handler acts on; any other what value is ignored.
         */
        private final static int MSG_SWITCH_CHANNEL = 1;

        private TvHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SWITCH_CHANNEL:
                    Log.i(TAG, "MSG_SWITCH_CHANNEL");
                    if (msg.obj instanceof ChannelData) {
                        ChannelData switchData = (ChannelData)msg.obj;
                        Log.i(TAG, "switchData.getSource() is: " + switchData.getSource()
                                + " switchData.getNumber is: " + switchData.getNumber());
                        // The source is read again at handling time, not taken from the moment of
                        // the lookup.
                        final int inputSource =
                                TvManager.getInstance().getSourceManager(mContext).getCurrentInputSource();

                        // Drops the switch when the input changed between lookup and handling. For
                        // example, data found for 513 is dropped while the input is now 257.
                        if (switchData.getSource() == inputSource) {
                            mChannelManager.switchChannel(inputSource, switchData.getNumber());
                        } else {
                            Log.i(TAG, "switch channel source changed");
                        }
                    }
                    break;
            }
        }
    }

}
