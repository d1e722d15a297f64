package emoji;

import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;

/**
 * The emoji that text input refuses, as hex code points ("0x1f600").
 */
public final class EmojiTable {
    public static String[][] codes;

    private EmojiTable() {
    }

    /**
     * Takes every code point that shows as an emoji by default, from the platform's Unicode data.
     */
    public static void load() {
        StringBuilder found = new StringBuilder();
        for (int cp = 0; cp <= Character.MAX_CODE_POINT; cp++) {
            if (UCharacter.hasBinaryProperty(cp, UProperty.EMOJI_PRESENTATION)) {
                found.append("0x").append(Integer.toHexString(cp)).append(' ');
            }
        }
        codes = new String[][]{found.toString().trim().split(" ")};
    }
}
