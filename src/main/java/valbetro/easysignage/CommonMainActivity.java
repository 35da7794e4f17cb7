/*
 * Sets up the full-screen player. A one-pixel WebView loads the portal page, which talks to the
 * activity through the "Android" JavaScript interface, while mainLayout holds the layers
 * LayoutView draws from the Repository. Page calls arrive off the UI thread and hand their
 * Gson-parsed payload to the UI thread. setLayout instead stages the layout and downloads its
 * files on a worker thread under downloadLock, then commits and redraws. The player's cmd drives
 * rotation, power and reboot, the settings drive the design canvas and a UDP video-wall link, and
 * a repeating handler task posts proof of play.
 */
package valbetro.easysignage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import objects.Audience;
import objects.Player;
import objects.Settings;
import objects.Software;
import roomdb.Layer;
import roomdb.Media;
import roomdb.MediaStat;
import roomdb.Playlist;
import roomdb.Repository;
import ticker.TickerSurfaceView;
import util.AmazonSignage;
import util.Amino;
import util.DbToJson;
import util.Dialogs;
import util.Giada;
import util.Hisense;
import util.ManageCrowd;
import util.PowerManagement;
import util.Promethean;
import util.Shell;
import util.TCL;
import util.Vestel;
import util.ViewSonic;

/**
 * Base of the player activity: holds the state the layers, dialogs and device helpers share.
 */
public abstract class CommonMainActivity extends Activity {
    /**
     * Key under which rotateDisplay stores the wanted orientation and onCreate reads it back; 0
     * when never set.
     */
    public static final String PREF_ORIENTATION = "orientation";
    /** The address of the portal's player page. */
    public static final String PREF_PORTAL_URL = "portal_url";
    /** The password to the settings dialog while the portal has set none. */
    public static final String PREF_SETTINGS_PASSWORD = "settings_password";

    public String TAG = "xxxeasysignage";

    /** Wanted orientation: 0 landscape, 1 portrait, 8 reverse landscape, 9 reverse portrait. */
    public int orientation = 0;
    /** Screen size in pixels. */
    public int width, height;
    /** The design canvas the layers' sizes are given on; never 0. */
    public int widthScale = 1920, heightScale = 1080;
    /**
     * Holds defaults until the page's first setSettings, so code reading it early finds no null;
     * setSettings replaces the whole object on the UI thread.
     */
    public Settings loadedSettings = new Settings();
    public Repository mRepository;
    /** The layers' root. */
    public RelativeLayout mainLayout;
    public LayoutView layoutView;
    public LayerView currentLayer;
    public TickerSurfaceView surfaceView;
    public String videoPath = "";
    /**
     * Copied from loadedSettings.local_sync by applyPlayerSettings. Together with
     * videoWallSyncType it decides whether listenToVideoWall opens a socket.
     */
    public boolean videoWallSync;
    /** "slave" on a video wall's followers. */
    public String videoWallSyncType = "";
    /** Media folder, ending in "/". */
    public String localStorage;
    public String account;
    public Dialogs dialog;
    public Software software;
    public Player player;
    public boolean hasCrowd;
    public ManageCrowd manageCrowd;
    /**
     * Refreshed on every key event by dispatchKeyEvent, so it reflects the event being handled.
     */
    public boolean AltKey;
    public int overScanStep;
    public int updateTrial;
    /** The portal's page. */
    public WebView webView;
    public ScreenNotification notification = new ScreenNotification(this);

    public Vestel vestel = new Vestel();
    public Amino amino = new Amino();

    SyncedMediaLayoutController syncedMediaLayoutController = new SyncedMediaLayoutController(this);
    PowerManagement powerManagement;
    private final Gson gson = new Gson();
    /**
     * Runs the proof-of-play loop and the download retry on the main looper; onDestroy clears
     * everything posted to it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long DOWNLOAD_RETRY_MS = 60_000;
    /** How often the recorded proof of play is handed to the page. */
    private static final long PROOF_OF_PLAY_MS = 5 * 60_000;
    /**
     * Owned by listenToVideoWall under the activity's monitor; closing it is what ends the
     * receiving thread's loop.
     */
    private DatagramSocket videoWallReceiver;
    /** Held while a layout is staged, fetched and committed. */
    private final Object downloadLock = new Object();

