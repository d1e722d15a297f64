package standin.vizar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the native objects behind the scene metadata handles of the VizARProcessor
 * library: each handle (never 0) names a map of values the Java side sets and reads back, and a
 * handle serializes to and from a file in the scene folder.
 */
public final class NativeStore {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Map<String, Object>> OBJECTS = new ConcurrentHashMap<>();
    private static Object application;
    static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private NativeStore() {
    }

    /** A new object of the given game node type; each test (each new application) starts with none. */
    public static synchronized long create(int gameNodeType) {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            OBJECTS.clear();
        }
        long handle = NEXT.getAndIncrement();
        Map<String, Object> values = new ConcurrentHashMap<>();
        values.put("gameNodeType", gameNodeType);
        OBJECTS.put(handle, values);
        return handle;
    }

    public static void put(long handle, String key, Object value) {
        Map<String, Object> values = OBJECTS.get(handle);
        if (values != null && value != null) {
            values.put(key, value);
        } else if (values != null) {
            values.remove(key);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(long handle, String key, T fallback) {
        Map<String, Object> values = OBJECTS.get(handle);
        Object value = values == null ? null : values.get(key);
        return value == null ? fallback : (T) value;
    }

    /** A copy of a stored float array, or of the fallback. */
    static float[] floats(long handle, String key, float[] fallback) {
        float[] value = get(handle, key, fallback);
        return value == null ? null : value.clone();
    }

    static boolean exists(long handle) {
        return OBJECTS.containsKey(handle);
    }

    static void destroy(long handle) {
        OBJECTS.remove(handle);
    }

    /** The handle whose game node ID is the given one, or 0. */
    public static long findByGameNodeId(String gameNodeId) {
        for (Map.Entry<Long, Map<String, Object>> entry : OBJECTS.entrySet()) {
            if (gameNodeId != null && gameNodeId.equals(entry.getValue().get("gameNodeID"))) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /** Writes the object's values to folder/<game node ID>. */
    static void save(long handle, String folder) {
        Map<String, Object> values = OBJECTS.get(handle);
        if (values == null) {
            return;
        }
        File file = new File(folder, String.valueOf(values.getOrDefault("gameNodeID", handle)));
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new HashMap<>(values));
        } catch (IOException e) {
            System.err.println("NativeStore: cannot write " + file + ": " + e);
        }
    }

    /** Reads values written by save from folder/name into the object. */
    @SuppressWarnings("unchecked")
    static void load(long handle, String folder, String name) {
        Map<String, Object> values = OBJECTS.get(handle);
        File file = new File(folder, name);
        if (values == null || !file.isFile()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            values.putAll((Map<String, Object>) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            System.err.println("NativeStore: cannot read " + file + ": " + e);
        }
    }
}
