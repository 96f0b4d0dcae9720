/*
 * Carries one request's code, title, tags, categories, feeds and flags across Android Parcel
 * boundaries. ComRequestCreator rebuilds it through the package-private Parcel constructor, which
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.dradetia.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ComRequest implements Parcelable {
    public int retryCount = 0;

    public int requestCode;

    public String title;

    public List<String> tags;

    public List<String> categories;

    public List<Feed> feeds;

    public int flags;

    public SyncRequest syncRequest;

    public ComRequest(int requestCode, String title) {
        this.requestCode = requestCode;
        this.title = title;
    }

    public ComRequest(int requestCode, List<Feed> feeds) {
        this.requestCode = requestCode;
        this.feeds = feeds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeString(title);
        dest.writeStringList(tags);
        dest.writeStringList(categories);
        dest.writeList(feeds);
        // The parameter named flags shadows the field, so this. is needed to write the request's
        // own flags. retryCount and syncRequest are not written, so a copy read back has
        // retryCount 0 and syncRequest null.
        dest.writeInt(this.flags);
    }

    public static final Creator<ComRequest> CREATOR = new ComRequestCreator();

    ComRequest(Parcel in) {
        this.requestCode = in.readInt();
        this.title = in.readString();
        this.tags = new ArrayList<String>();
        in.readStringList(tags);
        this.categories = new ArrayList<String>();
        in.readStringList(categories);
        feeds = new ArrayList<Feed>();
        in.readList(feeds, Feed.class.getClassLoader());
        this.flags = in.readInt();
    }
}
