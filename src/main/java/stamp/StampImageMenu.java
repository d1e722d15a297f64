package stamp;

import g8.i_2;

import java.util.List;

import k8.d_2;

public final class StampImageMenu {
    /**
     * Shared instance whose selectedPosition is -1, which matches no list index.
     */
    public static final StampImageMenu EMPTY = new StampImageMenu(i_2.a, -1);
    public final List availableStampImages;
    /**
     * Index into availableStampImages. The constructor does not check it against the list size.
     */
    public final int selectedPosition;

    public StampImageMenu(List availableStampImages, int selectedPosition) {
        d_2.f(availableStampImages, "availableStampImages");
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
        if (!d_2.a(this.availableStampImages, otherAvailable)) {
            return false;
        }
        // Equal only when both lists match and the same index is selected.
        return selectedPosition == other.selectedPosition;
    }

    @Override
    public final int hashCode() {
        int i1 = availableStampImages.hashCode() * 31;
        // Computes 31 * list hash + position hash, consistent with equals.
        return Integer.hashCode(selectedPosition) + i1;
    }

    @Override
    public final String toString() {
        return "StampImageMenu(availableStampImages=" + availableStampImages + ", selectedPosition=" + selectedPosition + ")";
    }
}
