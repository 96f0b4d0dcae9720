/*
 * Parcelable factory for Story: createFromParcel rebuilds a Story through its Parcel constructor,
 * and newArray allocates a null-filled array of the requested size.
 */
package com.dradetia.core.models;

import android.os.Parcel;
import android.os.Parcelable;

class StoryCreator implements Parcelable.Creator<Story> {
    @Override
    public Story createFromParcel(Parcel parcel) {
        return readStory(parcel);
    }

    public Story readStory(Parcel in) {
        return new Story(in);
    }

    @Override
    public Story[] newArray(int i) {
        return newStoryArray(i);
    }

    public Story[] newStoryArray(int size) {
        return new Story[size];
    }
}
