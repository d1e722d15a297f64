/*
 * Callback that receives a SettingKey together with an int value, one update per call.
 */
package app.ar.drawing;

public interface EventSink {
    void onCameraSettingChanged(SettingKey settingKey, int value);
}
