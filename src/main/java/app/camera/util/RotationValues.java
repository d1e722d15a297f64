/*
 * Holds a read-only map from the Integer keys 0 to 3 to RotationValue instances, built once when
 * the class loads. A lookup of any other key returns null, and any attempt to change the map
 * throws UnsupportedOperationException.
 */
package app.camera.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class RotationValues {
    public static final Map VALUES;

    static {
        RotationValue rotationValue = new RotationValue(0);
        RotationValue rotationValue2 = new RotationValue(1);
        RotationValue rotationValue3 = new RotationValue(2);
        RotationValue rotationValue4 = new RotationValue(3);
        HashMap map = new HashMap();
        map.put(0, rotationValue);
        map.put(1, rotationValue2);
        map.put(2, rotationValue3);
        map.put(3, rotationValue4);
        VALUES = Collections.unmodifiableMap(map);
    }
}
