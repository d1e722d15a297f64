package standin.media;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.lang.reflect.InaccessibleObjectException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's file descriptor stand-in closes its file, then hands the descriptor's number on by reflection into
 * java.io, which this JDK keeps closed to it (no --add-opens here): the close then fails after the file is closed.
 * Here that last step is left out and the descriptor counts as closed, as on a device.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowClosingFileDescriptor extends ShadowParcelFileDescriptor {
    @Override
    @Implementation
    protected void close() throws IOException {
        try {
            super.close();
        } catch (InaccessibleObjectException e) {
            ReflectionHelpers.setField(ShadowParcelFileDescriptor.class, this, "closed", true);
        }
    }
}
