/*
 * Builds one ticker band for a Media item: the constructor parses the item's attributes into
 * either a Twitter or a Feed object, plus speed, direction, colours and a clock flag, and addViews
 * later puts a TickerSurfaceView and then a header (name and logo, or a clock) into the layout.
 * The header's layout resource, size and axis depend on two orientation values read from
 * shared.main, so the band works laid along either screen axis. The colour getters turn the stored
 * strings into colour ints, each with a fixed fallback, and clean, also run on detach, removes
 * every child again. Call addViews only after construction, because initLogo reads the parsed
 * twitter, feed and showTime.
 */
package ticker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import valbetro.easysignage.R;
import valbetro.easysignage.VerticalClockView;
import valbetro.easysignage.shared;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import objects.Feed;
import objects.Twitter;

import roomdb.Media;

public class TickerLayout extends RelativeLayout {
    public int width;
    /**
     * Overwritten by the constructor. initLogo reads it as the header's thickness and as the base
     * for the logo size.
     */
    public int height = 120;

    Media media;

    public TickerSurfaceView tickerSurface;
    public boolean viewAdded = false;
    /**
     * "twitter_ticker" makes the constructor parse attr_1 as Twitter; every other value parses it
     * as Feed.
     */
    public String mediaType = "";
    public String direction = "0";
    /**
     * The constructor sets only one of feed and twitter, so the other stays null. Either can also
     * be null when Gson yields nothing, as it does for a null string.
     */
    public Feed feed;
    public Twitter twitter;

    // 文字色・背景色（各タイプ1色のまま）
    private String TickerFontColor = "#FFFFFF";
    private String TickerBGColor = "#04416e";

    private String TwitterTickerBGColor = "#2196f3";
    private String TwitterTickerFontColor = "#FFFFFF";

    private String RssTickerBGColor = "#04416e";
    private String RssTickerFontColor = "#FFFFFF";

    /**
     * True only for a custom_ticker whose attr_6 is "1". initLogo then adds a clock header.
     */
    private boolean showTime = false;

    public TickerLayout(Context context, long LayerWidth, long LayerHeight, Media media) {
        super(context);

        // media and mediaType must be set before getTickerDataFromString, which reads both.
        this.media = media;
        mediaType = media.getDataType();

        getTickerDataFromString(media.getAttr_1());

        this.width = (int) LayerWidth;
        this.height = (int) LayerHeight;

        // The layout fills its parent. The width and height fields are used only to size the
        // header.
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.setLayoutParams(params);
    }

    public void addViews() {
        // This blue shows only when initLogo sets no type colour, e.g. when feed or twitter is
        // null or the type matches none of the three.
        this.setBackgroundColor(Color.BLUE);
        tickerSurface = new TickerSurfaceView(this);
        // The surface is added first so that the header added later by initLogo draws above it.
        // shared.main.surfaceView always points at the most recently built surface.
        addView(tickerSurface);
        shared.main.surfaceView = tickerSurface;

        initLogo(media);

        viewAdded = true;
    }

