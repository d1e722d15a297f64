/*
 * Keeps the Uri and data path of the latest capture. clear, setData and waitForLock each enter and
 * leave a shared lock object at once, so each waits until no other thread holds it.
 */
package app.ar.engine;

import android.net.Uri;
import android.util.Log;

import app.common.ContentHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class LastContentData {

   public final Object lock = new Object();
   public final ContentHolder uriHolder = new ContentHolder();
   public String dataPath;

   public final void clear() {
      // Waits until no other thread holds the lock
      synchronized (this.lock) {
      }
      this.uriHolder.clear();
      this.dataPath = null;
   }

   /**
    * The picture saver calls this once the bytes are written, whether or not that succeeded.
    */
   public final void onCaptureSaved() {
      Log.v("LastContentData", "onCaptureSaved : " + getUri());
   }

   public final Uri getUri() {
      // extra must hold a Uri or null; any other type makes this cast throw.
      return (Uri) this.uriHolder.extra;
   }

   public final void setData(ByteBuffer buffer, String dataPath) {
      this.dataPath = dataPath;
      if (buffer != null) {
         // The copy covers index 0 up to limit, because the buffer is rewound first, whatever its
         // position was.
         byte[] bytes = new byte[buffer.limit()];
         ((Buffer) buffer).rewind();
         buffer.get(bytes);

         try {
            synchronized (this.lock) {
            }
         } catch (OutOfMemoryError e) {
            Log.e("LastContentData", "Out of memory while creating bitmap.");
         }
      }

   }

   public final void waitForLock() {
      synchronized (this.lock) {
      }
   }
}
