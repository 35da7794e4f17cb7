package com.zalmevik.hotel.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.zalmevik.hotel.data.ChannelData;
import com.zalmevik.hotel.data.EpgDataConstants;

import java.util.List;

/** Writes channel lists into the TV's channel table. */
public class TvDatabaseUtil {
    /**
     * Replaces every channel with the given ones, the inverse of ChannelManager's read mapping.
     * False when the table could not be written.
     */
    public static boolean rewriteAllChannes(Context context, List<ChannelData> channels) {
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(EpgDataConstants.Channels.CONTENT_URI, null, null);
            for (ChannelData channel : channels) {
                ContentValues row = new ContentValues();
                row.put("_id", channel.getChannelId());
                row.put("cloud_id", channel.getCloudId());
                row.put("name", channel.getName());
                row.put("local_name", channel.getLocalName());
                row.put("number", channel.getNumber());
                row.put("channel_index", channel.getIndex());
                row.put("logo_url", channel.getLogoUrl());
                row.put("is_favorite", channel.getIsFavorite());
                row.put("analog", channel.getSource() == 257 ? 1 : 0);
                row.put("tuner_mode", channel.getTunerMode() == 400 ? 1 : 0);
                row.put("is_hidden", channel.isHidden() ? 1 : 0);
                row.put("lcn", channel.getLcn());
                if (resolver.insert(EpgDataConstants.Channels.CONTENT_URI, row) == null) {
                    return false;
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
