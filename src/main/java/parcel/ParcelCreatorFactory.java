package parcel;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import app.launch.LaunchRequest;

/**
 * Parcelable creator; kind 5 reads a LaunchRequest back in the order it was written.
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {
    public final int kind;

    /**
     * The kind is stored, but every kind reads a LaunchRequest.
     */
    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // Reads must follow the write order: sender, intent, then two ints.
        IntentSender sender = in.readParcelable(IntentSender.class.getClassLoader());
        Intent intent = in.readParcelable(Intent.class.getClassLoader());
        // Java evaluates arguments left to right, so the first readInt becomes the third
        // constructor argument.
        return new LaunchRequest(sender, intent, in.readInt(), in.readInt());
    }

    @Override
    public Object[] newArray(int size) {
        return new LaunchRequest[size];
    }
}
