/*
 * Starts the player under Robolectric and drives it as the tests need. start() points it at a
 * Portal, show() stores and displays a layout, and shown() reads what a layer plays. Work that
 * crosses threads goes through settle(), which waitFor() and advance() build on, and offMain()
 * runs repository calls away from the main looper.
 */
package valbetro.easysignage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Surface;

import com.google.gson.Gson;

import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import roomdb.Layer;
import roomdb.Media;
import roomdb.Playlist;
import servers.Portal;

/** Test helper: the player started the way the system starts it, and the layout plumbing around it. */
public class PlayerHarness {
    public final MainActivity main;
    public final LayoutView layout;
    /** The player's media folder. */
    public final File storage;

    /**
     * The rotation is set before the build because setup() creates and resumes the activity at
     * once, and the final settle lets the work started there finish.
     */
    public PlayerHarness() throws InterruptedException {
        // a TV: landscape in its natural rotation
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout = main.layoutView;
        storage = new File(main.localStorage);
        settle();
    }

    /** The last player start() started, to end it as the system would. */
    public static ActivityController<MainActivity> started;

    /** The player started the way the system starts it, its page pointing at the portal stand-in. */
    public static MainActivity start(Portal portal) throws InterruptedException {
        // the FileProvider keeps the first test's storage root for the whole run
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        // commit() stores the URL synchronously, so it is in place before the activity is built
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CommonMainActivity.PREF_PORTAL_URL, portal.getUrl() + "/player").commit();
        started = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return started.get();
    }

    /** Settles until the condition holds, for at most about ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each settle sleeps about 300 ms, so 30 rounds give roughly nine seconds. A condition
        // still false after the loop fails the test with an AssertionError.
        for (int i = 0; i < 30 && !condition.call(); i++) {
            settle();
        }
        org.junit.Assert.assertTrue(condition.call());
    }

    public static <T> T offMain(Callable<T> call) throws Exception {
        // Blocks until the call ends and returns its value; an exception thrown by the call
        // arrives wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    public static Media media(String json) {
        return new Gson().fromJson(json, Media.class);
    }

    /** Stores the layout, shows it and lets the layers load. */
    public List<LayerView> show(final List<Layer> layers, final List<Playlist> playlists, final List<Media> media) throws Exception {
        offMain(() -> {
            // The layout is staged and then committed, in that order and away from the main
            // thread, so refresh() finds it in the repository.
            main.mRepository.stageLayout(layers, playlists, media);
            main.mRepository.commitStagedLayout();
            return null;
        });
        layout.refresh(main.mRepository, layers);
        settle();
        List<LayerView> views = new ArrayList<>();
        // Children of mainLayout that are not LayerView are skipped.
        for (int i = 0; i < main.mainLayout.getChildCount(); i++) {
            if (main.mainLayout.getChildAt(i) instanceof LayerView) {
                views.add((LayerView) main.mainLayout.getChildAt(i));
            }
        }
        return views;
    }

    /** Lets worker threads finish and the main looper run what they posted. */
    public static void settle() throws InterruptedException {
        // The sleeps give worker threads real time to finish. idle() then runs what they posted,
        // without moving the looper clock.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void advance(long seconds) throws InterruptedException {
        // Moves the looper clock so delayed tasks that fall due run, then settles so the thread
        // work they start can post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /** The id of the media the layer shows now. */
    public static String shown(LayerView layer) {
        // Maps the pager's current item through pagerAdapter.indexOf to an index into the layer's
        // media list.
        return layer.media.get(layer.pagerAdapter.indexOf(layer.pager.getCurrentItem())).getId();
    }

    /** A small image file in the media folder. */
    public void image(String name) throws Exception {
        // Files.copy throws if a file of that name already exists in the folder.
        Files.copy(new File("src/main/res/drawable/bg.png").toPath(), new File(storage, name).toPath());
    }
}
