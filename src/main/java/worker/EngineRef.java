package worker;

import android.content.BroadcastReceiver;

import app.ar.drawing.DrawingHost;
import app.ar.engine.CommonEngine;
import app.beltetra.ui.MultiBroadcastReceiver;

/**
 * Two engine helpers. Built with the engine it is the capture worker: host then holds the
 * executor that decodes and delivers thumbnails, made by startEngine and shut down by onPause.
 * Built with the activity it is the temperature manager: host is the activity and receiver hears
 * the SIOP level broadcasts while the activity is resumed.
 */
public final class EngineRef {
    public static EngineRef instance;
    public final CommonEngine engine;
    public Object host;
    public final BroadcastReceiver receiver;

    public EngineRef(CommonEngine engine, int kind) {
        this.engine = engine;
        this.receiver = null;
    }

    public EngineRef(DrawingHost host) {
        this.engine = null;
        this.host = host;
        this.receiver = new MultiBroadcastReceiver(6, this);
    }
}
