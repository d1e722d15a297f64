/*
 * Reaches the platform's hidden device-state API by reflection to follow fold posture. The
 * constructor looks up the manager and both callback interfaces and wraps
 * DeviceStateCallbackHandler instances in dynamic proxies. It then registers the state callback,
 * so that base and plain state changes flow into baseState, state and the listener lists. If any
 * lookup fails, the first catch logs it and the fields stay null. The registration step then fails
 * and is logged too, so the object exists but never reports a state.
 */
package app.camera.sensors;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ar.drawing.FoldState;

public final class DeviceStateManager {

   /**
    * Single worker with an unbounded queue, handed to registerCallback as the executor for state
    * callbacks, so queued tasks run one at a time in arrival order.
    */
   public final ThreadPoolExecutor notifyExecutor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue());
   public final ThreadPoolExecutor callbackExecutor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue());
   /**
    * Copy-on-write lists, so the handler can iterate on the executor thread while listeners are
    * added or removed elsewhere.
    */
   public final CopyOnWriteArrayList baseStateListeners = new CopyOnWriteArrayList();
   public final CopyOnWriteArrayList stateListeners = new CopyOnWriteArrayList();
   public final CopyOnWriteArrayList tentListeners = new CopyOnWriteArrayList();
   public FoldState baseState;
   public Class deviceStateManagerClass;
   public Class deviceStateCallbackClass;
   public Object deviceStateService;
   public Class deviceStateRequestCallbackClass;
   public FoldState state;
   public Object deviceStateCallbackProxy;
   public Object deviceStateRequestCallbackProxy;

   public DeviceStateManager(Context context) {
      Log.d("DeviceStateManagerImpl", "initialize");

      try {
         this.deviceStateManagerClass = Class.forName("android.hardware.devicestate.DeviceStateManager");
         this.deviceStateCallbackClass = Class.forName("android.hardware.devicestate.DeviceStateManager$DeviceStateCallback");
         this.deviceStateService = context.getSystemService(this.deviceStateManagerClass);
         this.deviceStateRequestCallbackClass = Class.forName("android.hardware.devicestate.DeviceStateRequest$Callback");
         // Handler kind 1 handles state changes; kind 0, on the next proxy, handles request
         // callbacks.
         this.deviceStateCallbackProxy = Proxy.newProxyInstance(this.deviceStateCallbackClass.getClassLoader(), new Class[]{this.deviceStateCallbackClass}, new DeviceStateCallbackHandler(this, 1));
         this.deviceStateRequestCallbackProxy = Proxy.newProxyInstance(this.deviceStateRequestCallbackClass.getClassLoader(), new Class[]{this.deviceStateRequestCallbackClass}, new DeviceStateCallbackHandler(this, 0));
      } catch (Exception e) {
         Log.e("DeviceStateManagerImpl", "Exception : " + e);
      }

      try {
         Log.v("DeviceStateManagerImpl", "registerCallback");
         Method registerCallback = this.deviceStateManagerClass.getMethod("registerCallback", Executor.class, this.deviceStateCallbackClass);
         registerCallback.invoke(this.deviceStateService, this.notifyExecutor, this.deviceStateCallbackProxy);
      } catch (Exception e) {
         Log.e("DeviceStateManagerImpl", "registerCallback : " + e + " ," + this.deviceStateCallbackProxy);
      }

   }
}
