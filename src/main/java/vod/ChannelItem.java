/*
 * Value holder for a channel: its id, icon, number and the GridItems that belong to it, exposed
 * through getters and printed by toString.
 */
package vod;

import java.util.ArrayList;

public class ChannelItem {

    private String id ;
    private String Channelicon;
    private  int channelNumber;
    private ArrayList<GridItems> iptvChannelsList;

    public ChannelItem(String id, String channelicon, int channelNumber, ArrayList<GridItems> iptvChannelsList) {
        this.iptvChannelsList=new ArrayList<>();
        this.id = id;
        Channelicon = channelicon;
        this.channelNumber = channelNumber;
        // The caller's list replaces the empty one made above, so the getter returns that same
        // list object and changes made through either reference are shared.
        this.iptvChannelsList = iptvChannelsList;
    }

    public String getId() {
        return id;
    }

    public String getChannelicon() {
        return Channelicon;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public ArrayList<GridItems> getIptvChannelsList() {
        return iptvChannelsList;
    }

    @Override
    public String toString() {
        return "ChannelItem{" +
                "id='" + id + '\'' +
                ", Channelicon='" + Channelicon + '\'' +
                ", channelNumber=" + channelNumber +
                ", iptvChannelsList=" + iptvChannelsList +
                '}';
    }
}
