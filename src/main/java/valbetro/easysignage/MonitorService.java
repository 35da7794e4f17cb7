package valbetro.easysignage;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.List;

/**
 * Watchdog: while it runs, it relaunches MainActivity whenever another package's activity is on
 * top.
 */
public class MonitorService extends Service {
    Handler handler;
    public MonitorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Created in onCreate, so the checks run on the main thread's looper.
        handler = new Handler();
        // 5 * 60 * 1000 = 300,000 ms between checks; the first check also waits that long.
        int periodicTime = 5*60*1000;
        // Every five minutes, bring the app back to the front if it isn't there.
        final Runnable r = new Runnable() {
            public void run() {
                SentryLogcatAdapter.e("xxxxx", "xxxxx");
                String currentApp = getPackageName();
                if (!isForeground(currentApp)){
                    Intent it = new Intent(MonitorService.this, MainActivity.class);
                    // Required to start an activity from a service context.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                }
                // The runnable re-posts itself after every check, so the loop lasts as long as the
                // service; onDestroy removes it.
                handler.postDelayed(this, periodicTime);
            }
        };

        handler.postDelayed(r, periodicTime);
        super.onCreate();
    }

    public boolean isForeground(String myPackage) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // If the system service can't answer, report foreground so no relaunch is forced.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo;
        try {
            // Only the top task is asked for. A null or empty result counts as not foreground and
            // triggers a relaunch.
            runningTaskInfo = manager.getRunningTasks(1);
        } catch (RuntimeException e) {
            SentryLogcatAdapter.e("xxxeasysignage",
                    "MonitorService.isForeground: system not available, skipping tick", e);
            return true;
        }
        if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
            ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
            return componentInfo.getPackageName().equals(myPackage);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, which restarts the watchdog
        // loop.
        return START_STICKY;
    }
}
