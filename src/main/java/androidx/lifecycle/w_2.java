package androidx.lifecycle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's setting-key collector (kept under the name its callers use): for each preferences
 * file, the set of keys whose values the status log reads from that file.
 */
public final class w_2 {
    public final Map<String, Set<String>> a = new HashMap<>();

    public final w_2 a(String prefsFile, String key) {
        Set<String> keys = a.get(prefsFile);
        if (keys == null) {
            keys = new HashSet<>();
            a.put(prefsFile, keys);
        }
        keys.add(key);
        return this;
    }
}
