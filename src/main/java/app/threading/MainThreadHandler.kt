/*
 * Holds a handler on the main looper that is created once, when the companion object is
 * initialised, through Handler.createAsync.
 */
package app.threading

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import com.bumptech.glide.c_2
import results.ResultFailure

abstract class MainThreadHandler {

	companion object {

		@Volatile
		private var choreographer: Choreographer? = null

		@Volatile
		private var mainHandler: AsyncHandler? = null

		init {
			// Wraps an async main-looper handler, or yields null when it cannot be created.
			val result: Any = try {
				AsyncHandler(createAsyncHandler(Looper.getMainLooper()))
			}
			catch(e: Throwable) {
				c_2.r(e)
			}
			mainHandler = (if(result is ResultFailure) null else result) as AsyncHandler?
		}

		fun createAsyncHandler(looper: Looper): Handler {
			// createAsync is looked up by reflection, and because it is static the invoke target
			// is null; any lookup or call failure is caught in init.
			val m = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
			return m.invoke(null, looper) as Handler
		}

	}

}
