/*
 * Builds and runs a linear pipeline of nodes: addNode and insertNode wire one node's output port
 * to the next node's input port on a given port type, and process feeds input into the first
 * node's input port through Node.set, then casts what comes back to the key's output class. The
 * ordered connection list and the name-keyed node pool are shared state that every add, insert,
 * remove and release keeps in step under the instance lock. connectNodeChain links chains one
 * after another, and processFull runs this chain and then each linked chain on the previous
 * result. Lifecycle calls (initialize, setActivate, deinitialize, release) reach the nodes in
 * chain order.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.Node.InputPort;
import com.samsung.android.camera.core2.node.Node.OutputPort;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainKeyContainer;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ReflectionUtils;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * InputData_T is what process accepts and OutputData_T is what it returns; the key carries the
 * matching Class objects used for runtime casts and for the check that two chains fit together.
 */
public class NodeChain<InputData_T, OutputData_T>
{
    private static final CLog.Tag TAG = new CLog.Tag(NodeChain.class.getSimpleName());
    /**
     * Identifies the chain and supplies three things: the port type the first node must accept,
     * and the input and output classes that connectNodeChain compares and process uses to cast
     * results.
     */
    private final Key<InputData_T, OutputData_T> mKey;
    /**
     * Nodes in data-flow order, each paired with the port type its input was connected on; insert
     * and remove find neighbours here and rewire them.
     */
    private final List<NodeConnectionInfo> mNodeConnectionInfoList = new ArrayList<>();
    /**
     * Lookup for getNode, keyed by the segment name or, when there is none, the simple name of the
     * class given at add time; a second node under the same key replaces the first here but stays
     * in the list.
     */
    private final Map<String, Node> mNodePool = new ConcurrentHashMap<>();
    /**
     * Entry point for process; null before the first addNode and after release, and process throws
     * while it is null.
     */
    private InputPort<InputData_T> mFirstNodeInputPort;
    /**
     * Chain that processFull runs next on this chain's result; it is raw because its data types
     * differ from this chain's.
     */
    private NodeChain mNextNodeChain;
    /**
     * When false, process returns null and processFull passes its input through unchanged.
     */
    private boolean mEnabled = true;

    public NodeChain(Key<InputData_T, OutputData_T> key)
    {
        mKey = key;
    }

    /**
     * Appends at the end and keys the pool by the simple name of rootNodeClass.
     */
    public <Node_T extends Node, ConnectionPort_T>
    void addNode(Node_T newNode, Class<? super Node_T> rootNodeClass,
            Node.PortType<ConnectionPort_T> connectPortType)
    {
        addNode(newNode, rootNodeClass, null, connectPortType);
    }

