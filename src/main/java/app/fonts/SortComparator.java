/*
 * A single Comparator whose ordering depends on kind. Kind 0 orders byte arrays, kinds 1 to 5
 * compare strings ignoring case, kind 6 compares strings from their fifth character on, and any
 * other kind uses String's natural order. Arguments are cast to the type the kind expects, so
 * passing the wrong type throws ClassCastException.
 */
package app.fonts;

import sorting.NameOrdering;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int kind;

    public  SortComparator(int kind){
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int kind = this.kind;
        // Returned when kind 0 or kind 6 finds the two inputs equal.
        int i = 0;

        switch (kind) {
            case 0:
                byte[] lookSample = (byte[]) obj;
                byte[] rightSample = (byte[]) obj2;
                // Shorter arrays sort first whatever their content. Only arrays of equal length
                // are compared byte by byte, as signed values: {5} against {-1} gives 5 - (-1) =
                // 6, so the array holding -1 sorts first.
                if (lookSample.length != rightSample.length) {
                    return lookSample.length - rightSample.length;
                }
                int index = 0;
                while (index < lookSample.length) {
                    byte b = lookSample[index];
                    byte b2 = rightSample[index];
                    if (b != b2) {
                        return b - b2;
                    }
                    index++;
                }
                return i;
            case 1:
                return ((String) obj).compareToIgnoreCase((String) obj2);
            case 2:
                return ((String) obj).compareToIgnoreCase((String) obj2);
            case 3:
                return ((String) obj).compareToIgnoreCase((String) obj2);
            case 4:
                return ((String) obj).compareToIgnoreCase((String) obj2);
            case 5:
                return ((String) obj).compareToIgnoreCase((String) obj2);
            case 6:
                String str = (String) obj;
                String str2 = (String) obj2;
                SortComparator comparator = NameOrdering.comparator;
                // Only positions that both strings have are compared. For example, "abcdX" against
                // "wxyzA" skips "abcd" and "wxyz" and returns 1 because 'X' > 'A'.
                int min = Math.min(str.length(), str2.length());
                // The first four characters are skipped
                int position = 4;
                while (true) {
                    // Once the shared part matches, the shorter string sorts first. A string of
                    // four or fewer characters skips the loop entirely and is ordered by length
                    // alone.
                    if (position >= min) {
                        int length = str.length();
                        int length2 = str2.length();
                        if (length != length2) {
                            return length < length2 ? -1 : 1;
                        }
                        return i;
                    }
                    int charAt = str.charAt(position);
                    int charAt2 = str2.charAt(position);
                    if (charAt == charAt2) {
                        position++;
                    } else if (charAt < charAt2) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            default:
                String str3 = (String) obj;
                return str3.compareTo((String) obj2);
        }
    }
}
