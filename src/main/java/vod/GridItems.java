/*
 * Holds one catalogue entry (movie, episode, channel or advert) as mostly string fields filled
 * through setters, and makes it travel between Android components as a Parcelable and through Java
 * serialization. The Parcel constructor and writeToParcel must read and write the same fields in
 * the same order, and CREATOR routes unparcelling through that constructor. Identity is the id
 * string alone: equals and hashCode ignore every other field, which decides how instances behave
 * in lists and hash collections.
 */
package vod;

import android.os.Parcel;
import android.os.Parcelable;

import epg.EpgItems;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class GridItems implements Parcelable, Serializable {
	private String id;
	private String image_url;
	private String title;
	private String description;
	private String time;
	private String year;
	private String cast;
	private String director;
	private String tokens;
	private String sub_time;
	private String url;
	private String play_url;
	private String rating;
	/**
	 * Key passed to DatabaseHandler.getRatingLevel by the grid adapters to decide whether the lock
	 * panel hides this item.
	 */
	private String rated;
	private String hasTrailer;
	private String season;
	private String episode;
	private String episodetitle;
	private String intro;
	/**
	 * Artwork path the grid adapters try first, appended to the host name; image_url is used when
	 * this is null.
	 */
	private String thumnbnail;
	private String locked;
	private String episodesList;
	private String categories;
	/**
	 * Parcelled as a typed list, so its element type must supply its own CREATOR.
	 */
	private ArrayList<CategoryIds> categoryIds;
	private String Channelicon;
	private String watermark;
	private String endTime;
	private int channelNumber;
	/**
	 * Not part of the parcel layout, so a copy made through CREATOR has this null.
	 */
	private ArrayList<EpgItems> epgItemsArrayList;
	private int tempIcon;
	/**
	 * Stored as an int and exposed through two getter and two setter names that share this one
	 * field.
	 */
	private int isAdvertisement;
	private String banner;
	private String preview;
	private String thumbnail2;
	private String parameter;
	private int iptvID;
	/**
	 * Parcelled as a single byte, 1 for true and 0 for false.
	 */
	private boolean isDeeplink;

	public int getTempIcon() {
		return tempIcon;
	}

	public void setTempIcon(int tempIcon) {
		this.tempIcon = tempIcon;
	}

	public int getIsAdvertisement() {
		return isAdvertisement;
	}

	public void setIsAdvertisement(int isAdvertisement) {
		this.isAdvertisement = isAdvertisement;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getThumbnail2() {
		return thumbnail2;
	}

	public void setThumbnail2(String thumbnail2) {
		this.thumbnail2 = thumbnail2;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public int getIptvID() {
		return iptvID;
	}

	public void setIptvID(int iptvID) {
		this.iptvID = iptvID;
	}

	/**
	 * Returns the same field as getIsAdvertisement; both names stay in step.
	 */
	public int isAdvertisement() {
		return isAdvertisement;
	}

	public void setAdvertisement(int advertisement) {
		isAdvertisement = advertisement;
	}

	public boolean isDeeplink() {
		return isDeeplink;
	}

	public void setDeeplink(boolean deeplink) {
		isDeeplink = deeplink;
	}

	/**
	 * Gives callers the static CREATOR for APIs that need it.
	 */
	public static Parcelable.Creator<GridItems> getCREATOR() {
		return CREATOR;
	}

	/**
	 * Covers the string fields, channel number and lists but leaves out tempIcon, isAdvertisement,
	 * banner, preview, thumbnail2, parameter, iptvID and isDeeplink.
	 */
	@Override
	public String toString() {
		return "GridItems{" +
				"id='" + id + '\'' +
				", image_url='" + image_url + '\'' +
				", title='" + title + '\'' +
				", Channelicon='" + Channelicon + '\'' +
				", description='" + description + '\'' +
				", time='" + time + '\'' +
				", year='" + year + '\'' +
				", cast='" + cast + '\'' +
				", director='" + director + '\'' +
				", tokens='" + tokens + '\'' +
				", sub_time='" + sub_time + '\'' +
				", url='" + url + '\'' +
				", play_url='" + play_url + '\'' +
				", rating='" + rating + '\'' +
				", rated='" + rated + '\'' +
				", hasTrailer='" + hasTrailer + '\'' +
				", season='" + season + '\'' +
				", episode='" + episode + '\'' +
				", episodetitle='" + episodetitle + '\'' +
				", episodesList='" + episodesList + '\'' +
				", thumnbnail='" + thumnbnail + '\'' +
				", intro='" + intro + '\'' +
				", locked='" + locked + '\'' +
				", categories='" + categories + '\'' +
				", watermark='" + watermark + '\'' +
				", channelNumber=" + channelNumber +
				", endTime='" + endTime + '\'' +
				", epgItemsArrayList=" + epgItemsArrayList +
				", categoryIds=" + categoryIds +
				'}';
	}

	public ArrayList<EpgItems> getEpgItemsArrayList() {
		return epgItemsArrayList;
	}

	public void setEpgItemsArrayList(ArrayList<EpgItems> epgItemsArrayList) {
		this.epgItemsArrayList = epgItemsArrayList;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	public void setChannelicon(String channelIcon) {
		this.Channelicon = channelIcon;
	}

	public String getChannelicon() {
		return this.Channelicon;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getEpisodetitle() {
		return episodetitle;
	}

	public void setEpisodetitle(String episodetitle) {
		this.episodetitle = episodetitle;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public String getEpisode() {
		return episode;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public void setImage_url(String imgUrl) {
		this.image_url = imgUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getTitle() {
		return title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getCast() {
		return cast;
	}

	public String getDescription() {
		return description;
	}

	public String getDirector() {
		return director;
	}

	public String getTime() {
		return time;
	}

	public String getYear() {
		return year;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setYear(String releaseYear) {
		this.year = releaseYear;
	}

	public void setTokens(String tokens) {
		this.tokens = tokens;
	}

	public String getTokens() {
		return tokens;
	}

	public void setSub_time(String sub_time) {
		this.sub_time = sub_time;
	}

	public String getSub_time() {
		return sub_time;
	}

	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}

	public String getPlay_url() {
		return play_url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getRating() {
		return rating;
	}

	public String getRated() {
		return rated;
	}

	public void setRated(String rated) {
		this.rated = rated;
	}

	public void setHasTrailer(String hasTrailer) {
		this.hasTrailer = hasTrailer;
	}

	public String getHasTrailer() {
		return hasTrailer;
	}

	public String getLocked() {
		return locked;
	}

	public void setLocked(String locked) {
		this.locked = locked;
	}

	public ArrayList<CategoryIds> getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(ArrayList<CategoryIds> categoryIds) {
		this.categoryIds = categoryIds;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getThumnbnail() {
		return thumnbnail;
	}

	public void setThumnbnail(String thumnbnail) {
		this.thumnbnail = thumnbnail;
	}

	public String getEpisodesList() {
		return episodesList;
	}

	public void setEpisodesList(String episodesList) {
		this.episodesList = episodesList;
	}

	public String getWatermark() {
		return watermark;
	}

	public void setWatermark(String watermark) {
		this.watermark = watermark;
	}

	/**
	 * Leaves every field null, zero or false until setters run.
	 */
	public GridItems() {
	}

	/**
	 * Reads the layout writeToParcel produces, in the same order: strings up to watermark, then
	 * channelNumber, endTime, the advert flag and iptvID, parameter, thumbnail2, banner, preview,
	 * tempIcon, the deeplink byte and the category list. Adding a field means inserting it at the
	 * matching spot in both methods, or every later read shifts.
	 */
	protected GridItems(Parcel in) {
		id = in.readString();
		image_url = in.readString();
		title = in.readString();
		Channelicon = in.readString();
		description = in.readString();
		time = in.readString();
		year = in.readString();
		cast = in.readString();
		director = in.readString();
		tokens = in.readString();
		sub_time = in.readString();
		url = in.readString();
		play_url = in.readString();
		rating = in.readString();
		rated = in.readString();
		hasTrailer = in.readString();
		season = in.readString();
		episode = in.readString();
		episodetitle = in.readString();
		episodesList = in.readString();
		thumnbnail = in.readString();
		intro = in.readString();
		locked = in.readString();
		categories = in.readString();
		watermark = in.readString();
		channelNumber = in.readInt();
		endTime = in.readString();
		isAdvertisement = in.readInt();
		iptvID = in.readInt();
		parameter = in.readString();
		thumbnail2 = in.readString();
		banner = in.readString();
		preview = in.readString();
		tempIcon = in.readInt();
		// Any nonzero byte counts as true.
		isDeeplink = in.readByte() != 0;
		// createTypedArrayList yields null when the list was written as null, so a missing
		// category list survives the round trip.
		categoryIds = in.createTypedArrayList(CategoryIds.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeString(id);
		dest.writeString(image_url);
		dest.writeString(title);
		dest.writeString(Channelicon);
		dest.writeString(description);
		dest.writeString(time);
		dest.writeString(year);
		dest.writeString(cast);
		dest.writeString(director);
		dest.writeString(tokens);
		dest.writeString(sub_time);
		dest.writeString(url);
		dest.writeString(play_url);
		dest.writeString(rating);
		dest.writeString(rated);
		dest.writeString(hasTrailer);
		dest.writeString(season);
		dest.writeString(episode);
		dest.writeString(episodetitle);
		dest.writeString(episodesList);
		dest.writeString(thumnbnail);
		dest.writeString(intro);
		dest.writeString(locked);
		dest.writeString(categories);
		dest.writeString(watermark);
		dest.writeInt(channelNumber);
		dest.writeString(endTime);
		dest.writeInt(isAdvertisement);
		dest.writeInt(iptvID);
		dest.writeString(parameter);
		dest.writeString(thumbnail2);
		dest.writeString(banner);
		dest.writeString(preview);
		dest.writeInt(tempIcon);
		dest.writeByte((byte) (isDeeplink ? 1 : 0));
		// writeTypedList handles a null list by writing a marker the reader turns back into null.
		dest.writeTypedList(categoryIds);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this to rebuild instances from a parcel and to allocate typed arrays when a
	 * parcelled array is read.
	 */
	public static final Creator<GridItems> CREATOR = new Creator<GridItems>() {
		@Override
		public GridItems createFromParcel(Parcel in) {
			return new GridItems(in);
		}

		@Override
		public GridItems[] newArray(int size) {
			return new GridItems[size];
		}
	};

	/**
	 * Overwrites id, title, descriptive strings, playback URLs, rating fields, season data and
	 * thumnbnail from consecutive parcel strings in this method's own order, leaving all other
	 * fields as they were.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readString();
		image_url = in.readString();
		title = in.readString();
		description = in.readString();
		time = in.readString();
		year = in.readString();
		cast = in.readString();
		director = in.readString();
		tokens = in.readString();
		sub_time = in.readString();
		url = in.readString();
		play_url = in.readString();
		rating = in.readString();
		rated = in.readString();
		hasTrailer = in.readString();
		season = in.readString();
		episode = in.readString();
		episodetitle = in.readString();
		thumnbnail = in.readString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GridItems)) return false;
		GridItems gridItems = (GridItems) o;
		return Objects.equals(id, gridItems.id);
	}

	@Override
	public int hashCode() {

		// Hashes only id, consistent with equals: id "42" gives 31 + "42".hashCode() = 31 + 1662 =
		// 1693, and a null id gives 31.
		return Objects.hash(id);
	}
}
