/*
 * Callback with a single int-taking method, so it can be given as a lambda.
 */
package app.ar.drawing;

public interface IntCallback {
    void onResult(int value);
}
