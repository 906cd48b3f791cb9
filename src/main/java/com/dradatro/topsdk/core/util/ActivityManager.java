/*
 * Process-wide list of open SDK activities behind a lazily created singleton. Activities call
 * addActivity and removeActivity themselves, and finishAllActivity finishes every activity still
 * listed and then empties the list.
 */
package com.dradatro.topsdk.core.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open SDK screens (TOPBaseActivity adds itself on create and removes itself on
 * destroy) so that all of them can be closed at once.
 */
public class ActivityManager {

    private static ActivityManager manager;

    /**
     * The list holds strong references, so an activity stays reachable until it is removed. Adding
     * the same activity twice keeps two entries, and each remove drops only one of them.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (manager == null) {
            synchronized (ActivityManager.class) {
                if (manager == null) {
                    manager = new ActivityManager();
                }
            }
        }
        return manager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有SDK页面
     */
    public void finishAllActivity() {
        // A copy is walked, since an activity may remove itself while finishing.
        for (Activity activity : new ArrayList<>(activities)) {
            // Activities that are already finishing are skipped, so finish is not called on them a
            // second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared at once instead of waiting for each onDestroy, so a later
        // finishAllActivity never sees these activities again.
        activities.clear();
    }
}
