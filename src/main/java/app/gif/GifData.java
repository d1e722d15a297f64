package app.gif;

/**
 * One GIF sticker found by a search: where it is downloaded from and stored, its title and
 * vendor (1 Giphy, 2 Tenor), the search it came from and, for Giphy, the response it came in.
 */
public final class GifData {
    public final String id;
    public final String url;
    public final String fileName;
    public final String description;
    public final String filePath;
    public final String directory;
    public final int vendor;
    public final String searchText;
    public final String responseId;
    /** 1 for a sticker shown but not yet reported as seen. */
    public int status;
    /** 1 for a dynamic (animated in place) sticker. */
    public int type;

    public GifData(String id, String url, String fileName, String description, String filePath, String directory, int vendor, String searchText, String responseId) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.description = description;
        this.filePath = filePath;
        this.directory = directory;
        this.vendor = vendor;
        this.searchText = searchText;
        this.responseId = responseId;
    }
}
