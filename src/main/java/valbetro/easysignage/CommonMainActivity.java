package valbetro.easysignage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import objects.Player;
import objects.Settings;
import objects.Software;
import roomdb.Layer;
import roomdb.Media;
import roomdb.MediaStat;
import roomdb.Repository;
import ticker.TickerSurfaceView;
import util.Amino;
import util.Dialogs;
import util.ManageCrowd;
import util.Unzip;
import util.Vestel;

/**
 * Base of the player activity: holds the state the layers, dialogs and device helpers share.
 */
public abstract class CommonMainActivity extends Activity {
    public static final String PREF_ORIENTATION = "orientation";

    public String TAG = "xxxeasysignage";

    /** Wanted orientation: 0 landscape, 1 portrait, 8 reverse landscape, 9 reverse portrait. */
    public int orientation = 0;
    /** Screen size in pixels. */
    public int width, height;
    /** The design canvas the layers' sizes are given on; never 0. */
    public int widthScale = 1920, heightScale = 1080;
    public Settings loadedSettings = new Settings();
    public Repository mRepository;
    /** The layers' root. */
    public RelativeLayout mainLayout;
    public LayoutView layoutView;
    public LayerView currentLayer;
    public TickerSurfaceView surfaceView;
    public String videoPath = "";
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
    public boolean AltKey;
    public int overScanStep;
    public int updateTrial;
    /** The portal's page. */
    public WebView webView;
    public ScreenNotification notification = new ScreenNotification(this);

    public Vestel vestel = new Vestel();
    public Amino amino = new Amino();

    SyncedMediaLayoutController syncedMediaLayoutController = new SyncedMediaLayoutController(this);
    private HtmlZipServer htmlZipServer;
    private String appToken = "";

    /** Runs the script on the page; call it on the UI thread. */
    public void evaluateJS(String script) {
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    public void applyPlayerSettings() {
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
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Raspberry Pi builds, whose settings app is started by component. */
    public boolean isEZRPI() {
        return "Raspberry".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Starts "package/.Class"; false when it isn't installed. */
    public boolean launchComponent(Context context, String component) {
        try {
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
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION}, 202);
        return "Location access requested";
    }

    /** The screen's rotation as an orientation value: 0, 1, 8 or 9 for 0, 90, 180, 270 degrees. */
    public int getRealOrientation() {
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
        view.setRotation(angle);
        view.setTranslationX(x);
        view.setTranslationY(y);
        ViewGroup.LayoutParams params = view.getLayoutParams();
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
            wanted = Integer.parseInt(command.substring("rotate_".length()));
        } catch (RuntimeException e) {
            return;
        }
        if (wanted != 0 && wanted != 1 && wanted != 8 && wanted != 9) {
            return;
        }
        orientation = wanted;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PREF_ORIENTATION, wanted).apply();
        applyOrientation();
        reloadLayout();
    }

    /** Turns the layers' root by the gap between the real and the wanted orientation. */
    void applyOrientation() {
        if (mainLayout == null) {
            return;
        }
        int angle = ((degrees(getRealOrientation()) - degrees(orientation)) % 360 + 360) % 360;
        if (angle % 180 == 0) {
            rotateView(mainLayout, angle, 0, 0, width, height);
        } else {
            rotateView(mainLayout, angle, (width - height) / 2, (height - width) / 2, height, width);
        }
    }

    private static int degrees(int orientation) {
        return orientation == 1 ? 90 : orientation == 8 ? 180 : orientation == 9 ? 270 : 0;
    }

    /** Shows the stored layout again, its layers read on a worker thread. */
    public void reloadLayout() {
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
                for (List<Media> media : new List[]{mRepository.getMedia(), mRepository.getStagedMedia()}) {
                    for (Media m : media) {
                        used.add(m.getLocalFilename());
                        used.add(m.getFilename());
                        if (m.getExtractDirName() != null) {
                            used.add(m.getExtractDirName());
                        }
                    }
                }
                File[] files = new File(localStorage).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    if (!used.contains(file.getName())) {
                        delete(file);
                    }
                }
            }
        }).start();
    }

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
        if (!loadedSettings.local_sync || "slave".equals(videoWallSyncType)) {
            return;
        }
        final String target = loadedSettings.local_sync_ip;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    int colon = target.lastIndexOf(':');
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
        String dir = media.getExtractDirName();
        return dir != null && new File(localStorage + dir, "index.html").isFile();
    }

    /** Extracts the app's zip again, on a worker thread. */
    public void requestHtmlZipRepair(final Media media) {
        final String dir = media.getExtractDirName();
        final File zip = new File(localStorage + media.getLocalFilename());
        if (dir == null || !zip.isFile()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Unzip.extract(zip, new File(localStorage + dir));
                } catch (IOException e) {
                    SentryLogcatAdapter.e(TAG, "html_zip: extracting " + zip + " failed", e);
                }
            }
        }).start();
    }

    public synchronized boolean isHtmlZipServerReady() {
        return getHtmlZipServerPort() > 0;
    }

    /** Starts the local server of the extracted apps unless it is listening. */
    public synchronized void ensureHtmlZipServer() {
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
        return appToken;
    }
}
