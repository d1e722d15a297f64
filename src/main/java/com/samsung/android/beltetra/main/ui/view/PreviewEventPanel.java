package com.samsung.android.beltetra.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.contract.GestureEventPresenter;
import app.contract.GestureEventView;

/**
 * The touch panel over the preview (fragment_main_ui's preview_event_panel_layout). It hands its touches to
 * its presenter; touches that it does not consume reach the preview below.
 */
public class PreviewEventPanel extends FrameLayout implements GestureEventView {
    private GestureEventPresenter presenter;

    public PreviewEventPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPresenter(GestureEventPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return presenter != null && presenter.onTouch(event);
    }
}
