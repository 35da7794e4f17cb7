package datetime;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import roomdb.Media;

/**
 * A date-time page. "countdown" media count down to attr_1 (yyyy-MM-dd HH:mm) under the caption
 * attr_2 through countDownTimerWidget; other kinds show the clock in the attr_1 format.
 */
public class DateTimeView extends RelativeLayout {
    public CountDownTimer countDownTimerWidget;
    private final TextView text;

    public DateTimeView(Context context, long width, long height, Media media) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        LayoutParams centred = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centred.addRule(CENTER_IN_PARENT);
        float textSize = Math.max(12, height / 6f);
        if (media.getDataType().equals("countdown")) {
            text = new TextView(context);
            long remaining = 0;
            try {
                remaining = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(media.getAttr_1()).getTime()
                        - System.currentTimeMillis();
            } catch (ParseException e) {
                remaining = 0;
            }
            final String caption = media.getAttr_2();
            show(caption, Math.max(0, remaining));
            countDownTimerWidget = new CountDownTimer(Math.max(0, remaining), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    show(caption, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    show(caption, 0);
                }
            };
        } else {
            TextClock clock = new TextClock(context);
            String format = media.getAttr_1().isEmpty() ? "yyyy-MM-dd HH:mm" : media.getAttr_1();
            clock.setFormat24Hour(format);
            clock.setFormat12Hour(format);
            text = clock;
        }
        text.setTextColor(Color.WHITE);
        text.setTextSize(textSize);
        text.setGravity(Gravity.CENTER);
        addView(text, centred);
    }

    /** "caption\n3d 04:05:06" */
    private void show(String caption, long millis) {
        long seconds = millis / 1000;
        String left = String.format(Locale.US, "%dd %02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24,
                seconds / 60 % 60, seconds % 60);
        text.setText(caption.isEmpty() ? left : caption + "\n" + left);
    }
}
