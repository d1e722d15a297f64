/*
 * Maps three SettingKey preference names and five fixed item names to four-digit code strings, all
 * put once by the constructor.
 */
package app.settings.ui;

import app.ar.drawing.SettingKey;

import java.util.HashMap;

public final class ServiceCodeMap extends HashMap<String, String> {
    public ServiceCodeMap() {
        put(SettingKey.APP_SHORTCUT.key, "9101");
        put(SettingKey.LOCATION_TAG.key, "9102");
        put("permissions", "9106");
        put("tenor_privacy_policy", "9107");
        put("giphy_privacy_policy", "9108");
        put(SettingKey.GIF_PRIVACY_POLICY_SETTINGS.key, "9109");
        put("contact_us", "9104");
        put("about_camera", "9103");
    }
}
