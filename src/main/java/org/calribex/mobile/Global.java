package org.calribex.mobile;

import android.content.Context;

import com.google.android.exoplayer2.demo.DemoApplication;

/**
 * Process-wide values of the session: the portal host and provider, the signed-in user and the
 * kind of deep link the app was opened with.
 */
public class Global {

    public enum AuthenticationType {
        OAuthv2
    }

    public enum MediaPlayerType {
        MEDIA_PLAYER_TYPE_NONE, MEDIA_PLAYER_TYPE_IPTV, MEDIA_PLAYER_TYPE_VOD, MEDIA_PLAYER_TYPE_TRAILER, MEDIA_PLAYER_TYPE_DVR
    }

    /**
     * What the player plays next, and the details its controller shows.
     */
    public static MediaPlayerType mediaPlayerType = MediaPlayerType.MEDIA_PLAYER_TYPE_NONE;
    public static String mediaId;
    public static boolean hasData, hasDataShow, hasDataLogo;
    public static String channelName, showTitle, showDescription, LogoUrl, LogoUrl2, waterMark;

    /**
     * This installation's id and the portal's device type for it.
     */
    public static String deviceId;
    public static int deviceType;

    /**
     * 1 live TV, 2 page, 3 on-demand item, 4 on-demand category; 0 when not opened by a link.
     */
    public static int REDIRECTTYPE = 0;

    private static String hostname;
    private static String provider;
    private static User user;

    public static void initialize(Context context) {
        hostname = context.getString(R.string.hostname);
        provider = context.getString(R.string.provider);
        deviceId = DemoApplication.id(context);
        deviceType = Integer.parseInt(context.getString(R.string.deviceID));
    }

    public static String getHostname() {
        if (hostname == null) {
            initialize(DemoApplication.getInstance());
        }
        return hostname;
    }

    public static String getProvider() {
        if (provider == null) {
            initialize(DemoApplication.getInstance());
        }
        return provider;
    }

    public static String getParentalPage() {
        return "https://" + getHostname() + DemoApplication.getInstance().getString(R.string.parental_page);
    }

    public static String getAuthenticationPage() {
        return "https://" + getHostname() + DemoApplication.getInstance().getString(R.string.authentication_page);
    }

    public static void setAuthentication(Context context, AuthenticationType type, String accessToken, String refreshToken) {
        DemoApplication.getInstance().storeTokens(accessToken, refreshToken);
    }

    public static void saveProfile(Context context, User profile) {
        user = profile;
    }

    /**
     * The saved profile, or the one the stored session holds.
     */
    public static User getUser() {
        if (user == null) {
            user = new User(DemoApplication.getInstance().getUsername(), DemoApplication.getInstance().getPassword());
        }
        return user;
    }
}
