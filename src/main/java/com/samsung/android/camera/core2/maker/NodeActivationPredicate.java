/*
 * Tests whether a processing node is activated, after casting it to the node type the index names.
 * Several indices share a cast, so ten listed indices reduce to six node types. The cast only
 * checks the type, and the answer always comes from the node's isActivated.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.mfrp.MfrpNodeBase;
import com.samsung.android.camera.core2.node.qrCode.SaivQRCodeNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;
import com.samsung.android.camera.core2.node.swNdFilter.SwNdFilterNodeBase;

import java.util.function.Predicate;

public final class NodeActivationPredicate implements Predicate {

    public final int caseIndex;

    public NodeActivationPredicate(int i) {
        this.caseIndex = i;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        Node node;
        // Groups: 0, 2 and 4 expect a SaivQRCodeNode, 1, 3, 7 and 9 a SceneDetectionNodeBase, and
        // any unlisted index a SwNdFilterNodeBase. A node of another type throws
        // ClassCastException.
        switch (this.caseIndex) {
            case 0:
            case 2:
            case 4:
                node = (SaivQRCodeNode) obj;
                break;
            case 1:
            case 3:
            case 7:
            case 9:
                node = (SceneDetectionNodeBase) obj;
                break;
            case 5:
                node = (FaceLandmarkNodeBase) obj;
                break;
            case 6:
                node = (SmartScanNodeBase) obj;
                break;
            case 8:
                node = (MfrpNodeBase) obj;
                break;
            default:
                node = (SwNdFilterNodeBase) obj;
                break;
        }
        // A null argument passes any of the casts and then throws NullPointerException here.
        return node.isActivated();
    }
}
