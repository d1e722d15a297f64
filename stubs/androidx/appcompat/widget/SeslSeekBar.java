/*
 * Stand-in for the phone maker's seek bar widget (SeslSeekBar of its fork of AppCompat, which no
 * registry serves): a plain AppCompat seek bar.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SeslSeekBar extends AppCompatSeekBar {
    public SeslSeekBar(Context context) {
        super(context);
    }

    public SeslSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
