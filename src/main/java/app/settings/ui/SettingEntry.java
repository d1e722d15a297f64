/*
 * Immutable pair of a setting key and an int value that notifyAllListeners replays to sinks.
 */
package app.settings.ui;

import app.ar.drawing.SettingKey;

public final class SettingEntry {
    public final SettingKey key;
    public final int value;

    public SettingEntry(SettingKey key, int value) {
        this.key = key;
        this.value = value;
    }
}
