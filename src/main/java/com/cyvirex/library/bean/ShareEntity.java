/*
 * Holds the content of one share (title, text, link, an image given as a path or URL string, a
 * drawable resource id or a Bitmap, an append-link flag and an address) and lets it travel between
 * Android components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. The channel classes read it through
 * the getters, and each picks among the image fields in its own order.
 */
package com.cyvirex.library.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ShareEntity implements Parcelable {
    private String title;
    private String text;
    private String url;
    private String image;
    private int imageRes;
    private Bitmap bitmap;
    /**
     * Defaults to true, so the SMS and Weibo text bodies get the link appended unless a caller
     * turns it off.
     */
    private boolean appendUrl = true;
    /**
     * Passed to the SMS channel's share params when non-empty.
     */
    private String address;

    /**
     * Rebuilds an entity from a Parcel. The reads must match writeToParcel field for field, or
     * values land in the wrong fields.
     */
    protected ShareEntity(Parcel in) {
        title = in.readString();
        text = in.readString();
        url = in.readString();
        image = in.readString();
        imageRes = in.readInt();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        appendUrl = in.readByte() != 0;
        address = in.readString();
    }

    /**
     * Image may be null. imageRes stays 0 and bitmap stays null, which the channels treat as no
     * image from those sources.
     */
    public ShareEntity(String title, String text, String url, String image) {
        this.title = title;
        this.text = text;
        this.url = url;
        this.image = image;
    }

    /**
     * Chains down to the four-argument constructor, passing null for each omitted field.
     */
    public ShareEntity(String title, String text, String url) {
        this(title, text, url, null);
    }

    public ShareEntity(String title, String text) {
        this(title, text, null);
    }

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImageRes(int res) {
	    imageRes = res;
    }

    public int getImageRes() {
	    return imageRes;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

	public boolean isAppendUrl() {
		return appendUrl;
	}

	public void setAppendUrl(boolean appendUrl) {
		this.appendUrl = appendUrl;
	}

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeInt(imageRes);
        // A null bitmap is written as a null Parcelable and reads back as null.
        dest.writeParcelable(bitmap, flags);
        dest.writeByte((byte) (appendUrl ? 1 : 0));
        dest.writeString(address);
    }

    /**
     * Required by the Parcelable contract. Android uses it to recreate single entities and arrays
     * of them.
     */
    public static final Creator<ShareEntity> CREATOR = new Creator<ShareEntity>() {
        @Override
        public ShareEntity createFromParcel(Parcel in) {
            return new ShareEntity(in);
        }

        @Override
        public ShareEntity[] newArray(int size) {
            return new ShareEntity[size];
        }
    };
}
