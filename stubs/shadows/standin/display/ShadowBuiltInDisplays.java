package standin.display;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.hardware.display.DisplayManager;
import android.view.Display;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The phone maker's display category of built-in displays (the main screen and, on a fold phone, its cover screen):
 * every display of the device here (Robolectric's displays are its built-in screens). Other categories answer as
 * Android does.
 */
@Implements(DisplayManager.class)
public class ShadowBuiltInDisplays extends ShadowDisplayManager {
    private static final String BUILT_IN = "com.samsung.android.hardware.display.category.BUILTIN";

    @RealObject private DisplayManager manager;

    @Implementation
    protected Display[] getDisplays(String category) {
        if (BUILT_IN.equals(category)) {
            return manager.getDisplays();
        }
        return reflector(Categories.class, manager).getDisplays(category);
    }

    @ForType(DisplayManager.class)
    interface Categories {
        @Direct
        Display[] getDisplays(String category);
    }
}
