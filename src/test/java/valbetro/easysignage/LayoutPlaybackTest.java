package valbetro.easysignage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valbetro.easysignage.PlayerHarness.advance;
import static valbetro.easysignage.PlayerHarness.media;
import static valbetro.easysignage.PlayerHarness.shown;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roomdb.Layer;
import roomdb.Media;
import roomdb.MediaStat;
import roomdb.Playlist;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class LayoutPlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlayerHarness player;

    @Before
    public void setUp() throws Exception {
        player = new PlayerHarness(tmp.getRoot());
        PlayerHarness.image(tmp.getRoot(), "a.png");
    }

    private static Media image(String id, String layer, String playlist, int sort, String extra) {
        return media("{id:'" + id + "',type:'image',filename:'a.png',duration:5,sort:" + sort + ",layer_id:'" + layer
                + "',layout_id:'LY',playlist_id:'" + playlist + "',enable_proof_of_play:true" + extra + "}");
    }

    private static Playlist playlist(String id, boolean manual, boolean shuffle, int resetTimeout) {
        return new Playlist(id, id + " list", true, false, manual, shuffle, resetTimeout);
    }

    /** One full-screen layer playing the given media of playlist P1. */
    private LayerView play(Playlist playlist, String transition, boolean showNav, Media... media) throws Exception {
        return player.show(Arrays.asList(new Layer("L1", "LY", playlist.getId(), 1920, 1080, 0, 0, transition, showNav)),
                Arrays.asList(playlist), Arrays.asList(media)).get(0);
    }

    @Test
    public void layersArePlacedAndScaledFromTheDesignCanvas() throws Exception {
        List<Layer> layers = Arrays.asList(new Layer("L1", "LY", "P1", 960, 1080, 0, 0, "", false),
                new Layer("L2", "LY", "P1", 960, 540, 960, 540, "", false));
        List<Playlist> playlists = Arrays.asList(playlist("P1", false, false, 0));
        List<Media> media = Arrays.asList(image("a", "L1", "P1", 1, ""), image("c", "L2", "P1", 1, ""));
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
        assertEquals("a", shown(layer));
        advance(6);
        assertEquals("b", shown(layer));
        advance(3);
        assertEquals("a", shown(layer));

        LayerView ending = play(playlist("P1", false, false, 0), "", false, image("e", "L1", "P1", 1, ",ttl:true"));
        assertEquals(View.INVISIBLE, ending.txtNoContent.getVisibility());
        // the day passes: its time to live ends
        ReflectionHelpers.setField(ending.media.get(0), "ttl_end_date", "2001-01-01");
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
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("xxxeasysignage");
        return logs.get(logs.size() - 1).msg.endsWith("animate=true");
    }

    @Test
    public void noTransitionCutsWhileOthersSlide() throws Exception {
        play(playlist("P1", false, false, 0), "", false, image("a", "L1", "P1", 1, ""), image("b", "L1", "P1", 2, ""));
        advance(5);
        assertTrue(lastMoveAnimated());

        LayerView cut = play(playlist("P1", false, false, 0), "", false,
                image("a", "L1", "P1", 1, ""), image("b", "L1", "P1", 2, ",attr_7:'no_transition'"));
        advance(5);
        assertFalse(lastMoveAnimated());
        assertEquals("b", shown(cut));
    }

    @Test
    public void manualPlaylistMovesOnlyByChevronsAndReturnsToStart() throws Exception {
        LayerView layer = play(playlist("P1", true, false, 5), "no_transition", true,
                image("a", "L1", "P1", 1, ""), image("b", "L1", "P1", 2, ""), image("c", "L1", "P1", 3, ""));
        advance(20);
        assertEquals("a", shown(layer));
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
    public void audienceTargetingSwapsAndRestoresThePlaylist() throws Exception {
        LayerView layer = play(playlist("P1", false, false, 0), "", false,
                image("a", "L1", "P1", 1, ""),
                image("t", "L1", "P1", 2, ",audience_targeting:true,audienceTargetingKey:'male_adult'"));
        player.layout.setAudienceKey("male");
        player.layout.refreshSelective(new ArrayList<>(Arrays.asList("L1")), "male");
        PlayerHarness.settle();
        assertEquals(1, layer.media.size());
        assertEquals("t", shown(layer));

        player.layout.setAudienceKey(null);
        player.layout.restoreAllAudienceLayers();
        PlayerHarness.settle();
        assertEquals(2, layer.media.size());
        assertEquals("a", shown(layer));
    }

    @Test
    public void leavingAnItemRecordsProofOfPlayAndTellsAnalytics() throws Exception {
        player.main.loadedSettings.ga_enabled = true;
        play(playlist("P1", false, false, 0), "", false,
                image("a", "L1", "P1", 1, ",media_name:'Promo'"), image("b", "L1", "P1", 2, ",enable_proof_of_play:false"));
        advance(5);
        assertTrue(shadowOf(player.main.webView).getLastEvaluatedJavascript().startsWith("addMediaPlayEvent(\"a\",\"Promo\""));
        advance(5);
        List<MediaStat> stats = PlayerHarness.offMain(player.main.mRepository::getMediaStat);
        assertEquals(1, stats.size());
        assertEquals("a", stats.get(0).getMedia_id());
        assertEquals("P1 list", stats.get(0).getPlaylist_name());
        assertTrue(stats.get(0).getExit_timestamp() >= stats.get(0).getView_timestamp());
    }
}
