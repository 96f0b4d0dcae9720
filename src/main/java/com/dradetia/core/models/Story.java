/*
 * Holds one news story's text, media links, read count and timestamps, and can be passed between
 * Android components as a Parcelable rebuilt by StoryCreator. setPublishedAt turns a date string
 * into epoch seconds through a chain of parsers. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so both must change together.
 */
package com.dradetia.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.joda.time.DateTime;

import com.dradetia.core.helpers.DateParser;

public final class Story implements Parcelable {
    private long updatedAt;

    /**
     * Seconds since the epoch as set by setPublishedAt; it is 0 for an empty string or a failed
     * retry.
     */
    private long publishedAt;

    private int readCount;

    private String headline;

    private String author;

    private String source;

    private String category;

    private String region;

    private String tagline;

    private String imageUrl;

    private String thumbnailUrl;

    private String videoUrl;

    private String shareUrl;

    private String commentsUrl;

    private String linkUrl;

    private String caption;

    /**
     * Fields stay at their defaults, 0 and null, until set.
     */
    public Story() {
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setHeadline(String s) {
        this.headline = s;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * publishedAt must be non-null, since equalsIgnoreCase is called on it.
     */
    public void setPublishedAt(String publishedAt) {
        if (!publishedAt.equalsIgnoreCase("")) {
            Date date = DateParser.parse(publishedAt);
            // DateParser is tried first. DateTime is used only when DateParser returns null.
            if (date != null) {
                // getTime is in milliseconds, so dividing by 1000 stores whole seconds and drops
                // the remainder.
                this.publishedAt = date.getTime() / 1000;
            }
            else {
                try {
                    // Joda's DateTime constructor parses ISO 8601 text and throws
                    // IllegalArgumentException for anything else.
                    DateTime dt = new DateTime(publishedAt);
                    this.publishedAt = dt.getMillis() / 1000;
                }
                catch (IllegalArgumentException e) {
                    // Relocate the trailing five-character token and try parsing again
                    int index = publishedAt.lastIndexOf(" ");
                    // The retry needs a last space, a five-character tail counting that space, and
                    // at least three spaces. If any of these is missing, the method returns and
                    // publishedAt keeps its previous value.
                    if (index == -1) return;
                    String sub = publishedAt.substring(index);
                    if (sub.length() == 5) {
                        int first = publishedAt.indexOf(" ");
                        if (first == -1) return;
                        int second = publishedAt.indexOf(" ", first + 1);
                        if (second == -1) return;
                        int third = publishedAt.indexOf(" ", second + 1);
                        if (third == -1) return;
                        StringBuilder builder = new StringBuilder();
                        builder.append(publishedAt);
                        // Removes four characters starting at the last space, then inserts the
                        // whole tail at the third space's position. That position lies at or
                        // before the removed part, so its offset is unchanged by the deletion.
                        builder.delete(index, index + 4);
                        index = third;
                        builder.insert(index, sub);
                        try {
                            DateTime dt = new DateTime(builder.toString());
                            this.publishedAt = dt.getMillis() / 1000;
                        }
                        catch (Exception e1) {
                            // Any failure to parse the rebuilt string clears the timestamp to 0.
                            this.publishedAt = 0;
                        }
                    }
                }
            }
        }
        else {
            this.publishedAt = 0;
        }
    }

    public String getTagline() {
        return tagline;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String img) {
        this.imageUrl = img;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setCommentsUrl(String commentsUrl) {
        this.commentsUrl = commentsUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // headline is not written, so a Story read back from a Parcel has a null headline.
        dest.writeLong(updatedAt);
        dest.writeLong(publishedAt);
        dest.writeInt(readCount);
        dest.writeString(author);
        dest.writeString(source);
        dest.writeString(category);
        dest.writeString(region);
        dest.writeString(tagline);
        dest.writeString(imageUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(videoUrl);
        dest.writeString(shareUrl);
        dest.writeString(commentsUrl);
        dest.writeString(linkUrl);
        dest.writeString(caption);
    }

    public static final Creator<Story> CREATOR = new StoryCreator();

    /**
     * Package-private; StoryCreator calls it to rebuild a story.
     */
    Story(Parcel in) {
        this.updatedAt = in.readLong();
        this.publishedAt = in.readLong();
        this.readCount = in.readInt();
        this.author = in.readString();
        this.source = in.readString();
        this.category = in.readString();
        this.region = in.readString();
        this.tagline = in.readString();
        this.imageUrl = in.readString();
        this.thumbnailUrl = in.readString();
        this.videoUrl = in.readString();
        this.shareUrl = in.readString();
        this.commentsUrl = in.readString();
        this.linkUrl = in.readString();
        this.caption = in.readString();
    }
}