    private void getTickerDataFromString(String string) {
        if (mediaType.equals("twitter_ticker")) {
            twitter = new Gson().fromJson(string, Twitter.class);

            if (twitter != null) {
                try {
                    // parseInt throws on null or non-numeric text, so "8" gives speed 8 while
                    // "fast" or a missing value gives 5.
                    twitter.speed = Integer.parseInt(this.media.getAttr_2());
                } catch (Exception ex) {
                    twitter.speed = 5;
                }
            }

            // A true attr_3 gives direction "1", false gives "0". The Feed branch below applies
            // the same rule.
            if (this.media.getAttr_3()) {
                direction = "1";
            } else {
                direction = "0";
            }

        } else {
            feed = new Gson().fromJson(string, Feed.class);

            if (feed != null) {
                try {
                    feed.speed = Integer.parseInt(this.media.getAttr_2());
                } catch (Exception ex) {
                    feed.speed = 5;
                }
            }

            if (this.media.getAttr_3()) {
                direction = "1";
            } else {
                direction = "0";
            }
        }

        // 文字色（各タイプ1色）
        if (this.media.getAttr_4() != null && !this.media.getAttr_4().equals("")) {
            if (this.media.getDataType().equals("twitter_ticker")) {
                TwitterTickerFontColor = this.media.getAttr_4();
            } else if (this.media.getDataType().equals("rss_ticker")) {
                RssTickerFontColor = this.media.getAttr_4();
            } else if (this.media.getDataType().equals("custom_ticker")) {
                TickerFontColor = this.media.getAttr_4();
            }
        }

        // 背景色（各タイプ1色）
        if (!this.media.getAttr_5().equals("")) {
            if (this.media.getDataType().equals("twitter_ticker")) {
                TwitterTickerBGColor = this.media.getAttr_5();
            } else if (this.media.getDataType().equals("rss_ticker")) {
                RssTickerBGColor = this.media.getAttr_5();
            } else if (this.media.getDataType().equals("custom_ticker")) {
                TickerBGColor = this.media.getAttr_5();
            }
        }

        showTime = false;
        if (this.media.getDataType().equals("custom_ticker")) {
            // Only the exact string "1" turns the clock on, so "true" leaves it off.
            if (this.media.getAttr_6().equals("1")) {
                showTime = true;
            }
        }
    }

