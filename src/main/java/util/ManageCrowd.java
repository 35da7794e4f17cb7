/*
 * All the work happens in the constructor: it looks up the launch intent for CROWD_PACKAGE and
 * starts it in a new task. A null intent means the app isn't installed, and nothing starts.
 */
package util;

import android.content.Intent;

import valbetro.easysignage.CommonMainActivity;

/** On a crowd player, starts the crowd app beside the player when it is installed. */
public class ManageCrowd {
    public static final String CROWD_PACKAGE = "valbetro.crowd";

    public ManageCrowd(CommonMainActivity main) {
        Intent launch = main.getPackageManager().getLaunchIntentForPackage(CROWD_PACKAGE);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            main.startActivity(launch);
        }
    }
}
