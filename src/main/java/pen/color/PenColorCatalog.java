/*
 * Builds three fixed, read-only palettes of SolidPenColor entries once, when the class loads, and
 * pairs a color list with a default in catalog values. The static initializer fills a fresh
 * ArrayList for each palette through the add helpers, then stores a read-only view of it in
 * PEN_COLORS, HIGHLIGHTER_COLORS or PASTEL_COLORS. The builder locals go out of scope, so nothing
 * can change those views afterwards. A catalog instance holds whatever list and default its caller
 * passes, and its equals, hashCode and toString depend only on those two fields.
 */
package pen.color;

import com.samsung.android.beltetra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PenColorCatalog {

    /**
     * Whether a caller can still change this list depends on what was passed; the static palettes
     * are read-only.
     */
    public final List colors;
    /**
     * Nothing here checks that this item is an element of colors.
     */
    public final PenColorItem defaultColor;
    /**
     * Also the value of the first entry in the pen and highlighter palettes, where it is paired
     * with the red name resource.
     */
    public static final int DEFAULT_RED_COLOR = -441798;
    /**
     * Same value as the first pastel entry, which is written as a literal and paired with the
     * ferrari red name resource.
     */
    public static final int DEFAULT_PINK_COLOR = -1431697;
    /**
     * Used for forest green in the pen and highlighter palettes; the pastel forest green entry
     * uses a different literal.
     */
    public static final int FOREST_GREEN_COLOR = -16734163;
    /**
     * Holds 35 entries; five of them set the dark-tint flag: flame orange, spectra yellow, yellow,
     * baby blue and white.
     */
    public static final List PEN_COLORS;
    /**
     * Holds the same 35 names and values as PEN_COLORS in the same order, but only white sets the
     * dark-tint flag, so entries such as yellow differ from their pen counterparts.
     */
    public static final List HIGHLIGHTER_COLORS;
    /**
     * Holds 20 entries; only the final white entry sets the dark-tint flag.
     */
    public static final List PASTEL_COLORS;

    static {
        // List order follows call order, so inserting or moving a call shifts the index of every
        // later entry for any code that stores positions.
        ArrayList penBuilder = new ArrayList();
        addPenColor(R.string.pen_color_red, DEFAULT_RED_COLOR, penBuilder, false);
        addPenColor(R.string.pen_color_madder_lake, -42915, penBuilder, false);
        addPenColor(R.string.pen_color_coral_pink, -1010543, penBuilder, false);
        addPenColor(R.string.pen_color_copper, -41927, penBuilder, false);
        addPenColor(R.string.pen_color_vibrant_orange, -32256, penBuilder, false);
        // From here through yellow the flag is true; the only later true entries are baby blue and
        // white.
        addPenColor(R.string.pen_color_flame_orange, -16577, penBuilder, true);
        addPenColor(R.string.pen_color_spectra_yellow, -6653, penBuilder, true);
        addPenColor(R.string.pen_color_yellow, -595103, penBuilder, true);
        addPenColor(R.string.pen_color_green, -4539370, penBuilder, false);
        addPenColor(R.string.pen_color_acid_green, -8798208, penBuilder, false);
        addPenColor(R.string.pen_color_forest_green, FOREST_GREEN_COLOR, penBuilder, false);
        addPenColor(R.string.pen_color_spring_bouquet_green, -13832364, penBuilder, false);
        addPenColor(R.string.pen_color_spring_green, -16727159, penBuilder, false);
        addPenColor(R.string.pen_color_cyan_turquoise, -16738950, penBuilder, false);
        addPenColor(R.string.pen_color_turquoise, -13970743, penBuilder, false);
        addPenColor(R.string.pen_color_baby_blue, -5973016, penBuilder, true);
        addPenColor(R.string.pen_color_little_boy_blue, -16735263, penBuilder, false);
        addPenColor(R.string.pen_color_blue_curacao, -16286549, penBuilder, false);
        addPenColor(R.string.pen_color_brilliant_blue, -13598750, penBuilder, false);
        addPenColor(R.string.pen_color_caribbean_blue, -16164925, penBuilder, false);
        addPenColor(R.string.pen_color_royal_blue, -16767369, penBuilder, false);
        addPenColor(R.string.pen_color_electric_cyan, -13686123, penBuilder, false);
        addPenColor(R.string.pen_color_ultraviolet, -11247160, penBuilder, false);
        addPenColor(R.string.pen_color_blue_violet, -10337093, penBuilder, false);
        addPenColor(R.string.pen_color_deep_lavender, -6267211, penBuilder, false);
        addPenColor(R.string.pen_color_electric_purple, -4511301, penBuilder, false);
        addPenColor(R.string.pen_color_sweet_lavender, -2978349, penBuilder, false);
        addPenColor(R.string.pen_color_mauvelous, -1028456, penBuilder, false);
        addPenColor(R.string.pen_color_ferrari_red, -1834938, penBuilder, false);
        addPenColor(R.string.pen_color_chestnut, -4049297, penBuilder, false);
        addPenColor(R.string.pen_color_white, -1, penBuilder, true);
        addPenColor(R.string.pen_color_dove_gray, -5131855, penBuilder, false);
        addPenColor(R.string.pen_color_steel_gray, -11249574, penBuilder, false);
        addPenColor(R.string.pen_color_black_olive, -14342102, penBuilder, false);
        addPenColor(R.string.pen_color_jet_black, -16777216, penBuilder, false);
        // Each list is made read-only before it is stored in its static field.
        PEN_COLORS = Collections.unmodifiableList(penBuilder);
        ArrayList builder = new ArrayList();
        addHighlighterColor(builder, R.string.pen_color_red, DEFAULT_RED_COLOR);
        addHighlighterColor(builder, R.string.pen_color_madder_lake, -42915);
        addHighlighterColor(builder, R.string.pen_color_coral_pink, -1010543);
        addHighlighterColor(builder, R.string.pen_color_copper, -41927);
        addHighlighterColor(builder, R.string.pen_color_vibrant_orange, -32256);
        addHighlighterColor(builder, R.string.pen_color_flame_orange, -16577);
        addHighlighterColor(builder, R.string.pen_color_spectra_yellow, -6653);
        addHighlighterColor(builder, R.string.pen_color_yellow, -595103);
        addHighlighterColor(builder, R.string.pen_color_green, -4539370);
        addHighlighterColor(builder, R.string.pen_color_acid_green, -8798208);
        addHighlighterColor(builder, R.string.pen_color_forest_green, FOREST_GREEN_COLOR);
        addHighlighterColor(builder, R.string.pen_color_spring_bouquet_green, -13832364);
        addHighlighterColor(builder, R.string.pen_color_spring_green, -16727159);
        addHighlighterColor(builder, R.string.pen_color_cyan_turquoise, -16738950);
        addHighlighterColor(builder, R.string.pen_color_turquoise, -13970743);
        addHighlighterColor(builder, R.string.pen_color_baby_blue, -5973016);
        addHighlighterColor(builder, R.string.pen_color_little_boy_blue, -16735263);
        addHighlighterColor(builder, R.string.pen_color_blue_curacao, -16286549);
        addHighlighterColor(builder, R.string.pen_color_brilliant_blue, -13598750);
        addHighlighterColor(builder, R.string.pen_color_caribbean_blue, -16164925);
        addHighlighterColor(builder, R.string.pen_color_royal_blue, -16767369);
        addHighlighterColor(builder, R.string.pen_color_electric_cyan, -13686123);
        addHighlighterColor(builder, R.string.pen_color_ultraviolet, -11247160);
        addHighlighterColor(builder, R.string.pen_color_blue_violet, -10337093);
        addHighlighterColor(builder, R.string.pen_color_deep_lavender, -6267211);
        addHighlighterColor(builder, R.string.pen_color_electric_purple, -4511301);
        addHighlighterColor(builder, R.string.pen_color_sweet_lavender, -2978349);
        addHighlighterColor(builder, R.string.pen_color_mauvelous, -1028456);
        addHighlighterColor(builder, R.string.pen_color_ferrari_red, -1834938);
        addHighlighterColor(builder, R.string.pen_color_chestnut, -4049297);
        // Built directly because addHighlighterColor always passes false, and white here needs
        // true.
        builder.add(new SolidPenColor(R.string.pen_color_white, -1, true));
        addHighlighterColor(builder, R.string.pen_color_dove_gray, -5131855);
        addHighlighterColor(builder, R.string.pen_color_steel_gray, -11249574);
        addHighlighterColor(builder, R.string.pen_color_black_olive, -14342102);
        addHighlighterColor(builder, R.string.pen_color_jet_black, -16777216);
        HIGHLIGHTER_COLORS = Collections.unmodifiableList(builder);
        // Pastel values differ from the pen values for every shared name except baby blue, and red
        // and green have no pastel entry.
        ArrayList builder1 = new ArrayList();
        addPastelColor(builder1, R.string.pen_color_ferrari_red, -1431697);
        addPastelColor(builder1, R.string.pen_color_impatiens_pink, -1431614);
        addPastelColor(builder1, R.string.pen_color_sachet_pink, -41054);
        addPastelColor(builder1, R.string.pen_color_copper, -36234);
        addPastelColor(builder1, R.string.pen_color_coral_pink, -25177);
        addPastelColor(builder1, R.string.pen_color_vibrant_orange, -21939);
        addPastelColor(builder1, R.string.pen_color_flame_orange, -14988);
        addPastelColor(builder1, R.string.pen_color_spectra_yellow, -5888);
        addPastelColor(builder1, R.string.pen_color_yellow, -3219);
        addPastelColor(builder1, R.string.pen_color_acid_green, -12265940);
        addPastelColor(builder1, R.string.pen_color_forest_green, -7476879);
        addPastelColor(builder1, R.string.pen_color_spring_bouquet_green, -5640566);
        addPastelColor(builder1, R.string.pen_color_turquoise, -13907537);
        addPastelColor(builder1, R.string.pen_color_baby_blue, -5973016);
        addPastelColor(builder1, R.string.pen_color_blue_curacao, -16733478);
        addPastelColor(builder1, R.string.pen_color_little_boy_blue, -9121302);
        addPastelColor(builder1, R.string.pen_color_blue_violet, -7706156);
        addPastelColor(builder1, R.string.pen_color_deep_lavender, -4219938);
        addPastelColor(builder1, R.string.pen_color_sweet_lavender, -9225729);
        // Built directly so that it can carry a true dark-tint flag, which addPastelColor never
        // sets.
        builder1.add(new SolidPenColor(R.string.pen_color_white, -328966, true));
        PASTEL_COLORS = Collections.unmodifiableList(builder1);
    }

    /**
     * Accepts a List and stores that reference as the List field; no copy is made here.
     */
    public PenColorCatalog(List colors, PenColorItem defaultColor) {
        this.colors = colors;
        this.defaultColor = defaultColor;
    }

    /**
     * Unlike the other two helpers, this one takes the builder third and lets the caller choose
     * the flag; calling it twice with the same arguments appends two equal entries.
     */
    public static final void addPenColor(int nameResId, int colorValue, List builder, boolean useDarkTintForSelection) {
        builder.add(new SolidPenColor(nameResId, colorValue, useDarkTintForSelection));
    }

    /**
     * Always appends with the dark-tint flag false.
     */
    public static void addPastelColor(List builder, int nameResId, int colorValue) {
        builder.add(new SolidPenColor(nameResId, colorValue, false));
    }

    /**
     * Has the same body as addPastelColor, so a pastel entry and a highlighter entry built from
     * equal arguments are equal objects.
     */
    public static void addHighlighterColor(List builder, int nameResId, int colorValue) {
        builder.add(new SolidPenColor(nameResId, colorValue, false));
    }

    /**
     * Lists compare element by element in order through List.equals, and a null field matches only
     * null.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PenColorCatalog)) {
            return false;
        }
        PenColorCatalog penColorCatalog = (PenColorCatalog) obj;
        if (!Objects.equals(this.colors, penColorCatalog.colors) || !Objects.equals(this.defaultColor, penColorCatalog.defaultColor)) {
            return false;
        }
        return true;
    }

    /**
     * Returns 31 times the list hash plus the default's hash; a list hash of 2 and a default hash
     * of 5 give 67.
     */
    public final int hashCode() {
        // Throws NullPointerException if defaultColor or colors is null, although equals compares
        // them through Objects.equals.
        return this.defaultColor.hashCode() + (this.colors.hashCode() * 31);
    }

    /**
     * Labels the default field as default, and a catalog over a static palette prints each entry
     * in its Solid(...) form.
     */
    public final String toString() {
        return "PenColorCatalog(colors=" + this.colors + ", default=" + this.defaultColor + ")";
    }
}
