/*
 * Keeps an in-memory copy of the channel table from a content provider, split into per-tuner
 * lists, and answers lookups, next/previous navigation and channel switching from it. start()
 * creates a background HandlerThread and a DataHandler on it, then registers a ContentObserver on
 * the channels URI. Both that observer and refreshChannelListAsync post UPDATE_ALL_CHANNEL, and
 * each such message runs refreshChannelList on the background thread. refreshChannelList
 * re-queries the provider and rebuilds mChannels and the ATV, DVB-C and DTMB lists under
 * mChannelLock, the lock the lookup and navigation methods hold while iterating. stop() tears this
 * down in reverse order and empties the lists, while switching calls go straight to the jamdeo TV
 * managers.
 */
package com.zalmevik.hotel.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalmevik.hotel.data.ChannelData;
import com.zalmevik.hotel.data.EpgDataConstants;
import com.jamdeo.tv.AtvManager;
import com.jamdeo.tv.DtvManager;
import com.jamdeo.tv.SourceManager;
import com.jamdeo.tv.SystemManager;
import com.jamdeo.tv.TvManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManager {

  /**
   * Besides tagging log lines, this string names the background HandlerThread and is the monitor
   * that getInstance synchronizes on.
   */
  private static final String TAG = "hotelsdk_ChannelManager";

  private DtvManager mDtvManager;

  private AtvManager mAtvManager;

  private SourceManager mSourceManager;

  private SystemManager mSystemManager;


  private Context mContext;

  /**
   * The single shared instance, created lazily by getInstance and never reset.
   */
  private static ChannelManager mInstance;

  private HandlerThread mAllThread;

  /**
   * Null before start() and after stop(); the observer and refreshChannelListAsync check it, so
   * refresh requests outside that window are dropped.
   */
  private DataHandler mAllHandler;

  private TvDataObserver mTvDataObserver;

  /**
   * mChannels holds every channel of a tuner type the hardware reports as non-empty, hidden ones
   * included. The three per-type lists hold only the non-hidden channels of that type.
   * refreshChannelList clears and refills all four in place.
   */
  private LinkedList<ChannelData> mChannels = new LinkedList<ChannelData>();
  private LinkedList<ChannelData> mAtvChannels = new LinkedList<ChannelData>();
  private LinkedList<ChannelData> mDvbcChannels = new LinkedList<ChannelData>();
  private LinkedList<ChannelData> mDtmbChannels = new LinkedList<ChannelData>();

  /**
   * Guards all four lists; refreshChannelList mutates them only while holding it, and the
   * iterating readers take it too.
   */
  private final Object mChannelLock = new Object();

  /**
   * @param sourceId source id; its group bits select ATV or DTV
   * @param tunerMode dtmb or dvbc
   */
  private LinkedList<ChannelData> getCurrentChannelList(int sourceId, int tunerMode){
    // Clearing the low byte leaves only the source group, e.g. 257 (0x101) becomes 256 and 513
    // (0x201) becomes 512. Any other group, or a DTV tuner mode other than 400 or 600, yields
    // null.
    sourceId = sourceId & (~0x00FF);
    LinkedList<ChannelData> mChannelList = null;
    if(sourceId == 256){// ATV group
      mChannelList = mAtvChannels;
    }else if(sourceId == 512){// DTV group
      if(tunerMode == 600){// DTMB
        mChannelList = mDtmbChannels;
      }else if(tunerMode == 400){// DVB-C
        mChannelList = mDvbcChannels;
      }
    }
    return mChannelList;
  }

  private ChannelManager(Context context) {
    mContext = context;
    // The four managers are fetched once here from the TvManager singleton and reused for every
    // call.
    mDtvManager = TvManager.getInstance().getDtvManager(mContext);
    mAtvManager = TvManager.getInstance().getAtvManager(mContext);
    mSourceManager = TvManager.getInstance().getSourceManager(mContext);
    mSystemManager = TvManager.getInstance().getSystemManager(mContext);
  }

  /**
   * Double-checked creation: the context from the first caller is kept, and contexts passed on
   * later calls are ignored.
   */
  public static ChannelManager getInstance(Context context) {
    if (mInstance == null) {
      synchronized (TAG) {
        if (mInstance == null)
          mInstance = new ChannelManager(context);
      }
    }
    return mInstance;
  }

  private class TvDataObserver extends ContentObserver {

    private TvDataObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
      Log.d(TAG, "receive the data update " + uri);
      // A prefix match, because the observer is registered with notifyForDescendants true and so
      // also receives URIs of individual rows below the channels table.
      if (uri.toString().startsWith(EpgDataConstants.Channels.CONTENT_URI.toString())) {
        Log.d(TAG, "channel table update");
        if (mAllHandler != null) {
          // Removing the pending message before sending a new one means a burst of notifications
          // arriving before the handler runs leaves only one refresh queued.
          mAllHandler.removeMessages(DataHandler.UPDATE_ALL_CHANNEL);
          mAllHandler.sendEmptyMessage(DataHandler.UPDATE_ALL_CHANNEL);
        }
      }
    }
  }

  private int switchAtvChannel(int index) {
    Log.i(TAG, "switch atv channel "+index);
    return mAtvManager.selectChannel(index);
  }

  private int switchDtvChannel(int logicNumber) {
    Log.i(TAG, "switch dtv channel "+logicNumber);
    return mDtvManager.selectChannel(logicNumber);
  }

  /*read all channel from db*/
  public LinkedList<ChannelData> getAllChannels() {
    LinkedList<ChannelData> channels = new LinkedList<ChannelData>();
    // The selection "1 = 1" matches every row, and sorting by channel_index makes every list built
    // from this result follow index order.
    Cursor channelCursor =
        mContext.getContentResolver()
            .query(EpgDataConstants.Channels.CONTENT_URI, ChannelData.projection, "1 = 1",
                null, "channel_index");
    Log.i(TAG, "start get all channels");
    if (channelCursor != null && channelCursor.isClosed() == false) {
      Log.i(TAG, "get all channels count is " + channelCursor.getCount());
      if (channelCursor.moveToFirst()) {
        // Column positions are resolved once from the first row's cursor and reused for every row
        // in the loop.
        int idIndex = channelCursor.getColumnIndex("_id");
        int cloudIdIndex = channelCursor.getColumnIndex("cloud_id");
        int nameIndex = channelCursor.getColumnIndex("name");
        int localNameIndex = channelCursor.getColumnIndex("local_name");
        int numberIndex = channelCursor.getColumnIndex("number");
        int indexIndex = channelCursor.getColumnIndex("channel_index");
        int logoUrlIndex = channelCursor.getColumnIndex("logo_url");
        int isFavoriteIndex = channelCursor.getColumnIndex("is_favorite");
        int isAnalogIndex = channelCursor.getColumnIndex("analog");
        int tunerModeIndex = channelCursor.getColumnIndex("tuner_mode");
        int isHiddenIndex = channelCursor.getColumnIndex("is_hidden");
        int lcnIndex = channelCursor.getColumnIndex("lcn");
        while (!channelCursor.isAfterLast()) {
          int id = channelCursor.getInt(idIndex);
          int cloudId = channelCursor.getInt(cloudIdIndex);
          String name = channelCursor.getString(nameIndex);
          String localName = channelCursor.getString(localNameIndex);
          int number = channelCursor.getInt(numberIndex);
          int channelIndex = channelCursor.getInt(indexIndex);
          String logoUrl = channelCursor.getString(logoUrlIndex);
          int isFavorite = channelCursor.getInt(isFavoriteIndex);
          int isAnalog = channelCursor.getInt(isAnalogIndex);
          int tunerMode = channelCursor.getInt(tunerModeIndex);
          int isHidden = channelCursor.getInt(isHiddenIndex);
          int lcn = channelCursor.getInt(lcnIndex);
          // Source and tuner mode are derived rather than copied: any analog value above 0 gives
          // 257, otherwise 513, and tuner_mode 1 gives 400 while any other value, including 0,
          // gives 600.
          ChannelData channel = new ChannelData();
          channel.setChannelId(id);
          channel.setCloudId(cloudId);
          channel.setName(name);
          channel.setLocalName(localName);
          channel.setNumber(number);
          channel.setIndex(channelIndex);
          channel.setLogoUrl(logoUrl);
          channel.setIsFavorite(isFavorite);
          channel.setIsHidden(isHidden);
          channel.setLcn(lcn);

          // 257: ATV tuner, 513: DTV tuner
          channel.setSource(isAnalog > 0 ? 257
              : 513);
          // 400: DVB-C, 600: DTMB
          channel.setTunerMode(tunerMode == 1 ? 400
              : 600);

          channels.add(channel);

          channelCursor.moveToNext();
        }
      }
      // The cursor is closed only on the non-null, open path; a null cursor or zero rows gives an
      // empty list, never null.
      channelCursor.close();
    }
    return channels;
  }

  /**
   * source goes through the one-argument getChannelList, so it must be 257, 400 or 600, not 513.
   * Returns the first channel in that list whose number equals logicNumber. It returns null when
   * the cache is empty, which is checked before the lock is taken, or when nothing matches.
   */
  public ChannelData getChannelInfo(int source, int logicNumber) {
    Log.i(TAG, " get channel info "+source+" "+logicNumber);
    ChannelData channel = null;
    if (mChannels.size() <= 0 ) {
      return channel;
    }
    synchronized (mChannelLock) {
      LinkedList<ChannelData> channels = getChannelList(source);
      if (channels != null) {
        Iterator<ChannelData> itr = channels.iterator();
        while (itr.hasNext()) {
          ChannelData next = itr.next();
          if (next.getNumber() == logicNumber) {
            channel = next;
            break;
          }
        }
      }
    }
    return channel;
  }


  /**
   * The list is picked by getCurrentChannelList, so the low byte of source is ignored and
   * tunerMode picks the DTV list. isIndex chooses whether index is compared with channel_index
   * (true) or with the channel number (false).
   */
  public ChannelData getChannelInfo(int source, int tunerMode, int index, boolean isIndex) {
    ChannelData channel = null;
    if (mChannels.size() <= 0) {
      return channel;
    }
    synchronized (mChannelLock) {
      LinkedList<ChannelData> channels = getCurrentChannelList(source,tunerMode);
      if (channels != null) {
        Iterator<ChannelData> itr = channels.iterator();
        while (itr.hasNext()) {
          ChannelData next = itr.next();
          if ((isIndex && next.getIndex() == index) || (!isIndex && next.getNumber() == index)) {
            channel = next;
            Log.d(TAG," get channel info "+source+" "+tunerMode+" "+index+" index "+isIndex);
            break;
          }
        }
      }
    }
    return channel;
  }

  /**
   * Compares exact source values, unlike getCurrentChannelList, which masks the low byte. It
   * returns the cached list object itself without locking, and refreshChannelList later clears and
   * refills that same object.
   */
  public LinkedList<ChannelData> getChannelList(int source, int tunerMode) {
    Log.i(TAG, "get getChannelList list "+source+" "+tunerMode);
    if (source == 257){
      return mAtvChannels;
    }else if (source == 513){
      if(tunerMode == 400){
        return mDvbcChannels;
      }else if(tunerMode == 600){
        return mDtmbChannels;
      }
    }
    return null;
  }

  /**
   * Builds a new list from mChannels, so hidden channels are included, but entries with a negative
   * number are skipped. For the ATV group only the source must match and tunerMode is ignored:
   * source 257 with tunerMode 600 still returns the ATV channels. For other sources both the
   * source and the tuner mode must match.
   */
  public LinkedList<ChannelData> getChannelListAll(int source, int tunerMode) {
    //현재 소스목록을 받기위한 부분
    Log.d(TAG,"source is :"+source+" tuner is "+tunerMode);
    LinkedList<ChannelData> mChannelList = new LinkedList<ChannelData>();
    synchronized (mChannelLock) {
      for(ChannelData channelData:mChannels){
        Log.d(TAG,"current sourceType is : "+source+"; channelData.getSource is "+channelData.getSource()+"; channelData.getTunerMode is : "+channelData.getTunerMode());
        if(channelData.getNumber()<0){
          continue;
        }
        if((source & (~0x00FF))== 256){
          if(source == channelData.getSource()){
            mChannelList.add(channelData);
          }
        }else if(source == channelData.getSource() && tunerMode == channelData.getTunerMode()){
          mChannelList.add(channelData);
        }
      }
    }
    Log.d(TAG,"get Channel list all size is : "+mChannelList.size());
    for (int i = 0; i < mChannelList.size(); i++){
      ChannelData data = mChannelList.get(i);
      Log.d(TAG,"index:"+data.getIndex()+" number:"+data.getNumber()+" name:"+data.getName());
    }


    return mChannelList;
  }

  /**
   * Mixes a source value with tuner modes: 257 selects ATV, while 400 and 600 select the DVB-C and
   * DTMB lists directly. 513 and anything else give null.
   */
  public LinkedList<ChannelData> getChannelList(int sourceType) {
    Log.i(TAG, "get getChannelList list "+sourceType);
    if (sourceType == 257){
      return mAtvChannels;
    }else if (sourceType == 400){

      return mDvbcChannels;
    }else if (sourceType == 600){
      return mDtmbChannels;
    }
    return null;
  }

  /**
   * Finds the position of the channel with this number in the list chosen by sourceType, then
   * steps forward with wrap-around to the next non-hidden entry. Example: for size 3 with the
   * match at index 2, i starts at 3, is reset to -1, then becomes 0, and element 0 is returned. If
   * the match is the only element, the loop ends without a hit and the matched channel itself is
   * returned.
   */
  public ChannelData getNextChannel(int sourceType, int number) {
    ChannelData channel = null;
    LinkedList<ChannelData> mChannelList = getChannelList(sourceType);
    if (mChannelList != null && mChannelList.size() > 0) {
      synchronized (mChannelLock) {
        Iterator<ChannelData> itr = mChannelList.iterator();
        int index = -1;
        boolean bExist = false;
        while (itr.hasNext()) {
          channel = itr.next();
          index++;
          if (channel.getNumber() == number) {
            bExist = true;
            break;
          }
        }
        Log.i(TAG, "get next " + number + " index " + index);
        // When the number is absent, the first non-hidden channel is returned; if every entry is
        // hidden, the loop ends with channel on the last element.
        if (!bExist) {
          Log.i(TAG, "no exist channel, find the first");
          itr = mChannelList.iterator();
          while (itr.hasNext()) {
            channel = itr.next();
            if (!channel.isHidden() ) {
              break;
            }
          }
        } else {
          // walk forward, wrapping to the start, until a visible channel is found
          for (int i = index + 1; i != index; i++) {
            // Setting i to -1 makes the loop's i++ continue at 0, which gives the wrap-around. The
            // loop stops once it comes back to the starting index.
            if (i >= mChannelList.size()) {
              i = -1;
            } else {
              ChannelData next = mChannelList.get(i);
              if (!next.isHidden()) {
                channel = next;
                break;
              }
            }
          }
        }
      }
    }
    // Null is only possible here when the chosen list was null or empty.
    if (channel == null) {
      SentryLogcatAdapter.e(TAG, "can not find the next channel");
    } else {
      Log.i(TAG, "the next channel is " + channel.getNumber() + " " + channel.getName());
    }
    return channel;
  }

  /**
   * Same search and wrap-around as the two-argument overload, but the list is chosen by exact
   * source (257 or 513) plus tunerMode (400 or 600).
   */
  public ChannelData getNextChannel(int sourceType,int tunerMode, int number) {
    ChannelData channel = null;
    LinkedList<ChannelData> mChannelList = getChannelList(sourceType,tunerMode);
    if (mChannelList != null && mChannelList.size() > 0) {
      synchronized (mChannelLock) {
        Iterator<ChannelData> itr = mChannelList.iterator();
        int index = -1;
        boolean bExist = false;
        while (itr.hasNext()) {
          channel = itr.next();
          index++;
          if (channel.getNumber() == number) {
            bExist = true;
            break;
          }
        }
        Log.i(TAG, "get next " + number + " index " + index);
        if (!bExist) {
          Log.i(TAG, "no exist channel, find the first");
          itr = mChannelList.iterator();
          while (itr.hasNext()) {
            channel = itr.next();
            if (!channel.isHidden() ) {
              break;
            }
          }
        } else {
          // walk forward, wrapping to the start, until a visible channel is found
          for (int i = index + 1; i != index; i++) {
            if (i >= mChannelList.size()) {
              i = -1;
            } else {
              ChannelData next = mChannelList.get(i);
              if (!next.isHidden()) {
                channel = next;
                break;
              }
            }
          }
        }
      }
    }
    if (channel == null) {
      SentryLogcatAdapter.e(TAG, "can not find the next channel");
    } else {
      Log.i(TAG, "the next channel is " + channel.getNumber() + " " + channel.getName());
    }
    return channel;
  }

  /**
   * Mirror of getNextChannel: finds the channel's position, then steps backward with wrap-around
   * to the previous non-hidden entry. When the number is absent it falls back to the first
   * non-hidden channel, not the last.
   */
  public ChannelData getPreviousChannel(int sourceType, int number) {
    ChannelData channel = null;
    LinkedList<ChannelData> mChannelList = getChannelList(sourceType);
    if (mChannelList != null && mChannelList.size() > 0) {
      synchronized (mChannelLock) {
        Iterator<ChannelData> itr = mChannelList.iterator();
        int index = -1;
        boolean bExist = false;
        while (itr.hasNext()) {
          channel = itr.next();
          index++;
          if (channel.getNumber() == number) {
            bExist = true;
            break;
          }
        }
        Log.i(TAG, "get previous " + number + " index " + index);
        if (!bExist) {
          Log.i(TAG, "no exist channel, find the first");
          itr = mChannelList.iterator();
          while (itr.hasNext()) {
            channel = itr.next();
            if (!channel.isHidden() ) {
              break;
            }
          }
        } else {
          // walk backward, wrapping to the end, until a visible channel is found
          for (int i = index - 1; i != index; i--) {
            if (i < 0) {
              // Setting i to size makes the loop's i-- land on the last element. Example: for size
              // 4 with the match at 0, i goes -1, then 4, then 3.
              i = mChannelList.size();
            } else {
              ChannelData previous = mChannelList.get(i);
              if (!previous.isHidden()) {
                channel = previous;
                break;
              }
            }
          }
        }
      }
    }
    if (channel == null) {
      SentryLogcatAdapter.e(TAG, "can not find the previous channel");
    } else {
      Log.i(TAG, "the previous channel is " + channel.getNumber() + " " + channel.getName());
    }
    return channel;
  }

  /**
   * Backward search as in the two-argument overload, with the list chosen by exact source and
   * tunerMode through getChannelList(source, tunerMode).
   */
  public ChannelData getPreviousChannel(int sourceType, int tunerMode, int number) {
    ChannelData channel = null;
    LinkedList<ChannelData> mChannelList = getChannelList(sourceType,tunerMode);
    if (mChannelList != null && mChannelList.size() > 0) {
      synchronized (mChannelLock) {
        Iterator<ChannelData> itr = mChannelList.iterator();
        int index = -1;
        boolean bExist = false;
        while (itr.hasNext()) {
          channel = itr.next();
          index++;
          if (channel.getNumber() == number) {
            bExist = true;
            break;
          }
        }
        Log.i(TAG, "get previous " + number + " index " + index);
        if (!bExist) {
          Log.i(TAG, "no exist channel, find the first");
          itr = mChannelList.iterator();
          while (itr.hasNext()) {
            channel = itr.next();
            if (!channel.isHidden() ) {
              break;
            }
          }
        } else {
          // walk backward, wrapping to the end, until a visible channel is found
          for (int i = index - 1; i != index; i--) {
            if (i < 0) {
              i = mChannelList.size();
            } else {
              ChannelData previous = mChannelList.get(i);
              if (!previous.isHidden()) {
                channel = previous;
                break;
              }
            }
          }
        }
      }
    }
    if (channel == null) {
      SentryLogcatAdapter.e(TAG, "can not find the previous channel");
    } else {
      Log.i(TAG, "the previous channel is " + channel.getNumber() + " " + channel.getName());
    }
    return channel;
  }

  /**
   * Reads the provider and the hardware channel counts before taking the lock, so readers are
   * blocked only while the lists are cleared and refilled. Rows of a tuner type whose hardware
   * count is zero or below are left out entirely, even if the database still holds them.
   */
  public void refreshChannelList(){
    LinkedList<ChannelData> cs = getAllChannels();
    for (int i = 0; i < cs.size(); i++){
      ChannelData data = cs.get(i);

      Log.d(TAG,"index:"+data.getIndex()+" number:"+data.getNumber()+" name:"+data.getName());
    }
    // The three counts decide which tuner types are kept in the loop below; they are read once per
    // refresh.
    int atvCount = mAtvManager.getChannelCount(null);
    int dvbcCount = mDtvManager.getChannelCountByDtvType(400);
    int dtmbCount = mDtvManager.getChannelCountByDtvType(600);
    synchronized(mChannelLock){
      mChannels.clear();
      mAtvChannels.clear();
      mDtmbChannels.clear();
      mDvbcChannels.clear();
      for (ChannelData channel : cs) {
        if (channel.getSource() == 257) {
          if(atvCount <= 0){
            continue;
          }
          mChannels.add(channel);
          if(!channel.isHidden()){
            mAtvChannels.add(channel);
          }
        } else if(channel.getSource() == 513 ) {
          if (channel.getTunerMode() == 400) {
            if (dvbcCount <= 0) {
              continue;
            }
            mChannels.add(channel);
            if (!channel.isHidden()) {
              mDvbcChannels.add(channel);
            }
          } else if (channel.getTunerMode() == 600) {
            if (dtmbCount <= 0) {
              continue;
            }
            mChannels.add(channel);
            if (!channel.isHidden()) {
              mDtmbChannels.add(channel);
            }

          }

        }
      }
    }
  }

  /**
   * Hands the refresh to the background handler and returns at once. It does nothing if start()
   * has not been called or stop() has run.
   */
  public void refreshChannelListAsync(){
    Log.i(TAG,"enter refreshChannelListAsync");
    if (mAllHandler != null) {
      mAllHandler.removeMessages(DataHandler.UPDATE_ALL_CHANNEL);
      mAllHandler.sendEmptyMessage(DataHandler.UPDATE_ALL_CHANNEL);
    }
  }
  /**
   * The observer is constructed with mAllHandler, so change callbacks and the refreshes they
   * trigger both run on mAllThread. No initial refresh is posted, so the cache stays empty until a
   * change notification or an explicit refresh.
   */
  public void start() {
    mAllThread = new HandlerThread(TAG);
    mAllThread.start();
    mAllHandler = new DataHandler(mAllThread.getLooper());
    mTvDataObserver = new TvDataObserver(mAllHandler);
    mContext.getContentResolver().registerContentObserver(EpgDataConstants.Channels.CONTENT_URI, true, mTvDataObserver);
  }

  /**
   * The observer is unregistered first so no new refresh is posted. Pending messages are then
   * dropped before the thread quits, and the lists are emptied last under the lock.
   */
  public void stop() {

    if (mTvDataObserver != null) {
      mContext.getContentResolver().unregisterContentObserver(mTvDataObserver);
      mTvDataObserver = null;
    }
    if (mAllHandler != null) {
      mAllHandler.removeCallbacksAndMessages(null);
      mAllHandler = null;
    }
    if (mAllThread != null && mAllThread.isAlive()) {
      mAllThread.quit();
      mAllThread = null;
    }
    synchronized (mChannelLock) {
      mChannels.clear();
      mAtvChannels.clear();
      mDtmbChannels.clear();
      mDvbcChannels.clear();
    }
  }

  /**
   * Only the source group counts: 256 sends logicalNumber to AtvManager.selectChannel and 512 to
   * DtvManager.selectChannel, returning the manager's result. Any other group returns -1.
   */
  public int switchChannel(int source, int logicalNumber) {
    Log.i(TAG, "switch channel " + logicalNumber);

    int sourceId = source & (~0x00FF);

    if (sourceId == 256) { // ATV group
      return switchAtvChannel(logicalNumber);
    } else if (sourceId == 512) { // DTV group
      return switchDtvChannel(logicalNumber);
    } else {
      SentryLogcatAdapter.w(TAG, "can not switch channel no ATV/DTV");
    }
    return -1;
  }

  /**
   * Passes the five tuning values, in parameter order, as a JSON array under "psValues" to
   * invokeTvMethod, e.g. {"psValues":[tuner,freq,serviceId,mod,symbolRate]}. It then parses the
   * reply and returns its "ret" field. If a JSONException occurs, the stack trace is printed and
   * the initial 0 is returned.
   */
  public int switchChannelWithInfo(int curTunerId,int freq ,int programServiceId ,int mod,int symbolRate) {

    Log.i(TAG, "switchChannelWithInfo tuner:"+curTunerId +"freq:"+freq   +"serviceId:"+ programServiceId+"qam:"+mod+"symbolRate:"+symbolRate);

    JSONObject javaArrayObj = new JSONObject();
    int ret = 0;
    JSONArray args = new JSONArray();
    args.put(curTunerId);
    args.put(freq);
    args.put(programServiceId);
    args.put(mod);
    args.put(symbolRate);
    try {
      javaArrayObj.put("psValues", args);
      String res = mSystemManager.invokeTvMethod("hsTVSelectProgramByInfo", javaArrayObj.toString());
      JSONObject json = new JSONObject(res);
      ret = json.getInt("ret");
      Log.i(TAG, "result" + ret);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return ret;

  }

  /**
   * Runs on mAllThread's looper, so refreshChannelList and its provider query happen off the
   * caller's thread.
   */
  private class DataHandler extends Handler {

    /**
     * The only message kind handled; the observer and refreshChannelListAsync both remove it
     * before resending it.
     */
    private static final int UPDATE_ALL_CHANNEL = 0;

    private DataHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case UPDATE_ALL_CHANNEL:
          Log.i(TAG, "receive UPDATE_ALL_CHANNEL");
          refreshChannelList();
          break;
      }
    }
  }
}
