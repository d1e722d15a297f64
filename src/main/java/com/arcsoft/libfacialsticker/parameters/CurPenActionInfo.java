/*
 * Keeps a fixed pool of 256 preallocated ASFSPenActionInfo entries alongside a separate length
 * field.
 */
package com.arcsoft.libfacialsticker.parameters;

public class CurPenActionInfo {
    private static final int MAX_PEN_LEN = 256;
    public ASFSPenActionInfo[] mPenInfoArr;
    public int mPenInfoArrLen;

    public CurPenActionInfo() {
        mPenInfoArr = new ASFSPenActionInfo[MAX_PEN_LEN];
        for (int i = 0; i < mPenInfoArr.length; i++) {
            // Every slot is filled, so no element is null, even past the length.
            mPenInfoArr[i] = new ASFSPenActionInfo();
        }

        // The length starts at zero, independent of the array's 256 capacity.
        mPenInfoArrLen =0;
    }
}
