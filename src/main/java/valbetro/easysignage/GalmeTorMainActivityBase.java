/*
 * Connects a GalmeTorModule to the camera, audience and lifecycle hooks that CommonMainActivity
 * declares, and forwards each hook to the module. Settings reach the module after the base class
 * has applied them. Proof-of-play stats are enriched by the module, and the module is stopped
 * before the base activity is destroyed. Every hook checks the field for null first, so with no
 * module the camera features report false or null, or fall back to the base behavior.
 */
package valbetro.easysignage;

import java.util.List;

import galmetor.GalmeTorModule;

import roomdb.MediaStat;

/**
 * Base activity that wires the GalmeTor camera module into {@link CommonMainActivity}.
 */
public abstract class GalmeTorMainActivityBase extends CommonMainActivity
{
    /** Camera/analytics module. */
    protected GalmeTorModule galmeTorModule = new GalmeTorModule(this);

    @Override
    public void applyPlayerSettings()
    {
        super.applyPlayerSettings();
        if (galmeTorModule != null)
        {
            // Runs after super.applyPlayerSettings(), so the module sees loadedSettings as the
            // base class left it; the unpaired notice is sent on every settings pass while the
            // player is unregistered.
            galmeTorModule.applySettings(loadedSettings);
            // Player not registered: let the module know it is unpaired.
            if (player != null && !player.registered)
            {
                galmeTorModule.onUnpaired();
            }
        }
    }

    /**
     * Called when the camera is requested elsewhere: this module yields it.
     */
    protected final void onExternalCameraRequest() { if (galmeTorModule != null) galmeTorModule.yieldCamera(); }

    public boolean isWebViewReady()
    {
        return webView != null;
    }

    @Override
    public boolean isGalmeTorCameraSupported()
    {
        return galmeTorModule != null;
    }

    @Override
    public String requestGalmeTorCamera()
    {
        return galmeTorModule == null ? null : galmeTorModule.grantCameraFromSettings();
    }

    @Override
    public boolean isGalmeTorCameraActive()
    {
        return galmeTorModule != null && galmeTorModule.isCameraActive();
    }

    @Override
    public String getGalmeTorCameraDetail()
    {
        return galmeTorModule == null ? super.getGalmeTorCameraDetail()
                                    : galmeTorModule.cameraStatusDetail();
    }

    @Override
    public void addAudienceToProofOfPlay(List<MediaStat> stats)
    {
        if (galmeTorModule != null)
        {
            galmeTorModule.aggregateInto(stats);
        }
    }

    @Override
    protected void onDestroy()
    {
        if (galmeTorModule != null)
        {
            // The module is stopped before super.onDestroy(), while the activity it was built with
            // is still alive.
            galmeTorModule.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the module's own request code is passed on, and the settings dialog is reopened
        // after the module has processed the grant results.
        if (requestCode == GalmeTorModule.PERMISSION_REQUEST_CODE && galmeTorModule != null)
        {
            galmeTorModule.onPermissionResult(grantResults);
            if (dialog != null)
            {
                dialog.showSettingsDialog(this);
            }
        }
    }
}
