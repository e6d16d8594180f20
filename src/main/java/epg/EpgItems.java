/*
 * Holds one guide entry's channel and show details in mutable fields, filled through setters and
 * read through getters, with no checks or conversions between them.
 */
package epg;

/**
 * Each new instance has channelNumber at 0 and every String field at null until its setter is
 * called.
 */
public class EpgItems {
    private int channelNumber;
    private String channelIcon;
    private String epgShowId;
    private String epgShowName;
    private String epgShowDescription;
    private String epgShowImage;
    /**
     * The show time and the start and end times below are kept as plain strings, and nothing here
     * parses them or checks that the end comes after the start.
     */
    private String epgShowTime;
    private String epgStartTime;
    private String epgEndTime;

    /**
     * Returns 0 if setChannelNumber was never called, so a caller cannot tell an unset number from
     * channel 0.
     */
    public int getChannelNumber() {
        return channelNumber;
    }
    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }
    public String getChannelIcon() {
        return channelIcon;
    }
    public void setChannelIcon(String channelIcon) {
        this.channelIcon = channelIcon;
    }
    public String getEpgShowId() {
        return epgShowId;
    }
    public void setEpgShowId(String epgShowId) {
        this.epgShowId = epgShowId;
    }
    public String getEpgShowName() {
        return epgShowName;
    }
    public void setEpgShowName(String epgShowName) {
        this.epgShowName = epgShowName;
    }
    public String getEpgShowDescription() {
        return epgShowDescription;
    }
    public void setEpgShowDescription(String epgShowDescription) {
        this.epgShowDescription = epgShowDescription;
    }
    public String getEpgShowImage() {
        return epgShowImage;
    }
    public void setEpgShowImage(String epgShowImage) {
        this.epgShowImage = epgShowImage;
    }
    public String getEpgShowTime() {
        return epgShowTime;
    }
    public void setEpgShowTime(String epgShowTime) {
        this.epgShowTime = epgShowTime;
    }
    public String getEpgStartTime() {
        return epgStartTime;
    }
    public void setEpgStartTime(String epgStartTime) {
        this.epgStartTime = epgStartTime;
    }

    public String getEpgEndTime() {
        return epgEndTime;
    }
    /**
     * Like the other setters, this stores the value exactly as given, including null or an empty
     * string.
     */
    public void setEpgEndTime(String epgEndTime) {
        this.epgEndTime = epgEndTime;
    }

}
