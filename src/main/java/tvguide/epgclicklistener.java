/*
 * Callback for clicks on a guide channel, or on one event within a channel, given by index.
 */
package tvguide;

public interface epgclicklistener
{
    public abstract void onChannelClicked(int channelIndex, epgchannel channel);
    public abstract void onEventClicked(int channelIndex, int eventIndex, epgevent event);
}
