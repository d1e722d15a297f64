/*
 * A placeholder Tetra SR node: it passes node type -1 and no native object to the base and adds no
 * behavior of its own.
 */
package com.samsung.android.camera.core2.node.tetraSr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class TetraSrDummyNode extends TetraSrNodeBase {

    private static final CLog.Tag TETRA_SR_DUMMY_TAG = new CLog.Tag(TetraSrDummyNode
            .class.getSimpleName());

    @SuppressLint("WrongConstant")
    public TetraSrDummyNode() {
        super(-1, TETRA_SR_DUMMY_TAG, false);
    }
}
