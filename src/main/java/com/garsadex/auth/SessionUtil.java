/*
 * Deletes the session file whose path ConfigStore holds under Settings_SessionFile, doing nothing
 * when no file exists there.
 */
package com.garsadex.auth;

import com.garsadex.ssl.vpn.common.ConfigStore;

import java.io.File;

public class SessionUtil {

    public static void clearSessionFile() {
        String sessionFileStr = (String) ConfigStore.getInstance().get("Settings_SessionFile", "com.garsadex.easyapp.not_exist");

        File file = new File(sessionFileStr);
        if (file.exists()) {
            file.delete();
        }
    }
}
