/*
 * Holds a guide row's fixed identity (icon, name, id, index) together with a mutable event list
 * and two neighbour links; the constructor fixes the identity, and callers such as
 * epgdataimpl.addNewChannel fill in the events and links afterwards.
 */
package tvguide;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the guide: a live channel with its icon, its events in time order, and links to the
 * rows above and below.
 */
public class epgchannel {

    private final String imageURL;
    private final String name;
    private final long channelID;
    private final int channelIndex;
    /**
     * getEvents hands out this same list, not a copy, so anything added to it shows up in
     * epgdataimpl.getEvents for channels that addNewChannel created; addEvent appends without
     * sorting, so time order holds only if callers add events in order.
     */
    private final List<epgevent> events = new ArrayList<>();
    /**
     * Both links stay null until set, so the first row has no previous channel and the last row
     * has no next one.
     */
    private epgchannel previousChannel;
    private epgchannel nextChannel;

    public epgchannel(String imageURL, String name, long channelID, int channelIndex) {
        this.imageURL = imageURL;
        this.name = name;
        this.channelID = channelID;
        this.channelIndex = channelIndex;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getName() {
        return name;
    }

    public long getChannelID() {
        return channelID;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public List<epgevent> getEvents() {
        return events;
    }

    public void addEvent(epgevent event) {
        events.add(event);
    }

    public epgchannel getPreviousChannel() {
        return previousChannel;
    }

    public void setPreviousChannel(epgchannel channel) {
        previousChannel = channel;
    }

    public epgchannel getNextChannel() {
        return nextChannel;
    }

    public void setNextChannel(epgchannel channel) {
        nextChannel = channel;
    }
}
