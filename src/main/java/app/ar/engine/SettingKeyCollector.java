package app.ar.engine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's setting-key collector: for each preferences file, the set of keys whose values the
 * status log reads from that file.
 */
public final class SettingKeyCollector {
    public final Map<String, Set<String>> keysByPrefsFile = new HashMap<>();

    public final SettingKeyCollector add(String prefsFile, String key) {
        Set<String> keys = keysByPrefsFile.get(prefsFile);
        if (keys == null) {
            keys = new HashSet<>();
            keysByPrefsFile.put(prefsFile, keys);
        }
        keys.add(key);
        return this;
    }
}
