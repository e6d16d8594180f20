/*
 * Holds one scheduled showtime for the guide: channel, programme and schedule ids, start and end
 * times as given by the feed, title, tidied synopsis, thumbnail and banner URLs, and recording
 * data. buildProgrammeInfo fills it through the setters, and the database calls in epgparser take
 * it whole. It travels between components as a Parcelable whose write and read orders match field
 * for field.
 */
package tvguide;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

public class programme  implements Parcelable {

    private static final String TAG = "programme";
    /**
     * Factory Android uses to rebuild instances from a Parcel through the protected constructor,
     * or to size arrays.
     */
    public static final Parcelable.Creator<programme> CREATOR = new Parcelable.Creator<programme>() {
        @Override
        public programme createFromParcel(Parcel source) {
            return new programme(source);
        }

        @Override
        public programme[] newArray(int size) {
            return new programme[size];
        }
    };

    private long channelId;
    private long programid;
    private long schduleid;
    private long startTime;
    private long endTime;
    private String showName;
    private String synopsis;
    private String imageurl;
    private String bgimageurl;

    /**
     * Recording fields stay 0 unless buildProgrammeInfo finds an ndvrlist entry with this
     * scheduleId, in which case isNDVR becomes 1.
     */
    private long ndvrexpiry;
    private long recstatus;
    private int isNDVR;

    /**
     * Flags kept as int; parcel writing and reading map any value other than 1 to 0.
     */
    private int ishls;
    private int ismp4;

    public long getchannelid() {
        return channelId;
    }

    public void setchannelid(long channelId) {
        this.channelId = channelId;
    }

    public long getprogramid() {
        return programid;
    }

    public void setprogramid(long programid) {
        this.programid = programid;
    }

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

    public int getisNDVR() {
        return isNDVR;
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

    public void setisNDVR(int isNDVR) {
        this.isNDVR = isNDVR;
    }


    public void setscheduleid(long schduleid) {
        this.schduleid = schduleid;
    }

    public void setstartTime(long strtime) {
        startTime = strtime;
    }

    public long getstartTime() {
        return startTime;
    }

    public void setendTime(long endTime) {
        this.endTime = endTime;
    }

    public long getendTime() {
        return endTime;
    }

    public String getshowName() {
        return showName;
    }

    public void setshowName(String showName) {
        this.showName = showName;
    }

    public String getsynopsis() {
        return synopsis;
    }

    public void setsynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getimageurl() {
        return imageurl;
    }

    public void setimageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getbgimageurl() {
        return bgimageurl;
    }

    public void setbgimageurl(String bgimageurl) {
        this.bgimageurl = bgimageurl;
    }

    /**
     * Numeric fields start at 0 and strings at null until the setters run.
     */
    public programme () {


    }

    /**
     * Builds a URI from imageurl for image loading; a string that isn't valid URI syntax yields
     * null rather than an exception.
     */
    public URI getProgrammeImageURI() {
        try {
            return new URI(getimageurl());
        } catch (URISyntaxException ex) {
            return null;
        }
    }

    /**
     * Lists every field for logging, with numbers quoted the same way as strings.
     */
    @Override
    public String toString() {
        return "programme{" +
                "channelId=" + channelId +
                "programid=" + programid +
                "schduleid=" + schduleid +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", showName='" + showName + '\'' +
                ", synopsis='" + synopsis + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", bgimageurl='" + bgimageurl + '\'' +
                ", ndvrexpiry='" + ndvrexpiry + '\'' +
                ", recstatus='" + recstatus + '\'' +
                ", isNDVR='" + isNDVR + '\'' +
                ", ishls='" + ishls + '\'' +
                ", ismp4='" + ismp4 + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is five longs, four strings, two longs, then three int flags; the Parcel constructor
     * must read in exactly this order. Null strings are allowed because writeString and readString
     * carry null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.channelId);
        dest.writeLong(this.programid);
        dest.writeLong(this.schduleid);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.showName);
        dest.writeString(this.synopsis);
        dest.writeString(this.imageurl);
        dest.writeString(this.bgimageurl);
        dest.writeLong(this.ndvrexpiry);
        dest.writeLong(this.recstatus);

        if(1 == this.isNDVR)
            dest.writeInt(1);
        else
            dest.writeInt(0);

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
     * Mirrors writeToParcel field for field; each flag is forced to 1 only when exactly 1 was
     * read, otherwise 0.
     */
    protected programme(Parcel in) {
        this.channelId = in.readLong();
        this.programid = in.readLong();
        this.schduleid = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.showName = in.readString();
        this.synopsis = in.readString();
        this.imageurl = in.readString();
        this.bgimageurl = in.readString();
        this.ndvrexpiry = in.readLong();
        this.recstatus = in.readLong();
        int temp = in.readInt();
        if (temp == 1)
            isNDVR = 1;
        else
            isNDVR = 0;

        temp = in.readInt();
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
