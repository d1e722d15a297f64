/*
 * Setting identifiers. Constants built with true carry a key string equal to their name in
 * lowercase, so BACK_PREVIEW_RATIO gives "back_preview_ratio"; the other constants have a null
 * key.
 */
package app.ar.drawing;

import java.util.Locale;

public enum SettingKey {
    LOCATION_TAG(true),
    APP_SHORTCUT(true),
    CALL_STATUS(false),
    PEN_MODE(false),
    PEN_POPUP_MODE(false),
    PEN_SOUND_MUTE(false),
    TEXT_MODE(false),
    GIF_MODE(false),
    PICKING_MODE(false),
    ERASER_MODE(false),
    FOCUS_MODE(false),
    SUB_SCREEN_PRESENTATION(false),
    CAMERA_ID(false),
    CAMERA_FACING(false),
    BACK_PREVIEW_RATIO(true),
    FRONT_PREVIEW_RATIO(true),
    CAPTURE_VIEW_MODE(true),
    GIF_PRIVACY_POLICY_SETTINGS(true);

    public final String key;

    SettingKey(boolean hasKey) {
        // Locale.US keeps the lowercase key the same whatever locale the device uses.
        this.key = hasKey ? name().toLowerCase(Locale.US) : null;
    }
}
