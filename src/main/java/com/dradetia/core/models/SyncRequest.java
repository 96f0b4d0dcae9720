package com.dradetia.core.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account data of a web sync lookup: the user's id and the API key of the sync service.
 * ContentLoader uses it to look up the sync id of a Facebook user (request type 12).
 */
public class SyncRequest implements Parcelable {
    private String userId;

    private String apiKey;

    public String getUserId() {
        return userId;
    }

    public String getApiKey() {
        return apiKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match SyncRequest(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(apiKey);
    }

    public static final Creator<SyncRequest> CREATOR = new SyncRequestCreator();

    /**
     * Reads in the order writeToParcel wrote.
     */
    SyncRequest(Parcel in) {
        this.userId = in.readString();
        this.apiKey = in.readString();
    }
}
