/*
 * Answers calls made on the dynamic proxies that DeviceStateManager builds for hidden platform
 * callback interfaces. Kind 0 serves the request callback and reacts only to onRequestCanceled, by
 * running ActionConsumer kind 2 over the tent listeners. Any other kind serves the state callback:
 * it turns the integer in args[0] into a FoldState, stores it on the owner and pushes it to the
 * matching listener list through StateConsumer. Every other method, including Object methods
 * called on the proxy, gets a default answer chosen from its return type.
 */
package app.camera.sensors;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import app.ar.drawing.FoldState;
import app.beltetra.ActionConsumer;

public final class DeviceStateCallbackHandler implements InvocationHandler {
    public final DeviceStateManager owner;
    public final int kind;

    public DeviceStateCallbackHandler(DeviceStateManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        DeviceStateManager deviceStateManager = this.owner;
        switch (this.kind) {
            case 0:
            {
                if ("onRequestCanceled".equals(method.getName())) {
                    Log.i("DeviceStateManagerImpl", "onRequestCanceled");
                    deviceStateManager.tentListeners.forEach(new ActionConsumer(2));
                } else if (String.class == method.getReturnType()) {
                    // The defaults are as follows. A String return yields this handler's toString,
                    // an Integer or int yields 0, and a Boolean yields false. A primitive boolean
                    // is true only when args[0] is the proxy itself, so equals behaves as
                    // identity. Anything else, void included, yields null.
                    proxy = this.toString();
                    return proxy;
                } else if (Integer.class != method.getReturnType() && Integer.TYPE != method.getReturnType()) {
                    if (Boolean.class == method.getReturnType()) {
                        proxy = false;
                        return proxy;
                    } else if (Boolean.TYPE == method.getReturnType()) {
                        boolean result;
                        check: {
                            if (proxy == args[0]) {
                                result = true;
                                break check;
                            }

                            result = false;
                        }

                        proxy = result;
                        return proxy;
                    }
                } else {
                    proxy = 0;
                    return proxy;
                }

                return null;
            }
            default:
            {
                if ("onBaseStateChanged".equals(method.getName())) {
                    // The raw integer is stored as a FoldState before any listener runs, so a
                    // listener reading baseState from the owner sees the new value.
                    deviceStateManager.baseState = FoldState.fromValue((Integer) args[0]);
                    Log.i("DeviceStateManagerImpl", "onBaseStateChanged, args:" + ((Integer) args[0]).intValue() + ", fold state: " + deviceStateManager.baseState);
                    FoldState baseState = deviceStateManager.baseState;
                    Log.d("DeviceStateManagerImpl", "notifyBaseStateChanged : " + baseState);
                    // StateConsumer kind 0 forwards the state to each base-state listener on its
                    // host's UI thread.
                    deviceStateManager.baseStateListeners.forEach(new StateConsumer(baseState, 0));
                } else if ("onStateChanged".equals(method.getName())) {
                    deviceStateManager.state = FoldState.fromValue((Integer) args[0]);
                    Log.d("DeviceStateManagerImpl", "onStateChanged args:" + args[0] + ", mState: " + deviceStateManager.state);
                    FoldState state = deviceStateManager.state;
                    Log.d("DeviceStateManagerImpl", "notifyTentModeChanged : " + state);
                    // Plain state changes go to stateListeners with StateConsumer kind 1, separate
                    // from the base-state path above.
                    deviceStateManager.stateListeners.forEach(new StateConsumer(state, 1));
                } else if (String.class == method.getReturnType()) {
                    // The state callback's other methods get the same defaults as the request
                    // callback's.
                    proxy = this.toString();
                    return proxy;
                } else if (Integer.class != method.getReturnType() && Integer.TYPE != method.getReturnType()) {
                    if (Boolean.class == method.getReturnType()) {
                        proxy = false;
                        return proxy;
                    } else if (Boolean.TYPE == method.getReturnType()) {
                        boolean result;
                        check: {
                            if (proxy == args[0]) {
                                result = true;
                                break check;
                            }

                            result = false;
                        }

                        proxy = result;
                        return proxy;
                    }
                } else {
                    proxy = 0;
                    return proxy;
                }
            }
        }

        return null;
    }
}
