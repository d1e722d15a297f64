package app.camera.util;

public final class EncodedPayload {
    public final byte[] data;
    /**
     * length is kept apart from data.length and is not checked against it.
     */
    public final int length;
    public final String name;

    public EncodedPayload(String name, byte[] data, int length) {
        this.name = name;
        this.data = data;
        this.length = length;
    }
}
