/*
 * Holds one recording entry keyed by scheduleId with expiry, status and HLS/MP4 flags, and can
 * travel in a Parcel. buildProgrammeInfo copies these values into a programme whose scheduleId
 * matches.
 */
package tvguide;

import android.os.Parcel;
import android.os.Parcelable;

public class ndvrlist  implements Parcelable {

    private static final String TAG = "ndvrlist";
    /**
     * Factory Android looks up to rebuild instances through the protected Parcel constructor, or
     * to size arrays.
     */
    public static final Parcelable.Creator<ndvrlist> CREATOR = new Parcelable.Creator<ndvrlist>() {
        @Override
        public ndvrlist createFromParcel(Parcel source) {
            return new ndvrlist(source);
        }

        @Override
        public ndvrlist[] newArray(int size) {
            return new ndvrlist[size];
        }
    };
    private long schduleid;
    private long ndvrexpiry;
    private long recstatus;
    private int ishls;
    private int ismp4;


    public long getscheduleid() {
        return schduleid;
    }

    public long getndvrexpiry() {
        return ndvrexpiry;
    }

    public long getrecstatus() {
        return recstatus;
    }

    public int getishls() {
        return ishls;
    }

    public int getismp4() {
        return ismp4;
    }

    public void setndvrexpiry(long ndvrexpiry) {
        this.ndvrexpiry = ndvrexpiry;
    }

    public void setrecstatus(long recstatus) {
        this.recstatus = recstatus;
    }

    public void setishls(int ishls) {
        this.ishls = ishls;
    }

    public void setismp4(int ismp4) {
        this.ismp4 = ismp4;
    }

    public void setscheduleid(long schduleid) {
        this.schduleid = schduleid;
    }

    public ndvrlist () {


    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three longs then two ints in a fixed order that the Parcel constructor reads back
     * identically; any flag value other than 1 is written as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.schduleid);
        dest.writeLong(this.ndvrexpiry);
        dest.writeLong(this.recstatus);
        if(1 == this.ishls)
            dest.writeInt(1);
        else
            dest.writeInt(0);

        if(1 == this.ismp4)
            dest.writeInt(1);
        else
            dest.writeInt(0);

    }

    /**
     * Reads in writeToParcel's exact order; changing one side without the other shifts every later
     * field. Flags come back as 0 or 1 only.
     */
    protected ndvrlist(Parcel in) {
        this.schduleid = in.readLong();
        this.ndvrexpiry = in.readLong();
        this.recstatus = in.readLong();
        int temp = in.readInt();
        if (temp == 1)
            ishls = 1;
        else
            ishls = 0;

        temp = in.readInt();
        if (temp == 1)
            ismp4 = 1;
        else
            ismp4 = 0;


    }
}