    @SuppressWarnings("unchecked")
    public synchronized <Node_T extends Node, ConnectionPort_T>
    void addNode(Node_T newNode, Class<? super Node_T> rootNodeClass, String segment,
            Node.PortType<ConnectionPort_T> connectPortType)
    {
        // Checked first so a node that doesn't fit is rejected before anything is connected or
        // recorded.
        InputPort<ConnectionPort_T> newNodeInputPort = newNode.getInputPort(connectPortType);
        if (newNodeInputPort == null)
        {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "newNode(%s) doesn't have inputPort which corresponds with connectPortType(%s)", newNode, connectPortType));
        }

        // The first node becomes the chain's entry, so its port type must equal the key's; each
        // later node connects to the current last node instead.
        if (mNodeConnectionInfoList.isEmpty())
        {
            if (!mKey.getPortType().equals(connectPortType))
            {
                throw new IllegalArgumentException(String.format(Locale.UK,
                        "connectPortType(%s) isn't equal with nodeChain inputPortType(%s)",
                        connectPortType, mKey.getPortType()));
            }

            // The raw cast holds only because the check above made connectPortType the key's own
            // port type.
            mFirstNodeInputPort = (InputPort) newNodeInputPort;
        }
        else
        {
            NodeConnectionInfo lastNodeConnectionInfo = mNodeConnectionInfoList.get(mNodeConnectionInfoList.size() - 1);
            // The previous node must offer an output of the same port type that the new node takes
            // as input.
            OutputPort<ConnectionPort_T> preNodeOutputPort  = lastNodeConnectionInfo.getNode().getOutputPort(connectPortType);
            if (preNodeOutputPort == null)
            {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "lastNode(%s) doesn't have outputPort which corresponds with connectPortType(%s)",
                        lastNodeConnectionInfo.getNode(), connectPortType));
            }

            Node.connectPort(preNodeOutputPort, newNodeInputPort);
        }

        mNodeConnectionInfoList.add(new NodeConnectionInfo(newNode, connectPortType));
        // Example: a null segment with rootNodeClass FooNode stores the node under "FooNode";
        // segment "left" stores it under "left".
        mNodePool.put((segment == null || segment.isEmpty()) ? rootNodeClass.getSimpleName() : segment, newNode);
    }

    public synchronized <NNC_InputData_T, NNC_OutputData_T>
    void connectNodeChain(NodeChain<NNC_InputData_T, NNC_OutputData_T> nextNodeChain)
    {
        // Uses exact class equality, so a next chain whose input class is a supertype of this
        // output class is still rejected.
        Class<NNC_InputData_T> nextNCInputClass = nextNodeChain.getKey().getInputDataClass();
        Class<OutputData_T> outputClass = mKey.getOutputDataClass();
        if (!Objects.equals(nextNCInputClass, outputClass))
        {
            throw new InvalidOperationException(String.format(Locale.UK,
                    "connectNodeChain fail - next nodeChain(key id %d) inputClass(%s)" +
                            " doesn't correspond with this nodeChain(key id %d) outputClass(%s)",
                    nextNodeChain.getKey().getId(), nextNCInputClass, mKey.getId(), outputClass));
        }

        // Only one successor is kept, and a later call replaces it.
        mNextNodeChain = nextNodeChain;
    }

    public synchronized void deinitialize()
    {
        for (NodeConnectionInfo connectionInfo : mNodeConnectionInfoList)
        {
            try
            {
                // An IllegalStateException from one node is swallowed so that later nodes are
                // still deinitialized; any other exception ends the loop.
                connectionInfo.getNode().deinitialize();
            }
            catch (IllegalStateException ise)
            {
                // Ignore - keep deinitializing nodes
            }
        }
    }

    public synchronized void enableNodeChain(boolean enable)
    {
        mEnabled = enable;
    }

    public Key<InputData_T, OutputData_T> getKey()
    {
        return mKey;
    }

    public NodeChain getNextNodeChain()
    {
        return mNextNodeChain;
    }

    public <T extends Node> T getNode(Class<T> clazz)
    {
        return getNode(clazz, null);
    }

    /**
     * Not synchronized; it reads only the concurrent pool.
     */
    public <T extends Node> T getNode(Class<T> clazz, String segment)
    {
        // Uses the same key rule as addNode. A missing key yields null, and Class.cast(null)
        // returns null, so the caller gets null; the exception fires only when the stored node is
        // of another class.
        Node node = mNodePool.get((segment == null || segment.isEmpty()) ?
                clazz.getSimpleName() : segment);
        try
        {
            return clazz.cast(node);
        }
        catch (ClassCastException cce)
        {
            throw new InvalidOperationException("getNode fail - Could not find " + clazz);
        }
    }

    /**
     * Returns a new list, so callers cannot change the chain through it.
     */
    public synchronized List<Node> getNodeList()
    {
        return mNodeConnectionInfoList.stream()
                .map(NodeConnectionInfo::getNode)
                .collect(Collectors.toList());
    }

    public boolean isActivated()
    {
        synchronized (this)
        {
            // An empty chain counts as not activated.
            return !mNodeConnectionInfoList.isEmpty() &&
                    mNodeConnectionInfoList.stream()
                            .allMatch(nodeConnectionInfo -> nodeConnectionInfo.getNode().isActivated());
        }
    }

    public synchronized boolean isEnabled()
    {
        return mEnabled;
    }

    public boolean isInitialized()
    {
        synchronized (this)
        {
            for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList)
            {
                if (!nodeConnectionInfo.getNode().isInitialized())
                {
                    return false;
                }
            }
        }
        // An empty chain counts as initialized, unlike in isActivated.
        return true;
    }

    public synchronized void release()
    {
        // Cleared first so that any later process call throws instead of reaching released nodes.
        mFirstNodeInputPort = null;

        for (NodeConnectionInfo connectionInfo : mNodeConnectionInfoList)
        {
            connectionInfo.getNode().release();
        }

        // Once the list is empty, the next addNode takes the first-node branch again, so the chain
        // can be rebuilt; the link to the next chain is left as it is.
        mNodeConnectionInfoList.clear();
        mNodePool.clear();
    }

    public <Node_T extends Node, ConnectionPort_T>
    void insertNode(Node_T preNode, Node_T newNode, Class<? super Node_T> nodeClass,
            Node.PortType<ConnectionPort_T> connectPortType)
    {
        insertNode(preNode, newNode, nodeClass, null, connectPortType);
    }

    @SuppressWarnings("unchecked")
    public synchronized <Node_T extends Node, ConnectionPort_T>
    void insertNode(Node_T preNode, Node_T newNode, Class<? super Node_T> nodeClass,
            String segment, Node.PortType<ConnectionPort_T> connectPortType)
    {
        // After the loop, pre holds preNode's entry and next holds the entry right after it, or
        // null when preNode is last.
        NodeConnectionInfo preNodeConnectionInfo = null;
        NodeConnectionInfo nextNodeConnectionInfo = null;

        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList)
        {
            // Set only on the iteration after preNode matched, which captures its successor and
            // stops the loop.
            if (preNodeConnectionInfo != null)
            {
                nextNodeConnectionInfo = nodeConnectionInfo;
                break;
            }

            // Matching uses Node.equals, and the first matching entry wins.
            if (nodeConnectionInfo.getNode().equals(preNode))
            {
                preNodeConnectionInfo = nodeConnectionInfo;
            }
        }

        if (preNodeConnectionInfo == null)
        {
            throw new IllegalArgumentException(String.format(Locale.UK, "preNode(%s) doesn't exist in nodeList", preNode));
        }

        InputPort<ConnectionPort_T> newNodeInputPort = newNode.getInputPort(connectPortType);
        if (newNodeInputPort == null)
        {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "newNode(%s) doesn't have inputPort which corresponds with connectPortType(%s)", newNode, connectPortType));
        }

        OutputPort<ConnectionPort_T> preNodeOutputPort  = preNode.getOutputPort(connectPortType);
        if (preNodeOutputPort == null)
        {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "preNode(%s) doesn't have outputPort which corresponds with connectPortType(%s)", preNode, connectPortType));
        }

        // Example: with list [A, B, C] and N inserted after A, A's output on connectPortType goes
        // to N's input. Then N's output on B's recorded port type goes to B's input, and the list
        // becomes [A, N, B, C].
        Node.connectPort(preNodeOutputPort, newNodeInputPort);

        if (nextNodeConnectionInfo != null)
        {
            // The successor keeps the port type it was first connected on, so newNode must offer
            // an output of that type, which may differ from connectPortType.
            OutputPort<Object> newNodeOutputPort = (OutputPort<Object>) newNode.getOutputPort(nextNodeConnectionInfo.getConnectionPortType());
            if (newNodeOutputPort == null)
            {
                throw new IllegalArgumentException(String.format(Locale.UK,
                        "newNode(%s) doesn't have outputPort which corresponds with connectPortType(%s)", newNode,
                        nextNodeConnectionInfo.getConnectionPortType()));
            }

            Node.connectPort(newNodeOutputPort, nextNodeConnectionInfo.getNode().getInputPort(nextNodeConnectionInfo.getConnectionPortType()));
        }

        // Placed directly after preNode so that list order keeps matching the wiring.
        mNodeConnectionInfoList.add(mNodeConnectionInfoList.indexOf(preNodeConnectionInfo) + 1,
                new NodeConnectionInfo(newNode, connectPortType));
        mNodePool.put((segment == null || segment.isEmpty()) ? nodeClass.getSimpleName() : segment, newNode);
    }

    @SuppressWarnings("unchecked")
    public <Return_T> Return_T processFull(Class<Return_T> clazz, InputData_T inputData)
    {
        return processFull(clazz, inputData, new ExtraBundle());
    }

    @SuppressWarnings("unchecked")
    public <Return_T> Return_T processFull(Class<Return_T> clazz, InputData_T inputData, ExtraBundle extraBundle)
    {
        try
        {
            // Runs this chain and every linked successor; the result is the last chain's output,
            // or null as soon as any chain returns null.
            final Object ret = processFullInternal(inputData, extraBundle);
            // Void.class means the caller wants no result, so the cast is skipped; any other
            // result that isn't a clazz is wrapped in InvalidOperationException.
            return clazz.equals(Void.class) ? null : clazz.cast(ret);
        }
        catch (ClassCastException cce)
        {
            throw new InvalidOperationException(
                    String.format(Locale.UK, "nodeChain(key id %d) processFull fail", mKey.getId()), cce);
        }
    }

    public OutputData_T process(InputData_T inputData)
    {
        // The trace section spans the whole synchronized call, including any time spent waiting
        // for the lock.
        TraceWrapper.traceBegin(TAG + "-process");
        OutputData_T ret = process(inputData, new ExtraBundle());
        TraceWrapper.traceEnd();
        return ret;
    }

    @SuppressWarnings("unchecked")
    public synchronized OutputData_T process(InputData_T inputData, ExtraBundle extraBundle)
    {
        // A disabled chain does no work and yields null, even when the output class is not Void.
        if (!mEnabled)
        {
            return null;
        }

        if (mFirstNodeInputPort == null)
        {
            throw new InvalidOperationException(String.format(Locale.UK,
                    "any node doesn't exist in nodeChain(key id %d) or released", mKey.getId()));
        }

        try
        {
            // The value Node.set returns for the first input port is taken as the chain's result
            // and checked against the key's output class.
            final Object ret = Node.set(mFirstNodeInputPort, inputData, extraBundle);
            Class<OutputData_T> outputClass = mKey.getOutputDataClass();
            return outputClass.equals(Void.class) ? null : outputClass.cast(ret);
        }
        catch (ClassCastException cce)
        {
            throw new InvalidOperationException(
                    String.format(Locale.UK, "nodeChain(key id %d) process fail", mKey.getId()), cce);
        }
    }

    @SuppressWarnings("unchecked")
    private Object processFullInternal(InputData_T inputData, ExtraBundle extraBundle)
    {
        Object ret;
        NodeChain nextNodeChain;
        // Only this chain's own work and the read of its successor run under the lock. The
        // successor runs after the lock is released, so a thread never holds two linked chains'
        // locks at once.
        synchronized (this)
        {
            // Starting from the input means a disabled chain hands its input unchanged to the
            // successor.
            ret = inputData;
            if (mEnabled)
            {
                if (mFirstNodeInputPort == null)
                {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "any node doesn't exist in nodeChain(key id %d) or released", mKey.getId()));
                }

                ret = Node.set(mFirstNodeInputPort, inputData, extraBundle);
            }

            nextNodeChain = mNextNodeChain;
        }

        try
        {
            // A null result ends the run: the successor isn't called and null is returned.
            if (ret != null && nextNodeChain != null)
            {
                Class<?> nextInputClass = nextNodeChain.getKey().getInputDataClass();
                // The cast checks the value against the successor's declared input class at
                // runtime; a mismatch becomes an InvalidOperationException naming the successor's
                // id.
                ret = nextNodeChain.processFullInternal(nextInputClass.cast(ret), extraBundle);
            }
            return ret;
        }
        catch (ClassCastException cce)
        {
            throw new InvalidOperationException(String.format(Locale.UK,
                    "nodeChain(key id %d) processFullInternal fail", nextNodeChain.mKey.getId()), cce);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized void removeNode(Node removeNode)
    {
        // After the loop this holds removeNode's own entry, and nextNodeConnectionInfo holds the
        // entry after it, if any.
        NodeConnectionInfo preNodeConnectionInfo = null;
        NodeConnectionInfo nextNodeConnectionInfo = null;
        NodeConnectionInfo tempNodeConnectionInfo;

        Iterator<NodeConnectionInfo> nodeListIterator = mNodeConnectionInfoList.iterator();
        while (nodeListIterator.hasNext())
        {
            tempNodeConnectionInfo = nodeListIterator.next();
            if (preNodeConnectionInfo != null)
            {
                nextNodeConnectionInfo = tempNodeConnectionInfo;
                break;
            }

            if (tempNodeConnectionInfo.getNode().equals(removeNode))
            {
                preNodeConnectionInfo = tempNodeConnectionInfo;
            }
        }

        if (preNodeConnectionInfo == null)
        {
            // A node that isn't in the chain is ignored without error.
            return;
        }

        //disconnect between removeNode and its nextNode
        if (nextNodeConnectionInfo != null)
        {
            OutputPort<Object> newNodeOutputPort = (OutputPort<Object>)removeNode.getOutputPort(nextNodeConnectionInfo.getConnectionPortType());
            Node.connectPort(newNodeOutputPort, null);
        }

        int index = mNodeConnectionInfoList.indexOf(preNodeConnectionInfo);
        // Index 0 means removeNode was the entry node. The entry port then moves to its
        // successor's input on the key's port type, or becomes null when the chain is left empty.
        if (index < 1)
        {
            InputPort<InputData_T> nextNodeOfRemoveNodeInputPort = null;
            if (nextNodeConnectionInfo != null)
            {
                nextNodeOfRemoveNodeInputPort = nextNodeConnectionInfo.getNode().getInputPort(mKey.getPortType());
                if (nextNodeOfRemoveNodeInputPort == null)
                {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "nextNode(%s) of removeNode doesn't have inputPort which corresponds with nodeChain inputPortType(%s)",
                            nextNodeConnectionInfo.getNode(), mKey.getPortType()));
                }
            }

            mFirstNodeInputPort = nextNodeOfRemoveNodeInputPort;
        }
        else
        {
            // Example: with list [A, B, C] and B removed, A's output on B's port type is unhooked.
            // Then A's output on C's port type is connected to C's input, which gives [A, C].
            NodeConnectionInfo preNodeOfRemoveNodeConnectionInfo = mNodeConnectionInfoList.get(index - 1);
            //disconnect between removeNode and its preNode
            OutputPort<Object> preNodeOfRemoveNodeOutputPort = (OutputPort<Object>)preNodeOfRemoveNodeConnectionInfo.getNode()
                    .getOutputPort(preNodeConnectionInfo.getConnectionPortType());
            Node.connectPort(preNodeOfRemoveNodeOutputPort, null);

            if (nextNodeConnectionInfo != null)
            {
                //connect between preNode and nextNode of removeNode
                OutputPort<Object> preNodeOfRemoveNodeOutputPortAfterNextNodeOfRemoveNode =
                        (OutputPort<Object>)preNodeOfRemoveNodeConnectionInfo.getNode().getOutputPort(nextNodeConnectionInfo.getConnectionPortType());
                if (preNodeOfRemoveNodeOutputPortAfterNextNodeOfRemoveNode == null)
                {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "preNode(%s) of removeNode doesn't have outputPort which corresponds with nextNode of removeNode's connectPortType(%s)",
                            preNodeOfRemoveNodeConnectionInfo.getNode(), nextNodeConnectionInfo.getConnectionPortType()));
                }

                Node.connectPort(preNodeOfRemoveNodeOutputPortAfterNextNodeOfRemoveNode,
                        nextNodeConnectionInfo.getNode().getInputPort(nextNodeConnectionInfo.getConnectionPortType()));
            }
        }

        mNodeConnectionInfoList.remove(preNodeConnectionInfo);
        // Collection.remove on the values view drops one pool entry mapped to the node, whatever
        // key it was stored under.
        mNodePool.values().remove(preNodeConnectionInfo.getNode());
    }

    public synchronized void setActivate(boolean activate)
    {
        // Applied in chain order; an exception from one node leaves the later nodes unchanged.
        for (NodeConnectionInfo connectionInfo : mNodeConnectionInfoList)
        {
            connectionInfo.getNode().setActivate(activate);
        }
    }

    public synchronized void initialize(boolean doAsync, boolean isRecursive)
    {
        for (NodeConnectionInfo nodeConnectionInfo : mNodeConnectionInfoList)
        {
            // Every node gets the same flags; the single-argument overload passes isRecursive as
            // false.
            nodeConnectionInfo.getNode().initialize(doAsync, isRecursive);
        }
    }

    public void initialize(boolean doAsync)
    {
        initialize(doAsync, false);
    }


    /**
     * Describes a chain: an id and name used in messages, a usage category, the port type the
     * first node must accept, and the data classes used for runtime checks.
     */
    public static class Key<InputData_T, OutputData_T>
    {
        private final int mId;
        private final String mName;
        private final NodeChainKeyContainer.Usage mUsage;
        private final Node.PortType<InputData_T> mPortType;

        private final Class<InputData_T> mInputDataClass;
        private final Class<OutputData_T> mOutputDataClass;

        public Key(int id, Node.PortType<InputData_T> portType)
        {
            this(id, "Unknown", NodeChainKeyContainer.Usage.NONE, portType);
        }

        @SuppressWarnings("unchecked")
        public Key(int id, String name, NodeChainKeyContainer.Usage usage, Node.PortType<InputData_T> portType)
        {
            mId = id;
            mName = name;
            mUsage = usage;
            mPortType = portType;

            // ReflectionUtils resolves both classes from the key's runtime class, index 0 for
            // input and 1 for output, so they are fixed at construction and not taken from any
            // argument.
            mInputDataClass = (Class<InputData_T>) ReflectionUtils.getGenericSuperParameterClass(getClass(), 0);
            mOutputDataClass = (Class<OutputData_T>) ReflectionUtils.getGenericSuperParameterClass(getClass(), 1);
        }

        public int getId()
        {
            return mId;
        }

        public Class<InputData_T> getInputDataClass()
        {
            return mInputDataClass;
        }

        public String getName()
        {
            return mName;
        }

        public Class<OutputData_T> getOutputDataClass()
        {
            return mOutputDataClass;
        }

        public Node.PortType<InputData_T> getPortType()
        {
            return mPortType;
        }

        public NodeChainKeyContainer.Usage getUsage()
        {
            return mUsage;
        }
    }

    /**
     * Pairs a node with the port type its input was connected on, so that insert and remove can
     * rebuild the links to it.
     */
    public static class NodeConnectionInfo
    {
        private final Node mNode;
        private final Node.PortType mConnectionPortType;

        public NodeConnectionInfo(Node node, Node.PortType connectionPortType)
        {
            mNode = node;
            mConnectionPortType = connectionPortType;
        }

        public Node.PortType getConnectionPortType()
        {
            return mConnectionPortType;
        }

        public Node getNode()
        {
            return mNode;
        }
    }
}
