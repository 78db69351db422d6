/*
 * Carries flash news cards, a settings timestamp and an on/off flag between components as a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order: the list, then
 * a long, then an int.
 */
package rj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** The flash news cards with the time of the latest settings and whether flash news is on. */
public class FlashNewsData implements Parcelable {

    public final ArrayList<FlashNewsItem> items;
    public final Long timestamp;
    public final Boolean enabled;

    public FlashNewsData(ArrayList<FlashNewsItem> items, Long timestamp, Boolean enabled) {
        this.items = items;
        this.timestamp = timestamp;
        this.enabled = enabled;
    }

    protected FlashNewsData(Parcel in) {
        items = in.createTypedArrayList(FlashNewsItem.CREATOR);
        // A null timestamp was written as 0, so it comes back as 0L rather than null.
        timestamp = in.readLong();
        // Null and false both travel as 0. Only true survives the trip, so a null flag reads back
        // as false.
        enabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        dest.writeLong(timestamp != null ? timestamp : 0L);
        dest.writeInt(Boolean.TRUE.equals(enabled) ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FlashNewsData> CREATOR = new Creator<FlashNewsData>() {
        @Override
        public FlashNewsData createFromParcel(Parcel in) {
            return new FlashNewsData(in);
        }

        @Override
        public FlashNewsData[] newArray(int size) {
            return new FlashNewsData[size];
        }
    };
}
