package vod;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One category id of an on-demand item; a list of them is stored as JSON and parcelled with the
 * item.
 */
public class CategoryIds implements Parcelable, Serializable {

    private String id;

    public CategoryIds() {
    }

    protected CategoryIds(Parcel in) {
        id = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryIds> CREATOR = new Creator<CategoryIds>() {
        @Override
        public CategoryIds createFromParcel(Parcel in) {
            return new CategoryIds(in);
        }

        @Override
        public CategoryIds[] newArray(int size) {
            return new CategoryIds[size];
        }
    };
}
