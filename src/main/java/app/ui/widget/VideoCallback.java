/*
 * Declares two callbacks: set whether video is playing, and stop it.
 */
package app.ui.widget;

public interface VideoCallback {
    void setPlaying(boolean z);
    void stop();
}
