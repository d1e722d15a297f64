/*
 * Bundles three matching tests behind one Predicate object: kind chooses which static matcher
 * runs, and operand is the fixed value each tested object is compared against.
 */
package com.samsung.android.camera.core2.processor.gppm;

import java.util.function.Predicate;

import com.google.gson.JsonElement;


public final class SwitchPredicate implements Predicate {
    public final Object operand;
    public final int kind;

    public SwitchPredicate(int i, Object obj) {
        this.kind = i;
        this.operand = obj;
    }

    @Override
    public final boolean test(Object obj) {
        int i = this.kind;
        Object obj2 = this.operand;
        // Kind 0 tests for a stop message and kind 1 for a start-permission request, both with a
        // String operand. Any other kind casts operand to JsonElement and matches an ACTION. A
        // mismatched operand or argument type fails with ClassCastException.
        switch (i) {
            case 0:
                return NotificationMessageReader.matchesStop((String) obj2, (NotificationMessageReader.NotificationMessage) obj);
            case 1:
                return NotificationMessageReader.matchesRequestStartPermission((String) obj2, (NotificationMessageReader.NotificationMessage) obj);
            default:
                return NotificationMessageReader.NotificationMessage.ACTION.Serializer.matchesElement((JsonElement) obj2, (NotificationMessageReader.NotificationMessage.ACTION) obj);
        }
    }
}
