package org.calribex.mobile.data;

/**
 * A live TV channel as the parental page lists it, with whether it is locked.
 */
public class IptvChannel {
    private final int id;
    private final int num;
    private final String title;
    private final String description;
    private final String thumbnailUrl;
    private boolean locked;

    public IptvChannel(int id, int num, String title, String description, String thumbnailUrl, boolean locked) {
        this.id = id;
        this.num = num;
        this.title = title;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.locked = locked;
    }

    public int getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The thumbnail's path on the portal host.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
