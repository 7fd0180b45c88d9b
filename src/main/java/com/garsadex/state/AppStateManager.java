package com.garsadex.state;

import com.garsadex.ssl.vpn.common.PreferenceStore;

/**
 * Keeps the hooked app's auth state in the app preferences, which every process of the app reads.
 */
public class AppStateManager {
    private static final AppStateManager instance = new AppStateManager();

    public static AppStateManager getInstance() {
        return instance;
    }

    public void update(AppState state) {
        PreferenceStore.put("AppState.Authed", state.authed);
    }
}
