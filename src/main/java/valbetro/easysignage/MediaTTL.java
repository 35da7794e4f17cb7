/*
 * Decides whether a media item falls outside its scheduled window, and counts how many items in a
 * list are still inside theirs.
 */
package valbetro.easysignage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roomdb.Media;

/**
 * A media's time to live: with ttl on it plays only from ttl_start_date ttl_start_time to
 * ttl_end_date ttl_end_time (yyyy-MM-dd, HH:mm, local time). A missing bound leaves that side
 * open.
 */
public class MediaTTL {
    public static boolean isMediaExpired(Media media) {
        if (!media.getTtl()) {
            return false;
        }
        long now = System.currentTimeMillis();
        Date start = parse(media.getTtl_start_date(), media.getTtl_start_time(), "00:00");
        Date end = parse(media.getTtl_end_date(), media.getTtl_end_time(), "23:59");
        // A window not yet begun counts as expired too; the end is the start of its minute, so
        // with the default 23:59 a media stops at the first millisecond past 23:59:00.
        return (start != null && now < start.getTime()) || (end != null && now > end.getTime());
    }

    /** True when no media is left to play, an empty list included. */
    public static boolean checkAllMediaExpired(List<Media> media) {
        return getNotExpiredCount(media) == 0;
    }

    public static int getNotExpiredCount(List<Media> media) {
        int count = 0;
        for (Media m : media) {
            if (!isMediaExpired(m)) {
                count++;
            }
        }
        return count;
    }

    private static Date parse(String date, String time, String defaultTime) {
        // An empty date opens that side even when a time is set, and a date that fails to parse
        // below does the same.
        if (date.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                    .parse(date + " " + (time.isEmpty() ? defaultTime : time));
        } catch (ParseException e) {
            return null;
        }
    }
}
