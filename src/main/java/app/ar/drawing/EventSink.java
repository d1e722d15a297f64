package app.ar.drawing;

/**
 * Receives a setting key together with an int value for it.
 */
public interface EventSink {
    void onEvent(SettingKey settingKey, int value);
}
