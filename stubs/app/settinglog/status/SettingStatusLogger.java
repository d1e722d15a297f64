/*
 * Stand-in for the settings-status logger of the phone maker's analytics SDK. This build has no
 * analytics server, so it reports nothing.
 */
package app.settinglog.status;

public class SettingStatusLogger {
}
