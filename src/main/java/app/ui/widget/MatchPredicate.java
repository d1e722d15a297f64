package app.ui.widget;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

import java.util.Objects;
import java.util.function.Predicate;

public final class MatchPredicate implements Predicate {
    public final int kind;
    public final String value;

    public MatchPredicate(String str, int i) {
        this.kind = i;
        this.value = str;
    }

    @Override
    public final boolean test(Object obj) {
        int i = this.kind;
        String str = this.value;
        // Kind 0 compares value with a String. Any other kind compares it with the last path
        // segment of a SavingInfoContainer's secMpUri.
        switch (i) {
            case 0:
                return str.equals((String) obj);
            default:
                return Objects.equals(str, ((SavingInfoContainer) obj).getSecMpUri().getLastPathSegment());
        }
    }
}
