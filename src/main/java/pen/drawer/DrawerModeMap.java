package pen.drawer;

import java.util.EnumMap;
import java.util.Map;

import ui.layout.DeviceFormFactor;

/**
 * The pen menu layout of each device form factor, as a factory from the pen drawer binding: the
 * menu above the toolbar in portrait, beside it in landscape, at the bottom in a half-folded
 * (flex) portrait, turned on its side in a flex landscape, and unturned in capture-and-view.
 */
public final class DrawerModeMap {
    public static final Map<DeviceFormFactor, Object> modes = new EnumMap<>(DeviceFormFactor.class);

    static {
        for (DeviceFormFactor formFactor : DeviceFormFactor.values()) {
            modes.put(formFactor, formFactor.name().endsWith("Landscape") ? PenSideMenuFactory.INSTANCE : PenSoundMenuFactory.INSTANCE);
        }
        modes.put(DeviceFormFactor.FlipFlexPortrait, PenBottomMenuFactory.INSTANCE);
        modes.put(DeviceFormFactor.FoldUnfoldedFlexPortrait, PenBottomMenuFactory.INSTANCE);
        modes.put(DeviceFormFactor.FlipFlexLandscape, RotatedPenMenuFactory.INSTANCE);
        modes.put(DeviceFormFactor.FoldUnfoldedFlexLandscape, RotatedPenMenuFactory.INSTANCE);
        modes.put(DeviceFormFactor.FoldUnfoldedCaptureAndViewPortrait, PenMenuFactory.INSTANCE);
        modes.put(DeviceFormFactor.FoldUnfoldedCaptureAndViewLandscape, PenMenuFactory.INSTANCE);
    }

    private DrawerModeMap() {
    }
}
