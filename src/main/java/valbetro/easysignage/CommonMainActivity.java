package valbetro.easysignage;

import android.app.Activity;

/**
 * Base of the player activity: holds the state the layers, dialogs and device helpers share.
 */
public abstract class CommonMainActivity extends Activity {
    /** Media folder, ending in "/". */
    public String localStorage;
}
