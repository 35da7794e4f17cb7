/*
 * Drives the dialog helper on a `PlayerHarness` activity at a fixed 1920x1080 landscape
 * configuration. Buttons are clicked and text is typed, then the test checks which dialog is
 * showing and what text, preferences and activity state each action leaves behind. Each test
 * attaches a fresh `Dialogs` to the activity as `main.dialog`, so dialogs opened from inside other
 * dialogs land on the instance the test inspects.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import objects.Software;
import valbetro.easysignage.CommonMainActivity;
import valbetro.easysignage.ExoVideoView;
import valbetro.easysignage.PlayerHarness;
import valbetro.easysignage.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class DialogsTest {
    private CommonMainActivity main;
    private Dialogs dialogs;

    @Before
    public void setUp() throws Exception {
        main = new PlayerHarness().main;
        dialogs = new Dialogs();
        main.dialog = dialogs;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void enter(Dialog dialog, String password) {
        EditText input = dialog.findViewById(R.id.input_password);
        input.setText(password);
        // Pressing ENTER in the field submits the password without any button.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void statusScreensShowTheirText() {
        dialogs.showLoadingDialog(main, "");
        dialogs.updateLoadingDialog("red", "Ready", "Player 7", "");
        assertTrue(dialogs.loadingDialog.isShowing());
        // The status and player lines are joined with a blank line between them.
        assertEquals("Ready\n\nPlayer 7", text(dialogs.loadingDialog, R.id.txtHash));

        dialogs.showMessageDialog(main, new SpannableString("Pair this player"), "K7Q2", true);
        // Showing the message dialog dismisses the loading dialog.
        assertFalse(dialogs.loadingDialog.isShowing());
        assertEquals("K7Q2", text(dialogs.messageDialog, R.id.txtHash));
        assertEquals(View.VISIBLE, dialogs.messageDialog.findViewById(R.id.txtHashCorner).getVisibility());

        dialogs.showDownloadDialog(main, "Downloading 2/5");
        assertEquals("Downloading 2/5", text(dialogs.downloadDialog, R.id.txtMessage));
    }

    @Test
    public void passwordOpensTheSettingsOnlyWhenRight() {
        dialogs.showPasswordDialog(main);
        Dialog pass = dialogs.passDialog;
        enter(pass, "");
        // Empty input sets an error on the field and leaves the dialog open.
        assertEquals("Password is required", ((EditText) pass.findViewById(R.id.input_password)).getError().toString());
        enter(pass, "9999");
        assertEquals(View.VISIBLE, pass.findViewById(R.id.txt_wrong_password).getVisibility());
        assertTrue(pass.isShowing());
        main.loadedSettings.password = "4321";
        // A password from the portal takes precedence and opens the settings dialog when matched.
        enter(pass, "4321");
        assertFalse(pass.isShowing());
        assertTrue(dialogs.settingsDialog.isShowing());

        // without a password from the portal, the one this device keeps in its settings
        main.loadedSettings.password = null;
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(CommonMainActivity.PREF_SETTINGS_PASSWORD, "2468").commit();
        dialogs.showPasswordDialog(main);
        enter(dialogs.passDialog, "1122");
        assertTrue(dialogs.passDialog.isShowing());
        enter(dialogs.passDialog, "2468");
        assertTrue(dialogs.settingsDialog.isShowing());
    }

    @Test
    public void settingsButtonsAct() {
        main.account = "lobby@example.com";
        dialogs.showSettingsDialog(main);
        Dialog settings = dialogs.settingsDialog;
        assertEquals("Current account: lobby@example.com", text(settings, R.id.txtCurrentAccount));
        // 281 is the running version here; the update test below treats it as current.
        assertEquals("Version 281", text(settings, R.id.txtSettings_Version));

        settings.findViewById(R.id.btn_open_settings).performClick();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        settings.findViewById(R.id.btn_video_engine).performClick();
        // The click forces ExoPlayer, and `getMode` reads the forced mode back.
        assertEquals(ExoVideoView.MODE_EXOPLAYER, ExoVideoView.getMode(main));
        assertTrue(text(settings, R.id.txt_video_engine_status).startsWith("Video engine: ExoPlayer (forced)"));

        settings.findViewById(R.id.btn_orientation).performClick();
        assertFalse(settings.isShowing());
        assertTrue(dialogs.orientationDialog.isShowing());
        assertEquals("Current orientation: Landscape", text(dialogs.orientationDialog, R.id.txtCurrentOrientation));

        dialogs.showSettingsDialog(main);
        dialogs.settingsDialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialogs.settingsDialog.isShowing());
    }

    @Test
    public void orientationButtonsRotateTheDisplay() {
        int[] ids = {R.id.btn_portrait, R.id.btn_reverse_landscspe, R.id.btn_reverse_portrait, R.id.btn_landscape};
        // Values are Android's `ActivityInfo` screen orientations: portrait 1, reverse landscape
        // 8, reverse portrait 9, landscape 0.
        int[] wanted = {1, 8, 9, 0};
        for (int i = 0; i < ids.length; i++) {
            dialogs.showOrientationDialog(main);
            dialogs.orientationDialog.findViewById(ids[i]).performClick();
            assertFalse(dialogs.orientationDialog.isShowing());
            // Each choice is kept both on the activity and in `PREF_ORIENTATION`.
            assertEquals(wanted[i], main.orientation);
            assertEquals(wanted[i], PreferenceManager.getDefaultSharedPreferences(main).getInt(CommonMainActivity.PREF_ORIENTATION, -1));
        }
        dialogs.showOrientationDialog(main);
        dialogs.orientationDialog.findViewById(R.id.btn_portrait).performClick();
        // Choosing portrait on this landscape screen rotates `mainLayout` by 270 degrees.
        assertEquals(270f, main.mainLayout.getRotation(), 0);
    }

    @Test
    public void updateDialogOffersTheFoundVersion() {
        Software software = new Software();
        software.url = "http://127.0.0.1:9/new.apk";
        software.version = 290;
        updater update = new updater();
        // Only the version is compared against the running 281: 290 counts as an update.
        update.checkForUpdates(main, software, false);
        dialogs.showUpdateDialog(main, update);
        Dialog dialog = dialogs.updateDialog;
        assertEquals("Update found Version: 290 - press Update to install", text(dialog, R.id.txt_update_message));
        assertEquals("Updating from 281 to 290", text(dialog, R.id.txtApkVersion));
        dialog.findViewById(R.id.btn_close_update).performClick();
        // Closing marks the update cancelled and dismisses the dialog.
        assertTrue(update.cancelUpdate);
        assertFalse(dialog.isShowing());

        // An equal version means no update is available.
        software.version = 281;
        update = new updater();
        update.checkForUpdates(main, software, false);
        dialogs.showUpdateDialog(main, update);
        assertEquals("No update available", text(dialogs.updateDialog, R.id.txt_update_message));
        // With nothing to install, the install button is hidden but the download layout stays in
        // the view.
        assertEquals(View.INVISIBLE, dialogs.updateDialog.findViewById(R.id.btn_install_update).getVisibility());
        assertNotNull(dialogs.updateDialog.findViewById(R.id.downloadApkLayout));
    }
}
