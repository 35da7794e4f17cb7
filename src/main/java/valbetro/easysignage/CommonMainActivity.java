package valbetro.easysignage;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;
import java.util.List;

import roomdb.MediaStat;
import roomdb.Repository;
import util.Amino;
import util.Vestel;

/**
 * Base of the player activity: holds the state the layers, dialogs and device helpers share.
 */
public abstract class CommonMainActivity extends Activity {
    public String TAG = "xxxeasysignage";

    public Repository mRepository;
    /** Media folder, ending in "/". */
    public String localStorage;
    /** The portal's page. */
    public WebView webView;

    public Vestel vestel = new Vestel();
    public Amino amino = new Amino();

    /** Runs the script on the page; call it on the UI thread. */
    public void evaluateJS(String script) {
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    /** Adds the audience figures to proof-of-play rows; players without analytics add none. */
    public void addAudienceToProofOfPlay(List<MediaStat> stats) {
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
}
