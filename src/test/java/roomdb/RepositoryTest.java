/*
 * Checks the Room-backed repository against a two-layer layout that is staged and committed before
 * each test. Layer L1 plays P1 with two plain media, and L2 plays P2 with one audience-targeted
 * item and one plain item. The tests check read ordering, filters and playlist flags; that staging
 * leaves the live layout alone until commit; and that a proof-of-play row round-trips. Every
 * repository call goes through `offMain`.
 */
package roomdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {
    private Repository repository;

    /** Room refuses the main thread, where Robolectric runs the test. */
    static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    static Media media(String json) {
        // Gson's `fromJson` on a string reads leniently, so the single-quoted, unquoted-key
        // shorthand below parses.
        return new Gson().fromJson(json, Media.class);
    }

    @Before
    public void storeLayout() throws Exception {
        repository = new Repository(RuntimeEnvironment.getApplication());
        final List<Layer> layers = Arrays.asList(
                new Layer("L1", "LY", "P1", 960, 1080, 0, 0, "fade", false),
                new Layer("L2", "LY", "P2", 960, 1080, 960, 0, null, true));
        final List<Playlist> playlists = Arrays.asList(
                new Playlist("P1", "Main", true, false, true, false, 30),
                new Playlist("P2", "Side", false, true, false, true, 0));
        final List<Media> media = Arrays.asList(
                media("{id:'m2',layer_id:'L1',layout_id:'LY',playlist_id:'P1',sort:2,type:'image'}"),
                media("{id:'m1',layer_id:'L1',layout_id:'LY',playlist_id:'P1',sort:1,type:'video'}"),
                media("{id:'m3',layer_id:'L2',layout_id:'LY',playlist_id:'P2',sort:1,type:'image',audience_targeting:true,audienceTargetingKey:'male_adult'}"),
                media("{id:'m4',layer_id:'L2',layout_id:'LY',playlist_id:'P2',sort:2,type:'image'}"));
        offMain(() -> {
            repository.stageLayout(layers, playlists, media);
            repository.commitStagedLayout();
            return null;
        });
    }

    @Test
    public void layoutReadsBackAsLayersAskForIt() throws Exception {
        List<Layer> layers = offMain(repository::getLayers);
        assertEquals("L1", layers.get(0).getId());
        assertEquals("", layers.get(1).getTransition());
        assertTrue(layers.get(1).getShowNav());

        List<Media> l1 = offMain(() -> repository.getMediabyLayer("L1", "LY", "P1"));
        assertEquals(Arrays.asList("m1", "m2"), Arrays.asList(l1.get(0).getId(), l1.get(1).getId()));
        // A layer asked for with a playlist it does not play yields an empty list.
        assertTrue(offMain(() -> repository.getMediabyLayer("L1", "LY", "P2")).isEmpty());

        List<Media> targeted = offMain(() -> repository.getAudienceMedia("P2", "male"));
        assertEquals(1, targeted.size());
        assertEquals("m3", targeted.get(0).getId());
        assertTrue(offMain(() -> repository.getAudienceMedia("P2", "female")).isEmpty());

        // These playlist flags are looked up by layer id, not playlist id.
        assertTrue(offMain(() -> repository.getPlaylistHasManualControl("L1")));
        assertFalse(offMain(() -> repository.getPlaylistShufflePlay("L1")));
        assertTrue(offMain(() -> repository.getPlaylistShufflePlay("L2")));
        assertTrue(offMain(() -> repository.getPlaylistIs_screen_saver("L2")));
        assertEquals(30, (int) offMain(() -> repository.getPlaylistReset_Timeout("L1")));
        // An unknown layer yields 0 rather than failing.
        assertEquals(0, (int) offMain(() -> repository.getPlaylistReset_Timeout("unknown")));
        assertEquals("Side", offMain(() -> repository.getPlaylistById("P2")).getName());
    }

    @Test
    public void stagingLeavesThePlayingLayoutUntilCommitted() throws Exception {
        List<Media> next = offMain(() -> {
            repository.stageLayout(Arrays.asList(new Layer("N1", "NY", "P9", 1, 1, 0, 0, "", false)),
                    Arrays.asList(new Playlist("P9", "Next", true, false, false, false, 0)),
                    Arrays.asList(media("{id:'n1',layer_id:'N1',layout_id:'NY',playlist_id:'P9'}")));
            // Staged media are readable before commit, while `getLayers` still returns the two
            // live layers.
            return repository.getStagedMedia();
        });
        assertEquals("n1", next.get(0).getId());
        assertEquals(2, offMain(repository::getLayers).size());

        offMain(() -> {
            repository.commitStagedLayout();
            return null;
        });
        assertEquals("N1", offMain(repository::getLayers).get(0).getId());
        assertEquals(1, offMain(repository::getLayers).size());
        // Commit replaces the whole layout, so the old layer's media are gone as well.
        assertTrue(offMain(() -> repository.getMediabyLayer("L1", "LY", "P1")).isEmpty());
    }

    @Test
    public void proofOfPlayRowsKeepTheirTimes() throws Exception {
        // View at 90_500 ms and exit at 105_500 ms are 15 s apart, matching the duration; all
        // three must come back unchanged.
        final MediaStat stat = new MediaStat("m1", "Clip", "t", "video", 90_500L, 15, "P1", "Main", 1, 0, 0, false);
        stat.setExit_timestamp(105_500L);
        List<MediaStat> rows = offMain(() -> {
            repository.addStat(stat);
            return repository.getMediaStat();
        });
        assertEquals(1, rows.size());
        assertEquals(90_500L, rows.get(0).getView_timestamp());
        assertEquals(15, rows.get(0).getDuration_secs());
        assertEquals(105_500L, rows.get(0).getExit_timestamp());
        // The insert assigns a positive row id.
        assertTrue(rows.get(0).getId() > 0);
    }
}
