package app.ar.drawing;

/**
 * The engine side a presenter is created with; presenters keep it as their engine.
 */
public interface BaseListener {
}
