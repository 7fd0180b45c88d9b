/*
 * Listener that HookedApplication calls with each onTrimMemory level it receives.
 */
package com.garsadex.classloaderhook;

public interface TrimMemoryCallback {
    void onTrimMemory(int level);
}
