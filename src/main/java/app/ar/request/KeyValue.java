/*
 * Pairs a maker private key with an integer value, and toString prints them as name : value.
 */
package app.ar.request;

import com.samsung.android.camera.core2.MakerPrivateKey;

public final class KeyValue
{
    public final MakerPrivateKey key;
    public final Object value;
    
    public KeyValue(final MakerPrivateKey key, final Integer value) {
        this.key = key;
        this.value = value;
    }
    
    @Override
    public String toString() {
        // Neither field is checked, so a null key or value throws NullPointerException here.
        return this.key.getName() + " : " + this.value.toString();
    }
}