    private final Runnable postProofOfPlay = new Runnable() {
        @Override
        public void run() {
            // The loop keeps rescheduling while proof_of_play is off, so switching the setting on
            // later takes effect at the next tick.
            if (loadedSettings.proof_of_play) {
                DbToJson.generateData(CommonMainActivity.this);
            }
            mainHandler.postDelayed(this, PROOF_OF_PLAY_MS);
        }
    };
    /**
     * Read and written only in methods or blocks synchronized on this activity, onDestroy
     * included.
     */
    private HtmlZipServer htmlZipServer;
    private String appToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Published through shared.main before super.onCreate runs.
        shared.main = this;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the area under the system bars too, so width and height cover the
        // whole display in pixels.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        orientation = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREF_ORIENTATION, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(android.graphics.Color.BLACK);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The page reaches this activity's @JavascriptInterface methods as window.Android. They
        // are called off the UI thread, which is why each one hands its work to runOnUiThread or
        // to a worker thread.
        webView.addJavascriptInterface(this, "Android");
        // One pixel: the page runs and calls in but covers none of the layers.
        root.addView(webView, new FrameLayout.LayoutParams(1, 1));
        mainLayout = new RelativeLayout(this);
        mainLayout.setBackgroundColor(android.graphics.Color.BLACK);
        root.addView(mainLayout, new FrameLayout.LayoutParams(width, height));
        setContentView(root);
        // Needs mainLayout's layout params, which addView has just given it.
        applyOrientation();

