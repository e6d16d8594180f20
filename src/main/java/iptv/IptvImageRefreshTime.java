/*
 * Holds a banner refresh time and a preview refresh time as plain integers, with getters, setters
 * and a toString that prints both.
 */
package iptv;

public class IptvImageRefreshTime {

    /**
     * No range or unit is checked; any int, including zero or a negative value, is stored as
     * given.
     */
    private int bannerRefreshTime, previewRefreshTime;

    public IptvImageRefreshTime(int bannerRefreshTime, int previewRefreshTime) {
        this.bannerRefreshTime = bannerRefreshTime;
        this.previewRefreshTime = previewRefreshTime;
    }

    public int getBannerRefreshTime() {
        return bannerRefreshTime;
    }

    public void setBannerRefreshTime(int bannerRefreshTime) {
        this.bannerRefreshTime = bannerRefreshTime;
    }

    public int getPreviewRefreshTime() {
        return previewRefreshTime;
    }

    public void setPreviewRefreshTime(int previewRefreshTime) {
        this.previewRefreshTime = previewRefreshTime;
    }

    @Override
    public String toString() {
        return "IptvImageRefreshTime{" +
                "bannerRefreshTime=" + bannerRefreshTime +
                ", previewRefreshTime=" + previewRefreshTime +
                '}';
    }
}
