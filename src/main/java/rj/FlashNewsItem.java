/*
 * One flash news card that crosses component boundaries as a Parcel, bitmap included. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. A new field must be
 * added at the same place in both.
 */
package rj;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/** One card of the flash news notification. */
public class FlashNewsItem implements Parcelable {

    public final String uid;
    public final String title;
    public final Bitmap image;
    public final String deepLink;
    public final Boolean isVideo;
    public final String gaLabel;

    public FlashNewsItem(String uid, String title, Bitmap image, String deepLink, Boolean isVideo, String gaLabel) {
        this.uid = uid;
        this.title = title;
        this.image = image;
        this.deepLink = deepLink;
        this.isVideo = isVideo;
        this.gaLabel = gaLabel;
    }

    protected FlashNewsItem(Parcel in) {
        uid = in.readString();
        title = in.readString();
        // The Bitmap is written whole as a nested Parcelable and may be null.
        image = in.readParcelable(Bitmap.class.getClassLoader());
        deepLink = in.readString();
        // isVideo travels as an int: true becomes 1, while null and false both become 0 and read
        // back as false.
        isVideo = in.readInt() == 1;
        gaLabel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(title);
        dest.writeParcelable(image, flags);
        dest.writeString(deepLink);
        dest.writeInt(Boolean.TRUE.equals(isVideo) ? 1 : 0);
        dest.writeString(gaLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FlashNewsItem> CREATOR = new Creator<FlashNewsItem>() {
        @Override
        public FlashNewsItem createFromParcel(Parcel in) {
            return new FlashNewsItem(in);
        }

        @Override
        public FlashNewsItem[] newArray(int size) {
            return new FlashNewsItem[size];
        }
    };
}
