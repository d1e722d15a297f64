package com.bumptech.glide;

import app.ar.engine.AeAfManager;
import app.ar.engine.CommonEngine;
import app.ar.engine.MakerHolder;

/**
 * The app's callback manager (kept under the name its callers use): what a maker connect needs to
 * register the engine's callbacks, and whether the preview callback is set (a).
 */
public final class k_2 {
    public boolean a;
    public final CommonEngine b;
    public final MakerHolder c;
    public final AeAfManager d;

    public k_2(CommonEngine engine, AeAfManager aeAfManager) {
        this.b = engine;
        this.c = engine.surfaceCallback;
        this.d = aeAfManager;
    }
}
