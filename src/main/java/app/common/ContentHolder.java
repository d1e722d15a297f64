package app.common;

/**
 * The uris of one saved capture: value is the public media uri, extra the pending temp row.
 */
public final class ContentHolder {
    public Object value;
    public Object extra;

    public final void clear() {
        this.value = null;
        this.extra = null;
    }
}
