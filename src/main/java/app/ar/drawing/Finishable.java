package app.ar.drawing;

/**
 * Single abstract method, so it can be given as a lambda.
 */
public interface Finishable {
    void onFinished();
}
