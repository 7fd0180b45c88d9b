/*
 * The task reads and clears AuthorManager's selecting flag through the handler. If a selection
 * result or a reset already cleared it, the task does nothing, so only the first of the three
 * acts.
 */
package com.garsadex.auth;

/**
 * Fires 60 s after a line selection started: if no line was picked by then, the VPN is initialised
 * again on the current one.
 */
final class SelectLineTimeoutTask implements Runnable {
    final AuthorHandler handler;

    SelectLineTimeoutTask(AuthorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.authorManager.selecting) {
            handler.authorManager.selecting = false;
            handler.selectLine(0);
        }
    }
}
