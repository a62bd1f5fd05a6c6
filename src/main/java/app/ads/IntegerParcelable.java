package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

public final class IntegerParcelable extends ParcelableBase {
    public static final Parcelable.Creator<IntegerParcelable> CREATOR = new IntegerParcelableCreator();
    public final int value;

    public IntegerParcelable(int i) {
        this.value = i;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The incoming flags are unused; the position returned here must reach finishHeader after
        // all fields, with value stored as field 2.
        i = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, this.value);
        ParcelWriter.finishHeader(parcel, i);
    }
}
