package app.gif.layout;

import java.util.Map;

import maps.MapUtils;
import pair.LayoutPair;
import ui.layout.DeviceFormFactor;

/**
 * Maps each device form factor to the provider of its GIF drawer runtime layout.
 */
public abstract class GifDrawerLayouts {

    /**
     * Keyed by DeviceFormFactor, with portrait and landscape entries for phone, flip, flip flex,
     * tablet, folded, unfolded main, unfolded flex and unfolded capture-and-view. The map is raw,
     * so callers must cast the provider they look up. A form factor with no entry here has no
     * drawer layout provider.
     */
    public static final Map layoutsByMode = MapUtils.toMap(new LayoutPair[]{
            new LayoutPair(DeviceFormFactor.PhonePortrait, PhonePortraitLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.PhoneLandscape, PhoneLandscapeLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FlipPortrait, FlipPortraitLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FlipLandscape, FlipLandscapeLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FlipFlexPortrait, FlipFlexPortraitLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FlipFlexLandscape, FlipFlexLandscapeLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.TabletPortrait, TabletPortraitLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.TabletLandscape, TabletLandscapeLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FoldFoldedPortrait, FoldFoldedPortraitLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FoldFoldedLandscape, FoldFoldedLandscapeLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FoldUnfoldedMainPortrait, FoldUnfoldedMainPortraitLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FoldUnfoldedMainLandscape, FoldUnfoldedMainLandscapeLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FoldUnfoldedFlexPortrait, FoldUnfoldedFlexPortraitLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FoldUnfoldedFlexLandscape, FoldUnfoldedFlexLandscapeLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FoldUnfoldedCaptureAndViewPortrait, FoldUnfoldedCaptureAndViewPortraitLayoutProvider.INSTANCE),
            new LayoutPair(DeviceFormFactor.FoldUnfoldedCaptureAndViewLandscape, FoldUnfoldedCaptureAndViewLandscapeLayoutProvider.INSTANCE)
    });

}
