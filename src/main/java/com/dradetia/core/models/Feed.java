package com.dradetia.core.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable feed entry. Its fields are written and read in a fixed order, and rank is the only
 * optional one.
 */
public final class Feed implements Parcelable {
    private long feedId;

    private String title;

    private String url;

    private String author;

    private boolean unread;

    /**
     * Null means no rank. Only a non-null rank is written to a parcel.
     */
    private Integer rank = null;

    public Feed() {
    }

    public Feed(long feedId, String title, String url, Integer rank) {
        super();
        this.feedId = feedId;
        this.title = title;
        this.url = url;
        this.rank = rank;
    }

    public Feed(long feedId, String title, String url, Integer rank, boolean unread, String author) {
        super();
        this.feedId = feedId;
        this.title = title;
        this.url = url;
        this.rank = rank;
        this.unread = unread;
        this.author = author;
    }

    public long getFeedId() {
        return feedId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUnread() {
        return unread;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Feed(Parcel). rank comes last because it may be absent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(feedId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(author);
        // unread is stored as one byte, 1 or 0. The reader treats only 1 as true.
        dest.writeByte(unread ? (byte) 1 : (byte) 0);
        // A null rank writes nothing, so the reader has to decide whether an int follows.
        if (rank != null) dest.writeInt(rank);
    }

    public static final Creator<Feed> CREATOR = new FeedCreator();

    Feed(Parcel in) {
        feedId = in.readLong();
        title = in.readString();
        url = in.readString();
        author = in.readString();
        unread = in.readByte() == 1;
        if (in.dataSize() > 5) {
            rank = in.readInt();
        }
    }
}
