/*
 * Compares the version on a server-side software record with the installed version code, downloads
 * the new APK into the app's external files directory, and then installs it either through the
 * system installer prompt or, for unattended updates, through a device-specific route. Callers
 * first use checkForUpdates, which sets the context, APK path and versions that every later method
 * reads, and then downloadAPK. The download task writes new.apk and, on success, hands off to
 * startUpdate or autoUpdateTask. autoUpdateTask picks one route from root state or the
 * manufacturer string. Most vendor routes first copy the APK to shared storage through
 * getVendorAccessibleApkPath, so that a process outside the app can read it.
 */
package util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import valbetro.easysignage.shared;

import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import objects.Software;

/**
 * Holds per-update state, so checkForUpdates must run on an instance before any download or
 * install method, otherwise apkPath and context are null.
 */
public class updater {

	/**
	 * Set only by checkForUpdates and never reset to false, so a reused instance keeps reporting
	 * an update.
	 */
	public boolean hasUpdate = false;
	/**
	 * Absolute path of the downloaded file; the download, the staging copies and every install
	 * route all read this same file.
	 */
	String apkPath;
	Context context;
	Software software;
	int currentVersion;
	/**
	 * Checked before the download starts and between chunks, so setting it stops the loop after
	 * the current 1024-byte chunk.
	 */
	boolean cancelUpdate = false;
	/**
	 * Chooses in onPostExecute between the interactive installer (false) and the vendor or root
	 * route (true).
	 */
	boolean isAutoUpdate = false;
	ProgressBar downloadBar;
	TextView downloadPercentage;
	/**
	 * One helper per vendor, created with the updater and reused across updates.
	 */
	private final Philips philips = new Philips();
	private final TCL tcl = new TCL();
	private final Promethean promethean = new Promethean();
	private final Giada giada = new Giada();
	private final Hisense hisense = new Hisense();

