/*
 * Parcelable factory for SyncRequest: createFromParcel rebuilds one through SyncRequest's Parcel
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package com.dradetia.core.models;

import android.os.Parcel;
import android.os.Parcelable;

class SyncRequestCreator implements Parcelable.Creator<SyncRequest> {
    @Override
    public SyncRequest createFromParcel(Parcel parcel) {
        return readSyncRequest(parcel);
    }

    public SyncRequest readSyncRequest(Parcel in) {
        return new SyncRequest(in);
    }

    @Override
    public SyncRequest[] newArray(int i) {
        return newSyncRequestArray(i);
    }

    public SyncRequest[] newSyncRequestArray(int size) {
        return new SyncRequest[size];
    }
}
