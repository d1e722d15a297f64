/*
 * Holds an IBinder and hands back that same instance from asBinder(), letting it serve as a
 * DeviceIdService.
 */
package binder;

import android.os.IBinder;

public final class BinderWrapper implements DeviceIdService {
	
	public final IBinder mBinder;

	public BinderWrapper(final IBinder binder) {
		super();
		this.mBinder = binder;
	}

	@Override
	public final IBinder asBinder() {
		return this.mBinder;
	}
}
