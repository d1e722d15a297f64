package app.common;

/**
 * The two uris of one saved capture: its public media row and its pending temp row in the extended media table.
 */
public final class ContentHolder {
    public Object value;
    public Object extra;

    public final void clear() {
        this.value = null;
        this.extra = null;
    }
}
