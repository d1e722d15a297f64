/*
 * Maps a context and a screen-mode number onto one of sixteen form-factor constants, which come in
 * portrait and landscape pairs. Detection asks SystemUtil whether the layout is a phone layout,
 * whether Dex is enabled and whether the device is folded. In every branch, isLandscape makes the
 * final choice between the two orientations.
 */
package ui.layout;

import android.content.Context;

import app.camera.util.SystemUtil;

/**
 * Different device form factors.
 */
public enum DeviceFormFactor{

    PhonePortrait,PhoneLandscape,
    FlipPortrait,FlipLandscape,
    FlipFlexPortrait,FlipFlexLandscape,
    TabletPortrait,TabletLandscape,
    FoldFoldedPortrait,FoldFoldedLandscape,
    FoldUnfoldedMainPortrait,FoldUnfoldedMainLandscape,
    FoldUnfoldedFlexPortrait,FoldUnfoldedFlexLandscape,
    FoldUnfoldedCaptureAndViewPortrait,FoldUnfoldedCaptureAndViewLandscape;



    /**
     * Returns the {@link DeviceFormFactor} the specified context is launched on.
     *
     * @param context The context.
     * @param resType The screen mode; 1 and 2 select the capture-and-view and flex layouts.
     * @return The detected {@link DeviceFormFactor}.
     */
    public static final  DeviceFormFactor detect(Context context, int resType){
       // Phone-layout branch: with Dex enabled, resType picks the unfolded variant, so resType 1
       // in landscape gives FoldUnfoldedCaptureAndViewLandscape, and any value other than 1 or 2
       // gives the main variant; without Dex the result is a tablet value.
       if(SystemUtil.isPhoneLayout(context)){
            return SystemUtil.isDexEnabled(context)
                    ?(resType==1
                    ?(SystemUtil.isLandscape(context)?FoldUnfoldedCaptureAndViewLandscape:FoldUnfoldedCaptureAndViewPortrait)
                    : resType==2
                    ?(SystemUtil.isLandscape(context)?FoldUnfoldedFlexLandscape:FoldUnfoldedFlexPortrait)
                    :(SystemUtil.isLandscape(context)?FoldUnfoldedMainLandscape:FoldUnfoldedMainPortrait))
                    :(SystemUtil.isLandscape(context)?TabletLandscape:TabletPortrait);
        }else{
            // Other branch: resType only matters under Dex, where 2 picks the flex variant, so
            // resType 1 here yields a plain flip value; without Dex, isFolded2 chooses between the
            // folded and phone values.
            return SystemUtil.isDexEnabled(context)
                    ?(resType==2
                    ?(SystemUtil.isLandscape(context)?FlipFlexLandscape:FlipFlexPortrait)
                    :(SystemUtil.isLandscape(context)?FlipLandscape:FlipPortrait))
                    :(SystemUtil.isFolded2()
                    ?(SystemUtil.isLandscape(context)?FoldFoldedLandscape:FoldFoldedPortrait)
                    :(SystemUtil.isLandscape(context)?PhoneLandscape:PhonePortrait));
        }
    }
}