	/**
	 * Runs the unattended install off the UI thread, because the root route waits on shell
	 * processes and the copy steps do file I/O.
	 */
	class autoUpdateTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... values) {
			final String vendor = shared.main.getManufacturer();

			// Root is tested first, so a rooted device of any manufacturer uses the shell install.
			// A manufacturer with no match returns false and nothing is installed.
			if (shared.main.isRooted()) return startRootedAutoUpdate();
			else if (Philips.isPhilips(vendor)) return startPhilipsAutoUpdate();
			else if (vendor.equalsIgnoreCase("FPD")) return startTCLAutoUpdate();
			else if (vendor.equalsIgnoreCase("Promethean")) return startPrometheanAutoUpdate();
			else if (vendor.equalsIgnoreCase("ViewSonic")) return startViewSonicAutoUpdate();
			else if (vendor.equalsIgnoreCase("Giada")) return startGiadaAutoUpdate();
			else if (Hisense.isHisense(vendor)) return startHisenseAutoUpdate();
			else return false;
		}
	}

	public updater() {
	}

	/**
	 * Any difference counts as an update, higher or lower. For example, a server version of 41
	 * against an installed 42 still sets hasUpdate.
	 */
	public void checkForUpdates(Context context, Software software, boolean isAutoUpdate) {
		this.context = context;
		this.software = software;
		this.isAutoUpdate = isAutoUpdate;
		this.apkPath = context.getExternalFilesDir(null) + "/new.apk";
		this.currentVersion = DeviceInfo.getVersionCode(context);

		if (software.version != currentVersion)
			this.hasUpdate = true;
	}

	/**
	 * Progress views given here are updated from onProgressUpdate; this variant adds no
	 * notification, although onPostExecute still removes the "upgrade" one.
	 */
	public void downloadAPK(ProgressBar downloadBar, TextView downloadPercentage) {
		this.downloadBar = downloadBar;
		this.downloadPercentage = downloadPercentage;

		// Removes a previous new.apk before the task writes it again.
		deleteExistingAPK();
		new DownloadFileFromURL().execute();
	}

	/**
	 * Leaves downloadBar and downloadPercentage as they were, so with no views set the progress
	 * updates touch no UI.
	 */
	public void downloadAPK() {
		shared.main.notification.addIconNotification("upgrade");
		deleteExistingAPK();
		new DownloadFileFromURL().execute();
	}

	private void deleteExistingAPK() {
		File file = new File(this.apkPath);

		if (file.exists())
			file.delete();
	}


	/**
	 * Opens the system package installer on apkPath; this needs a user to confirm, unlike the auto
	 * routes.
	 */
	private void startUpdate() {
		File file = new File(this.apkPath);
		Uri apkURI;
		Intent intent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			apkURI = FileProvider.getUriForFile(this.context, shared.main.getApplicationContext().getPackageName() + ".provider", file);
			intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			intent.setData(apkURI);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			this.context.startActivity(intent);
		} else {
			// Below API 24 a plain file URI works, and NEW_TASK lets the intent start from a
			// non-activity context.
			apkURI = Uri.fromFile(file);
			intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
			intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		}
	}

	private boolean startPhilipsAutoUpdate() {
		Log.e("startPhilipsAutoUpdate", this.apkPath);

		try {
			// The vendor installer gets a staged shared-storage copy when one can be made,
			// otherwise the private path.
			String installPath = getVendorAccessibleApkPath(this.apkPath);
			Log.e("startPhilipsAutoUpdate", "install path: " + installPath);
			this.philips.updateApk(installPath);
			return true;
		} catch (Exception err) {
			Log.e("ERROR UPDATER Philips", err.toString());
		}

		return false;
	}

	private boolean startTCLAutoUpdate() {
		Log.e("startTCLAutoUpdate", this.apkPath);

		try {
			String installPath = getVendorAccessibleApkPath(this.apkPath);
			boolean accepted = this.tcl.updateApk(installPath);
			if (!accepted) {
				Log.e("startTCLAutoUpdate", "TCL update command was not accepted for path: " + installPath);
			}
			return accepted;
		} catch (Exception err) {
			Log.e("ERROR UPDATER TCL", err.toString());
		}

		return false;
	}

	/**
	 * This route still goes through the interactive installer intent, after the helper's
	 * preparation step. An exception from either step returns false.
	 */
	private boolean startPrometheanAutoUpdate() {
		Log.e("startPrometheanAutoUpdate", this.apkPath);

		try {
			this.promethean.prepareApkInstall();

			// Start the installer on the UI thread when the main activity is available
			if (shared.main != null) {
				// startActivity is posted to the UI thread because this method runs on
				// autoUpdateTask's background thread.
				shared.main.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startUpdate();
					}
				});
			} else {
				startUpdate();
			}
			return true;
		} catch (Exception err) {
			Log.e("ERROR UPDATER Promethean", err.toString());
		}

		return false;
	}

	private boolean startViewSonicAutoUpdate() {
		Log.e("startViewSonicAutoUpdate", this.apkPath);

		try {
			String installPath = getVendorAccessibleApkPath(this.apkPath);
			// The reboot flag and alarm are set before the install command, so they are already in
			// place if the install ends this process. They are undone on rejection or on any
			// Throwable.
			scheduleViewSonicRebootAfterUpdate();
			boolean accepted = new ViewSonic().updateApk(installPath);
			if (!accepted) {
				Log.e("startViewSonicAutoUpdate", "ViewSonic update command was not accepted for path: " + installPath);
				clearViewSonicRebootAfterUpdate();
				return false;
			}
			return true;
		} catch (Throwable err) {
			Log.e("ERROR UPDATER ViewSonic", err.toString());
			clearViewSonicRebootAfterUpdate();
		}

		return false;
	}

	private boolean startGiadaAutoUpdate() {
		Log.e("startGiadaAutoUpdate", this.apkPath);

		try {
			String installPath = getVendorAccessibleApkPath(this.apkPath);
			boolean accepted = this.giada.updateApk(installPath);
			if (!accepted) {
				Log.e("startGiadaAutoUpdate", "Giada install command was not accepted for path: " + installPath);
			}
			return accepted;
		} catch (Throwable err) {
			Log.e("ERROR UPDATER Giada", err.toString());
		}

		return false;
	}

	private boolean startHisenseAutoUpdate() {
		Log.e("startHisenseAutoUpdate", this.apkPath);

		try {
			// This route passes the private app path directly, without staging a shared copy.
			boolean accepted = this.hisense.updateApk(this.apkPath);
			if (!accepted) {
				Log.e("startHisenseAutoUpdate", "Hisense install command was not accepted for path: " + this.apkPath);
			}
			return accepted;
		} catch (Throwable err) {
			Log.e("ERROR UPDATER Hisense", err.toString());
		}

		return false;
	}

	/**
	 * Stores a reboot-after-update flag and sets an alarm that relaunches the app's launch
	 * activity. The delay is 120000 ms, so an install at 10:00:00 wakes the device at 10:02:00.
	 */
	private void scheduleViewSonicRebootAfterUpdate() {
		if (this.context == null) {
			return;
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		preferences.edit()
				.putBoolean(ViewSonic.PREF_REBOOT_AFTER_UPDATE, true)
				.apply();

		Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
		if (launchIntent == null) {
			Log.e("startViewSonicAutoUpdate", "Unable to schedule ViewSonic post-update reboot: launch intent is null.");
			return;
		}

		// CLEAR_TOP together with NEW_TASK brings the launch activity up as a fresh task from the
		// alarm.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_UPDATE_CURRENT with the fixed request code means a second call reuses the same
		// PendingIntent, and AlarmManager replaces the earlier alarm rather than adding one.
		int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 1604, launchIntent, pendingIntentFlags);
		AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 120000, pendingIntent);
		}
	}

	/**
	 * Resets only the preference flag.
	 */
	private void clearViewSonicRebootAfterUpdate() {
		if (this.context == null) {
			return;
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		preferences.edit().putBoolean(ViewSonic.PREF_REBOOT_AFTER_UPDATE, false).apply();
	}

	/**
	 * Tries three places in order: a MediaStore Downloads entry on API 29+, then on older versions
	 * a direct copy into public Downloads, then into the storage root. The first success wins. If
	 * the source is missing or every copy fails, the original path is returned unchanged.
	 */
	private String getVendorAccessibleApkPath(String originalApkPath) {
		File source = new File(originalApkPath);
		if (!source.exists()) {
			Log.e("stageApkForVendor", "Source APK does not exist: " + originalApkPath);
			return originalApkPath;
		}

		String downloadsPath = copyToPublicDownloads(source);
		if (downloadsPath != null) {
			Log.i("stageApkForVendor", "Using MediaStore Downloads APK path for vendor install: " + downloadsPath);
			return downloadsPath;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "easysignage_update.apk");
			File sdcardDir = new File(Environment.getExternalStorageDirectory(), "easysignage_update.apk");

			for (File candidate : new File[] { downloadDir, sdcardDir }) {
				if (copyFile(source, candidate)) {
					Log.i("stageApkForVendor", "Using shared APK path for vendor install: " + candidate.getAbsolutePath());
					return candidate.getAbsolutePath();
				}
			}
		}

		Log.w("stageApkForVendor", "Could not copy APK to shared storage, fallback to original path.");
		return originalApkPath;
	}

	/**
	 * Returns a readable filesystem path for a new Downloads entry, or null when the context is
	 * missing, the API is below 29, or any step fails.
	 */
	private String copyToPublicDownloads(File sourceApk) {
		if (this.context == null) {
			return null;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return null;
		}

		// A millisecond suffix gives each staged copy its own name, so it never collides with an
		// earlier entry.
		String fileName = "easysignage_update_" + System.currentTimeMillis() + ".apk";
		Uri insertedUri = null;

		try {
			ContentValues metadata = new ContentValues();
			metadata.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
			metadata.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.android.package-archive");
			metadata.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
			// IS_PENDING=1 keeps the entry hidden from other apps until the bytes are written; it
			// is cleared after the copy.
			metadata.put(MediaStore.MediaColumns.IS_PENDING, 1);

			insertedUri = this.context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, metadata);
			if (insertedUri == null) {
				Log.w("stageApkForVendor", "MediaStore insert returned null URI.");
				return null;
			}

			try (InputStream in = SentryFileInputStream.Factory.create(new FileInputStream(sourceApk), sourceApk);
			     java.io.OutputStream out = this.context.getContentResolver().openOutputStream(insertedUri, "w")) {
				// openOutputStream may return null, which is treated as a failed copy.
				if (out == null) {
					Log.w("stageApkForVendor", "MediaStore output stream is null.");
					return null;
				}

				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				out.flush();
			}

			ContentValues complete = new ContentValues();
			complete.put(MediaStore.MediaColumns.IS_PENDING, 0);
			this.context.getContentResolver().update(insertedUri, complete, null, null);

			// The DATA column gives the real file path that vendor installers expect. When it is
			// empty, the path is built from the public Downloads directory and the chosen name.
			String filePath = queryDataColumn(insertedUri);
			if (filePath != null && !filePath.trim().isEmpty()) {
				return filePath;
			}

			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;
		} catch (Exception err) {
			Log.w("stageApkForVendor", "MediaStore copy failed: " + err);
			// Deleting the inserted row keeps a failed copy from leaving a half-written entry in
			// Downloads.
			if (insertedUri != null) {
				try {
					this.context.getContentResolver().delete(insertedUri, null, null);
				} catch (Exception ignored) {
					// ignored
				}
			}
		}

		return null;
	}

	/**
	 * Returns null on a missing row, a missing column or any query exception, so callers fall back
	 * to their own path.
	 */
	private String queryDataColumn(Uri uri) {
		if (this.context == null) {
			return null;
		}

		try (Cursor cursor = this.context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception ignored) {
			// ignored
		}

		return null;
	}

	/**
	 * Overwrites the target rather than appending. Success is judged by existence, a length equal
	 * to the source and readability, so a partial copy returns false.
	 */
	private boolean copyFile(File source, File target) {
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				Log.w("stageApkForVendor", "Unable to create dir: " + parent.getAbsolutePath());
				return false;
			}

			try (InputStream in = new FileInputStream(source); OutputStream out = SentryFileOutputStream.Factory.create(new FileOutputStream(target, false), target, false)) {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				out.flush();
			}

			// For example, a 5,242,880-byte source copied as 4,194,304 bytes fails the length
			// check.
			return target.exists() && target.length() == source.length() && target.canRead();
		} catch (Exception err) {
			Log.w("stageApkForVendor", "Copy failed to " + target.getAbsolutePath() + ": " + err);
		}
		return false;
	}

	private boolean startVestelAutoUpdate(){
		try {
			shared.main.vestel.updateApk(this.software.url);
			return true;
		}catch(Exception err){
			Log.e("ERROR UPDATER Vestel", err.toString());
		}

		return false;
	}

	private boolean startAminoAutoUpdate(){
		try {
			shared.main.amino.updateApk(this.software.url);
			return true;
		}catch(Exception err){
			Log.e("ERROR UPDATER Amino", err.toString());
		}

		return false;
	}

	/**
	 * Asks a root shell whether the path is readable; only output that trims to exactly "OK"
	 * counts as readable, and any exception reads as not readable.
	 */
	private boolean suCanReadFile(String path) {
		try {
			String res = Shell.execRoot("[ -r \"" + path + "\" ] && echo OK || echo FAIL");
			return res != null && res.trim().equals("OK");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Streams the file from this process into the stdin of a root cat, so the destination is
	 * written by root even where this process cannot write it. chmod 0644 then lets other
	 * processes read it.
	 */
	private boolean copyApkToSdcardByPipe(String srcPath, String dstPath){
		File f = new File(srcPath);
		if (!f.exists()) return false;
		try {
			try (InputStream in = SentryFileInputStream.Factory.create(new FileInputStream(f), f)) {
				// su -c "cat > /sdcard/new.apk && chmod 0644 /sdcard/new.apk"
				String[] cmd = new String[]{"su", "-c", "cat > \"" + dstPath + "\" && chmod 0644 \"" + dstPath + "\""};
				Process p = null;
				try {
					p = Runtime.getRuntime().exec(cmd);
					try (OutputStream out = p.getOutputStream()) {
						byte[] buf = new byte[65536];
						int n;
						while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
						out.flush();
					}
					// hiba kiolvasás (debug)
					try(BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream()))){
						String line;
						while ((line = err.readLine()) != null) System.err.println("su ERR: " + line);
					}
					// stdin is closed and stderr drained before waiting, so cat sees end of input
					// and the process cannot block on a full error pipe. Only exit code 0 counts
					// as success.
					int code = p.waitFor();
					return code == 0;
				} finally {
					// Destroys the process even when copying or waiting throws.
					if (p != null) p.destroy();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Installs silently through pm under su. If root cannot read the private path, the APK is
	 * first piped to /sdcard/new.apk and that copy is installed instead.
	 */
	private boolean startRootedAutoUpdate() {
		final File apkFile = new File(this.apkPath);
		if (!apkFile.exists()) {
			System.err.println("APK file not found: " + this.apkPath);
			return false;
		}

		String installPath = this.apkPath;
		if (!suCanReadFile(installPath)) {
			boolean copied = copyApkToSdcardByPipe(this.apkPath, "/sdcard/new.apk");
			if (!copied) {
				System.err.println("Pipe copy to /sdcard/new.apk failed.");
				return false;
			}
			installPath = "/sdcard/new.apk";
		}

		try {
			// Interaktív root shell
			Process suProcess = Runtime.getRuntime().exec("su");

			// 1 s múlva fut a pm install -r -d -f, majd am start indítja az appot
			final String launchPkg = shared.main.getPackageName();
			// nohup, sleep 1 and the trailing & detach the install from this shell, so the shell
			// can exit before pm replaces the running app. -r replaces the app and -d allows a
			// lower version code. am start then relaunches the main activity after a successful
			// install.
			final String cmd =
					"nohup sh -c 'sleep 1 && pm install -r -d -f \"" + installPath + "\" && " +
							"am start -n " + launchPkg + "/valbetro.easysignage.MainActivity' > /dev/null 2>&1 &";

			// Closing stdin ends the interactive su shell, which lets the reads below reach end of
			// stream.
			try (BufferedWriter stdin = new BufferedWriter(new OutputStreamWriter(suProcess.getOutputStream()))) {
				stdin.write(cmd);
				stdin.newLine();
				stdin.flush();
			}

			// Kimenet / hibak olvasasa (debughoz)
			BufferedReader stderr = new BufferedReader(new InputStreamReader(suProcess.getErrorStream()));
			BufferedReader stdout = new BufferedReader(new InputStreamReader(suProcess.getInputStream()));

			String line;
			boolean sawFailure = false;
			// Output of the background job goes to /dev/null, so these reads see only the su
			// shell's own messages. A line containing "Failure" marks the attempt as failed.
			while ((line = stderr.readLine()) != null) {
				System.err.println("ERROR: " + line);
				if (line.contains("Failure")) sawFailure = true;
			}
			while ((line = stdout.readLine()) != null) {
				System.out.println("OUTPUT: " + line);
			}

			int exitCode = suProcess.waitFor(); // csak a nohup indulását kapjuk meg
			// A true result means only that the background install was launched, not that pm
			// finished.
			if (exitCode == 0 && !sawFailure) {
				return true;
			} else {
				System.err.println("Command failed with exit code: " + exitCode);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Downloads software.url into apkPath off the UI thread, reporting percentages and handing a
	 * finished file to the install step.
	 */
	class DownloadFileFromURL extends AsyncTask<Void, Integer, Boolean> {
		int count;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... val) {
			// A cancel flag already set skips the whole download.
			if(cancelUpdate) return false;

			// Vestel and Amino install straight from the URL: nothing is downloaded here, so there
			// is no new.apk for onPostExecute to install.
			final String vendor = shared.main.getManufacturer();
			if(vendor.equalsIgnoreCase("Vestel")) { startVestelAutoUpdate(); return false; }
			if(vendor.equalsIgnoreCase("Amino")) { startAminoAutoUpdate(); return false; }

			try {

				URL url = new URL(software.url);
				URLConnection connection = url.openConnection();
				connection.connect();
				// The length comes from this connection and is -1 when the server sends none. The
				// bytes are read through url.openStream(), which opens a second connection.
				int lengthOfFile = connection.getContentLength();

				// input stream to read file - with 8k buffer, output stream to write file; both
				// are closed however the download ends
				try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
					 OutputStream output = SentryFileOutputStream.Factory.create(new FileOutputStream(apkPath), apkPath)) {

					byte[] data = new byte[1024];
					// total is a long because total*100 overflows an int beyond about 21 MB. For
					// example, 30,000,000 * 100 = 3,000,000,000. With a length of 4,000,000 and
					// 1,000,000 bytes read, the bar shows 25.
					long total = 0;

					// writing data to file
					while (!cancelUpdate && ((count = input.read(data)) != -1)) {
						total += count;
						output.write(data, 0, count);

						// publishing the progress....
						// After this onProgressUpdate will be called; a server that gives no length
						// gives no percentage
						if (lengthOfFile > 0)
							publishProgress((int)(total * 100/lengthOfFile));
					}

					// flushing output
					output.flush();
				}

				// still returning if cancelled
				if(cancelUpdate)
					return false;
			}catch (Exception e) {
				// Any network or file error gives false, so onPostExecute installs nothing.
				Log.e("ERROR UPDATER download", e.toString());
				return false;
			}

			// Reached only after the whole stream was read without cancellation.
			return true;
		}

		/**
		 * Updating progress bar
		 **/
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread and skips silently when no views were supplied.
			if(downloadBar != null && downloadPercentage != null) {
				downloadBar.setProgress(progress[0]);
				downloadPercentage.setText(progress[0] + " %");
			}
		}

		/**
		 * Downloaded APK
		 **/
		@Override
		protected void onPostExecute(Boolean download) {
			// The notification is removed whether the download succeeded or not.
			shared.main.notification.removeIconNotification("upgrade");
			if(download) {
				// Manual updates open the installer prompt. Auto updates start a new
				// autoUpdateTask, so that the vendor or root work leaves the UI thread.
				if(!isAutoUpdate) startUpdate();
				else{
					new autoUpdateTask().execute();
				}
			}
		}
	}
}
