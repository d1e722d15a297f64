/*
 * Stand-in for the settings-status logger registry of the phone maker's analytics SDK: holds the
 * logger that records which settings the user has.
 */
package app.settinglog;

import app.settinglog.status.SettingStatusLogger;

public class SettingLogManager {
    private static final SettingLogManager INSTANCE = new SettingLogManager();

    public final Object logger = new SettingStatusLogger();

    private SettingLogManager() {
    }

    public static SettingLogManager getInstance() {
        return INSTANCE;
    }
}
