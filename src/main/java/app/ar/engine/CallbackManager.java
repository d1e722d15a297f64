package app.ar.engine;

/**
 * The app's callback manager: what a maker connect needs to
 * register the engine's callbacks, and whether the preview callback is set (previewCallbackEnabled).
 */
public final class CallbackManager {
    public boolean previewCallbackEnabled;
    public final CommonEngine engine;
    public final MakerHolder makerHolder;
    public final AeAfManager aeAfManager;

    public CallbackManager(CommonEngine engine, AeAfManager aeAfManager) {
        this.engine = engine;
        this.makerHolder = engine.makerHolder;
        this.aeAfManager = aeAfManager;
    }
}