    private void initLogo(Media media) {
        // Logo side is 30% of the band height with integer division: 120 gives 36, 50 gives 15.
        int padding = (this.height * 30) / 100;

        View header = null;
        LinearLayout layout = null;
        RelativeLayout relativeLayout = null;
        TextView txtName = null;
        ImageView imgLogo = null;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int orientation;
        // getRealOrientation decides whether the screen width or height is the length base.
        // shared.main.orientation picks the layout resource and whether params are (length,
        // thickness) or (thickness, length).
        orientation = shared.main.getRealOrientation();

        int width = shared.main.width;

        if (orientation == 0 || orientation == 8) {
            width = shared.main.width;

            if (shared.main.orientation == 0 || shared.main.orientation == 8) {
                header = inflater.inflate(R.layout.ticker_header, null, false);
                // Multiplying before dividing keeps precision: width 1920 with widthScale 1920
                // gives 250, and width 960 with the same scale gives 125.
                int headerLength = width * 250 / shared.main.widthScale;

                header.setLayoutParams(new RelativeLayout.LayoutParams(headerLength, height));

                relativeLayout = header.findViewById(R.id.headerLayout);
                relativeLayout.setBackgroundColor(this.getResources().getColor(R.color.colorTextLight));

            } else if (shared.main.orientation == 1 || shared.main.orientation == 9) {
                header = inflater.inflate(R.layout.ticker_header_portrait, null, false);
                int headerLength = width * 250 / shared.main.widthScale;

                // In this layout the band's thickness becomes the view width and its length the
                // view height, the reverse of the landscape case.
                header.setLayoutParams(new RelativeLayout.LayoutParams(height, headerLength));

                relativeLayout = header.findViewById(R.id.headerLayout);
                relativeLayout.setBackgroundColor(this.getResources().getColor(R.color.colorTextLight));
            }

        } else if (orientation == 1 || orientation == 9) {
            // With the other real orientation the screen height is the length base, and the
            // resource pairing below is mirrored.
            width = shared.main.height;

            if (shared.main.orientation == 0 || shared.main.orientation == 8) {
                header = inflater.inflate(R.layout.ticker_header_reverse, null, false);
                int headerLength = width * 250 / shared.main.widthScale;

                header.setLayoutParams(new RelativeLayout.LayoutParams(height, headerLength));

                relativeLayout = header.findViewById(R.id.headerLayout);
                relativeLayout.setBackgroundColor(this.getResources().getColor(R.color.colorTextLight));

            } else if (shared.main.orientation == 1 || shared.main.orientation == 9) {
                header = inflater.inflate(R.layout.ticker_header_portrait_reverse, null, false);
                int headerLength = width * 250 / shared.main.widthScale;

                header.setLayoutParams(new RelativeLayout.LayoutParams(headerLength, height));

                relativeLayout = header.findViewById(R.id.headerLayout);
                relativeLayout.setBackgroundColor(this.getResources().getColor(R.color.colorTextLight));
            }
        }

        // Both views come from the header chosen above. The clock headers inflated later for
        // custom tickers are not searched.
        txtName = header.findViewById(R.id.txtName);
        imgLogo = header.findViewById(R.id.logo);
        // The Glide loads below set only the image and size, not visibility, so the logo stays
        // GONE.
        imgLogo.setVisibility(GONE);

        if (media.getDataType().equals("twitter_ticker")) {
            if (twitter != null) {
                this.setBackgroundColor(getTwitterTickerBGColor());

                if (twitter.account != null) {
                    // The account is shown prefixed with "@". A null account keeps the layout's
                    // own text.
                    txtName.setText("@" + twitter.account);
                }

                Glide
                        .with(this)
                        .load(R.drawable.x_logo_black)
                        .into(imgLogo);

                imgLogo.setLayoutParams(new RelativeLayout.LayoutParams(padding, padding));
                // The header is added only when twitter parsed, so a null twitter leaves only the
                // surface on the blue background.
                this.addView(header);
            }
        } else if (media.getDataType().equals("rss_ticker")) {
            if (feed != null) {
                this.setBackgroundColor(getRssTickerBGColor());
                if (feed.name != null) {
                    txtName.setText(feed.name);
                }

                Glide
                        .with(this)
                        .load(R.drawable.rss_logo)
                        .into(imgLogo);

                imgLogo.setLayoutParams(new RelativeLayout.LayoutParams(padding, padding));
                this.addView(header);
            }
        } else if (media.getDataType().equals("custom_ticker")) {
            // For custom tickers the header inflated above is never added. A header appears only
            // when showTime is set, and it is a clock.
            if (feed != null) {
                this.setBackgroundColor(getTickerBGColor());

                imgLogo.setVisibility(GONE);

                if (showTime) {
                    if (orientation == 0 || orientation == 8) {
                        width = shared.main.width;
                        int headerLength = width * 300 / shared.main.widthScale;

                        if (shared.main.orientation == 0 || shared.main.orientation == 8) {
                            header = inflater.inflate(R.layout.ticker_header_clock, null, false);

                            TextClock txtClock = header.findViewById(R.id.txtClock);
                            // headerLength is reassigned with the same 250 factor as the non-clock
                            // headers, so clock and name headers have equal length.
                            headerLength = width * 250 / shared.main.widthScale;
                            header.setLayoutParams(new RelativeLayout.LayoutParams(headerLength, height));

                            // With no configured zone, TextClock keeps the device's default time
                            // zone.
                            if (shared.main.loadedSettings.timezone != null && !shared.main.loadedSettings.timezone.equals("")) {
                                txtClock.setTimeZone(shared.main.loadedSettings.timezone);
                            }

                            layout = header.findViewById(R.id.headerLayout);
                            layout.setBackgroundColor(this.getResources().getColor(R.color.colorTextLight));

                        } else if (shared.main.orientation == 1 || shared.main.orientation == 9) {
                            // Portrait app orientation uses VerticalClockView in place of
                            // TextClock, with swapped params as in the non-clock portrait header.
                            header = inflater.inflate(R.layout.ticker_header__clock_portrait, null, false);

                            VerticalClockView txtClock = header.findViewById(R.id.txtClock);
                            headerLength = width * 250 / shared.main.widthScale;
                            header.setLayoutParams(new RelativeLayout.LayoutParams(height, headerLength));

                            if (shared.main.loadedSettings.timezone != null && !shared.main.loadedSettings.timezone.equals("")) {
                                txtClock.setTimeZone(shared.main.loadedSettings.timezone);
                            }

                            layout = header.findViewById(R.id.headerLayout);
                            layout.setBackgroundColor(this.getResources().getColor(R.color.colorTextLight));
                        }

                    } else if (orientation == 1 || orientation == 9) {
                        width = shared.main.height;
                        int headerLength = width * 300 / shared.main.widthScale;

                        if (shared.main.orientation == 0 || shared.main.orientation == 8) {
                            // Mirrored pairing: under this real orientation, app orientation 0 or
                            // 8 gets the vertical clock and 1 or 9 gets the horizontal one.
                            header = inflater.inflate(R.layout.ticker_header__clock_portrait, null, false);

                            VerticalClockView txtClock = header.findViewById(R.id.txtClock);
                            headerLength = width * 250 / shared.main.widthScale;
                            header.setLayoutParams(new RelativeLayout.LayoutParams(height, headerLength));

                            if (shared.main.loadedSettings.timezone != null && !shared.main.loadedSettings.timezone.equals("")) {
                                txtClock.setTimeZone(shared.main.loadedSettings.timezone);
                            }

                            layout = header.findViewById(R.id.headerLayout);
                            layout.setBackgroundColor(this.getResources().getColor(R.color.colorTextLight));
                        } else if (shared.main.orientation == 1 || shared.main.orientation == 9) {
                            header = inflater.inflate(R.layout.ticker_header_clock, null, false);

                            TextClock txtClock = header.findViewById(R.id.txtClock);
                            headerLength = width * 250 / shared.main.widthScale;
                            header.setLayoutParams(new RelativeLayout.LayoutParams(headerLength, height));

                            if (shared.main.loadedSettings.timezone != null && !shared.main.loadedSettings.timezone.equals("")) {
                                txtClock.setTimeZone(shared.main.loadedSettings.timezone);
                            }

                            layout = header.findViewById(R.id.headerLayout);
                            layout.setBackgroundColor(this.getResources().getColor(R.color.colorTextLight));
                        }
                    }

                    // Reached only when showTime is true, so the clock header is the only header a
                    // custom ticker ever gets.
                    this.addView(header);
                }
            }
        }
    }

