/*
 * The body is read fully into memory on the calling thread, and a missing body becomes an empty
 * string.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The status and body of a GET request.
 */
public final class HttpResponse {
    private static final int TIMEOUT_MILLIS = 10000;

    /** A response body, read as text. */
    public static final class Body {
        private final String text;

        Body(String text) {
            this.text = text;
        }

        public String string() {
            return text;
        }
    }

    public final int code;
    public final Body body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = new Body(body);
    }

    public boolean isSuccessful() {
        // Only 2xx counts as success; 3xx and above do not.
        return code >= 200 && code < 300;
    }

    /** Fetches the url; runs on the calling thread. */
    public static HttpResponse get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int code = connection.getResponseCode();
            // For status 400 and up, getInputStream would throw, so the body comes from the error
            // stream, which can be null when there is none.
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (stream != null) {
                try (InputStream in = stream) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                    }
                }
            }
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return new HttpResponse(code, bytes.toString(StandardCharsets.UTF_8.name()));
        } finally {
            // The connection is disconnected even when getResponseCode throws, for example on a
            // timeout; that IOException still reaches the caller.
            connection.disconnect();
        }
    }
}
