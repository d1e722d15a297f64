/*
 * When run, calls one of two static Node notifications for the stored node: selector 0 calls
 * notifyPrepared and any other value calls notifyReleased.
 */
package com.samsung.android.camera.core2.node;

public final class NodeRunnable implements Runnable {
    public final int selector;
    public final Node node;

    public NodeRunnable(Node node, int selector) {
        this.selector = selector;
        this.node = node;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                Node.notifyPrepared(node);
                return;
            default:
                Node.notifyReleased(node);
        }
    }
}
