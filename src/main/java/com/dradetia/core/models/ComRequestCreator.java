/*
 * Android Parcelable factory for ComRequest: createFromParcel delegates to the ComRequest Parcel
 * constructor, and newArray returns an array of the given size whose slots are all null.
 */
package com.dradetia.core.models;

import android.os.Parcel;
import android.os.Parcelable;

class ComRequestCreator implements Parcelable.Creator<ComRequest> {
    @Override
    public ComRequest createFromParcel(Parcel parcel) {
        return readComRequest(parcel);
    }

    public ComRequest readComRequest(Parcel in) {
        return new ComRequest(in);
    }

    @Override
    public ComRequest[] newArray(int i) {
        return newComRequestArray(i);
    }

    public ComRequest[] newComRequestArray(int size) {
        return new ComRequest[size];
    }
}
