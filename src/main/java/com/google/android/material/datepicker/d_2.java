package com.google.android.material.datepicker;

import android.os.Handler;
import android.util.Log;

import app.ar.engine.CommonEngine;
import app.ar.request.ConnectionInfo;
import app.ar.request.MakerStateHandler;
import app.ar.request.TaskWrapper;

import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.exception.CamAccessException;

/**
 * The app's maker holder (kept under the name its callers use): the engine's current maker, its
 * public settings, the connection info for the next connect, and the callback thread and handler
 * every maker call runs on.
 */
public final class d_2 {
    /**
     * Guards d.
     */
    public final Object a = new Object();
    public final CommonEngine b;
    public MakerInterface c;
    public TaskWrapper d;
    public ConnectionInfo e;
    public Thread f;
    public Handler g;
    public final MakerStateCallback h;

    public d_2(CommonEngine engine) {
        this.b = engine;
        this.h = new MakerStateHandler(this);
    }

    /**
     * Sets or, with null, clears the maker's main preview callback on the callback handler.
     */
    public final void a(PreviewCallback callback) {
        try {
            c.setMainPreviewCallback(callback, g);
        } catch (CamAccessException e) {
            Log.e("MakerHolder", "setMainPreviewCallback : " + e.getMessage());
        }
    }
}
