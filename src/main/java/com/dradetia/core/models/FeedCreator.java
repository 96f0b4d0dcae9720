/*
 * Parcelable factory for Feed: createFromParcel builds a Feed from the Parcel through its
 * package-private constructor, and newArray allocates a null-filled array of the requested size.
 */
package com.dradetia.core.models;

import android.os.Parcel;
import android.os.Parcelable;

class FeedCreator implements Parcelable.Creator<Feed> {
    @Override
    public Feed createFromParcel(Parcel parcel) {
        return readFeed(parcel);
    }

    public Feed readFeed(Parcel in) {
        return new Feed(in);
    }

    @Override
    public Feed[] newArray(int i) {
        return newFeedArray(i);
    }

    public Feed[] newFeedArray(int size) {
        return new Feed[size];
    }
}
