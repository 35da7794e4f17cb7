/*
 * Collects named icons from any thread under a lock and mirrors them on the UI thread into one
 * badge, created on first use and pinned to the bottom-right of the activity's content view.
 */
package valbetro.easysignage;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Small badges in the screen's corner for work in progress (such as "upgrade"), shown while the
 * settings allow screen notifications.
 */
public class ScreenNotification {
    private final CommonMainActivity main;
    /**
     * Insertion-ordered set: icons show in the order added, and an icon added twice is cleared by
     * a single removal.
     */
    private final Set<String> icons = new LinkedHashSet<>();
    private TextView badge;

    public ScreenNotification(CommonMainActivity main) {
        this.main = main;
    }

    public synchronized void addIconNotification(String icon) {
        icons.add(icon);
        refresh();
    }

    public synchronized void removeIconNotification(String icon) {
        icons.remove(icon);
        refresh();
    }

    private void refresh() {
        // Built while the caller still holds the lock, so the posted runnable shows this snapshot
        // even if icons changes before it runs.
        final String text = String.join("  ", icons);
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (badge == null) {
                    badge = new TextView(main);
                    badge.setTextColor(Color.WHITE);
                    badge.setBackgroundColor(0xCC04416E);
                    badge.setPadding(12, 6, 12, 6);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                    ((ViewGroup) main.findViewById(android.R.id.content)).addView(badge, params);
                }
                badge.setText(text);
                // The setting is read on each refresh, so a change takes effect at the next add or
                // remove.
                badge.setVisibility(main.loadedSettings.screen_notification && !text.isEmpty() ? TextView.VISIBLE : TextView.GONE);
            }
        });
    }
}
