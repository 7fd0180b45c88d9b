/*
 * Marks the app as in the background when the system reports a trim level of UI-hidden or higher
 * while no activity is resumed; ActivityLifecycleMonitor clears the flag on the next resume.
 */
package com.garsadex.activitylock;

import android.content.ComponentCallbacks2;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.classloaderhook.TrimMemoryCallback;

class TrimMemoryListener implements TrimMemoryCallback {
    
    
    final ActivityMonitor activityMonitor;

    TrimMemoryListener(ActivityMonitor activityMonitor) {
        this.activityMonitor = activityMonitor;
    }
    
    @Override
    public void onTrimMemory(int level) {
        Log.debug("ActivityMonitor", "onTrimMemory: " + level);
        // The trim level alone is not enough: topActivity must also be null, as onActivityPaused
        // leaves it.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && activityMonitor.topActivity == null) {
            Log.info("ActivityMonitor", "into background");
            activityMonitor.inBackground = true;
        }
    }
}
