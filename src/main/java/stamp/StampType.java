/*
 * Lists the stamp designs, each with a numeric id and the string and drawable resource ids for its
 * label and thumbnail.
 */
package stamp;

import com.samsung.android.beltetra.R;

public enum StampType {
    Clouds(1, R.string.pen_stamp_clouds, R.drawable.stamp_thumbnail_clouds),
    HandsAndLove(2, R.string.pen_stamp_hands_and_love, R.drawable.stamp_thumbnail_handsandlove),
    Smiles(3, R.string.pen_stamp_smiles, R.drawable.stamp_thumbnail_smiles),
    EarthSupport(4, R.string.pen_stamp_earth_support, R.drawable.stamp_thumbnail_savetheearth),
    Stars(5, R.string.pen_stamp_stars, R.drawable.stamp_thumbnail_stars),
    Cats(6, R.string.pen_stamp_cats, R.drawable.stamp_thumbnail_cat),
    Trees(7, R.string.pen_stamp_trees, R.drawable.stamp_thumbnail_tree),
    RainbowStarsAndLuck(8, R.string.pen_stamp_rainbow_stars_and_luck, R.drawable.stamp_thumbnail_sloganlucky);

    /**
     * Ids run 1 to 8 in declaration order, so id equals ordinal() + 1, but not a stamp's index in
     * StampImageCatalog: Trees has id 7 yet index 4.
     */
    public final int id;
    public final int nameResId;
    public final int thumbnailResId;

    StampType(int id, int nameResId, int thumbnailResId) {
        this.id = id;
        this.nameResId = nameResId;
        this.thumbnailResId = thumbnailResId;
    }
}
