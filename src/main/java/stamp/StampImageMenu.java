/*
 * Immutable value pairing a list of offered stamp images with a selected position, compared,
 * hashed and printed by both fields.
 */
package stamp;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class StampImageMenu {
    /**
     * EMPTY shares one immutable empty list.
     */
    public static final StampImageMenu EMPTY = new StampImageMenu(Collections.emptyList(), -1);
    public final List availableStampImages;
    public final int selectedPosition;

    public StampImageMenu(List availableStampImages, int selectedPosition) {
        // Only the list is checked for null; selectedPosition is not checked against the list's
        // size.
        Objects.requireNonNull(availableStampImages, "availableStampImages");
        this.availableStampImages = availableStampImages;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StampImageMenu)) {
            return false;
        }
        StampImageMenu other = (StampImageMenu) o;
        List otherAvailable = other.availableStampImages;
        if (!Objects.equals(this.availableStampImages, otherAvailable)) {
            return false;
        }
        return selectedPosition == other.selectedPosition;
    }

    @Override
    public final int hashCode() {
        int i1 = availableStampImages.hashCode() * 31;
        // Integer.hashCode returns the int itself, so EMPTY hashes to 1 * 31 + (-1) = 30, as an
        // empty list hashes to 1.
        return Integer.hashCode(selectedPosition) + i1;
    }

    @Override
    public final String toString() {
        return "StampImageMenu(availableStampImages=" + availableStampImages + ", selectedPosition=" + selectedPosition + ")";
    }
}
