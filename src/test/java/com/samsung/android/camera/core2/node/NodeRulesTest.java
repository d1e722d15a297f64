/*
 * Checks the Node base class through a minimal subclass: which life-cycle transitions it takes or
 * refuses, how a frame set on an input port runs through nodes connected output to input, and how
 * MarshalUtils turns a flat int array into faces. CountingNode overrides only processDepthMap,
 * counting each call and returning null when drop is set, so the chain test can tell whether a
 * node worked on a frame and whether the frame went on past it.
 */
package com.samsung.android.camera.core2.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.util.MarshalUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The node rules the camera's chains rest on: state transitions and their errors, port connection and forwarding. */
@RunWith(RobolectricTestRunner.class)
public class NodeRulesTest {
    /** A node that counts its depth-map work and drops what it is told to. */
    private static class CountingNode extends Node {
        /**
         * Calls to processDepthMap so far, across every frame.
         */
        int processed;
        /**
         * When true, processDepthMap returns null, which stops the frame at this node.
         */
        boolean drop;

        CountingNode(int id) {
            // The id goes into the log tag, so two nodes log under different tags.
            super(id, new CLog.Tag("CountingNode" + id));
        }

        @Override
        public ImageBuffer processDepthMap(ImageBuffer depthMap, ExtraBundle extra) {
            processed++;
            return drop ? null : depthMap;
        }
    }

    @Test
    public void statesMoveOnlyAlongTheLifeCycle() {
        CountingNode node = new CountingNode(1);
        assertTrue(node.isDeInitialized());
        node.initialize(false);
        assertTrue(node.isInitialized());
        node.setActivate(true);
        assertTrue(node.isActivated());
        node.initialize(false); // an initialized node only has its activation adjusted
        assertTrue(node.isInitialized());
        node.deinitialize();
        assertTrue(node.isDeInitialized());
        node.deinitialize(); // ignored
        assertTrue(node.isDeInitialized());

        // checkTransitState throws for a disallowed move, here DEINITIALIZED straight to ACTIVATED
        // and DEINITIALIZING to INITIALIZING.
        assertThrows(IllegalStateException.class, () -> Node.State.DEINITIALIZED.checkTransitState(Node.State.ACTIVATED));
        assertThrows(IllegalStateException.class, () -> Node.State.DEINITIALIZING.checkTransitState(Node.State.INITIALIZING));
        node.setActivate(true); // refused while deinitialized: the state stays
        assertTrue(node.isDeInitialized());
    }

    @Test
    public void dataRunsThroughConnectedActiveNodesAndANullResultStopsTheChain() {
        CountingNode first = new CountingNode(1);
        CountingNode second = new CountingNode(2);
        // first's depth-map output feeds second's input, and the callback on second's output
        // collects whatever leaves the chain.
        Node.connectPort(first.OUTPUTPORT_DEPTHMAP, second.INPUTPORT_DEPTHMAP);
        List<ImageBuffer> received = new ArrayList<>();
        Node.setOutputPortDataCallback(second.OUTPUTPORT_DEPTHMAP, (data, extra) -> received.add(data));
        ImageBuffer frame = ImageBuffer.allocate(16);

        // Inactive nodes pass the data through without working on it.
        assertSame(frame, Node.set(first.INPUTPORT_DEPTHMAP, frame));
        // Neither node has been initialized, so neither counts a call, yet the frame still reaches
        // the callback once.
        assertEquals(0, first.processed + second.processed);
        assertEquals(1, received.size());

        // After initialize(true) the next frame is processed once by each node, and received grows
        // to 2.
        first.initialize(true);
        second.initialize(true);
        assertSame(frame, Node.set(first.INPUTPORT_DEPTHMAP, frame));
        assertEquals(1, first.processed);
        assertEquals(1, second.processed);

        // first now returns null, so set returns null, second stays at 1 and received stays at 2.
        first.drop = true;
        assertNull(Node.set(first.INPUTPORT_DEPTHMAP, frame));
        assertEquals(1, second.processed);
        assertEquals(2, received.size());
    }

    @Test
    public void version1BeautyFacesKeepEachFaceWithItsId() {
        // Eleven ints: a leading 1, then two faces of five ints each, an id and four bounds: id 0
        // with Rect(10, 20, 30, 40), and id 101 with 50, 60, 70, 80.
        Face[] faces = MarshalUtils.unmarshalUnihalBeautyFaces(new int[]{1, 0, 10, 20, 30, 40, 101, 50, 60, 70, 80});
        assertEquals(2, faces.length);
        assertEquals(0, faces[0].getId());
        assertEquals(new Rect(10, 20, 30, 40), faces[0].getBounds());
        assertEquals(101, faces[1].getId());
    }
}
