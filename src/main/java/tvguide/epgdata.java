/*
 * Contract for guide data. Channels are reached by index, each channel has an event list, and
 * channels can be added or found by name.
 */
package tvguide;

import java.util.List;

public interface epgdata
{
    public abstract boolean hasData();
    public abstract int getChannelCount();
    public abstract epgchannel getChannel(int index);
    public abstract epgchannel addNewChannel(String name);
    public abstract List<epgevent> getEvents(int index);
    public abstract epgchannel getOrCreateChannel(String name);
    public abstract epgevent getEvent(int chIndex, int evIndex);
}
