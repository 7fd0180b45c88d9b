/*
 * Holds the shared PullAWorkManager, built when this holder class is first used.
 */
package com.garsadex.work;

class PullAWorkManagerHolder {
    static final PullAWorkManager instance = new PullAWorkManager();
}
