/*
 * Recreates capture list items from parcels: every parcel becomes a CaptureViewItem and arrays are
 * CaptureViewItem[], whatever kind the constructor got.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

import app.gif.CaptureViewItem;

/**
 * Parcelable creator, by kind; kind 27 rebuilds capture list items.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return new CaptureViewItem(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new CaptureViewItem[size];
    }
}
