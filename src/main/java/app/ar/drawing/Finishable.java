package app.ar.drawing;

/**
 * Hears that a picture was taken. Single abstract method, so it can be given as a lambda.
 */
public interface Finishable {
    void onFinished();
}
