/*
 * Builds and manages the app's full-screen dialogs. Three are status screens (loading, message and
 * download) that share one layout, and four form a chain of password, settings, orientation and
 * update dialogs. Each show method first dismisses the others through dismissAllDialogs, inflates
 * a layout and rotates it with rotateDialog to match the chosen screen orientation. It keeps the
 * new Dialog in a public field so the later update and dismiss calls can find it. The four chained
 * dialogs call shared.main.overscan(true) when shown, and their dismiss listeners turn it off
 * again only when none of the four is still showing. A hidden long-press target on each status
 * screen opens the password prompt, a 30 second timer closes that prompt, and a correct password
 * opens settings.
 */
package util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valbetro.easysignage.CommonMainActivity;
import valbetro.easysignage.ExoVideoView;
import valbetro.easysignage.R;
import valbetro.easysignage.ResizeFontTextView;
import valbetro.easysignage.shared;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class Dialogs{

    /**
     * Each field holds the most recently built dialog of its kind and is replaced on every show
     * call. Only messageDialog is ever reset to null (in clean), so every use tests for null and
     * isShowing first, as the dismiss helpers do.
     */
    public Dialog settingsDialog;
    public Dialog messageDialog;
    public Dialog loadingDialog;
    public Dialog updateDialog;
    public Dialog orientationDialog;
    public Dialog passDialog;
    public Dialog downloadDialog;
    /**
     * Set when a settings button hands the screen to a system settings app, so the settings
     * dialog's dismiss listener leaves overscan on. It is reset only when showSettingsDialog
     * builds a new dialog.
     */
    boolean openingSettings=false;

    public void showLoadingDialog(final Context context, String message) {

        // true closes every dialog, the message dialog included, so the loading screen is the only
        // one left.
        Dialogs.this.dismissAllDialogs(true);

        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_NOT_FOCUSABLE keeps this window from taking key input focus, so key input goes to
        // the focusable window behind it.
        loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        loadingDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(view);
        // Full-screen size plus a transparent window background lets the layout's own imgBG image
        // cover the whole display.
        loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView imgBG = loadingDialog.findViewById(R.id.imgBG);

        RelativeLayout dialogLayout=loadingDialog.findViewById(R.id.dialogMain);
        // The layout and background follow the orientation the app has chosen, not only the
        // display's physical rotation.
        rotateDialog(context,dialogLayout,imgBG);

        ResizeFontTextView txtMessage = loadingDialog.findViewById(R.id.txtMessage);
        // The loading screen shows only txtHash; hiding txtMessage lets the hash view take the
        // whole area.
        txtMessage.setVisibility(View.GONE);
        ResizeFontTextView txtHash = loadingDialog.findViewById(R.id.txtHash);

        //make hash text per line
        LinearLayout.LayoutParams paramHash = (LinearLayout.LayoutParams) txtHash.getLayoutParams();
        // New params replace the existing ones, giving txtHash full width and height, no layout
        // weight and a top margin from activity_vertical_margin_xlarge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = (int) shared.main.getResources().getDimension(R.dimen.activity_vertical_margin_xlarge);
        txtHash.setLayoutParams(params);
        txtHash.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // getDimension returns pixels, so the unit is COMPLEX_UNIT_PX and the value is not scaled
        // a second time.
        txtHash.setTextSize(TypedValue.COMPLEX_UNIT_PX, shared.main.getResources().getDimension(R.dimen.titleTextSize));
        txtHash.setTypeface(null, Typeface.BOLD);

        // Both views start empty, so no layout text shows before updateLoadingDialog writes the
        // status.
        txtMessage.setText("");
        txtHash.setText("");

        TextView hiddenSettings = loadingDialog.findViewById(R.id.hidden_settings);
        // hidden_settings is the long-press entry to the password dialog, opened on shared.main
        // rather than on the context argument. Returning false reports the long click as not
        // consumed.
        hiddenSettings.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Dialogs.this.showPasswordDialog(shared.main);
                return false;
            }
        });

        // Every key this dialog receives is passed on to the main activity's dispatchKeyEvent, so
        // the activity's key handling keeps working while the screen is up. Returning false leaves
        // the dialog's default handling in place.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                shared.main.dispatchKeyEvent(event);
                return false;
            }
        });

        loadingDialog.show();

    }

    /**
     * Rewrites the loading text as HTML: msg1 in the given colour, then msg2 and msg3 in white,
     * each after a blank line. Nothing happens if no loading dialog has been built yet. None of
     * the four strings may be null, since each one is dereferenced by equals.
     */
    public void updateLoadingDialog(String color,String msg1,String msg2,String msg3){
        if(loadingDialog==null)
            return;

        ResizeFontTextView txtHash = loadingDialog.findViewById(R.id.txtHash);

        // The names red and green become fixed hex values. Any other string goes into the font tag
        // as given, for example a hex code.
        if(color.equals("red"))
            color="#f44336";
        if(color.equals("green"))
            color="#4caf50";

        // Example: color green, msg1 Ready, msg2 empty and msg3 Playlist 2 give <font
        // color=#4caf50>Ready</font><br><br><font color=white>Playlist 2</font>.
        String finalText="<font color="+ color+">" +msg1+ "</font>";

        // An empty msg2 or msg3 adds nothing, so no blank lines are left behind.
        if(!msg2.equals(""))
            finalText+="<br><br>"+"<font color=white>" +msg2+ "</font>";

        if(!msg3.equals(""))
            finalText+="<br><br>"+"<font color=white>" +msg3+ "</font>";



        // The connection help is added only when msg1 is exactly the localized not-connected
        // string. The instructions string marks its line breaks with ***, each replaced by <br>,
        // and the text is shown small, italic and white.
        if(msg1.equals(shared.main.getString(R.string.lang_network_not_connected))){
            String connectionGuide="<br><br><small><i><font color=white>"+shared.main.getString(R.string.lang_instructions_settings).replace("***","<br>")+"</font></i></small>";

            finalText+=connectionGuide;
        }


        // Html.fromHtml turns the font, br, small and i tags into styled spans for the view.
        txtHash.setText(Html.fromHtml(finalText));
    }

    /**
     * Shows a two-part message on the shared status layout: message1 goes in txtMessage and
     * message2 in txtHash and txtHashCorner. hash chooses between a large centred hash layout with
     * a corner copy and a plain left-aligned text layout.
     */
    public void showMessageDialog(final Context context,SpannableString message1,String message2,boolean hash) {

        // Visibility is read before dismissAllDialogs, because afterwards each of these dialogs
        // reports not showing.
        boolean isPassDialogShowing=passDialog!=null&&passDialog.isShowing();
        boolean isSettingsDialogShowing=settingsDialog!=null&&settingsDialog.isShowing();
        boolean isUpdateDialogShowing=updateDialog!=null&&updateDialog.isShowing();
        boolean isOrientationDialogShowing=orientationDialog!=null&&orientationDialog.isShowing();
        boolean isDownloadDialogShowing=downloadDialog!=null&&downloadDialog.isShowing();

        // true also closes an older message dialog, so only one message is shown at a time.
        Dialogs.this.dismissAllDialogs(true);

        messageDialog = new Dialog(context);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        messageDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog,null);
        messageDialog.setContentView(view);
        messageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView imgBG = messageDialog.findViewById(R.id.imgBG);

        RelativeLayout dialogLayout=messageDialog.findViewById(R.id.dialogMain);
        rotateDialog(context,dialogLayout,imgBG);

        ResizeFontTextView txtMessage = messageDialog.findViewById(R.id.txtMessage);
        ResizeFontTextView txtHash = messageDialog.findViewById(R.id.txtHash);
        ResizeFontTextView txtHashCorner = messageDialog.findViewById(R.id.txtHashCorner);
        // With hash set, txtMessage and txtHash split the space 1 to 3 by weight, both centred,
        // and the hash text gets its own pixel size from hashTextSize.
        if(hash) {
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)txtMessage.getLayoutParams();
            params.weight=1;
            txtMessage.setLayoutParams(params);

            params= (LinearLayout.LayoutParams) txtHash.getLayoutParams();
            params.weight=3;
            txtHash.setLayoutParams(params);

            txtMessage.setGravity(Gravity.CENTER);
            txtHash.setGravity(Gravity.CENTER);

            txtMessage.setTextSize(50);
            txtHash.setTextSize(TypedValue.COMPLEX_UNIT_PX, shared.main.getResources().getDimension(R.dimen.hashTextSize));
            txtHashCorner.setVisibility(View.VISIBLE);
        }
        else
        {
            // Plain messages use equal weights, left alignment, size 60 for both views and a
            // normal typeface. The corner copy is hidden with INVISIBLE, which keeps its space in
            // the layout.
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)txtMessage.getLayoutParams();
            params.weight=1;
            txtMessage.setLayoutParams(params);

            params= (LinearLayout.LayoutParams) txtHash.getLayoutParams();
            params.weight=1;
            txtHash.setLayoutParams(params);

            txtMessage.setGravity(Gravity.LEFT);
            txtHash.setGravity(Gravity.LEFT);

            txtMessage.setTextSize(60);
            txtHash.setTextSize(60);
            txtHash.setTypeface(null, Typeface.NORMAL);
            txtHashCorner.setVisibility(View.INVISIBLE);
        }
        // message2 is written to both txtHash and txtHashCorner whatever hash is; only the corner
        // view's visibility differs.
        txtMessage.setText(message1);
        txtHash.setText(message2);
        txtHashCorner.setText(message2);
        TextView hiddenSettings = messageDialog.findViewById(R.id.hidden_settings);
        hiddenSettings.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Dialogs.this.showPasswordDialog(shared.main);
                return false;
            }
        });

        messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                shared.main.dispatchKeyEvent(event);
                return false;
            }
        });

        messageDialog.show();

        // Dialogs that were open before the message arrived are shown again on top of the new
        // message dialog. A status message therefore cannot close the password, settings, update,
        // orientation or download dialog under the user. Their dismiss listeners run later and
        // leave overscan on for a dialog that is showing again; each reshow except the download
        // dialog turns it on.
        if(isPassDialogShowing&&passDialog!=null){
            passDialog.show();
            shared.main.overscan(true);
        }
        if(isSettingsDialogShowing&&settingsDialog!=null){
            settingsDialog.show();
            shared.main.overscan(true);
        }
        if(isUpdateDialogShowing&&updateDialog!=null){
            updateDialog.show();
            shared.main.overscan(true);
        }
        if(isOrientationDialogShowing&&orientationDialog!=null) {
            orientationDialog.show();
            shared.main.overscan(true);
        }
        if(isDownloadDialogShowing&&downloadDialog!=null){
            downloadDialog.show();
        }

    }

    /**
     * Shows the status layout with one large centred message in txtMessage and an empty bold
     * txtHash of equal weight beside it. Like the other status screens, it closes all dialogs, the
     * message one included, and does not touch overscan.
     */
    public void showDownloadDialog(final Context context, String message) {

        Dialogs.this.dismissAllDialogs(true);

        downloadDialog = new Dialog(context);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        downloadDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        downloadDialog.setContentView(view);
        downloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView imgBG = downloadDialog.findViewById(R.id.imgBG);

        RelativeLayout dialogLayout=downloadDialog.findViewById(R.id.dialogMain);
        rotateDialog(context,dialogLayout,imgBG);

        ResizeFontTextView txtMessage = downloadDialog.findViewById(R.id.txtMessage);
        ResizeFontTextView txtHash = downloadDialog.findViewById(R.id.txtHash);

        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)txtMessage.getLayoutParams();
        params.weight=1;
        txtMessage.setLayoutParams(params);

        params= (LinearLayout.LayoutParams) txtHash.getLayoutParams();
        params.weight=1;
        txtHash.setLayoutParams(params);

        txtMessage.setGravity(Gravity.CENTER);
        txtHash.setGravity(Gravity.CENTER);

        txtMessage.setTextSize(70);
        txtHash.setTextSize(60);
        txtHash.setTypeface(null, Typeface.BOLD);

        // txtHash is cleared, so it keeps its share of the space but shows nothing.
        txtMessage.setText(message);
        txtHash.setText("");

        TextView hiddenSettings = downloadDialog.findViewById(R.id.hidden_settings);
        hiddenSettings.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Dialogs.this.showPasswordDialog(shared.main);
                return false;
            }
        });

        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                shared.main.dispatchKeyEvent(event);
                return false;
            }
        });

        downloadDialog.show();

    }

    /**
     * Opens the password prompt that guards the settings dialog. The auto-close timer is restarted
     * first, so every call, including one made while a prompt is already up, begins a new 30
     * second window.
     */
    public void showPasswordDialog(final Context context) {
        startPassDialogTimer();

        // false keeps a showing message dialog open under the prompt while closing all the others,
        // the password dialog included.
        Dialogs.this.dismissAllDialogs(false);

        if(passDialog!=null&&passDialog.isShowing())
            return;

        passDialog = new Dialog(context);
        // Unlike the status screens, no FLAG_NOT_FOCUSABLE is set, so the password field can
        // receive key input.
        passDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.password_dialog_layout, null);
        passDialog.setContentView(view);
        passDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final EditText input_password = passDialog.findViewById(R.id.input_password);
        // Every character is displayed as a bullet from the moment it is typed.
        input_password.setTransformationMethod(new HiddenPassTransformationMethod());
        final TextView label_password = passDialog.findViewById(R.id.label_password);
        final TextView txt_wrong_password = passDialog.findViewById(R.id.txt_wrong_password);

        // set bg based on orientation
        final ImageView imgBG = passDialog.findViewById(R.id.imgBG);
        RelativeLayout dialogLayout=passDialog.findViewById(R.id.dialogMain);
        rotateDialog(context,dialogLayout,imgBG);

        // A required-field error appears whenever the field is emptied and is cleared as soon as
        // it holds text.
        input_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (input_password.getText().length() < 1) {
                    input_password.setError((context.getString(R.string.lang_password) + " " + context.getString(R.string.lang_is_required)));
                } else {
                    input_password.setError(null);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters this edit inserted, not the field's length, so
                // the floating label follows the latest edit.
                if (count > 0) {
                    label_password.setVisibility(View.VISIBLE);
                } else {
                    label_password.setVisibility(View.INVISIBLE);
                }
            }
        });

        input_password.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // A remote's centre button submits as well as Enter. Other keys return false and
                // reach the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // The stored password is read on each submit, so a changed preference applies
                    // without reopening the prompt.
                    String correctPassword=PreferenceManager.getDefaultSharedPreferences(context).getString(CommonMainActivity.PREF_SETTINGS_PASSWORD,"1122");
                    String password = input_password.getText().toString();
                    // An empty entry shows the required error and returns false, leaving the key
                    // event unconsumed.
                    if (password.isEmpty()) {
                        input_password.setError((context.getString(R.string.lang_password) + " " + context.getString(R.string.lang_is_required)));
                        return false;
                    }
                    // A non-null password from loaded settings replaces the device's own (its
                    // settings_password preference, "1122" until set). An empty stored password
                    // can never match, because empty input is rejected above.
                    if(shared.main.loadedSettings.password!=null)
                        correctPassword=shared.main.loadedSettings.password;
                    // check password
                    if (password.equals(correctPassword)) {
                        // showSettingsDialog runs first, and its dismissAllDialogs already closes
                        // this prompt. The prompt's dismiss listener runs afterwards, finds
                        // settings showing and leaves overscan on. The dismiss that follows has no
                        // further effect on a prompt that is already closed.
                        showSettingsDialog(context);
                        passDialog.dismiss();

                    } else {
                        // A wrong password only reveals the error text; the entered text stays and
                        // the 30 second timer keeps running.
                        txt_wrong_password.setVisibility(View.VISIBLE);
                    }
                    // true consumes Enter and centre presses, so the EditText does not also act on
                    // them.
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Overscan goes off only when no other chained dialog is showing. The listener runs after
        // the dismissal, so a dialog shown in the same call that closed this one is already
        // visible when these checks run.
        passDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(passDialog!=null&&passDialog.isShowing())
                    return;

                if(orientationDialog!=null&&orientationDialog.isShowing())
                    return;

                if(settingsDialog!=null&&settingsDialog.isShowing())
                    return;

                if(updateDialog!=null&&updateDialog.isShowing())
                    return;

                shared.main.overscan(false);
            }
        });

        // Paired with the overscan(false) in the dismiss listener above.
        passDialog.show();
        shared.main.overscan(true);
    }


    /**
     * Fires once, 30000 ms after start, and closes the password prompt; the 1000 ms tick does
     * nothing. One timer object is reused by startPassDialogTimer and clean.
     */
    CountDownTimer countDownPassDialogShowing = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Dialogs.this.dismissPassDialog();
        }
    };

    /**
     * Cancelling before starting makes repeated calls reset the countdown instead of leaving an
     * earlier one pending to fire.
     */
    private void startPassDialogTimer() {
        countDownPassDialogShowing.cancel();
        countDownPassDialogShowing.start();
    }


    /**
     * Shows the settings menu reached through a correct password: version and account, system and
     * TV settings buttons, orientation, optional camera, location and video engine actions, and
     * close. It closes every dialog but the message one, links the visible buttons into one
     * vertical D-pad focus chain and turns overscan on.
     */
    public void showSettingsDialog(final Context context) {
        Dialogs.this.dismissAllDialogs(false);

        if(settingsDialog!=null&&settingsDialog.isShowing())
            return;

        // A freshly built settings dialog starts with no system settings app opened from it.
        openingSettings=false;

        settingsDialog = new Dialog(context);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.settings_dialog, null);
        settingsDialog.setContentView(view);
        settingsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView imgBG = settingsDialog.findViewById(R.id.imgBG);
        RelativeLayout dialogLayout=settingsDialog.findViewById(R.id.dialogMain);
        rotateDialog(context,dialogLayout,imgBG);

        Button btnOpenSettings = settingsDialog.findViewById(R.id.btn_open_settings);
        Button btnOpenTvSettings = settingsDialog.findViewById(R.id.btn_open_tv_settings);
        Button btnRotate = settingsDialog.findViewById(R.id.btn_orientation);
        Button btnClose = settingsDialog.findViewById(R.id.btn_close);
        TextView txtSettings_version = settingsDialog.findViewById(R.id.txtSettings_Version);

        // DeviceInfo.getVersionCode supplies the number after the localized version label.
        txtSettings_version.setText(context.getString(R.string.lang_version)+" "+DeviceInfo.getVersionCode(context));

        TextView txtCurrentAccount=settingsDialog.findViewById(R.id.txtCurrentAccount);

        // A null account and an empty account both show the no-account text; any other value is
        // shown as it is.
        if(shared.main.account==null) {
            txtCurrentAccount.setText(shared.main.getString(R.string.lang_current_account) + ": " + shared.main.getString(R.string.lang_no_account));
        }else if(shared.main.account.equals("")) {
            txtCurrentAccount.setText(shared.main.getString(R.string.lang_current_account) + ": " + shared.main.getString(R.string.lang_no_account));
        }
        else{
            txtCurrentAccount.setText(shared.main.getString(R.string.lang_current_account) + ": " + shared.main.account);
        }

        btnOpenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching, so a later dismissal of this dialog does not turn overscan
                // off.
                openingSettings=true;
                // When isEZRPI is true the settings component is launched directly and the generic
                // intent is skipped.
                if(shared.main.isEZRPI()){
                    shared.main.launchComponent(context, "com.android.settings/.Settings");
                    return;
                }
                // ACTION_SETTINGS is started for a result with request code 0. If starting it
                // throws, for example when no activity handles the intent, the same direct
                // component launch is used instead.
                Intent launchIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                try {
                    shared.main.startActivityForResult(launchIntent, 0);
                } catch (Exception e){
                    shared.main.launchComponent(context, "com.android.settings/.Settings");
                }
            }
        });

        // The TV settings button starts hidden and is shown only when the com.android.tv.settings
        // package is installed.
        btnOpenTvSettings.setVisibility(View.GONE);
        if(isPackageInstalled(context,"com.android.tv.settings")) {
            btnOpenTvSettings.setVisibility(View.VISIBLE);
            btnOpenTvSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openingSettings=true;
                    shared.main.launchComponent(context,"com.android.tv.settings/.MainSettings");
                }
            });
        }

        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings dialog is dismissed before the orientation dialog is shown. Its
                // dismiss listener runs afterwards, finds the orientation dialog showing and
                // leaves overscan on.
                settingsDialog.dismiss();
                showOrientationDialog(context);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no other chained dialog open, the dismiss listener turns overscan off,
                // unless a settings app was opened from this dialog.
                settingsDialog.dismiss();
            }
        });

        Button btnGalmeTorCamera = settingsDialog.findViewById(R.id.btn_lite_ai_camera);
        final TextView galmeTorStatusText = settingsDialog.findViewById(R.id.txt_lite_ai_status);
        // The camera button is made visible only when the layout has it, shared.main reports
        // camera support, settings are loaded and lite_ai_analytics is on. Otherwise it keeps its
        // visibility from the layout.
        if (btnGalmeTorCamera != null && shared.main.isGalmeTorCameraSupported() && shared.main.loadedSettings != null && shared.main.loadedSettings.lite_ai_analytics) {
            btnGalmeTorCamera.setVisibility(View.VISIBLE);
            btnGalmeTorCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request returns a status string; a null status leaves the status view as
                    // it was.
                    String status = shared.main.requestGalmeTorCamera();
                    if (galmeTorStatusText != null && status != null) {
                        galmeTorStatusText.setText(status);
                        galmeTorStatusText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        Button btnLocationAccess = settingsDialog.findViewById(R.id.btn_location_access);
        final TextView locationStatusText = settingsDialog.findViewById(R.id.txt_location_status);
        // Same pattern for location: the button is shown only when loaded settings have
        // auto_location_update set, and any non-null status from requestLocationAccess is
        // displayed in locationStatusText.
        if (btnLocationAccess != null && shared.main.loadedSettings != null && shared.main.loadedSettings.auto_location_update) {
            btnLocationAccess.setVisibility(View.VISIBLE);
            btnLocationAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String status = shared.main.requestLocationAccess();
                    if (locationStatusText != null && status != null) {
                        locationStatusText.setText(status);
                        locationStatusText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Video engine selection; the button may be absent from the layout.
        Button btnVideoEngine = settingsDialog.findViewById(R.id.btn_video_engine);
        final TextView videoEngineStatusText = settingsDialog.findViewById(R.id.txt_video_engine_status);
        if (btnVideoEngine != null) {
            btnVideoEngine.setVisibility(View.VISIBLE);
            // The status line starts with describeMode's text for the current mode.
            if (videoEngineStatusText != null) {
                videoEngineStatusText.setText(ExoVideoView.describeMode(context));
                videoEngineStatusText.setVisibility(View.VISIBLE);
            }
            btnVideoEngine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After cycleMode the text is refreshed from describeMode, with a note chosen
                    // by getRemoteMode: auto gets the restart note, and any other value gets the
                    // saved-locally note. Putting the constant first keeps a null remote mode from
                    // throwing; null gets the second note.
                    ExoVideoView.cycleMode(context);
                    if (videoEngineStatusText != null) {
                        String note = "auto".equals(ExoVideoView.getRemoteMode())
                                ? " - applies after restart"
                                : " - local choice saved, used when portal is Auto";
                        videoEngineStatusText.setText(ExoVideoView.describeMode(context) + note);
                    }
                }
            });
        }

        // Only buttons visible at this point join the chain, in the fixed order camera, location,
        // video engine; hidden buttons are not linked.
        List<Button> visibleFocusButtons=new ArrayList<>();
        if (btnGalmeTorCamera != null && btnGalmeTorCamera.getVisibility() == View.VISIBLE) {
            visibleFocusButtons.add(btnGalmeTorCamera);
        }
        if (btnLocationAccess != null && btnLocationAccess.getVisibility() == View.VISIBLE) {
            visibleFocusButtons.add(btnLocationAccess);
        }
        if (btnVideoEngine != null && btnVideoEngine.getVisibility() == View.VISIBLE) {
            visibleFocusButtons.add(btnVideoEngine);
        }

        // The chain runs from btnRotate through each visible button to btn_close, setting both
        // down and up links. Example: with only location and video engine visible, rotate leads
        // down to location, location to video engine and video engine to close, and the up links
        // reverse that. With none visible, rotate links straight to close.
        Button previousButton=btnRotate;
        for (int i=0;i<visibleFocusButtons.size();i++) {
            Button currentButton=visibleFocusButtons.get(i);
            previousButton.setNextFocusDownId(currentButton.getId());
            currentButton.setNextFocusUpId(previousButton.getId());
            previousButton=currentButton;
        }
        previousButton.setNextFocusDownId(R.id.btn_close);
        btnClose.setNextFocusUpId(previousButton.getId());

        // Same rule as the other chained dialogs, plus openingSettings: once a system settings app
        // has been opened from here, dismissing this dialog leaves overscan on.
        settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(settingsDialog!=null&&settingsDialog.isShowing())
                    return;

                if(orientationDialog!=null&&orientationDialog.isShowing())
                    return;

                if(passDialog!=null&&passDialog.isShowing())
                    return;

                if(updateDialog!=null&&updateDialog.isShowing())
                    return;

                if(openingSettings)
                    return;

                shared.main.overscan(false);

            }
        });

        settingsDialog.show();
        shared.main.overscan(true);
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info and treating
     * NameNotFoundException as absent. API 33 (TIRAMISU) and later use the PackageInfoFlags
     * overload; earlier versions use the int-flags form, which API 33 deprecates.
     */
    public static boolean isPackageInstalled(Context context,String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                pm.getPackageInfo(packagename, PackageManager.PackageInfoFlags.of(0));
            } else {
                pm.getPackageInfo(packagename, 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the update dialog for an updater that has already checked for a new version. With an
     * update it shows the version change and an install button; otherwise it shows a no-update
     * message. Installing hands the progress bar and percentage view to updater.downloadAPK, and
     * closing sets cancelUpdate before dismissing.
     */
    public void showUpdateDialog(final Context context,final updater updater) {

        Dialogs.this.dismissAllDialogs(false);

        if(updateDialog!=null&&updateDialog.isShowing())
            return;

        updateDialog = new Dialog(context);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        updateDialog.setContentView(view);
        updateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView imgBG = updateDialog.findViewById(R.id.imgBG);
        RelativeLayout dialogLayout=updateDialog.findViewById(R.id.dialogMain);
        rotateDialog(context,dialogLayout,imgBG);

        final Button btnInstallUpdate = updateDialog.findViewById(R.id.btn_install_update);
        btnInstallUpdate.setEnabled(true);
        Button btnClose = updateDialog.findViewById(R.id.btn_close_update);
        final TextView txtMessage = updateDialog.findViewById(R.id.txt_update_message);

        final ProgressBar downloadBar = updateDialog.findViewById(R.id.downloadSeekBar);
        final TextView downloadPercentage= updateDialog.findViewById(R.id.downloadPercentage);
        TextView txtApkVersion=updateDialog.findViewById(R.id.txtApkVersion);

        // Determinate mode makes the bar show a progress value rather than an endless animation.
        downloadBar.setIndeterminate(false);

        if (updater.hasUpdate) {
            // Reads as the localized words for updating from currentVersion to software.version,
            // each separated by a space.
            txtApkVersion.setText(context.getString(R.string.lang_updating)+" "+context.getString(R.string.lang_from) +" "+ updater.currentVersion+" "+ context.getString(R.string.lang_to) +" "+ updater.software.version);
            txtMessage.setText(context.getString(R.string.lang_update_found) +" "+ context.getString(R.string.lang_version) + ": " + updater.software.version+" - "+context.getString(R.string.lang_press_update));
            btnInstallUpdate.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space of the hidden download area and install
            // button, so the layout does not shift.
            updateDialog.findViewById(R.id.downloadApkLayout).setVisibility(View.INVISIBLE);
            txtMessage.setText(context.getString(R.string.lang_no_update));
            btnInstallUpdate.setVisibility(View.INVISIBLE);
        }

        btnInstallUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download area is revealed and the button disabled before downloadAPK starts,
                // so a second press cannot start another download. The button is enabled again
                // only when a new dialog is built.
                updateDialog.findViewById(R.id.downloadApkLayout).setVisibility(View.VISIBLE);
                btnInstallUpdate.setEnabled(false);
                updater.downloadAPK(downloadBar, downloadPercentage);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing always sets cancelUpdate, also when no download was ever started.
                updater.cancelUpdate=true;
                updateDialog.dismiss();
            }
        });

        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Same rule as the other chained dialogs: overscan goes off only when none of the
                // four is showing after this one closes.
                if(updateDialog!=null&&updateDialog.isShowing())
                    return;

                if(orientationDialog!=null&&orientationDialog.isShowing())
                    return;

                if(settingsDialog!=null&&settingsDialog.isShowing())
                    return;

                if(passDialog!=null&&passDialog.isShowing())
                    return;

                shared.main.overscan(false);
            }
        });

        updateDialog.show();
        shared.main.overscan(true);
    }

    /**
     * Shows the four orientation choices with the current one labelled. Each choice calls
     * shared.main.rotateDisplay with rotate_ plus its orientation code and then closes the dialog;
     * the close button only dismisses.
     */
    public void showOrientationDialog(final Context context) {

        Dialogs.this.dismissAllDialogs(false);

        if(orientationDialog!=null&&orientationDialog.isShowing())
            return;


        orientationDialog = new Dialog(context);
        orientationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        orientationDialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.orientation_dialog, null);
        orientationDialog.setContentView(view);
        orientationDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        orientationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView imgBG = orientationDialog.findViewById(R.id.imgBG);
        RelativeLayout dialogLayout=orientationDialog.findViewById(R.id.dialogMain);
        rotateDialog(context,dialogLayout,imgBG);

        Button btnLandscape = orientationDialog.findViewById(R.id.btn_landscape);
        Button btnPortrait = orientationDialog.findViewById(R.id.btn_portrait);
        Button btnReverseLandscape = orientationDialog.findViewById(R.id.btn_reverse_landscspe);
        Button btnReversePortrait = orientationDialog.findViewById(R.id.btn_reverse_portrait);
        Button btnClose = orientationDialog.findViewById(R.id.btn_close_orientation);
        TextView txtCurrentOrientation = orientationDialog.findViewById(R.id.txtCurrentOrientation);

        SpannableString spanString;

        // orientation values: 0 landscape, 1 portrait, 8 reverse landscape, 9 reverse portrait
        if(shared.main.orientation==0) {
            // The localized prefix is made bold by a span from 0 to its length, and the space and
            // orientation name after it stay plain. For a 20 character prefix, characters 0 to 19
            // are bold. An orientation outside the four values leaves the layout's text unchanged.
            spanString = new SpannableString(context.getString(R.string.lang_current_orientation)+" "+context.getString(R.string.lang_landscape));
            int length = context.getString(R.string.lang_current_orientation).length();
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, length, 0);
            txtCurrentOrientation.setText(spanString);
        }
        else if(shared.main.orientation==1) {
            spanString = new SpannableString(context.getString(R.string.lang_current_orientation)+" "+context.getString(R.string.lang_portrait));
            int length = context.getString(R.string.lang_current_orientation).length();
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0,length, 0);
            txtCurrentOrientation.setText(spanString);
        }
        else if(shared.main.orientation==8){
            spanString = new SpannableString(context.getString(R.string.lang_current_orientation)+" "+context.getString(R.string.lang_landscapeflipped));
            int length = context.getString(R.string.lang_current_orientation).length();
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, length, 0);
            txtCurrentOrientation.setText(spanString);
        }
        else if(shared.main.orientation==9) {
            spanString = new SpannableString(context.getString(R.string.lang_current_orientation)+" "+context.getString(R.string.lang_portraitflipped));
            int length = context.getString(R.string.lang_current_orientation).length();
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, length, 0);
            txtCurrentOrientation.setText(spanString);
        }

        btnLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rotate_ suffixes use the same codes as shared.main.orientation, and the
                // display is rotated before the dialog closes.
                shared.main.rotateDisplay("rotate_0");
                orientationDialog.dismiss();
            }
        });

        btnPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shared.main.rotateDisplay("rotate_1");
                orientationDialog.dismiss();
            }
        });

        btnReverseLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shared.main.rotateDisplay("rotate_8");
                orientationDialog.dismiss();
            }
        });

        btnReversePortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shared.main.rotateDisplay("rotate_9");
                orientationDialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationDialog.dismiss();
            }
        });

        orientationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Same overscan rule as the password, settings and update dialogs.
                if(orientationDialog!=null&&orientationDialog.isShowing())
                    return;

                if(passDialog!=null&&passDialog.isShowing())
                    return;

                if(settingsDialog!=null&&settingsDialog.isShowing())
                    return;

                if(updateDialog!=null&&updateDialog.isShowing())
                    return;

                shared.main.overscan(false);
            }
        });

        orientationDialog.show();
        shared.main.overscan(true);
    }

    //rotate dialog layouts/Images based on orientation
    private void rotateDialog(Context context,RelativeLayout dialogLayout, ImageView imgBG) {

        // The angle is the quarter-turn difference between the wanted orientation
        // (shared.main.orientation) and the reported one (getRealOrientation). With codes 0, 9, 8
        // and 1 taking positions 0, 1, 2 and 3, the angle is (wanted minus real) mod 4 times 90.
        // For example, wanted 0 and real 1 give (0 - 3) mod 4 = 1, which is 90 degrees.
        int realOrientation=shared.main.getRealOrientation();
        // Quarter turns swap width and height and pass (width - height)/2 and (height - width)/2
        // as offsets. With width 1920 and height 1080, 90 degrees gives 420, -420 and a 1080 by
        // 1920 size, while 0 and 180 keep 0, 0 and the full size.
        int width = shared.main.width;
        int height = shared.main.height;
        // The background follows the wanted orientation: bg for landscape codes 0 and 8, and
        // bg_port for portrait codes 1 and 9, loaded into imgBG with Glide. A code outside these
        // four rotates nothing and loads no background. An unrecognised real orientation skips the
        // rotation but still loads the image.
        switch (shared.main.orientation) {
            case 0:
                if (realOrientation == 0)
                    shared.main.rotateView(dialogLayout, 0, 0, 0, width, height);
                else if (realOrientation == 1)
                    shared.main.rotateView(dialogLayout, 90, (width - height) / 2, (height - width) / 2, height, width);
                else if (realOrientation == 8)
                    shared.main.rotateView(dialogLayout, 180, 0, 0, width, height);
                else if (realOrientation == 9)
                    shared.main.rotateView(dialogLayout, 270, (width - height) / 2, (height - width) / 2, height, width);

                Glide.with(context).load(R.drawable.bg).into(imgBG);

                break;

            case 8:
                if (realOrientation == 0)
                    shared.main.rotateView(dialogLayout, 180, 0, 0, width, height);
                else if (realOrientation == 1)
                    shared.main.rotateView(dialogLayout, 270, (width - height) / 2, (height - width) / 2, height, width);
                else if (realOrientation == 8)
                    shared.main.rotateView(dialogLayout, 0, 0, 0, width, height);
                else if (realOrientation == 9)
                    shared.main.rotateView(dialogLayout, 90, (width - height) / 2, (height - width) / 2, height, width);

                Glide.with(context).load(R.drawable.bg).into(imgBG);

                break;

            case 1:
                if (realOrientation == 0)
                    shared.main.rotateView(dialogLayout, 270, (width - height) / 2, (height - width) / 2, height, width);
                else if (realOrientation == 1)
                    shared.main.rotateView(dialogLayout, 0, 0, 0, width, height);
                else if (realOrientation == 8)
                    shared.main.rotateView(dialogLayout, 90, (width - height) / 2, (height - width) / 2, height, width);
                else if (realOrientation == 9)
                    shared.main.rotateView(dialogLayout, 180, 0, 0, width, height);

                Glide.with(context).load(R.drawable.bg_port).into(imgBG);

                break;
            case 9:
                if (realOrientation == 0)
                    shared.main.rotateView(dialogLayout, 90, (width - height) / 2, (height - width) / 2, height, width);
                else if (realOrientation == 1)
                    shared.main.rotateView(dialogLayout, 180, 0, 0, width, height);
                else if (realOrientation == 8)
                    shared.main.rotateView(dialogLayout, 270, (width - height) / 2, (height - width) / 2, height, width);
                else if (realOrientation == 9)
                    shared.main.rotateView(dialogLayout, 0, 0, 0, width, height);

                Glide.with(context).load(R.drawable.bg_port).into(imgBG);

                break;
        }

    }

    /**
     * Closes the dialogs in a fixed order; removeLog decides only whether the message dialog
     * closes too. Each dismissal triggers that dialog's own dismiss listener, which may turn
     * overscan off.
     */
    public void dismissAllDialogs(boolean removeLog) {
        dismissLoadingDialog();
        dismissMessageDialog(removeLog);
        dismissPassDialog();
        dismissSettingsDialog();
        dismissUpdateDialog();
        dismissOrientationDialog();
        dismissDownloadDialog();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Unlike the other helpers this one takes removeLog and does nothing when it is false.
     */
    public void dismissMessageDialog(boolean removeLog) {
        if (messageDialog != null && messageDialog.isShowing()&&removeLog) {
            messageDialog.dismiss();
        }
    }

    public void dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    /**
     * Also called by the 30 second timer when it finishes.
     */
    public void dismissPassDialog(){
        if(passDialog!=null&&passDialog.isShowing()){
            passDialog.dismiss();
        }
    }

    public void dismissSettingsDialog(){
        if(settingsDialog!=null&&settingsDialog.isShowing()){
            settingsDialog.dismiss();
        }
    }

    public void dismissUpdateDialog(){
        if(updateDialog!=null&&updateDialog.isShowing()){
            updateDialog.dismiss();
        }
    }

    public void dismissOrientationDialog(){
        if(orientationDialog!=null&&orientationDialog.isShowing()){
            orientationDialog.dismiss();
        }
    }

    /**
     * Stops the password timer so it cannot fire later, closes every dialog, the message one
     * included, and drops the messageDialog reference. The other fields keep their closed dialogs,
     * which the null-and-isShowing checks treat as not showing.
     */
    public void clean(){
        countDownPassDialogShowing.cancel();
        Dialogs.this.dismissAllDialogs(true);
        messageDialog=null;
    }

    /**
     * Masks the password field: the view displays a sequence with the real text's length that
     * returns a bullet at every position.
     */
    private static class HiddenPassTransformationMethod implements TransformationMethod {
        /**
         * U+2022, the bullet character, displayed in place of every typed character.
         */
        private char DOT = '\u2022';

        @Override
        public CharSequence getTransformation(final CharSequence charSequence, final View view) {
            return new PassCharSequence(charSequence);
        }

        /**
         * Focus changes need no handling, since the mask does not depend on focus.
         */
        @Override
        public void onFocusChanged(final View view, final CharSequence charSequence,
                                   final boolean b, final int i,
                                   final Rect rect) {

        }

        /**
         * Non-static, so it can read DOT from the enclosing instance. It uses the real text only
         * for its length.
         */
        private class PassCharSequence implements CharSequence {
            private final CharSequence charSequence;

            public PassCharSequence(final CharSequence charSequence) {
                this.charSequence = charSequence;
            }

            @Override
            public char charAt(final int index) {
                // index is ignored, so every position reads as the bullet.
                return DOT;
            }

            @Override
            public int length() {
                return charSequence.length();
            }

            @Override
            public CharSequence subSequence(final int start, final int end) {
                // Slices are wrapped again, so any part of the text the view asks for stays
                // masked.
                return new PassCharSequence(charSequence.subSequence(start, end));
            }
        }
    }

}
