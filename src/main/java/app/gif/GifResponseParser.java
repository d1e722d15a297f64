/*
 * Turns an HTTP search response into a list of GifData entries, with the provider chosen by kind:
 * 0 reads a tenor-style body and any other value a giphy-style body. Both branches check the
 * response status, make sure a "gifs" folder exists under the app's files directory, and map each
 * result to a file path in that folder named after the result id. Entries with an empty URL, or
 * whose path would escape the folder, are skipped. Any failure while reading is rethrown as one
 * RuntimeException.
 */
package app.gif;

import android.content.Context;
import android.util.Log;

import http.HttpResponse;

import session.ArSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GifResponseParser implements Function
{
    public final int kind;

    public final ArSession owner;
    public final String searchText;

    public GifResponseParser(ArSession gifStickerLoader, String searchText, int kind)
    {
        this.kind = kind;
        this.owner = gifStickerLoader;
        this.searchText = searchText;
    }

    @Override
    public final Object apply(Object obj)
    {
        switch (this.kind)
        {
        case 0:
            final String searchText = this.searchText;
            HttpResponse response = (HttpResponse) obj;
            owner.getClass();
            try
            {
                // The IllegalStateException thrown here is caught below and wrapped, so callers
                // see "Failed to parse response" with this as the cause.
                if (!response.isSuccessful())
                {
                    throw new IllegalStateException("Response Unsuccessful");
                }
                else
                {
                    String gifDir = ((Context) owner.context).getFilesDir()
                            .getAbsolutePath() + File.separator + "gifs";
                    File file = new File(gifDir);
                    // A failed mkdirs is only logged. Parsing continues, and the returned paths
                    // point into a folder that may not exist.
                    if (!file.exists())
                    {
                        if (!file.mkdirs())
                        {
                            Log.e("ArPlugInGifStickerLoader", "Not able to create gif directory in tenor");
                        }
                    }
                    // A missing "results" key throws JSONException and fails the whole response
                    // instead of giving an empty list.
                    JSONArray results = (new JSONObject(response.body.string()))
                            .getJSONArray("results");
                    int length = results.length();
                    Log.d("ArPlugInGifStickerLoader", "Total tenor gif count: " + length);
                    ArrayList gifs = new ArrayList(length);
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject item = results.getJSONObject(i);
                        // Takes the gif_transparent rendition of the first media entry. An item
                        // without it fails the whole parse, not just that item.
                        JSONObject media = item.getJSONArray("media")
                                .getJSONObject(0)
                                .getJSONObject("gif_transparent");
                        String id = item.getString("id");
                        String title = item.getString("title");
                        String fileName = id.concat(".gif");
                        // Example: id "abc" gives gifDir/abc.gif with file name abc.gif.
                        String filePath = gifDir + File.separator + id + ".gif";
                        String url = media.getString("url");
                        // isInsideDir rejects ids that contain path segments. For example, id
                        // "../x" resolves outside gifDir and is dropped.
                        if (!url.equals("") && isInsideDir(gifDir, filePath))
                        {
                            // Tenor entries pass 2 in this constructor position and an empty
                            // string as the last argument; the giphy branch passes 1 and the
                            // response id there.
                            gifs.add(new GifData(id, url, fileName, title, filePath, gifDir, 2, searchText, ""));
                        }
                    }
                    return gifs;
                }
            }
            catch (Throwable e)
            {
                throw new RuntimeException("Failed to parse response", e);
            }
        default:
            String giphySearchText = this.searchText;
            response = (HttpResponse) obj;
            owner.getClass();
            try
            {
                if (!response.isSuccessful())
                {
                    throw new IllegalStateException("Response Unsuccessful");
                }
                String body = response.body.string();
                JSONObject root = new JSONObject(body);
                JSONArray data = root.getJSONArray("data");
                // The response-level id from meta is attached to every entry of this response.
                String responseId = root.getJSONObject("meta")
                        .getString("response_id");
                String gifDir = ((Context) owner.context)
                        .getFilesDir()
                        .getAbsolutePath() + File.separator + "gifs";
                File file = new File(gifDir);
                if (!file.exists())
                {
                    if (!file.mkdirs())
                    {
                        Log.e("ArPlugInGifStickerLoader", "Not able to create gif directory in giphy");
                    }
                }
                int length = data.length();
                Log.d("ArPlugInGifStickerLoader", "Total giphy gif count: " + length);
                ArrayList gifs = new ArrayList(length);
                for (int i = 0; i < length; i++)
                {
                    JSONObject item = data.getJSONObject(i);
                    // Each entry's URL comes from the fixed_height rendition.
                    JSONObject image = item.getJSONObject("images")
                            .getJSONObject("fixed_height");
                    String id = item.getString("id");
                    String title = item.getString("title");
                    String url = image.getString("url");
                    String fileName = id.concat(".gif");
                    String filePath = gifDir + File.separator + id + ".gif";
                    if (!url.equals("") && isInsideDir(gifDir, filePath))
                    {
                        gifs.add(new GifData(id, url, fileName, title, filePath, gifDir, 1, giphySearchText, responseId));
                    }
                }
                return gifs;
            }
            catch (Throwable e)
            {
                throw new RuntimeException("Failed to parse response", e);
            }
        }
    }

    /**
     * Checks that path lies strictly inside dir after both are canonicalized, which resolves ".."
     * segments and symbolic links. Appending the separator stops a sibling such as gifs2/a.gif
     * from matching the base gifs, and dir itself does not count as inside. An IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideDir(String dir, String path)
    {
        try
        {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
