package app.ar.drawing;

/**
 * The drawing settings a presenter keeps as its model.
 */
public interface SettingsModel {
}
