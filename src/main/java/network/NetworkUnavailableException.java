package network;

import java.io.IOException;

/**
 * No usable network (or no consent to use it) for a GIF request.
 */
public final class NetworkUnavailableException extends IOException {

    public NetworkUnavailableException(String message) {
        super(message);
    }
}
