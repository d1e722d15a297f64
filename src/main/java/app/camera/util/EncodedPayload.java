package app.camera.util;

/**
 * One named item of extended data appended to a saved JPEG; type is the item's data type code.
 */
public final class EncodedPayload {
    public final byte[] data;
    public final int type;
    public final String name;

    public EncodedPayload(String name, byte[] data, int type) {
        this.name = name;
        this.data = data;
        this.type = type;
    }
}
