package com.samsung.android.beltetra.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start under Robolectric (the host): {@code Start launcher | activity <class> | tap <view id> |
 * broadcast <action> [png]}. It runs {@link StartRun}, which starts what the arguments name as {@code am start} /
 * {@code am broadcast} would (tap: the launcher's screen, a user's tap on its view of that id, the screen that opens),
 * prints the screen's view tree and saves a screenshot. Exits non-zero when the start fails.
 */
public final class Start {
    public static void main(String[] args) {
        if (args.length < 1 || (!args[0].equals("launcher") && args.length < 2)) {
            System.err.println("usage: Start launcher [png] | activity <class> [png] | tap <view id> [png] | broadcast <action>");
            System.exit(2);
        }
        System.setProperty("start.kind", args[0]);
        int next = 1;
        if (!args[0].equals("launcher")) {
            System.setProperty("start.target", args[1]);
            next = 2;
        }
        System.setProperty("start.png", args.length > next ? args[next] : "target/screen.png");
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println("start failed: " + failure.getMessage());
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
