/*
 * A RelativeLayout that inflates a preview action bar with a capture button and a caption text,
 * and sends button clicks to a CaptureClickListener. On a DeX display the constructor forces
 * left-to-right layout and shows the button, and it shows the text unless a preference turns it
 * off. setLayoutMode works only on foldable2 builds: it updates margins, the on/off icon, the
 * description and the tooltip. onConfigChanged reapplies margins on phone layouts, and
 * sendAccessibilityText announces a string to accessibility services.
 */
package com.samsung.android.ardrawing.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.contract.PreviewActionBarComponent;
import contract.PreviewActionBarView;

import com.samsung.android.ardrawing.R;
import com.samsung.android.sdk.SemCompat;

import app.camera.util.SystemUtil;

import app.support.CommonUtils;

import capture.CaptureClickListener;

import camera.feature.FeatureFlags;

public class PreviewActionBar extends RelativeLayout implements PreviewActionBarView {
    public PreviewActionBarComponent presenter;
    /**
     * 0 counts as off, using the normal margins and the off icon; any other value counts as on,
     * using the flex margins.
     */
    public int layoutMode = 0;
    public ImageButton captureButton;
    public TextView captureText;

    public PreviewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = View.inflate(context, R.layout.preview_action_bar_view, this);
        captureButton = root.findViewById(R.id.button_capture_view);
        captureButton.setOnClickListener(new CaptureClickListener(6, this));
        captureText = root.findViewById(R.id.capture_view_text);

        if (SystemUtil.isDexDisplayActive(context)) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            captureButton.setVisibility(View.VISIBLE);
            // The text shows when the preference is missing, because the default is true.
            if (CommonUtils.getPrefBoolean(
                    this.getContext(),
                    "pref_capture_view_text_enabled",
                    true
            )) {
                captureText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setPresenter(PreviewActionBarComponent presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onOffsetChanged(float offset) {
    }

    @Override
    public final void onConfigChanged(int i) {
        if (SystemUtil.isPhoneLayout(this.getContext())) {
            this.updateMargins();
        }
    }

    @Override
    public final void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        if (FeatureFlags.isFoldable2) {
            this.updateMargins();
            // For example, mode 2 shows the on icon and an "on" description, and on DeX hides the
            // button with INVISIBLE, so it keeps its space.
            boolean enabled = this.layoutMode != 0;
            this.captureButton.setImageResource(enabled ? R.drawable.ic_capture_view_on : R.drawable.ic_capture_view_off);
            this.captureButton.setContentDescription(this.getContext().getString(R.string.actionbar_capture_view) + " " + this.getContext().getString(enabled ? R.string.toast_on : R.string.toast_off));
            SemCompat.setHoverPopupType(this.captureButton, 0);
            this.captureButton.setTooltipText(this.captureButton.getContentDescription());
            if (SystemUtil.isDexDisplayActive(this.getContext())) {
                this.captureButton.setVisibility(layoutMode == 2 ? View.INVISIBLE : View.VISIBLE);
                // Text that is already GONE stays GONE; otherwise it shows only in mode 0.
                if (this.captureText.getVisibility() != View.GONE) {
                    this.captureText.setVisibility(this.layoutMode == 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    public final void updateMargins() {
        ViewGroup.MarginLayoutParams captureMargin = (ViewGroup.MarginLayoutParams) this.captureButton.getLayoutParams();
        ViewGroup.MarginLayoutParams textMargin = (ViewGroup.MarginLayoutParams) this.captureText.getLayoutParams();

        // In any non-zero mode only the button takes flex margins, and the text keeps its current
        // top margin. Both params are set again so the new margins are applied.
        if (this.layoutMode != 0) {
            captureMargin.topMargin = getResources().getDimensionPixelOffset(R.dimen.actionbar_capture_and_view_button_top_margin_flex);
            captureMargin.leftMargin = getResources().getDimensionPixelOffset(R.dimen.actionbar_capture_and_view_button_start_margin_flex);
        } else {
            captureMargin.topMargin = getResources().getDimensionPixelOffset(R.dimen.actionbar_capture_and_view_button_top_margin);
            captureMargin.leftMargin = getResources().getDimensionPixelOffset(R.dimen.actionbar_capture_and_view_button_start_margin);
            textMargin.topMargin = getResources().getDimensionPixelOffset(R.dimen.actionbar_capture_and_view_button_top_margin);
        }
        this.captureButton.setLayoutParams(captureMargin);
        this.captureText.setLayoutParams(textMargin);
    }

    public final void sendAccessibilityText(String text) {
        AccessibilityManager am = (AccessibilityManager) this.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Announcements are sent only while accessibility is enabled, as one TYPE_ANNOUNCEMENT
        // event carrying the text.
        if (am.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(this.getClass().getName());
            event.setPackageName(this.getContext().getPackageName());
            event.getText().add(text);
            am.sendAccessibilityEvent(event);
        }
    }
}
