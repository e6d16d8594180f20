/*
 * Keeps two parallel lists, one of channels and one of their event lists, filled from the map in
 * its iteration order at construction and extended by addNewChannel, which adds to both at once so
 * that index i matches in each. Index lookups go straight to these lists. getOrCreateChannel
 * searches by name before it appends a new channel linked after the last one.
 */
package tvguide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * epgdata over the map that epgloader builds: its channels in the map's order, each with its
 * events.
 */
public class epgdataimpl implements epgdata {

    private final List<epgchannel> channels = new ArrayList<>();
    private final List<List<epgevent>> events = new ArrayList<>();

    public epgdataimpl(Map<epgchannel, List<epgevent>> data) {
        for (Map.Entry<epgchannel, List<epgevent>> entry : data.entrySet()) {
            channels.add(entry.getKey());
            events.add(entry.getValue());
        }
    }

    @Override
    public boolean hasData() {
        return !channels.isEmpty();
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    @Override
    public epgchannel getChannel(int index) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException from the list.
        return channels.get(index);
    }

    @Override
    public epgchannel addNewChannel(String name) {
        // The new channel's id and index both equal the count before adding, so with three
        // channels it gets id 3 and index 3, and it has no icon URL; only channels added here are
        // linked, each to the entry that was last.
        epgchannel channel = new epgchannel(null, name, channels.size(), channels.size());
        if (!channels.isEmpty()) {
            epgchannel last = channels.get(channels.size() - 1);
            last.setNextChannel(channel);
            channel.setPreviousChannel(last);
        }
        channels.add(channel);
        // Storing the channel's own event list keeps getEvents(index) and that channel's addEvent
        // pointing at one list.
        events.add(channel.getEvents());
        return channel;
    }

    @Override
    public List<epgevent> getEvents(int index) {
        return events.get(index);
    }

    @Override
    public epgchannel getOrCreateChannel(String name) {
        for (epgchannel channel : channels) {
            // The match is exact and case-sensitive, and the first channel in list order wins, so
            // a later channel with the same name is never returned.
            if (channel.getName().equals(name)) {
                return channel;
            }
        }
        return addNewChannel(name);
    }

    @Override
    public epgevent getEvent(int chIndex, int evIndex) {
        return events.get(chIndex).get(evIndex);
    }
}