    public void clean() {
        // Removes both the surface and the header. viewAdded then reports false until addViews
        // runs again.
        removeAllViews();
        viewAdded = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops all children, so a layout attached again has no content until addViews
        // is called.
        clean();
    }

    public int getTickerBGColor() {
        // Color.parseColor throws IllegalArgumentException on strings it cannot read, e.g.
        // "#04416" or "navy-ish", so the fallback applies. "#FF0000" parses to opaque red. Each
        // getter below follows this pattern with its own default.
        int color = Color.parseColor("#04416e");

        try {
            color = Color.parseColor(TickerBGColor);
        } catch (Exception ex) {
            color = Color.parseColor("#04416e");
        }
        return color;
    }

    public int getTickerFontColor() {
        int color = Color.parseColor("#FFFFFF");

        try {
            color = Color.parseColor(TickerFontColor);
        } catch (Exception ex) {
            color = Color.parseColor("#FFFFFF");
        }
        return color;
    }

    public int getTwitterTickerBGColor() {
        int color = Color.parseColor("#2196f3");

        try {
            color = Color.parseColor(TwitterTickerBGColor);
        } catch (Exception ex) {
            color = Color.parseColor("#2196f3");
        }
        return color;
    }

    public int getTwitterTickerFontColor() {
        int color = Color.parseColor("#FFFFFF");

        try {
            color = Color.parseColor(TwitterTickerFontColor);
        } catch (Exception ex) {
            color = Color.parseColor("#FFFFFF");
        }
        return color;
    }

    public int getRssTickerBGColor() {
        int color = Color.parseColor("#04416e");

        try {
            color = Color.parseColor(RssTickerBGColor);
        } catch (Exception ex) {
            color = Color.parseColor("#04416e");
        }
        return color;
    }

    public int getRssTickerFontColor() {
        int color = Color.parseColor("#FFFFFF");

        try {
            color = Color.parseColor(RssTickerFontColor);
        } catch (Exception ex) {
            color = Color.parseColor("#FFFFFF");
        }
        return color;
    }
}
