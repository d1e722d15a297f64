/*
 * Base for components that register a broadcast receiver from a subclass's intent filter and that
 * can also build a FragmentBinding. The two uses read the fields differently. Register and
 * unregisterReceiver treat host as a CompatDelegate whose context holds the registration, while
 * createBinding treats host as a Class and receiver as a Context.
 */
package app.beltetra.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;


import app.binding.Binder2;
import app.binding.BinderFactory;
import app.binding.BindingProvider;


import app.loader.FragmentBinding;

import java.io.File;

public abstract class ReceiverBinder implements BindingProvider {
   public Object receiver;
   public final Object host;

   public ReceiverBinder(Object receiver, Object host) {
      this.receiver = receiver;
      this.host = host;
   }

   public ReceiverBinder(CompatDelegate delegate) {
      this.host = delegate;
   }

   @Override
   public final Binder2 createBinding(BinderFactory factory) {
      // A host that is not a Class, such as the delegate from the second constructor, fails this
      // cast.
      Class dataClass = (Class)this.host;
      return new FragmentBinding((Context)this.receiver, factory.createFactory(File.class, dataClass), factory.createFactory(Uri.class, dataClass), dataClass);
   }

   public abstract int getEventType();

   public abstract IntentFilter createIntentFilter();

   public abstract void onEventReceived();

   public final void register() {
      // Unregistering first keeps one registration at most, and because it nulls the field, a new
      // receiver is built on every call.
      this.unregisterReceiver();
      IntentFilter filter = this.createIntentFilter();
      // A null filter or one with no actions registers nothing, though any earlier receiver has
      // already been removed.
      if (filter != null && filter.countActions() != 0) {
         if (this.receiver == null) {
            this.receiver = new MultiBroadcastReceiver(0, this);
         }

         ((CompatDelegate)this.host).context.registerReceiver((BroadcastReceiver)this.receiver, filter);
      }

   }

   public final void unregisterReceiver() {
      Object current = this.receiver;
      if (current != null) {
         try {
            ((CompatDelegate)this.host).context.unregisterReceiver((BroadcastReceiver)current);
         } catch (IllegalArgumentException ignored) {
            // The receiver was not registered.
         }

         // Cleared even when the context rejected the unregister.
         this.receiver = null;
      }

   }
}
