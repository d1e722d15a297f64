/*
 * Loads a Typeface for a font request and caches it under a string key. loadFont checks a 16-entry
 * memory cache, fetches font data, reduces the fetch outcome to one status code, and builds the
 * typeface only when that code is 0. The result is wrapped as a NodeErrorCallback holding either
 * the typeface or the code. The executor, lock and pendingRequests are shared with ResultCallback,
 * which drains the listeners queued under a key.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;

import containers.LookupMap;
import containers.SizedCache;
import lookup.ViewAlphaUtils;
import results.ExposureController;
import typeface.TypefaceSupport;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TypefaceLoader {
    public static final ThreadPoolExecutor executor;
    public static final Object lock = new Object();
    public static final SizedCache memoryCache = new SizedCache(16);
    public static final LookupMap pendingRequests = new LookupMap();

    static {
        ExecutorPolicy executorPolicy = new ExecutorPolicy();
        // With core size 0, at most one thread and an unbounded queue, tasks run one at a time in
        // submission order, and the thread ends after 10 seconds idle.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque(), executorPolicy);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
    }

    public static NodeErrorCallback loadFont(String str, Context context, FontRequest request, int style) {
        SizedCache cache = memoryCache;
        Typeface typeface = (Typeface) cache.get(str);
        if (typeface != null) {
            return new NodeErrorCallback(typeface);
        }
        ExposureController fetched;
        try {
            fetched = ViewAlphaUtils.fetch(context, request);
        } catch (PackageManager.NameNotFoundException unused) {
            return new NodeErrorCallback(-1);
        }
        int status = -3;
        int statusCode = fetched.statusCode;
        Object obj = fetched.payload;
        // Fetch status 1 maps to -2; any other non-zero status keeps -3.
        if (statusCode != 0) {
            if (statusCode == 1) {
                status = -2;
            }
        } else if (obj == null || ((ForwardedDataEventTask[]) obj).length == 0) {
            status = 1;
        } else {
            ForwardedDataEventTask[] fonts = (ForwardedDataEventTask[]) obj;
            int length = fonts.length;
            // The first non-zero result code decides; negative codes map to -3
            status = 0;
            for (int index = 0; index < length; index++) {
                int code = fonts[index].resultCode;
                if (code != 0) {
                    // For example, result codes {0, 2, -1} give 2, while {0, -5} give -3.
                    status = code < 0 ? -3 : code;
                    break;
                }
            }
        }
        if (status != 0) {
            return new NodeErrorCallback(status);
        }
        ForwardedDataEventTask[] fontList = (ForwardedDataEventTask[])(fetched.payload);
        Typeface created = TypefaceSupport.impl.createFromFonts(context, fontList, style);
        // Only a built typeface is cached. A failed build returns -3, and the next call for the
        // same key fetches again.
        if (created != null) {
            cache.put(str, created);
            return new NodeErrorCallback(created);
        }
        return new NodeErrorCallback(-3);
    }
}