        dialog = new Dialogs();
        dialog.showLoadingDialog(this, "");
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Having no active network only changes the loading message; start-up goes on and the
        // stored layout still plays.
        if (connectivity.getActiveNetwork() == null) {
            dialog.updateLoadingDialog("red", getString(R.string.lang_network_not_connected), "", "");
        }
        String portal = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_PORTAL_URL, "");
        // Without a stored portal URL no page loads, so none of the page's calls will arrive.
        if (!portal.isEmpty()) {
            webView.loadUrl(portal);
        }
        init();
    }

    /** Builds the player's parts and shows the layout stored last. */
    public void init() {
        mRepository = new Repository(this);
        // The app's own external media folder; the added slash lets file names be appended
        // directly.
        localStorage = getExternalFilesDir("media").getPath() + "/";
        layoutView = new LayoutView(mainLayout, this);
        powerManagement = new PowerManagement();
        startService(new Intent(this, MonitorService.class));
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(ViewSonic.PREF_REBOOT_AFTER_UPDATE, false)) {
            // the update this reboot finishes was installed: reboot once
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(ViewSonic.PREF_REBOOT_AFTER_UPDATE, false).apply();
            // The reboot runs on its own thread so the UI thread isn't held while the device
            // responds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new ViewSonic(CommonMainActivity.this).reboot();
                }
            }).start();
        }
        // The layout stored last plays at once, before the portal sends anything.
        reloadLayout();
        mainHandler.postDelayed(postProofOfPlay, PROOF_OF_PLAY_MS);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback: the proof-of-play loop and any pending download
        // retry.
        mainHandler.removeCallbacksAndMessages(null);
        // Closes the video-wall socket, which ends its receiving thread.
        listenToVideoWall(false);
        synchronized (this) {
            if (htmlZipServer != null) {
                htmlZipServer.close();
            }
        }
        if (dialog != null) {
            dialog.clean();
        }
        super.onDestroy();
    }

    // --- the page's calls -----------------------------------------------------------------

    /** This player as the portal knows it; its pending command runs on the UI thread. */
    @JavascriptInterface
    public void setPlayer(String json) {
        // Parsed here on the calling thread. player is assigned only on the UI thread, where
        // executeCmd and the dialogs read it.
        final Player received = gson.fromJson(json, Player.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                player = received;
                executeCmd();
                // An unregistered player shows its id as the pairing code; once it is registered,
                // the message goes away.
                if (!player.registered) {
                    dialog.showMessageDialog(CommonMainActivity.this,
                            new SpannableString("Pair this player on the portal with the code"), player.id, true);
                } else {
                    dialog.dismissMessageDialog(true);
                }
            }
        });
    }

    @JavascriptInterface
    public void setAccount(final String account) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonMainActivity.this.account = account;
            }
        });
    }

    @JavascriptInterface
    public void setSettings(String json) {
        final Settings received = gson.fromJson(json, Settings.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadedSettings = received;
                // Runs after the assignment because it reads loadedSettings.
                applyPlayerSettings();
            }
        });
    }

    /**
     * A layout ({"layers": [...], "playlists": [...], "media": [...]}): it is staged while its
     * files download and plays once they all are here.
     */
    @JavascriptInterface
    public void setLayout(String json) {
        final LayoutJson layout = gson.fromJson(json, LayoutJson.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Staging and downloading share one hold of downloadLock, so a second layout waits
                // until the first is committed or left for its retry. downloadStagedLayout takes
                // the same lock again, which Java's reentrant monitors allow.
                synchronized (downloadLock) {
                    mRepository.stageLayout(layout.layers, layout.playlists, layout.media);
                    downloadStagedLayout();
                }
            }
        }).start();
    }

    /**
     * Posted on the main handler, but the download must not block the UI thread, so each run
     * starts a worker thread.
     */
    private final Runnable retryDownload = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadStagedLayout();
                }
            }).start();
        }
    };

    /**
     * Fetches the staged layout's files, showing the progress; with all of them here the layout
     * becomes the one that plays, else the download is tried again a minute later. Worker thread;
     * under a lock of its own, which the UI thread never takes.
     */
    void downloadStagedLayout() {
        synchronized (downloadLock) {
            // Drops any retry already queued, so at most one is ever pending.
            mainHandler.removeCallbacks(retryDownload);
            // A one-element array, because the anonymous callback can only capture effectively
            // final locals; onFile sets it on the first file reported.
            final boolean[] downloading = {false};
            boolean complete = new MediaDownloader(localStorage).fetchAll(mRepository.getStagedMedia(),
                    new MediaDownloader.Progress() {
                        @Override
                        public void onFile(final int index, final int count, Media media) {
                            if (!downloading[0]) {
                                downloading[0] = true;
                                notification.addIconNotification("download");
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows index and count as fetchAll reports them, e.g.
                                    // "Downloading 3/10".
                                    dialog.showDownloadDialog(CommonMainActivity.this, "Downloading " + index + "/" + count);
                                }
                            });
                        }
                    });
            // The icon and the dialog are taken down only when this run put them up.
            if (downloading[0]) {
                notification.removeIconNotification("download");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismissDownloadDialog();
                    }
                });
            }
            // An incomplete run leaves the staged layout in tempDB and the playing one untouched,
            // then tries again after DOWNLOAD_RETRY_MS.
            if (!complete) {
                mainHandler.postDelayed(retryDownload, DOWNLOAD_RETRY_MS);
                return;
            }
            // The commit and the read of the new layers stay on this worker thread; only the
            // finished list goes to the UI thread.
            mRepository.commitStagedLayout();
            final List<Layer> layers = mRepository.getLayers();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismissLoadingDialog();
                    layoutView.refresh(mRepository, layers);
                }
            });
        }
    }

    /** The token apps that need one are given; every layer's open app gets the new one. */
    @JavascriptInterface
    public void setAppToken(final String token) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null token is kept as "", so getAppToken never returns null.
                appToken = token == null ? "" : token;
                // Only LayerView children receive the token; other children of mainLayout are
                // skipped.
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    if (mainLayout.getChildAt(i) instanceof LayerView) {
                        ((LayerView) mainLayout.getChildAt(i)).pushAppToken(appToken);
                    }
                }
            }
        });
    }

    /**
     * Gson fills these fields by name; a key absent from the JSON leaves its list null.
     */
    private static class LayoutJson {
        List<Layer> layers;
        List<Playlist> playlists;
        List<Media> media;
    }

    /**
     * An audience in front of the screen ({@link objects.Audience}): layers with media targeted at
     * its key play those; an audience without a key puts every playlist back.
     */
    @JavascriptInterface
    public void setAudience(String json) {
        final Audience audience = gson.fromJson(json, Audience.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A JSON null, an absent key or an empty key all clear the audience and put every
                // layer's playlist back.
                if (audience == null || audience.key == null || audience.key.isEmpty()) {
                    layoutView.setAudienceKey(null);
                    layoutView.restoreAllAudienceLayers();
                    return;
                }
                // Collects the ids of every LayerView in child order; the key is set before
                // refreshSelective uses them.
                ArrayList<String> layerIds = new ArrayList<>();
                for (int i = 0; i < mainLayout.getChildCount(); i++) {
                    if (mainLayout.getChildAt(i) instanceof LayerView) {
                        layerIds.add(((LayerView) mainLayout.getChildAt(i)).layer.getId());
                    }
                }
                layoutView.setAudienceKey(audience.key);
                layoutView.refreshSelective(layerIds, audience.key);
            }
        });
    }

    /** "slave" on a video wall's followers, anything else on its master. */
    @JavascriptInterface
    public void setVideoWallSyncType(final String type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoWallSyncType = type == null ? "" : type;
                // Listening needs both local_sync and the slave role. applyPlayerSettings makes
                // the same check, so whichever of the two calls comes last decides.
                listenToVideoWall(videoWallSync && "slave".equals(videoWallSyncType));
            }
        });
    }

    /**
     * A follower listens on local_sync_ip's port (joining the group for a multicast address) and
     * moves its layers to each page the master sends.
     */
    synchronized void listenToVideoWall(boolean listen) {
        // The old socket is always closed first, so repeated calls never keep two sockets bound to
        // the port. The old thread's receive then fails and its loop ends.
        if (videoWallReceiver != null) {
            videoWallReceiver.close();
            videoWallReceiver = null;
        }
        if (!listen) {
            return;
        }
        try {
            String target = loadedSettings.local_sync_ip;
            int colon = target.lastIndexOf(':');
            InetAddress address = InetAddress.getByName(target.substring(0, colon));
            int port = Integer.parseInt(target.substring(colon + 1));
            final DatagramSocket socket;
            if (address.isMulticastAddress()) {
                // For a multicast address the socket binds the port on all interfaces and joins
                // the group, so datagrams sent to the group arrive.
                MulticastSocket multicast = new MulticastSocket(port);
                multicast.joinGroup(address);
                socket = multicast;
            } else {
                // Any other address is bound to directly, so it has to be one of this device's own
                // addresses.
                socket = new DatagramSocket(port, address);
            }
            videoWallReceiver = socket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 32 bytes, reused for every datagram. Longer datagrams are cut off, while
                    // decimal page numbers fit easily.
                    byte[] buffer = new byte[32];
                    while (!socket.isClosed()) {
                        try {
                            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                            socket.receive(packet);
                            // The datagram is read as trimmed decimal text, so "7\n" gives page 7;
                            // anything else throws NumberFormatException and is skipped.
                            final int page = Integer.parseInt(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    syncedMediaLayoutController.play(page);
                                }
                            });
                        } catch (IOException | NumberFormatException e) {
                            // closed, or a datagram that is no page
                        }
                    }
                }
            }, "video-wall").start();
        } catch (IOException | RuntimeException e) {
            // On failure nothing listens, and videoWallReceiver stays null until the next call.
            SentryLogcatAdapter.e(TAG, "video wall: cannot listen on " + loadedSettings.local_sync_ip, e);
        }
    }

    @JavascriptInterface
    public void setSoftware(String json) {
        handleSoftware(json);
    }

    /** The build the portal offers. */
    public void handleSoftware(String json) {
        software = gson.fromJson(json, Software.class);
    }

    public boolean isGooglePlay() {
        return false;
    }

    // --- commands -------------------------------------------------------------------------

    /** Runs the portal's command: rotate_0|1|8|9, power_on, power_off or reboot. */
    public void executeCmd() {
        // Nothing runs without a player or with an empty cmd.
        final String command = player == null ? null : player.cmd;
        if (command == null || command.isEmpty()) {
            return;
        }
        // Rotation stays on the calling thread (the UI thread when the call comes from setPlayer),
        // since it changes views.
        if (command.startsWith("rotate_")) {
            rotateDisplay(command);
        } else if (command.equals("power_on") || command.equals("power_off") || command.equals("reboot")) {
            // vendor calls may wait for their device
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (command.equals("power_on")) {
                        powerManagement.powerOn();
                    } else if (command.equals("power_off")) {
                        powerManagement.powerOff();
                    } else {
                        rebootDevice();
                    }
                }
            }).start();
        }
    }

    /** Reboots through this device's own control, or as root. */
    void rebootDevice() {
        // The first available control wins. Device services are checked before the manufacturer
        // names, which are compared ignoring case. Root's reboot is the last resort, and it does
        // nothing on a device without su.
        String manufacturer = getManufacturer();
        if (AmazonSignage.get().isAvailable()) {
            AmazonSignage.get().reboot();
        } else if (new Hisense().isAvailable()) {
            new Hisense().reboot();
        } else if (manufacturer.equalsIgnoreCase(Giada.BRAND)) {
            new Giada().reboot();
        } else if (manufacturer.equalsIgnoreCase("Promethean")) {
            new Promethean().reboot();
        } else if (manufacturer.equalsIgnoreCase("FPD")) {
            new TCL().reboot();
        } else if (manufacturer.equalsIgnoreCase("ViewSonic")) {
            new ViewSonic().reboot();
        } else {
            Shell.execRoot("reboot");
        }
    }

    /** Notes the Alt key for the overscan shortcuts before the key is handled. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AltKey = event.isAltPressed();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an empty result is a cancelled request (one was already pending): nothing was granted
        if (requestCode == 200 && grantResults.length > 0) {
            // Every permission must be granted; a single denial returns without reloading.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // input_source pages can now open the capture device
            reloadLayout();
        }
    }

    /** Runs the script on the page; call it on the UI thread. */
    public void evaluateJS(String script) {
        if (webView != null) {
            // Any result the script returns is dropped, since no callback is given.
            webView.evaluateJavascript(script, null);
        }
    }

    /** Takes in loadedSettings: the design canvas and the video wall. */
    public void applyPlayerSettings() {
        // An invalid or non-positive value keeps the current canvas size.
        int newWidthScale = parseScale(loadedSettings.width_scale, widthScale);
        int newHeightScale = parseScale(loadedSettings.height_scale, heightScale);
        videoWallSync = loadedSettings.local_sync;
        // The listener is reopened on every settings update, so a changed local_sync_ip is picked
        // up.
        listenToVideoWall(videoWallSync && "slave".equals(videoWallSyncType));
        // The layout is rebuilt only when the canvas actually changed, e.g. from 1920 to 3840.
        if (newWidthScale != widthScale || newHeightScale != heightScale) {
            widthScale = newWidthScale;
            heightScale = newHeightScale;
            reloadLayout();
        }
    }

    /**
     * " 3840 " gives 3840, while "0" or "-5" keep current. null (NullPointerException) and "abc"
     * (NumberFormatException) are both RuntimeExceptions and also keep current.
     */
    private static int parseScale(String value, int current) {
        try {
            int scale = Integer.parseInt(value.trim());
            return scale > 0 ? scale : current;
        } catch (RuntimeException e) {
            return current;
        }
    }

    public void overscan(boolean open) {
    }

    /** Adds the audience figures to proof-of-play rows; players without analytics add none. */
    public void addAudienceToProofOfPlay(List<MediaStat> stats) {
    }

    public boolean hasUnauthorizedPermission(Activity activity) {
        return false;
    }

    /** Asks for the permissions the player needs; false when it can't go on without them. */
    public boolean requestPermission() {
        return true;
    }

    public boolean isGalmeTorCameraSupported() {
        return false;
    }

    public String requestGalmeTorCamera() {
        return null;
    }

    public boolean isGalmeTorCameraActive() {
        return false;
    }

    public String getGalmeTorCameraDetail() {
        return "AI analytics not available";
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** True when an su binary is installed. */
    public boolean isRooted() {
        // The same probe of Shell.SU_PATHS that execRoot relies on.
        return Shell.suPath() != null;
    }

    /** Raspberry Pi builds, whose settings app is started by component. */
    public boolean isEZRPI() {
        return "Raspberry".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Starts "package/.Class"; false when it isn't installed. */
    public boolean launchComponent(Context context, String component) {
        try {
            // unflattenFromString reads "pkg/.Class" as a class inside pkg. NEW_TASK lets the
            // given context start it even when that context isn't an activity.
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .setComponent(ComponentName.unflattenFromString(component))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            SentryLogcatAdapter.e(TAG, "cannot start " + component, e);
            return false;
        }
    }

    /** Opens this app's page in the system settings, where its permissions are granted. */
    public void openAppPermissionSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Asks for location when it isn't granted yet; the status as text. */
    public String requestLocationAccess() {
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return "Location access granted";
        }
        // The answer arrives in onRequestPermissionsResult with code 202, which that method
        // doesn't act on; only code 200 reloads the layout.
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION}, 202);
        return "Location access requested";
    }

    /** The screen's rotation as an orientation value: 0, 1, 8 or 9 for 0, 90, 180, 270 degrees. */
    public int getRealOrientation() {
        // Maps the display's current rotation to the orientation codes, so it can be compared with
        // orientation.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 1;
            case Surface.ROTATION_180:
                return 8;
            case Surface.ROTATION_270:
                return 9;
            default:
                return 0;
        }
    }

    /** Turns the view by angle degrees, moves it by (x, y) and sizes it w by h. */
    public void rotateView(View view, int angle, int x, int y, int w, int h) {
        // Rotation is about the view's pivot, which is its centre unless set otherwise.
        view.setRotation(angle);
        view.setTranslationX(x);
        view.setTranslationY(y);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params gets new ones.
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        }
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
    }

    /** "rotate_0|1|8|9": keeps the wanted orientation and shows the layout turned to it. */
    public void rotateDisplay(String command) {
        int wanted;
        try {
            // Reads the number after "rotate_": "rotate_8" gives 8, while "rotate_x" returns
            // without any change.
            wanted = Integer.parseInt(command.substring("rotate_".length()));
        } catch (RuntimeException e) {
            return;
        }
        // Other numbers, e.g. rotate_2, are ignored.
        if (wanted != 0 && wanted != 1 && wanted != 8 && wanted != 9) {
            return;
        }
        orientation = wanted;
        // Stored so that onCreate restores it after a restart.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PREF_ORIENTATION, wanted).apply();
        applyOrientation();
        // The layers are rebuilt for the new geometry.
        reloadLayout();
    }

    /** Turns the layers' root by the gap between the real and the wanted orientation. */
    void applyOrientation() {
        if (mainLayout == null) {
            return;
        }
        // The difference is folded into 0..359. For example, real 0 and wanted 1 give (0 - 90) %
        // 360 = -90, and adding 360 gives 270.
        int angle = ((degrees(getRealOrientation()) - degrees(orientation)) % 360 + 360) % 360;
        if (angle % 180 == 0) {
            rotateView(mainLayout, angle, 0, 0, width, height);
        } else {
            // A quarter turn swaps the sizes and shifts the view so its centre lands on the
            // screen's. On a 1920x1080 screen, the 1080x1920 view centred at (540, 960) moves by
            // (420, -420) to (960, 540).
            rotateView(mainLayout, angle, (width - height) / 2, (height - width) / 2, height, width);
        }
    }

    private static int degrees(int orientation) {
        // Any value other than 1, 8 or 9 counts as 0 degrees.
        return orientation == 1 ? 90 : orientation == 8 ? 180 : orientation == 9 ? 270 : 0;
    }

    /** Shows the stored layout again, its layers read on a worker thread. */
    public void reloadLayout() {
        // Calls made before init has built the repository and LayoutView do nothing.
        if (mRepository == null || layoutView == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Layer> layers = mRepository.getLayers();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutView.refresh(mRepository, layers);
                        // With no stored layers, e.g. on first start, the loading dialog stays up.
                        if (!layers.isEmpty()) {
                            dialog.dismissLoadingDialog();
                        }
                    }
                });
            }
        }).start();
    }

    /** Deletes, on a worker thread, the files in localStorage that no stored media uses. */
    public void startDeletingFiles() {
        if (mRepository == null || localStorage == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> used = new HashSet<>();
                // Staged media count too, so files of a layout that is still downloading aren't
                // deleted.
                for (List<Media> media : new List[]{mRepository.getMedia(), mRepository.getStagedMedia()}) {
                    for (Media m : media) {
                        // Each media keeps its local file, its filename and any extract folder;
                        // only top-level names in localStorage are compared.
                        used.add(m.getLocalFilename());
                        used.add(m.getFilename());
                        if (m.getExtractDirName() != null) {
                            used.add(m.getExtractDirName());
                        }
                    }
                }
                File[] files = new File(localStorage).listFiles();
                // listFiles gives null when the folder is absent or unreadable, and then nothing
                // is deleted.
                for (File file : files == null ? new File[0] : files) {
                    if (!used.contains(file.getName())) {
                        delete(file);
                    }
                }
            }
        }).start();
    }

    /**
     * Children are deleted first because File.delete fails on a directory that isn't empty.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Video wall master: tells the followers at local_sync_ip to show this page. */
    public void syncNext(final int page) {
        // Nothing is sent while sync is off, and a follower never sends.
        if (!loadedSettings.local_sync || "slave".equals(videoWallSyncType)) {
            return;
        }
        final String target = loadedSettings.local_sync_ip;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An unbound socket on a system-chosen port, closed by try-with-resources after
                // the single send.
                try (DatagramSocket socket = new DatagramSocket()) {
                    int colon = target.lastIndexOf(':');
                    // The page goes as decimal text, e.g. 12 as "12", the form the follower's
                    // receive loop parses.
                    byte[] data = String.valueOf(page).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(target.substring(0, colon)),
                            Integer.parseInt(target.substring(colon + 1))));
                } catch (Exception e) {
                    SentryLogcatAdapter.e(TAG, "video wall sync to " + target + " failed", e);
                }
            }
        }).start();
    }

    public void onSyncedVideoLayerCompleted(LayerView layerView) {
        syncedMediaLayoutController.onLayerCompleted(layerView);
    }

    /** True once the app's zip is extracted with its index.html. */
    public boolean isHtmlZipRenderReady(Media media) {
        // Without an extract folder the answer is false, without touching the disk.
        return media.getExtractDirName() != null && new MediaDownloader(localStorage).isExtracted(media);
    }

    /** Mends a broken app on a worker thread: fetches its zip again if it is missing or damaged, and extracts it. */
    public void requestHtmlZipRepair(final Media media) {
        if (media.getExtractDirName() == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaDownloader downloader = new MediaDownloader(localStorage);
                // A zip already present is only extracted. An absent one is fetched first, and a
                // failed fetch skips extraction.
                if (downloader.isPresent(media) || downloader.fetch(media)) {
                    downloader.extract(media);
                }
            }
        }).start();
    }

    public synchronized boolean isHtmlZipServerReady() {
        return getHtmlZipServerPort() > 0;
    }

    /** Starts the local server of the extracted apps unless it is listening. */
    public synchronized void ensureHtmlZipServer() {
        // At most one server runs: a listening one is kept. After an IOException, htmlZipServer
        // stays as it was and the next call tries again.
        if (isHtmlZipServerReady() || localStorage == null) {
            return;
        }
        try {
            htmlZipServer = new HtmlZipServer(new File(localStorage));
        } catch (IOException e) {
            SentryLogcatAdapter.e(TAG, "html_zip: server failed to start", e);
        }
    }

    /** The local app server's port while it listens on 127.0.0.1, else 0. */
    public synchronized int getHtmlZipServerPort() {
        return htmlZipServer == null ? 0 : htmlZipServer.getPort();
    }

    /** The player query an app is opened with; never null. */
    public String getLiveHtmlZipQuery(Media media) {
        return media.getPlayerQuery();
    }

    /** The token apps that ask for one are given. */
    public String getAppToken() {
        // "" until the page sends a token.
        return appToken;
    }
}
