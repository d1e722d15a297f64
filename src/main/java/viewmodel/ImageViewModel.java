package viewmodel;

import com.samsung.android.ardrawing.R;

/**
 * The pen types of the pen drawer, with the id they are saved and logged under, their icon and
 * their spoken name.
 */
public enum ImageViewModel {
    ThreeD(1, R.drawable.ic_toolbar_3d_pen, R.string.pen_type_3d),
    Pattern(2, R.drawable.ic_toolbar_pattern_pen, R.string.pen_type_pattern),
    Neon(3, R.drawable.ic_toolbar_neon_pen, R.string.pen_type_neon),
    Regular(4, R.drawable.ic_toolbar_basic_pen, R.string.pen_type_basic),
    Stamp(6, R.drawable.stamp_thumbnail_smiles, R.string.pen_type_stamp);

    public final int id;
    public final int iconRes;
    public final int descriptionRes;

    ImageViewModel(int id, int iconRes, int descriptionRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.descriptionRes = descriptionRes;
    }
}
