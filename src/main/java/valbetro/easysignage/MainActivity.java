/*
 * Concrete activity that adds root-only device setup, remote software updates, overscan control
 * and a camera and microphone permission flow on top of the GalmeTor base. init registers the
 * activity as shared.main before the base init runs. On rooted devices it whitelists the package
 * from device idle and sets this activity as the home activity. Updates arrive either as an
 * update_software command in executeCmd or as a JSON description passed to handleSoftware, which
 * starts a limited number of automatic attempts. Overscan opens while any settings-type dialog is
 * showing and resets otherwise, but only on one specific build product.
 */
package valbetro.easysignage;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.TimeZone;

import objects.Software;

import util.ManageCrowd;
import util.Shell;
import util.updater;

public class MainActivity extends GalmeTorMainActivityBase
{
    /**
     * These permissions are checked by hasUnauthorizedPermission and requested together by
     * requestPermission.
     */
    public final String[] REQUEST_PERMISSIONS =
            {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
            };

    @Override
    public void init()
    {
        // Set before super.init(), so anything the base init reaches through shared.main already
        // finds this activity.
        shared.main = this;
        SentryLogcatAdapter.e("xxxxx RESELLER BRANDED", "xxxxx RESELLER BRANDED");
        super.init();
        if (isRooted())
        {

            if (hasCrowd)
            {
                // ManageCrowd is created only on rooted devices that have hasCrowd set.
                manageCrowd = new ManageCrowd(this);
            }

            Shell.execRoot("dumpsys deviceidle whitelist +" + super.getPackageName());
            try
            {
                // An IOException from starting the command is swallowed, which leaves the home
                // activity unchanged.
                Runtime.getRuntime().exec("su root cmd package set-home-activity " + super.getPackageName() + "/" + MainActivity.class.getName());
            } catch (IOException ex)
            {
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Applied again on every resume, so overscan follows whichever dialog is showing.
        handleOverscan();
    }

    @Override
    public void executeCmd()
    {

        if (player.cmd != null && !player.cmd.equals(""))
        {
            if (player.cmd.startsWith("update_software"))
            {
                // Expected form is update_software||<url>||<version>; StringTokenizer treats each
                // '|' as a delimiter, so the tokens are the command name, the url and the version,
                // and a missing or non-numeric version becomes 0.
                StringTokenizer tokenizer = new StringTokenizer(player.cmd, "||");
                Software mSoftware = new Software();
                // skip the command name
                tokenizer.nextToken();
                mSoftware.url = tokenizer.nextToken();
                try
                {
                    mSoftware.version = Integer.valueOf(tokenizer.nextToken());
                } catch (Exception ex)
                {
                    mSoftware.version = 0;
                }

                updater mUpdater = new updater();
                mUpdater.checkForUpdates(this, mSoftware, false);

                // The download starts only if the check set hasUpdate; in every case the base
                // executeCmd still runs afterwards.
                if (mUpdater.hasUpdate)
                {
                    mUpdater.downloadAPK();
                }
            }
        }

        super.executeCmd();
    }

    private void handleOverscan()
    {
        // Any one of the four dialogs showing opens overscan; only when none is showing is it
        // reset.
        if (dialog != null)
        {
            if (dialog.orientationDialog != null && dialog.orientationDialog.isShowing())
            {
                overscan(true);
                return;
            }
            if (dialog.settingsDialog != null && dialog.settingsDialog.isShowing())
            {
                overscan(true);
                return;
            }
            if (dialog.updateDialog != null && dialog.updateDialog.isShowing())
            {
                overscan(true);
                return;
            }
            if (dialog.passDialog != null && dialog.passDialog.isShowing())
            {
                overscan(true);
                return;
            }
        }
        overscan(false);
    }

    @Override
    public void handleSoftware(String mSoftwareJSON)
    {
        software = (new Gson()).fromJson(mSoftwareJSON, Software.class);

        // The JSON is parsed on the calling thread, and the update check is posted to the UI
        // thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tryAutoUpdate();
            }
        });
    }

    @Override
    public void applyPlayerSettings()
    {
        super.applyPlayerSettings();
        // Only ids listed by TimeZone.getAvailableIDs() are written, so "Europe/Paris" passes
        // while an empty or misspelled id is skipped, and only a listed id ever reaches the
        // setprop command.
        if (loadedSettings.timezone != null && !loadedSettings.timezone.equals("")
                && isKnownTimeZone(loadedSettings.timezone))
        {
            Shell.execRoot("setprop persist.sys.timezone " + loadedSettings.timezone);
        }
    }

    private static boolean isKnownTimeZone(String id)
    {
        return Arrays.asList(TimeZone.getAvailableIDs()).contains(id);
    }

    private void tryAutoUpdate()
    {
        updater mUpdater = new updater();
        mUpdater.checkForUpdates(this, software, true);

        // Each automatic download increments updateTrial, and none starts once it reaches 5; the
        // manual update_software path has no such cap.
        if (mUpdater.hasUpdate && updateTrial < 5)
        {
            mUpdater.downloadAPK();
            updateTrial++;
        }
    }

    /**
     * Exposes Build.PRODUCT to page JavaScript.
     */
    @JavascriptInterface
    public String getProduct()
    {
        return Build.PRODUCT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {

            case KeyEvent.KEYCODE_P:
                if (AltKey)
                {
                    // Alt+P widens the inset by 10 on all four sides, Alt+Q narrows it but not
                    // below 0, and Alt+R resets it; every key still goes on to super.onKeyDown.
                    overScanStep += 10;
                    Shell.exec("wm overscan " + overScanStep + "," + overScanStep + "," + overScanStep + "," + overScanStep);
                }
                break;

            case KeyEvent.KEYCODE_Q:
                if (AltKey)
                {
                    overScanStep -= 10;
                    if (overScanStep < 0)
                    {
                        overScanStep = 0;
                    }
                    Shell.exec("wm overscan " + overScanStep + "," + overScanStep + "," + overScanStep + "," + overScanStep);
                }
                break;

            case KeyEvent.KEYCODE_R:
                if (AltKey)
                {
                    overScanStep = 0;
                    Shell.exec("wm overscan reset");
                }
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void overscan(boolean open)
    {
        // The shell output must match the product name exactly, so on any other product this
        // method does nothing.
        String rpi = Shell.execRoot("getprop ro.build.product");
        if (rpi.equals("rpi3-activate"))
        {
            if (open)
            {
                Shell.execRoot("wm overscan 50,50,50,50");
            } else
            {
                Shell.execRoot("wm overscan reset");
            }
        }
    }

    @Override
    public boolean hasUnauthorizedPermission(Activity mainActivity)
    {
        boolean hasPermission = false;
        // Returns true at the first permission not granted; below API 23 nothing is checked and
        // false is returned.
        for (String permission : REQUEST_PERMISSIONS)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (mainActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                {
                    return true;
                }
            }
        }
        return hasPermission;
    }


    @Override
    public boolean requestPermission()
    {
        // Release our camera before asking for the permissions.
        onExternalCameraRequest();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(REQUEST_PERMISSIONS, 200);
        }
        return true;
    }

    @Override
    @JavascriptInterface
    public boolean isGooglePlay()
    {
        // Always reports false to JavaScript callers.
        return false;
    }
}
