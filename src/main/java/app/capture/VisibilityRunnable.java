/*
 * Hides one view of a VideoViewHolder: action 0 makes the thumbnail INVISIBLE, keeping its layout
 * space, and any other action makes the video view GONE.
 */
package app.capture;

public final class VisibilityRunnable implements Runnable {
    public final int action;
    public final VideoViewHolder target;

    public VisibilityRunnable(VideoViewHolder videoViewHolder, int i) {
        this.action = i;
        this.target = videoViewHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.target.imageView.setVisibility(4);
                return;
            default:
                this.target.videoView.setVisibility(8);
                return;
        }
    }
}
