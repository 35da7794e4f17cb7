/*
 * Tests how LayerView plays a layout handed to PlayerHarness: placement and scaling, item timing,
 * shuffling, transitions, manual playlists, proof of play, each page type, input sources, synced
 * video and deferred updates. The helpers image, video and playlist build the database rows from
 * short JSON and constructor calls, and play shows them as one full-screen layer. The static
 * advance, shown and page helpers let a test move looper time and read what a layer shows.
 */
package valbetro.easysignage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valbetro.easysignage.PlayerHarness.advance;
import static valbetro.easysignage.PlayerHarness.media;
import static valbetro.easysignage.PlayerHarness.shown;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.preference.PreferenceManager;
import datetime.DateTimeView;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import servers.Portal;
import servers.WeatherServer;
import ticker.TickerLayout;
import weather.SimpleWeatherView;
import weather.WeatherView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import roomdb.Layer;
import roomdb.Media;
import roomdb.MediaStat;
import roomdb.Playlist;
import roomdb.Repository;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class LayoutPlaybackTest {
    private PlayerHarness player;

    @Before
    public void setUp() throws Exception {
        player = new PlayerHarness();
        // Every image item the helpers build names a.png, so the file is registered once here for
        // all tests.
        player.image("a.png");
    }

    /**
     * Each item belongs to layout LY and lasts 5 s with proof of play on. extra is appended after
     * those keys and overrides them, as the 3 s b item in the timing test shows.
     */
    private static Media image(String id, String layer, String playlist, int sort, String extra) {
        return media("{id:'" + id + "',type:'image',filename:'a.png',duration:5,sort:" + sort + ",layer_id:'" + layer
                + "',layout_id:'LY',playlist_id:'" + playlist + "',enable_proof_of_play:true" + extra + "}");
    }

    private static Playlist playlist(String id, boolean manual, boolean shuffle, int resetTimeout) {
        // The name is the id plus " list", which the proof-of-play test expects to find recorded.
        // The two fixed flags before manual are the same for every playlist here.
        return new Playlist(id, id + " list", true, false, manual, shuffle, resetTimeout);
    }

    /** One full-screen layer playing the given media of playlist P1. */
    private LayerView play(Playlist playlist, String transition, boolean showNav, Media... media) throws Exception {
        // The layer spans the full 1920 x 1080 design canvas at 0,0, and only the first LayerView
        // the harness returns is used.
        return player.show(Arrays.asList(new Layer("L1", "LY", playlist.getId(), 1920, 1080, 0, 0, transition, showNav)),
                Arrays.asList(playlist), Arrays.asList(media)).get(0);
    }

    @Test
    public void layersArePlacedAndScaledFromTheDesignCanvas() throws Exception {
        List<Layer> layers = Arrays.asList(new Layer("L1", "LY", "P1", 960, 1080, 0, 0, "", false),
                new Layer("L2", "LY", "P1", 960, 540, 960, 540, "", false));
        List<Playlist> playlists = Arrays.asList(playlist("P1", false, false, 0));
        List<Media> media = Arrays.asList(image("a", "L1", "P1", 1, ""), image("c", "L2", "P1", 1, ""));
        // On a 1280 x 720 screen the 1920 x 1080 design scales by 2/3, so L2's 960 x 540 at
        // 960,540 becomes 640 x 360 at 640,360.
        player.main.width = 1280;
        player.main.height = 720;
        List<LayerView> views = player.show(layers, playlists, media);
        assertEquals(2, views.size());
        assertEquals(640f, views.get(1).getX(), 0);
        assertEquals(360f, views.get(1).getY(), 0);
        assertEquals(640, views.get(1).getLayoutParams().width);
        assertEquals(360, views.get(1).getLayoutParams().height);
        assertEquals("c", shown(views.get(1)));

        // portrait wanted on a landscape screen: the design canvas is 1080 x 1920
        player.main.width = 1920;
        player.main.height = 1080;
        player.main.orientation = 1;
        // Here the layer keeps its design numbers with no scaling: L2 is 1080 x 960 at y 960 on
        // screen.
        views = player.show(Arrays.asList(new Layer("L1", "LY", "P1", 1080, 960, 0, 0, "", false),
                new Layer("L2", "LY", "P1", 1080, 960, 0, 960, "", false)), playlists, media);
        assertEquals(1080, views.get(1).getLayoutParams().width);
        assertEquals(960, views.get(1).getLayoutParams().height);
        assertEquals(960f, views.get(1).getY(), 0);
    }

    @Test
    public void eachItemStaysItsDurationAndExpiredOnesAreSkipped() throws Exception {
        LayerView layer = play(playlist("P1", false, false, 0), "", false,
                image("a", "L1", "P1", 1, ""),
                image("x", "L1", "P1", 2, ",ttl:true,ttl_end_date:'2001-01-01',ttl_end_time:'10:00'"),
                image("b", "L1", "P1", 3, ",duration:3"));
        // x's time to live ended in 2001, so it is skipped. a shows for 5 s and then b, so at 6 s
        // b is on screen; 3 s later, after b's own duration, a is back.
        assertEquals("a", shown(layer));
        advance(6);
        assertEquals("b", shown(layer));
        advance(3);
        assertEquals("a", shown(layer));

        // A ttl item with no end date set still plays, so the no-content text stays invisible.
        LayerView ending = play(playlist("P1", false, false, 0), "", false, image("e", "L1", "P1", 1, ",ttl:true"));
        assertEquals(View.INVISIBLE, ending.txtNoContent.getVisibility());
        // the day passes: its time to live ends
        ReflectionHelpers.setField(ending.media.get(0), "ttl_end_date", "2001-01-01");
        // At the next 5 s turn the layer finds no playable item and shows the expired-content
        // text.
        advance(5);
        assertEquals(View.VISIBLE, ending.txtNoContent.getVisibility());
        assertEquals(player.main.getString(R.string.lang_content_expired), ((TextView) ending.txtNoContent).getText().toString());
    }

    @Test
    public void shuffledPlaylistPlaysEveryItemInAnotherOrder() throws Exception {
        List<Media> media = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            media.add(image("m" + i, "L1", "P1", i, ""));
        }
        // Ten items with sorts 0 to 9 are shuffled into layer.media. The pages then follow that
        // shuffled order at 5 s each.
        LayerView layer = play(playlist("P1", false, true, 0), "", false, media.toArray(new Media[0]));
        List<String> order = new ArrayList<>();
        for (Media m : layer.media) {
            order.add(m.getId());
        }
        assertNotEquals(Arrays.asList("m0", "m1", "m2", "m3", "m4", "m5", "m6", "m7", "m8", "m9"), order);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            seen.add(shown(layer));
            advance(5);
        }
        assertEquals(order, seen);
    }

    /** Whether the layer's last page move was animated, as it logs it. */
    private static boolean lastMoveAnimated() {
        // Reads the last line logged under the layer's tag; each page move ends its log message
        // with whether it animated.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("xxxeasysignage");
        return logs.get(logs.size() - 1).msg.endsWith("animate=true");
    }

    @Test
    public void noTransitionCutsWhileOthersSlide() throws Exception {
        // The layer has an empty transition, and the 5 s move from a to b still slides.
        play(playlist("P1", false, false, 0), "", false, image("a", "L1", "P1", 1, ""), image("b", "L1", "P1", 2, ""));
        advance(5);
        assertTrue(lastMoveAnimated());

        // attr_7 set to no_transition on b turns the move to b into a cut.
        LayerView cut = play(playlist("P1", false, false, 0), "", false,
                image("a", "L1", "P1", 1, ""), image("b", "L1", "P1", 2, ",attr_7:'no_transition'"));
        advance(5);
        assertFalse(lastMoveAnimated());
        assertEquals("b", shown(cut));
    }

    @Test
    public void manualPlaylistMovesOnlyByChevronsAndReturnsToStart() throws Exception {
        // the playlist's settings come slower than its media
        player.main.mRepository = new Repository(player.main) {
            @Override
            public boolean getPlaylistHasManualControl(String layerId) {
                // The 300 ms pause runs on whichever thread asks, and the layer must not move on
                // by itself in the meantime.
                LockSupport.parkNanos(300_000_000L);
                return super.getPlaylistHasManualControl(layerId);
            }
        };
        // The playlist is manual, with a 5 s reset timeout and navigation shown. After 20 s the
        // layer is still on a, so time alone does not advance it.
        LayerView layer = play(playlist("P1", true, false, 5), "no_transition", true,
                image("a", "L1", "P1", 1, ""), image("b", "L1", "P1", 2, ""), image("c", "L1", "P1", 3, ""));
        advance(20);
        assertEquals("a", shown(layer));
        // Two right clicks reach c and one left click goes back to b. Then 5 s without a click
        // returns the layer to a.
        layer.rightNav.performClick();
        layer.rightNav.performClick();
        PlayerHarness.settle();
        assertEquals("c", shown(layer));
        layer.leftNav.performClick();
        PlayerHarness.settle();
        assertEquals("b", shown(layer));
        advance(5);
        assertEquals("a", shown(layer));
    }

    @Test
    public void leavingAnItemRecordsProofOfPlayAndTellsAnalytics() throws Exception {
        // Analytics is switched on, so leaving an item is also sent to the page as
        // addMediaPlayEvent with the item's id and name.
        player.main.loadedSettings.ga_enabled = true;
        play(playlist("P1", false, false, 0), "", false,
                image("a", "L1", "P1", 1, ",media_name:'Promo'"), image("b", "L1", "P1", 2, ",enable_proof_of_play:false"));
        // At 5 s a is left and the page gets its event. At 10 s b is left too, but its proof of
        // play is off, so the repository holds only a's record, named with the playlist's "P1
        // list" and exiting no earlier than it was viewed.
        advance(5);
        assertTrue(shadowOf(player.main.webView).getLastEvaluatedJavascript().startsWith("addMediaPlayEvent(\"a\",\"Promo\""));
        advance(5);
        List<MediaStat> stats = PlayerHarness.offMain(player.main.mRepository::getMediaStat);
        assertEquals(1, stats.size());
        assertEquals("a", stats.get(0).getMedia_id());
        assertEquals("P1 list", stats.get(0).getPlaylist_name());
        assertTrue(stats.get(0).getExit_timestamp() >= stats.get(0).getView_timestamp());
    }

    @Test
    public void everyKindOfItemGetsItsPage() throws Exception {
        // Videos report a length of 4000 ms with no preparation delay. The weather widget reads
        // from a local WeatherServer set in preferences.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        WeatherServer weather = new WeatherServer();
        PreferenceManager.getDefaultSharedPreferences(player.main).edit()
                .putString(WeatherView.PREF_WEATHER_SERVER, weather.getUrl()).commit();
        player.image("v.mp4");
        // common closes each JSON object, so every item below lasts 5 s in layer L1, and the pages
        // follow one another in sort order.
        String common = ",duration:5,layer_id:'L1',layout_id:'LY',playlist_id:'P1'}";
        LayerView layer = play(playlist("P1", false, false, 0), "", false,
                media("{id:'img',type:'image',filename:'a.png',sort:1" + common),
                media("{id:'vid',type:'video',filename:'v.mp4',sort:2" + common),
                media("{id:'web',type:'web_url',src:'http://127.0.0.1:9/page',sort:3" + common),
                media("{id:'count',type:'datetime_apps',dataType:'countdown',attr_1:'2999-01-01 00:00',attr_2:'Opening',sort:4" + common),
                media("{id:'sky',type:'widget',dataType:'weather_simple',attr_1:'47.5,19.0',unit:'C',sort:5" + common),
                media("{id:'news',type:'widget',dataType:'custom_ticker',attr_1:'{name:News,items:[Hello,World]}',attr_2:'4',sort:6" + common));

        assertTrue(page(layer).findViewById(R.id.imageView) instanceof TextImageView);
        advance(5);
        assertTrue(page(layer).findViewById(R.id.videoView) instanceof MediaPlayerVideoView);
        assertTrue(layer.currentPlayback != null);
        advance(5);
        CustomWebView web = page(layer).findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:9/page", shadowOf(web).getLastLoadedUrl());
        advance(5);
        // The countdown page's first text begins with its attr_2 title followed by a line break.
        assertTrue(((TextView) ((DateTimeView) page(layer)).getChildAt(0)).getText().toString().startsWith("Opening\n"));
        advance(5);
        SimpleWeatherView sky = (SimpleWeatherView) page(layer);
        // The weather text arrives from the server asynchronously, so it is awaited for up to 50
        // settles before the unit is checked.
        for (int i = 0; i < 50 && ((TextView) sky.getChildAt(0)).getText().length() == 0; i++) {
            PlayerHarness.settle();
        }
        assertTrue(((TextView) sky.getChildAt(0)).getText().toString().contains("°C"));
        advance(5);
        // last: the ticker's frames keep the looper's clock moving
        TickerLayout ticker = (TickerLayout) page(layer);
        assertTrue(ticker.viewAdded);
        // The ticker's offset falls after 100 ms of looper time, which shows the text is
        // scrolling.
        float start = ReflectionHelpers.getField(ticker.tickerSurface, "offset");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue((float) ReflectionHelpers.getField(ticker.tickerSurface, "offset") < start);
        advance(5);
        // the ticker page left behind is cleaned
        assertFalse(ticker.viewAdded);
        weather.stop();
    }

    @Test
    public void inputSourcePageShowsTheCaptureDeviceOrNoSignal() throws Exception {
        // Left items last 6 s and right items 5 s, so the two layers change at different times. At
        // 6 s the left shows hdmi while the right, which moved at 5 s, shows b; at 12 s the left
        // shows pic and the right shows a.
        String left = ",layer_id:'L1',layout_id:'LY',playlist_id:'P1',duration:6}";
        String right = ",type:'image',filename:'a.png',layer_id:'L2',layout_id:'LY',playlist_id:'P2',duration:5}";
        Portal.call(player.main, "setLayout", "{layers:[{id:'L1',layout_id:'LY',playlist_id:'P1',width:960,height:1080,left_pos:0,top_pos:0},"
                + "{id:'L2',layout_id:'LY',playlist_id:'P2',width:960,height:1080,left_pos:960,top_pos:0}],"
                + "playlists:[{id:'P1',name:'In',current:true},{id:'P2',name:'Side',current:true}],media:["
                + "{id:'muted',type:'input_source',dataType:'input_source',mute:true,sort:1" + left
                + ",{id:'hdmi',type:'input_source',dataType:'input_source',sort:2" + left + ",{id:'pic',type:'image',filename:'a.png',sort:3" + left
                + ",{id:'a',sort:1" + right + ",{id:'b',sort:2" + right + "]}");
        // Waits for the full set of eight child views; the two layers are children 1 and 3.
        PlayerHarness.waitFor(() -> player.main.mainLayout.getChildCount() == 8);
        LayerView input = (LayerView) player.main.mainLayout.getChildAt(1);
        LayerView side = (LayerView) player.main.mainLayout.getChildAt(3);
        ShadowAudioManager audio = shadowOf(player.main.getSystemService(AudioManager.class));
        // no capture device, permissions not granted
        assertEquals("muted", shown(input));
        assertEquals(View.VISIBLE, page(input).findViewById(R.id.no_signal).getVisibility());
        assertEquals("off", audio.getParameter("hdmi_in_audio"));

        // Once a camera and the CAMERA and RECORD_AUDIO permissions exist, the next input page
        // opens the device and turns the audio on.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(player.main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        advance(6);
        assertEquals("hdmi", shown(input));
        assertEquals("b", shown(side));
        assertEquals(View.GONE, page(input).findViewById(R.id.no_signal).getVisibility());
        assertEquals("on", audio.getParameter("hdmi_in_audio"));
        TextureView preview = page(input).findViewById(R.id.camera_view);
        // The test calls the surface listener itself to hand the page a texture, and the preview
        // then starts.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 960, 1080);
        Camera camera = ReflectionHelpers.getField(input.hdmiInCamera, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        advance(6);
        // Moving to the image page releases the camera and turns the audio off.
        assertEquals("pic", shown(input));
        assertEquals("a", shown(side));
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("off", audio.getParameter("hdmi_in_audio"));

        // two input pages in a row: the second takes the capture device over from the first
        advance(6);
        camera = ReflectionHelpers.getField(input.hdmiInCamera, "camera");
        advance(6);
        assertEquals("hdmi", shown(input));
        assertTrue(shadowOf(camera).isReleased());
        camera = ReflectionHelpers.getField(input.hdmiInCamera, "camera");
        assertFalse(shadowOf(camera).isReleased());
        assertEquals("on", audio.getParameter("hdmi_in_audio"));
    }

    private static android.view.View page(LayerView layer) {
        // The page on screen is the one at the pager's current position.
        return layer.findPageView(layer.pager.getCurrentItem());
    }

    private static Media video(String id, String layer, int sort) {
        // Every video built here uses v.mp4 and lasts 5 s in layout LY, playlist P1; the w.mp4
        // video is written inline where it is needed.
        return media("{id:'" + id + "',type:'video',filename:'v.mp4',duration:5,sort:" + sort + ",layer_id:'" + layer
                + "',layout_id:'LY',playlist_id:'P1'}");
    }

    @Test
    public void syncedLayoutMovesEveryLayerAndStartsTheirVideosTogether() throws Exception {
        // Videos are 4000 ms long with a 50 ms preparation delay. play(1) moves every layer to its
        // second item, the video, at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 50));
        player.image("v.mp4");
        player.image("w.mp4");
        List<LayerView> layers = player.show(
                Arrays.asList(new Layer("L1", "LY", "P1", 960, 1080, 0, 0, "", false), new Layer("L2", "LY", "P1", 960, 1080, 960, 0, "", false)),
                Arrays.asList(playlist("P1", false, false, 0)),
                Arrays.asList(image("a1", "L1", "P1", 1, ""), video("v1", "L1", 2), image("a2", "L2", "P1", 1, ""),
                        media("{id:'v2',type:'video',filename:'w.mp4',duration:5,sort:2,layer_id:'L2',layout_id:'LY',playlist_id:'P1'}")));
        player.main.syncedMediaLayoutController.play(1);
        advance(1);
        // A second later both videos are playing, and each layer is marked to restart its video in
        // sync.
        for (LayerView layer : layers) {
            assertEquals("v", shown(layer).substring(0, 1));
            assertTrue(playing(layer));
            assertTrue(layer.syncVideoRestart);
        }

        // the item again twice within a second (of real time, as the player counts it), the
        // right video slow to prepare: the left one waits for it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000,
                ReflectionHelpers.getField(source, "dataSource").toString().endsWith("w.mp4") ? 900 : 50));
        player.main.syncedMediaLayoutController.play(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(600);
        player.main.syncedMediaLayoutController.play(1);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After 1.2 s of real time and 200 ms of looper time, the left video is still waiting. 900
        // ms more of looper time lets the right one finish preparing, and then both play.
        assertFalse(playing(layers.get(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(playing(layers.get(0)));
        assertTrue(playing(layers.get(1)));
    }

    private static boolean playing(LayerView layer) {
        // The MediaPlayer is read from a private field of the layer's current playback.
        android.media.MediaPlayer mp = ReflectionHelpers.getField(layer.currentPlayback, "mediaPlayer");
        return mp.isPlaying();
    }

    @Test
    public void videoEngineFollowsThePortalThenTheLocalChoice() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        player.image("v.mp4");
        // The portal's exoplayer setting alone makes the video page use ExoVideoView.
        player.main.loadedSettings.video_engine = "exoplayer";
        LayerView layer = play(playlist("P1", false, false, 0), "", false, video("v", "L1", 1));
        assertTrue(page(layer).findViewById(R.id.videoView) instanceof ExoVideoView);

        // With auto, the local choice decides. cycleMode steps from auto to exoplayer, where
        // shouldUse is true, then to mediaplayer, which the next video page follows, then back to
        // auto.
        player.main.loadedSettings.video_engine = "auto";
        assertEquals(ExoVideoView.MODE_EXOPLAYER, ExoVideoView.cycleMode(player.main));
        assertTrue(ExoVideoView.shouldUse(player.main));
        assertEquals(ExoVideoView.MODE_MEDIAPLAYER, ExoVideoView.cycleMode(player.main));
        layer = play(playlist("P1", false, false, 0), "", false, video("v", "L1", 1));
        assertTrue(page(layer).findViewById(R.id.videoView) instanceof MediaPlayerVideoView);
        assertEquals(ExoVideoView.MODE_AUTO, ExoVideoView.cycleMode(player.main));
    }

    @Test
    public void deferredLayerUpdateTakesEffectAtTheFirstItem() throws Exception {
        LayerView layer = play(playlist("P1", false, false, 0), "", false, image("a", "L1", "P1", 1, ""), image("b", "L1", "P1", 2, ""));
        // false defers the new layer settings: the empty transition stays until the playlist comes
        // back to its first item. With two 5 s items that is 10 s later, and then Fade applies.
        layer.updateAdapter(new Layer("L1", "LY", "P1", 1920, 1080, 0, 0, "Fade", true), false);
        assertEquals("", layer.layer.getTransition());
        advance(5);
        advance(5);
        assertEquals("a", shown(layer));
        assertEquals("Fade", layer.layer.getTransition());
    }
}
