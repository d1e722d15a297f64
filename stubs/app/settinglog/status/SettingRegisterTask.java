/*
 * Stand-in for the task that registers the user's settings with the phone maker's analytics SDK.
 * This build has no analytics server, so running the task sends nothing.
 */
package app.settinglog.status;

import java.util.Map;

public class SettingRegisterTask implements Runnable {
    public SettingRegisterTask(SettingStatusLogger logger, Map settings, int type) {
    }

    @Override
    public void run() {
    }
}
