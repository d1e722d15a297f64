/*
 * Stand-in for the send task of the phone maker's analytics SDK. This build has no analytics
 * server, so running the task sends nothing.
 */
package sender;

import java.util.Map;

public class SendLogTask implements Runnable {
    public SendLogTask(LogSender sender, Map log, int type) {
    }

    @Override
    public void run() {
    }
}
