/*
 * Holds one captured media item's metadata (type, timestamps, URIs, path, size, orientation, MIME
 * type, duration) as an immutable value that Android can pass between components as a Parcelable.
 * The Parcel constructor and writeToParcel read and write the same eleven fields in the same
 * order, because a Parcel carries no field names. fileType travels as a string and is mapped back
 * to its int through CaptureStrings. Identity is the pair of uri and dateTaken, and hashing uses
 * only dateTaken, so items that are equal under equals always hash alike.
 */
package app.gif;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.ar.drawing.CaptureStrings;

import common.ParcelCreator;

import java.util.Objects;

public final class CaptureViewItem implements Parcelable
{
    /**
     * Android looks up this static CREATOR field by name when it rebuilds this type from a Parcel.
     */
    public static final Parcelable.Creator<CaptureViewItem> CREATOR = new ParcelCreator(27);

    public final int fileType;
    public final long dateTaken;
    public final Uri uri;
    public final Uri contentUri;
    public final String filePath;
    public final int width;
    public final int height;
    public final int orientation;
    public final String mimeType;
    public final long dateTime;
    public final int duration;

    public CaptureViewItem(
            int fileType,
            long dateTaken,
            Uri uri,
            Uri contentUri,
            String filePath,
            int width,
            int height,
            int orientation,
            String mimeType,
            long dateTime,
            int duration)
    {
        this.fileType = fileType;
        this.dateTaken = dateTaken;
        this.uri = uri;
        this.contentUri = contentUri;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.mimeType = mimeType;
        this.dateTime = dateTime;
        this.duration = duration;
    }

    public CaptureViewItem(Parcel parcel)
    {
        // The string written through fileTypeName in writeToParcel is turned back into the int
        // code here, so the two CaptureStrings mappings must stay inverse or the type changes
        // after a round trip.
        this.fileType = CaptureStrings.fileTypeValueOf(parcel.readString());
        this.dateTaken = parcel.readLong();
        // Uri is itself Parcelable, and its class loader is supplied so the nested object can be
        // instantiated on read.
        this.uri = parcel.readParcelable(Uri.class.getClassLoader());
        this.contentUri = parcel.readParcelable(Uri.class.getClassLoader());
        this.filePath = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.orientation = parcel.readInt();
        this.mimeType = parcel.readString();
        this.dateTime = parcel.readLong();
        this.duration = parcel.readInt();
    }

    /**
     * For orientation 0 or 180 this returns the stored height, and for any other value, such as 90
     * or 270, the stored width. A non-positive size falls back to 384 for a height and 512 for a
     * width. Example: width 1920, height 1080 and orientation 0 give 1080, while the same item at
     * orientation 90 gives 1920.
     */
    public final int getUprightWidth()
    {
        int orientation = this.orientation;
        if ((orientation == 0) || (orientation == 180)) {
            return (this.height > 0) ? this.height : 384;
        }
        return (this.width > 0) ? this.width : 512;
    }

    /**
     * Mirrors getUprightWidth with the fields swapped: orientation 0 or 180 returns the stored
     * width (512 if not positive), and any other orientation returns the stored height (384 if not
     * positive). Example: width 0, height 1080 and orientation 0 give 512.
     */
    public final int getUprightHeight()
    {
        int orientation = this.orientation;
        if ((orientation == 0) || (orientation == 180)) {
            return (this.width > 0) ? this.width : 512;
        }
        return (this.height > 0) ? this.height : 384;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final boolean equals(Object obj)
    {
        boolean result = false;
        if (!(obj instanceof CaptureViewItem)) {
            return false;
        }
        CaptureViewItem captureViewItem = (CaptureViewItem) obj;
        boolean sameDate = this.dateTaken == captureViewItem.dateTaken;
        if ((!Objects.equals(this.uri, captureViewItem.uri)) || (!sameDate)) {
            return false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public final int hashCode()
    {
        // Hashes only dateTaken, a subset of what equals compares, so equal items always share a
        // hash and items that differ only in uri collide.
        return Objects.hash(this.dateTaken);
    }

    @Override
    public final String toString()
    {
        // Only type, width, height and orientation go into the text; URIs and paths are not
        // included.
        StringBuilder sb = new StringBuilder("CaptureViewItem [ FileType : ");
        sb.append(CaptureStrings.fileTypeToString(this.fileType));
        sb.append(", Width : ");
        sb.append(this.width);
        sb.append(", Height : ");
        sb.append(this.height);
        sb.append(", Orientation : ");
        return CaptureStrings.appendIntAndString(sb, this.orientation, " ]");
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // The write order here must match the read order in CaptureViewItem(Parcel) field for
        // field.
        parcel.writeString(CaptureStrings.fileTypeName(this.fileType));
        parcel.writeLong(this.dateTaken);
        parcel.writeParcelable(this.uri, 0);
        parcel.writeParcelable(this.contentUri, 0);
        parcel.writeString(this.filePath);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.orientation);
        parcel.writeString(this.mimeType);
        parcel.writeLong(this.dateTime);
        parcel.writeInt(this.duration);
    }
}
