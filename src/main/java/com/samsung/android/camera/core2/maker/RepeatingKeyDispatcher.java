/*
 * Forwards repeating-key apply calls for a ProVideoMaker to one of two static routines and returns
 * their result unchanged. Index 0 selects the first routine, and every other value, negative or
 * large, selects the second.
 */
package com.samsung.android.camera.core2.maker;

public final class RepeatingKeyDispatcher implements MakerBase.ApplyRepeatingKeyExecutor {

    public final int caseIndex;
    public final ProVideoMaker maker;

    public RepeatingKeyDispatcher(ProVideoMaker proVideoMaker, int i) {
        this.caseIndex = i;
        this.maker = proVideoMaker;
    }

    @Override // com.samsung.android.camera.core2.maker.MakerBase.ApplyRepeatingKeyExecutor
    public final Object apply(Object obj) {
        int i = this.caseIndex;
        ProVideoMaker proVideoMaker = this.maker;
        switch (i) {
            case 0:
                return ProVideoMaker.applyFirstRepeatingKey(proVideoMaker, obj);
            default:
                return ProVideoMaker.applySecondRepeatingKey(proVideoMaker, obj);
        }
    }
}
