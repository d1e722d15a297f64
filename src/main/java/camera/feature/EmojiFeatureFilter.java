/*
 * Filename filter that accepts only names starting with "aremoji-feature", for use with File.list
 * or listFiles.
 */
package camera.feature;

import java.io.File;
import java.io.FilenameFilter;

public final class EmojiFeatureFilter implements FilenameFilter {
    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        return str.startsWith("aremoji-feature");
    }
}
