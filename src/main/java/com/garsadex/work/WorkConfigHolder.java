/*
 * Holds the shared WorkConfig, built on first access to this class, which needs
 * setApplicationContext to have run first.
 */
package com.garsadex.work;

class WorkConfigHolder {
    static final WorkConfig instance = new WorkConfig();
}
