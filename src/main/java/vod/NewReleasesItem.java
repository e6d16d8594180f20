/*
 * Immutable holder of one new release's fields, kept as strings just as received, set once by the
 * constructor and read through one getter each.
 */
package vod;

/**
 * A new release as ImageFragmentPagerAdapter hands it to an ImageSliderFragment.
 */
public class NewReleasesItem {

    /**
     * Values that look numeric, such as year, time, rating, season and episode, stay strings, so
     * callers parse them; any of them may be null, because the constructor stores its arguments
     * without checks.
     */
    private final String image_url, title, description, year, cast, director, time, tokens, sub_time, rating, id,
            hasTrailer, rated, season, episode;

    /**
     * All fifteen parameters are Strings, so arguments passed in the wrong order still compile;
     * each caller has to keep to this exact order.
     */
    public NewReleasesItem(String image_url, String title, String description, String year, String cast, String director,
                           String time, String tokens, String sub_time, String rating, String id, String hasTrailer,
                           String rated, String season, String episode) {
        this.image_url = image_url;
        this.title = title;
        this.description = description;
        this.year = year;
        this.cast = cast;
        this.director = director;
        this.time = time;
        this.tokens = tokens;
        this.sub_time = sub_time;
        this.rating = rating;
        this.id = id;
        this.hasTrailer = hasTrailer;
        this.rated = rated;
        this.season = season;
        this.episode = episode;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getYear() {
        return year;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    public String getTime() {
        return time;
    }

    public String getTokens() {
        return tokens;
    }

    public String getSub_time() {
        return sub_time;
    }

    public String getRating() {
        return rating;
    }

    public String getId() {
        return id;
    }

    /**
     * The trailer flag is kept as received and not turned into a boolean, so each reader decides
     * which strings count as true.
     */
    public String getHasTrailer() {
        return hasTrailer;
    }

    public String getRated() {
        return rated;
    }

    public String getSeason() {
        return season;
    }

    public String getEpisode() {
        return episode;
    }
}
