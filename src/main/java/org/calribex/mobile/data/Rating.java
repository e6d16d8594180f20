package org.calribex.mobile.data;

/**
 * An on-demand rating as the parental page lists it, with whether it is the chosen limit.
 */
public class Rating {
    private final int id;
    private final int level;
    private final String name;
    private boolean set;

    public Rating(int id, int level, String name, boolean set) {
        this.id = id;
        this.level = level;
        this.name = name;
        this.set = set;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public boolean isSet() {
        return set;
    }

    public void setSet(boolean set) {
        this.set = set;
    }
}
