/*
 * Builds the full HTTPS endpoint URLs the app calls, once, when the class is first loaded. Nearly
 * every field is baseurl, taken from Global's hostname, followed by a path read from string
 * resources through DemoApplication's instance. subscription_url alone uses the portalHostname
 * resource as its host. The fields are public, static, not final and plain strings, so reassigning
 * baseurl later does not change any URL already built from it.
 */
package org.calribex;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;
import org.calribex.mobile.User;

public class Apis {
    /**
     * Read a single time at class load, so a later call returning another user does not update
     * this field.
     */
    private static User user = Global.getUser();
    /**
     * Static fields initialize in textual order, so baseurl must stay above every field that uses
     * it; moved below them, each of those URLs would start with "null".
     */
    public static String baseurl = "https://" + org.calribex.mobile.Global.getHostname();
    public static String checkParental = baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_subscriberparentalcontrolsettings);
    public static String setParental = baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_subscribersetparentalcontrolstatus);
    /**
     * Reads the same resource as vodratinglist, so the two fields hold equal strings.
     */
    public static String ratingurl =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodratinglist);
    public static String setParentalRatingUrl =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_subscribersetparentalcontrolvodrating);
    public static String iptvchannelregisterhit =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_iptvchannelregisterhit);
    public static String vodcontentlist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodcontentlist);
    public static String vodnewreleases =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodnewreleases);
    public static String vodrecommendedcontentlist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodrecommendedcontentlist);
    public static String genre_url =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodcategorylist);
    public static String vodmostviewed =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodmostviewed);
    public static String vodtvshowlist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodtvshowlist);
    /**
     * Takes its host from the portalHostname resource rather than from Global, so this URL does
     * not follow baseurl.
     */
    public static String subscription_url = "https://" + DemoApplication.getInstance().getResources().getString(R.string.portalHostname) + DemoApplication.getInstance().getResources().getString(R.string.api_supertv_subscribed);
    public static String vodratinglist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodratinglist);
    public static String iptvChannelsUrl =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_iptvchannels);
    public static String iptvshowtimelist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_iptvshowtimelist);
    public static String iptvverificationurl =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_iptvverifychannel);
    public static String iptvPlayChannelUrl =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_iptvplaychannel);
    public static String splashMessageUrl =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_getsubscribersplashscreens);
    public static String advertisementApi =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_advertisements);
    public static String redirect = baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_redirect);
    public static String ndvrrecordings =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_ndvrrecordings);
    public static String subscribermessagelist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_subscribermessagelist);
    public static String subscribersetparentalcontroliptvlock =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_subscribersetparentalcontroliptvlock);
    public static String vodepisodelist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodepisodelist);
    public static String vodmorelikethislist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodmorelikethislist);
    public static String vodregisterhit =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodregisterhit);
    public static String vodsearchcontentlist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodsearchcontentlist);
    public static String vodseasonlist =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodseasonlist);
    public static String vodverifycontent =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.api_client_vodverifycontent);
    /**
     * These two read epg_ resources but share the same base host as the client endpoints.
     */
    public static String pageEcho =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.epg_echo);
    public static String isplogo =baseurl+ DemoApplication.getInstance().getResources().getString(R.string.epg_ispLogo);
}
