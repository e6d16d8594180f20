/*
 * Sorts GridItems ascending by episode number, parsing each episode string as an int.
 */
package vod;

import java.util.Comparator;

class CustomComparator implements Comparator<GridItems> {
    @Override
    public int compare(GridItems first, GridItems second) {
        return Integer.parseInt(first.getEpisode())- Integer.parseInt(second.getEpisode());
    }
}
