/*
 * Passes a FoldState, chosen by kind, to one listener from a DeviceStateManager list.
 */
package app.camera.sensors;

import android.app.Activity;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.provider.CameraFlexStateManagerImpl;

import app.ar.drawing.FoldState;
import app.beltetra.AppUtils;
import app.beltetra.ui.RunnableTask;

import java.util.function.Consumer;

public final class StateConsumer implements Consumer {
  public final FoldState state;
  public final int kind;

  public StateConsumer(FoldState state, int kind) {
    this.kind = kind;
    this.state = state;
  }

  @Override
  public final void accept(Object value) {
	switch (this.kind) {
	case 0:
	  // Kind 0 expects a CameraFlexStateManagerImpl whose host is a BelteTraActivity. It hands the
	  // state to that activity as RunnableTask kind 16 on the activity's UI thread, so the
	  // callback thread never touches the UI.
	  CameraFlexStateManagerImpl impl = (CameraFlexStateManagerImpl)value;
	  Activity activity = (BelteTraActivity)impl.host;
	  activity.runOnUiThread(new RunnableTask(impl, 16, this.state));
	  return;
	default:
	  AppUtils.requireNullObject(value);
	  this.state.equals(FoldState.TENT);
	  throw null;
	}
  }
}
