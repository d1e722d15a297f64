/*
 * Creates a node by reflection. It resolves the concrete class for a base class through
 * NodeFeatureUtil and calls the declared constructor whose parameter types match the arguments'
 * runtime classes. When there is no target class or its construction throws, it falls back to a
 * dummy class built with no arguments, and each attempt runs inside a trace section.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.sec.android.app.TraceWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class NodeFactory
{
    private static final CLog.Tag TAG = new CLog.Tag(NodeFactory.class.getSimpleName());

    /**
     * Returns the target node, or a dummy when the target class is missing or fails to build; it
     * throws when no dummy class exists or the dummy cannot be built.
     */
    public static <Node_T> Node_T create(Class<Node_T> baseNodeClass, Object... nodeArgs)
    {
        ConditionChecker.checkNotNull(baseNodeClass, "baseNodeClass");
        ConditionChecker.checkArrayElementsNotNull(nodeArgs, "nodeArgs");

        // The constructor lookup below matches exact declared parameter types, so each argument's
        // runtime class is collected here.
        Class<?>[] argTypes = new Class<?>[nodeArgs.length];
        for (int i = 0; i < nodeArgs.length; ++i)
        {
            // Calling getClass on each element requires every argument to be non-null.
            argTypes[i] = nodeArgs[i].getClass();

            // An anonymous class never equals a declared parameter type, so it is replaced by its
            // first interface, or by its superclass when it implements none; with several
            // interfaces only the first is used.
            if (argTypes[i].isAnonymousClass())
            {
                Class<?>[] interfaces = argTypes[i].getInterfaces();
                if (interfaces.length > 0)
                {
                    argTypes[i] = interfaces[0];
                }
                else
                {
                    argTypes[i] = argTypes[i].getSuperclass();
                }
            }
        }

        final Class<? extends Node_T> targetNodeClass = (Class<? extends Node_T>) NodeFeatureUtil.getTargetNodeClass(baseNodeClass);
        if (targetNodeClass != null)
        {
            try
            {
                TraceWrapper.traceBegin(targetNodeClass.getSimpleName() + "-createNodeInstance");
                // Exact-type lookup: a constructor declared with a supertype of an argument's
                // class is not found, except through the anonymous-class substitution above.
                Constructor<? extends Node_T> constructor = targetNodeClass.getDeclaredConstructor(argTypes);
                return constructor.newInstance(nodeArgs);
            }
            catch (Exception e)
            {
                // Any failure, including a constructor that throws (whose cause is logged), falls
                // through to the dummy path instead of propagating.
                CLog.w(TAG, "creating targetNode(%s) fail for baseNode(%s) - try to create dummyNode, %s",
                        targetNodeClass.getCanonicalName(), baseNodeClass.getCanonicalName(), e instanceof InvocationTargetException ? e.getCause() : e.toString());
            }
            finally
            {
                // Ends the trace on success and on failure alike.
                TraceWrapper.traceEnd();
            }
        }

        // Reached when there is no target class or when building it failed.
        final Class<? extends Node_T> dummyNodeClass = (Class<? extends Node_T>) NodeFeatureUtil.getDummyNodeClass(baseNodeClass);
        if (dummyNodeClass == null)
        {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "creating targetNode fail for baseNode(%s) - can't find any target node classes",
                    baseNodeClass.getCanonicalName()));
        }

        Node_T instance;
        try
        {
            TraceWrapper.traceBegin(dummyNodeClass.getSimpleName() + "-createNodeInstance(dummy)");
            // if there is, create dummyNode to pass all procedures
            instance = dummyNodeClass.getDeclaredConstructor().newInstance();
            CLog.w(TAG, "creating dummyNode(%s) for baseNode(%s)",
                    dummyNodeClass.getCanonicalName(), baseNodeClass.getCanonicalName());
        }
        catch (InvocationTargetException ite)
        {
            // A dummy constructor that throws becomes InvalidOperationException carrying the
            // cause; a missing or inaccessible no-argument constructor becomes
            // IllegalArgumentException.
            throw new InvalidOperationException(String.format(Locale.UK,
                    "creating dummyNode(%s) fail for baseNode(%s) - %s",
                    dummyNodeClass.getCanonicalName(), baseNodeClass.getCanonicalName(), ite.getCause()));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "creating dummyNode(%s) fail for baseNode(%s) - %s",
                    dummyNodeClass.getCanonicalName(), baseNodeClass.getCanonicalName(), e));
        }
        finally
        {
            TraceWrapper.traceEnd();
        }

        return instance;
    }
}
