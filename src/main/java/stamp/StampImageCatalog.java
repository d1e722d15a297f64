/*
 * Holds a fixed list of the stamp types on offer plus the default one, Clouds, with equality,
 * hashing and text built from both fields.
 */
package stamp;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class StampImageCatalog {
    public final List stampImages;
    public final StampType defaultStamp;

    public StampImageCatalog() {
        StampType clouds = StampType.Clouds;
        // The list order differs from StampType's declaration order (Trees sits at index 4), and
        // Arrays.asList gives a fixed-size list that rejects add and remove.
        List stampImages = Arrays.asList(new StampType[]{clouds, StampType.HandsAndLove, StampType.Smiles, StampType.EarthSupport, StampType.Trees, StampType.RainbowStarsAndLuck, StampType.Stars, StampType.Cats});
        Objects.requireNonNull(stampImages, "asList(this)");
        this.stampImages = stampImages;
        this.defaultStamp = clouds;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StampImageCatalog)) {
            return false;
        }
        StampImageCatalog other = (StampImageCatalog) o;
        List otherStampImages = other.stampImages;
        if (!Objects.equals(stampImages, otherStampImages)) {
            return false;
        }
        // Enum values are singletons, so == suffices; any two catalogs built by the constructor
        // compare equal.
        return defaultStamp == other.defaultStamp;
    }

    @Override
    public final int hashCode() {
        int i = stampImages.hashCode() * 31;
        return defaultStamp.hashCode() + i;
    }

    @Override
    public final String toString() {
        return "StampImageCatalog(stampImages=" + stampImages + ", default=" + defaultStamp + ")";
    }
}
