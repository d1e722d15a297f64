/*
 * Holds a fixed table from each device form factor to the singleton provider of its GIF drawer
 * layout. Callers look a layout up by its DeviceFormFactor key. A form factor with no row gets
 * null from Map.get, so each new form factor needs an entry here.
 */
package app.gif.layout;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import ui.layout.DeviceFormFactor;

/**
 * Maps each device form factor to the provider of its GIF drawer runtime layout.
 */
public abstract class GifDrawerLayouts {

    /**
     * The raw Map type gives no generic checking, so callers must cast the values they read. Some
     * form factors borrow another family's providers: the flip and flip-flex rows use alternative
     * phone providers, and capture-and-view portrait uses an alternative unfolded flex portrait
     * provider.
     */
    public static final Map layoutsByMode = MapsKt.mapOf(new Pair[]{
            new Pair(DeviceFormFactor.PhonePortrait, PhonePortraitLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.PhoneLandscape, PhoneLandscapeLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.FlipPortrait, PhonePortraitLayoutAltRef.INSTANCE),
            new Pair(DeviceFormFactor.FlipLandscape, PhoneLandscapeLayoutAltRef.INSTANCE),
            new Pair(DeviceFormFactor.FlipFlexPortrait, PhonePortraitLayoutAlt2Ref.INSTANCE),
            new Pair(DeviceFormFactor.FlipFlexLandscape, PhoneLandscapeLayoutAlt2Ref.INSTANCE),
            new Pair(DeviceFormFactor.TabletPortrait, TabletPortraitLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.TabletLandscape, TabletLandscapeLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.FoldFoldedPortrait, FoldedPortraitLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.FoldFoldedLandscape, FoldedLandscapeLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.FoldUnfoldedMainPortrait, UnfoldedMainPortraitLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.FoldUnfoldedMainLandscape, UnfoldedMainLandscapeLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.FoldUnfoldedFlexPortrait, UnfoldedFlexPortraitLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.FoldUnfoldedFlexLandscape, UnfoldedFlexLandscapeLayoutRef.INSTANCE),
            new Pair(DeviceFormFactor.FoldUnfoldedCaptureAndViewPortrait, UnfoldedFlexPortraitLayoutAltRef.INSTANCE),
            new Pair(DeviceFormFactor.FoldUnfoldedCaptureAndViewLandscape, CaptureViewLandscapeLayoutRef.INSTANCE)
    });

}
