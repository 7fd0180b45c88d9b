/*
 * Immutable Runnable that onVpnResult posts to the main looper; it holds one result's three values
 * and passes them unchanged to AuthManager.dispatch when run.
 */
package com.garsadex.auth;

/**
 * Carries one VPN result to AuthManager's dispatch on the main thread.
 */
class EventDispatch implements Runnable {
    final AuthManager manager;
    final int result;
    final int code;
    final String info;

    EventDispatch(AuthManager manager, int result, int code, String info) {
        this.manager = manager;
        this.result = result;
        this.code = code;
        this.info = info;
    }

    @Override
    public void run() {
        manager.dispatch(result, code, info);
    }
}
