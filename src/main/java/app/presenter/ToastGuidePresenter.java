/*
 * Shows short toast messages on the camera screen, each for a fixed time, and dismisses them when
 * certain setting changes or message events arrive. showToast clears any current toast, fills the
 * text for a numbered style, then re-arms a delayed message 1 on the handler with the given
 * duration. onMessageEvent and onCameraSettingChanged map enum ordinals either to a toast style
 * and duration or to a dismissal that also cancels the pending message. onStart and onStop add and
 * remove the listeners for the camera-facing and text-mode settings.
 */
package app.presenter;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import app.ar.drawing.BaseListener;
import app.settings.ui.CameraSettings;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.SettingKey;
import app.beltetra.AppUtils;
import app.beltetra.ui.WeakTargetHandler;
import app.camera.util.SystemUtil;
import app.contract.ToastGuideComponent;
import app.contract.ToastGuideContract;
import app.support.CommonUtils;
import camera.feature.FeatureFlags;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.ToastGuide;

public final class ToastGuidePresenter extends BaseDrawingPresenter implements ToastGuideComponent, EventSink {
    /**
     * Every timer goes through this handler as message 1, and each show or dismiss removes the
     * pending one first.
     */
    public final WeakTargetHandler toastHandler = new WeakTargetHandler(this, 0);

    public ToastGuidePresenter(DrawingHost drawingModeHost, BaseListener settings, ToastGuideContract view) {
        super(drawingModeHost, settings, view);
    }

    public final void showToast(int style, int duration) {
        ToastGuide toast = (ToastGuide) this.view;

        // Clears whatever toast is showing before the new text is set.
        toast.dismiss();

        Log.d("ToastGuide", "showCameraToastGuide : ".concat(AppUtils.toastMessageName(style)));

        // Styles start at 1; 0 is not a valid style
        if (style == 0) {
            // Throwing null raises a NullPointerException, so style 0 never reaches the switch
            // below.
            throw null;
        }

        // Shifts to a zero-based branch: style 1 maps to case 0 (the "on" text) and style 2 to
        // case 1 (the "off" text).
        int toastBranchIdx = style - 1;

        switch (toastBranchIdx) {
            case 0 -> {
                String message = toast.getContext().getString(R.string.cover_screen_preview, 
                    toast.getContext().getString(R.string.toast_on));
                toast.binding.cameraTextToast.setText(message);
                toast.binding.cameraTextToast.setVisibility(View.VISIBLE);
            }
            case 1 -> {
                String message = toast.getContext().getString(R.string.cover_screen_preview, 
                    toast.getContext().getString(R.string.toast_off));
                toast.binding.cameraTextToast.setText(message);
                toast.binding.cameraTextToast.setVisibility(View.VISIBLE);
            }
            default -> {
                int textResId = AppUtils.getToastTextResId(style);
                toast.binding.cameraTextToast.setText(textResId);
                // Measures the text with unspecified width and height specs so its size is known
                // before the layout choice below.
                toast.binding.cameraTextToast.measure(0, 0);
                if (FeatureFlags.isFoldOrFlipDevice) {
                    if (SystemUtil.isPhoneLayout(toast.getContext())) {
                        // Orientation value 2 is the platform's landscape constant.
                        boolean isLandscape = toast.getResources().getConfiguration().orientation == 2;
                        toast.setLandscape(isLandscape);
                    } else {
                        toast.applyDefaultLayout();
                    }
                }
                toast.binding.cameraTextToast.setVisibility(View.VISIBLE);
            }
        }

        // Removing first means a new toast always gets its full duration rather than ending on an
        // older timer.
        this.toastHandler.removeMessages(1);
        this.toastHandler.sendEmptyMessageDelayed(1, duration);
    }

    @Override
    public final void onCameraSettingChanged(SettingKey key, int value) {
        // Matched by ordinal; ordinals 6 and 13 dismiss the toast and cancel its timer, and the
        // value is ignored.
        switch (key.ordinal()) {
            case 6:
            case 13:
                ((ToastGuide) this.view).dismiss();
                this.toastHandler.removeMessages(1);
                return;
        }
    }

    @Override
    public final void onMessageEvent(EventType type) {
        switch (type.ordinal()) {
            case 0:
            case 11:
            case 14:
                ((ToastGuide) this.view).dismiss();
                this.toastHandler.removeMessages(1);
                return;
            case 6:
                CameraSettings settings = this.settings;
                // Style 1 when the sub-screen presentation setting is 1, otherwise style 2, shown
                // for 2000 ms.
                this.showToast(((CameraSettings) settings).subScreenPresentation != 1 ? 2 : 1, 2000);
                return;
            case 10:
                Context context = this.context;
                // The preference defaults to true, so the first such event only clears it and
                // shows nothing. Every later event shows style 4 when picking mode is 1, else
                // style 5, for 3500 ms.
                if (!CommonUtils.getPrefBoolean(context, "pref_object_picker_help_enabled", true)) {
                    int toastStyle;
                    if (((CameraSettings) this.settings).pickingMode == 1) {
                        toastStyle = 4;
                    } else {
                        toastStyle = 5;
                    }

                    this.showToast(toastStyle, 3500);
                    return;
                }

                CommonUtils.putPrefBoolean(context, "pref_object_picker_help_enabled", false);
                return;
            case 12:
                this.showToast(3, 3500);
                return;
            case 13:
                this.showToast(6, 3500);
                return;
            default:
        }
    }

    @Override
    public final void onStop() {
        CameraSettings settings = this.settings;
        ((CameraSettings) settings).removeListener(SettingKey.CAMERA_FACING, (EventSink) this);
        ((CameraSettings) settings).removeListener(SettingKey.TEXT_MODE, (EventSink) this);
    }

    @Override
    public final void onStart() {
        CameraSettings settings = this.settings;
        ((CameraSettings) settings).addListener(SettingKey.CAMERA_FACING, (EventSink) this);
        ((CameraSettings) settings).addListener(SettingKey.TEXT_MODE, (EventSink) this);
    }

    /**
     * Asks the activity's preview layout manager for the preview rectangle at the current preview
     * ratio; the host must be that activity.
     */
    public final Rect getPreviewBounds() {
        return ((BelteTraActivity) this.host).previewLayoutManager
                .getPreviewRect(((CameraSettings) this.settings).getPreviewRatio());
    }
}
