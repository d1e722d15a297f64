/*
 * Pairs an integer kind with the inherited value b: a() passes b as a List to a constructor chosen
 * by kind, and build() treats b as a Map, checks a required key, passes type and timestamp pairs
 * to l and returns that same map.
 */
package analytics;

import android.text.TextUtils;

import livedata.g_2;

import java.util.List;
import java.util.Map;

import q1.e_2;
import q1.f_2;
import q1.j_2;
import q1.k_2;
import q1.o;
import q1.r_2;

public final class LogBuilder extends g_2 {
    public final int kind;

    public LogBuilder(int i) {
        super(7);
        kind = i;
    }

    public LogBuilder(List list, int i) {
        super(4, list);
        kind = i;
    }

    @Override
    public e_2 a() {
        int kind = this.kind;
        Object value = this.b;
        // Kinds 1, 3 and 4 all give j_2, differing only in its second argument 0, 1 or 2; any kind
        // outside 0 to 5, negative ones included, falls to r_2.
        switch (kind) {
            case 0:
                return new f_2((List) value);
            case 1:
                return new j_2((List) value, 0);
            case 2:
                return new k_2((List) value);
            case 3:
                return new j_2((List) value, 1);
            case 4:
                return new j_2((List) value, 2);
            case 5:
                return new o((List) value);
            default:
                return new r_2((List) value);
        }
    }

    @Override
    public LogBuilder h() {
        return this;
    }

    public Map build() {
        int kind = this.kind;
        Object value = this.b;
        // Kind 0 needs the key "en" and tags "ev"; every other kind needs a non-empty "pn" and
        // tags "pv" only then, yet always gets "ts".
        switch (kind) {
            case 0:
                if (!((Map) value).containsKey("en")) {
                    com.bumptech.glide.c_2.V("Failure to build Log : Event name cannot be null");
                }
                l("t", "ev");
                l("ts", String.valueOf(System.currentTimeMillis()));
                return (Map) value;
            default:
                if (TextUtils.isEmpty((CharSequence) ((Map) value).get("pn"))) {
                    com.bumptech.glide.c_2.V("Failure to build Log : Screen name cannot be null");
                } else {
                    l("t", "pv");
                }
                l("ts", String.valueOf(System.currentTimeMillis()));
                return (Map) value;
        }
    }
}
