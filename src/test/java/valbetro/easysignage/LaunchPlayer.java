/*
 * Builds MainActivity through Robolectric with its preferences pointing at a Portal and a
 * WeatherServer, then steps the main looper and prints the screen at each stage: loading, fed but
 * unpaired, and paired at several times. The run helper advances looper time in 250 ms steps with
 * short real sleeps between them. The print helper reads the layers and any open dialogs straight
 * from the activity's fields.
 */
package valbetro.easysignage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import servers.Portal;
import servers.WeatherServer;
import weather.WeatherView;

/**
 * The host's part: starts MainActivity as the system would, with the portal stand-in feeding it,
 * runs the main looper for a while and prints what the player shows. Not a *Test: Launcher runs
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class LaunchPlayer {
    @Test
    public void launch() throws Exception {
        Portal portal = new Portal();
        WeatherServer weather = new WeatherServer();
        // Every media source reports a length of 10 000 ms with no preparation delay, so video
        // pages can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // Both URLs are stored before the activity is built, so setup() starts it with them
        // already in place.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString(CommonMainActivity.PREF_PORTAL_URL, portal.getUrl() + "/player")
                .putString(WeatherView.PREF_WEATHER_SERVER, weather.getUrl()).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started; page " + shadowOf(main.webView).getLastLoadedUrl());
        run(1);
        print(main, "loading");

        portal.feed(main);
        run(1);
        print(main, "not paired yet");

        portal.registered = true;
        portal.feed(main);
        // The first round runs 2 s and each later round 10 s. The labels 0, 10, 20, 30 and 40 s
        // are therefore printed after 2, 12, 22, 32 and 42 s of looper time, and the 260 s below
        // bring the total to 302 s.
        for (int second = 0; second <= 40; second += 10) {
            run(second == 0 ? 2 : 10);
            print(main, "paired, " + second + " s");
        }
        // proof of play goes to the page every five minutes
        run(260);
        print(main, "paired, 300 s");
        weather.stop();
        portal.stop();
    }

    /**
     * Each step sleeps 25 ms of real time so background threads can progress, then idles the
     * looper for 250 ms. For example, run(10) is 40 steps: 10 s of looper time in about 1 s of
     * real time.
     */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static void print(MainActivity main, String when) {
        System.out.println("--- " + when);
        for (int i = 0; i < main.mainLayout.getChildCount(); i++) {
            if (main.mainLayout.getChildAt(i) instanceof LayerView) {
                LayerView layer = (LayerView) main.mainLayout.getChildAt(i);
                // A layer with no adapter or no media shows "(nothing)". Otherwise the pager
                // position is mapped through the adapter's indexOf to the media item on screen.
                String shown = layer.pagerAdapter == null || layer.media.isEmpty() ? "(nothing)"
                        : layer.media.get(layer.pagerAdapter.indexOf(layer.pager.getCurrentItem())).getMedia_name();
                System.out.println("layer " + layer.layer.getId() + " at " + (int) layer.getX() + "," + (int) layer.getY()
                        + " " + layer.getLayoutParams().width + "x" + layer.getLayoutParams().height + " shows " + shown);
            }
        }
        // Null dialogs are skipped because a dialog may not have been created yet. Each dialog
        // that is showing prints its message and hash fields.
        for (Dialog dialog : new Dialog[]{main.dialog.loadingDialog, main.dialog.messageDialog, main.dialog.downloadDialog}) {
            if (dialog != null && dialog.isShowing()) {
                TextView message = dialog.findViewById(R.id.txtMessage);
                TextView hash = dialog.findViewById(R.id.txtHash);
                System.out.println("dialog: " + message.getText() + " | " + hash.getText());
            }
        }
        System.out.println("sent to the page: " + shadowOf(main.webView).getLastEvaluatedJavascript());
    }
}
