/*
 * Downloads programme-guide showtimes as JSON, reads each channel's showtimes and images, and
 * stores each one through HomeFragment.mx3epgDb. When a channels array has been processed, it
 * sends a local EPG_DATA_INSERTED_LISTENER broadcast. All state is static: callers set epgMode,
 * currentDay or the startTimeInsec/endTimeInsec window through the setters, then call buildEPG.
 * buildEPG works out the request window and URL and hands them to buildEPGList, which fetches
 * through parseUrl and builds each stored row with buildProgrammeInfo. Continuous mode (0)
 * requests 3-hour slots and only inserts new rows, while day mode (1) uses the caller's window and
 * also updates rows already stored.
 */
package tvguide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import home.HomeFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;

// This class takes the url json string arrays and converts it into a data structure used in the adapter.
// Json string array is received with all info about upcoming programmes, their showtimes as well as urls for images.
public class epgparser
{

    /**
     * Overwritten with Apis.baseurl on each buildEPG call and prepended to every image path in
     * buildEPGList, so image links follow the base URL of the latest request.
     */
    public static String EPG_PREFIX_URL = "https://epg.example";

    /**
     * 60*60*3 = 10800 seconds; continuous-mode windows start on a multiple of this counted from
     * the epoch and span exactly this long.
     */
    public static final int EPG_COLLECT_IN_SEC = (60 * 60 * 3) ; // 3 hours
    public static final int DAY_IN_SEC = (60 * 60 * 24) ; // 24 hours
    /**
     * 8 * 86400 = 691200 seconds; buildEPG subtracts the back value from the start of the current
     * day to get the cutoff passed to deletePrograme.
     */
    public static int EPG_MAX_BACK_DAYS = (DAY_IN_SEC * 8);
    public static int EPG_MAX_FORWARD_DAYS = (DAY_IN_SEC * 8);

    public static final int EPG_ITEM_LOADER_ID = 2;

    private static final String TAG = "epgparser";

    /**
     * Added to startunixtime in continuous mode; 0 also makes buildEPG recompute the slot start
     * and prune old rows, and makes buildEPGList start a new map.
     */
    public static int currentDay = 0; //0,1 day in seconds
    /**
     * Category key to programmes; buildEPGList creates it and stores showList under the key "EPG",
     * while getEPG and getProgrammeItems read it and clearEPG drops it.
     */
    private static LinkedHashMap<String, List<programme>> sProgrammeList = null;

    /**
     * Set once by setContext; later calls keep the first Resources.
     */
    private static Resources sResources = null;

    /**
     * Chooses both the window used by buildEPG and whether buildEPGList refreshes stored rows (1)
     * or only adds missing ones (0).
     */
    public static int epgMode = 0; // 0 = continous, day = 1.

    public static boolean epgForwardStatus = false;
    public static boolean epgBackStatus = false;

    /**
     * Window bounds in epoch seconds that buildEPG uses only in day mode; callers must set them
     * before calling buildEPG with epgMode 1.
     */
    public static int startTimeInsec = 0;
    public static int endTimeInsec = 0;

    public static int startSegment = 0;
    public static int endSegment = 0;
    public static int curSegment = 0;

    /**
     * Start of the current 3-hour slot in epoch seconds, recomputed by buildEPG whenever
     * continuous mode restarts at currentDay 0 or has no map yet.
     */
    public static long startunixtime = 0;
    public static long endunixtime = 0;

    public static Timer mEPGBackgroundTimer = null;
    // JSON Node names
    private static String TAG_EPG_LIST = "data";
    private static String TAG_CHANNEL_LIST = "channels";

    private static String TAG_RECORDING_LIST = "recordings";


    private static String TAG_CHANNEL_ID = "id";
    private static String TAG_SHOWTIMES = "showTimes";
    private static String TAG_PROGRAMID = "programId";
    private static String TAG_SCHDULEID = "scheduleId";
    private static String TAG_STARTTIME = "startTime";
    private static String TAG_ENDTIME = "endTime";
    private static String TAG_SHOWNAME = "showName";
    private static String TAG_SYNOPISIS = "synopsis";
    private static String TAG_IMAGES = "images";
    private static String TAG_IMAGE_WIDTH = "width";
    private static String TAG_IMAGE_HEIGHT = "height";
    private static String TAG_IMAGE_TYPE = "type";
    private static String TAG_IMAGE_PATH = "url";

    private static String TAG_NDVR_LIST = "data";

    private static String TAG_NDVR_STATUS = "status";
    private static String TAG_NDVR_FORMAT = "formats";

    private static String TAG_IMAGE_ID = "id";
    private static String TAG_EXPIRY = "expiry";

    static List<programme> showList = null;

    /**
     * Only the first Context's Resources are kept; later calls with another Context change
     * nothing.
     */
    public static void setContext(Context context) {

        if(sResources == null) {
                sResources = context.getResources();
            }
    }

    public static LinkedHashMap<String, List<programme>> getEPG() {

            return sProgrammeList;
    }

    public static int epgGetCollectionDay() {
            return currentDay;
    }

    public static int epgGetCollectionMode() {
        return epgMode;
    }

    public static void epgSetCollectionMode(int mode) {
        epgMode = mode;
    }

    public static boolean epgGetForwardStatus() {
        return epgForwardStatus;
    }

    public static void epgSetForwardStatus(boolean status) {
        epgForwardStatus = status;
    }

    public static boolean epgGetBackwardStatus() {
        return epgBackStatus;
    }

    public static void epgSetBackwardStatus(boolean status) {
        epgBackStatus = status;
    }

    public static void epgSetCollectionDay(int startDay) {
        currentDay = startDay;
    }

    public static int epgGetMaxForwardDays() {
        return EPG_MAX_FORWARD_DAYS;
    }

    public static int epgGetMaxBackDays() {
        return EPG_MAX_BACK_DAYS;
    }

    /**
     * Copies the programmes of the matching category, or of every category when category is null,
     * into a new list in map insertion order. For example, passing "EPG" returns only the items
     * stored under that key. It returns null before the first build, so callers must handle that
     * case.
     */
    public static ArrayList<programme> getProgrammeItems(String category) {
            if (sProgrammeList == null) {
                Log.e(TAG, "sMovieList is not prepared yet!");
                return null;
            }
            ArrayList<programme> items = new ArrayList<>();
            for (Map.Entry<String, List<programme>> entry : sProgrammeList.entrySet()) {
                String cat = entry.getKey();
                if (category != null && !category.equals(cat)) {
                    continue;
                }
                List<programme> programmes = entry.getValue();
                for (int j = 0; j < programmes.size(); j++) {
                    items.add(programmes.get(j));
                }
            }
            return items;

    }

    /**
     * In continuous mode with currentDay 0 or no map yet, it snaps startunixtime to the current
     * slot and prunes old rows first. Example: now = 1000000 s gives 1000000 - (1000000 % 10800) =
     * 1000000 - 6400 = 993600. With currentDay 0 the request window is then [993600, 1004400]. It
     * throws JSONException from buildEPGList.
     */
    public static LinkedHashMap<String, List<programme>> buildEPG(Context ctx) throws JSONException {

            long curtimeinsec = 0;

            String requestParam = "";
            String serviceURL = "";

            if (0 == epgMode) {
                if ((0 == currentDay) || sProgrammeList == null) {
                    curtimeinsec = System.currentTimeMillis()/1000;
                   // reset the start time to begining of 3 hour slot
                    startunixtime = (curtimeinsec  - (curtimeinsec  % EPG_COLLECT_IN_SEC));

                    // Cutoff is the current day's start (epoch seconds rounded down to a multiple
                    // of 86400) minus eight days; e.g. now 1000000 gives 950400 - 691200 = 259200,
                    // cast to int for deletePrograme.
                    if(HomeFragment.mx3epgDb != null)HomeFragment.mx3epgDb.deletePrograme((int) (curtimeinsec  - (curtimeinsec % DAY_IN_SEC)-EPG_MAX_BACK_DAYS));

                }
            }

            // Continuous window is the slot starting currentDay seconds after startunixtime, so
            // currentDay 10800 requests the next 3-hour slot and 86400 the same slot a day later.
            long startTime = startunixtime + currentDay;
            long endTime = startTime + EPG_COLLECT_IN_SEC;
            if (1 == epgMode) {
                // day mode uses the time window set by the caller
                startTime = startTimeInsec;
                endTime = endTimeInsec;
            }

                // Query joins the show-time endpoint, the shared MobileActivity.param, the network
                // and the window in epoch seconds; the base URL is refreshed here so image links
                // built later in buildEPGList use it.
                requestParam = Apis.iptvshowtimelist+MobileActivity.param+
                        "&network="+MobileActivity.NETWORK +
                        "&startTime="+String.valueOf(startTime)+"&endTime="+String.valueOf(endTime);
                EPG_PREFIX_URL = Apis.baseurl;

                serviceURL = requestParam;

            return buildEPGList(ctx, serviceURL);

    }

    /**
     * Fetches url, writes every showtime to the database and returns the shared map. If the fetch
     * or parse fails or the status is listed, it returns the map unchanged after logging. Required
     * keys are read with getInt/getLong/getString/getJSONArray, so a missing or mistyped key
     * throws JSONException out of this method part way through the loop.
     */
    public static LinkedHashMap<String, List<programme>> buildEPGList(Context ctx, String url) throws JSONException {


        // In continuous mode at currentDay 0, an existing map means this slot was already fetched,
        // so no request is made.
        if ((sProgrammeList != null) && ((0 == currentDay) && (0 == epgMode))) {
            Log.e(TAG, "An error occurred buildEPGList");
            return sProgrammeList;
        }

        // A fresh continuous collection starts with a new map and showList; day mode and later
        // slots keep the existing ones.
        if ((0 == epgMode) && ((0 == currentDay) || (sProgrammeList == null))) {
            sProgrammeList = new LinkedHashMap<String, List<programme>>();
            showList = new ArrayList<>();
            Log.e(TAG, "sProgrammeList Init ");

        }
        // downloading json data from url
        JSONObject jsonObj = parseUrl(url);
        if (jsonObj == null) {
            Log.e(TAG, "An error occurred fetching EPG.");
            return sProgrammeList;
        }

        int iStatus  = jsonObj.getInt("status");

        // Responses whose status is in this list end the build before any data is read; further
        // codes can be added here to get the same treatment.
        List<Integer> statusCodes = new ArrayList<Integer>();
        statusCodes.add(293);
        if (statusCodes.contains(iStatus)) {
            Log.e(TAG, "An error occurred fetching EPG. statusCodes");
            return sProgrammeList;
        }

        JSONObject epg = jsonObj.getJSONObject(TAG_EPG_LIST);
        if (epg == null) {
            Log.e(TAG, "An error occurred fetching EPG data.");
            return sProgrammeList;
        }

        // Each channel needs an id and a showTimes array; each showtime needs programId,
        // scheduleId, startTime, endTime, showName, synopsis and images.
        JSONArray channels = epg.getJSONArray(TAG_CHANNEL_LIST);
        if (channels != null) {
        // looping through All channels

            for(int i= 0; i < channels.length(); i++){
                JSONObject channel = channels.getJSONObject(i);

                if(channel != null) {

                    long channelid = channel.getLong(TAG_CHANNEL_ID); // unique id

                    final JSONArray arayshowtimes = channel.getJSONArray(TAG_SHOWTIMES);
                    if (arayshowtimes != null) {
                        for (int episodeCount = 0; episodeCount < arayshowtimes.length(); episodeCount++) {

                            JSONObject objshowtimes = arayshowtimes.getJSONObject(episodeCount);

                            ///////////showtimes///////////
                            long programid = objshowtimes.getLong(TAG_PROGRAMID);
                            long schduleid = objshowtimes.getLong(TAG_SCHDULEID);
                            long starttim = objshowtimes.getLong(TAG_STARTTIME);
                            long endtime = objshowtimes.getLong(TAG_ENDTIME);

                            String showname = objshowtimes.getString(TAG_SHOWNAME);
                            String synopsis = objshowtimes.getString(TAG_SYNOPISIS);

                            ///////////images///////////
                            final JSONArray arayimages = objshowtimes.getJSONArray(TAG_IMAGES);


                            // imageurl takes every image with a path longer than one character,
                            // whatever its shape, so it ends as the last such image. Thumbnail and
                            // banner need width >= height and a width equal to R.integer.thmb_res
                            // or R.integer.banner_res.
                            String imageurl = ""; // last landscape/portrait image seen
                            String thumbnailurl = ""; // thumbnail image
                            String bgimageurl = ""; // banner image
                            boolean valid_url = false;
                            // read episode image
                            long save_w = 0;
                            long save_h = 0;
                            for (int imageCount = 0; imageCount < arayimages.length(); imageCount++) {
                                JSONObject objimages = arayimages.getJSONObject(imageCount);
                                // Paths of length 0 or 1 are skipped entirely, so they feed none
                                // of the three URLs.
                                if (objimages.getString(TAG_IMAGE_PATH).length() > 1) {
                                    long iwidth = objimages.getLong(TAG_IMAGE_WIDTH);
                                    long iheight = objimages.getLong(TAG_IMAGE_HEIGHT);
                                    imageurl = EPG_PREFIX_URL + objimages.getString(TAG_IMAGE_PATH);
                                    if(iwidth >= iheight) {
                                        // save any res as default option in case we did not match any image res.
                                        if ((0 == save_w) && (0 == save_h)) {
                                            save_w = iwidth;
                                            save_h = iheight;
                                        }
                                        // thumbnail image
                                        if (ctx.getResources().getInteger(R.integer.thmb_res) == iwidth) {
                                            thumbnailurl = EPG_PREFIX_URL + objimages.getString(TAG_IMAGE_PATH);
                                            save_w = iwidth;
                                            save_h = iheight;
                                            valid_url = true;
                                        }
                                        // banner image
                                        if ( ctx.getResources().getInteger(R.integer.banner_res) == iwidth) {
                                            bgimageurl = EPG_PREFIX_URL + objimages.getString(TAG_IMAGE_PATH);
                                            valid_url = true;
                                        }
                                    }
                                }
                            }

                            // no valid url
                            if (!valid_url) {
                                thumbnailurl = imageurl;
                                bgimageurl = thumbnailurl;
                            }

                            // Rows are keyed by scheduleId through getProgramme; with no database
                            // the parsed showtime is not kept anywhere.
                            if(HomeFragment.mx3epgDb != null) {
                                // day mode: update existing records, insert new ones
                                if(1 == epgMode) {
                                    Cursor storedRows =  HomeFragment.mx3epgDb.getProgramme(schduleid);
                                    if(storedRows.getCount() != 0) {
                                        programme pro = buildProgrammeInfo(channelid,
                                                programid,
                                                schduleid,
                                                starttim,
                                                endtime,
                                                showname,
                                                synopsis,
                                                thumbnailurl,
                                                bgimageurl,
                                                null);
                                        HomeFragment.mx3epgDb.updateNdvrData(pro);
                                    } else
                                        {
                                            programme pro = buildProgrammeInfo(channelid,
                                                    programid,
                                                    schduleid,
                                                    starttim,
                                                    endtime,
                                                    showname,
                                                    synopsis,
                                                    thumbnailurl,
                                                    bgimageurl,
                                                    null);
                                        HomeFragment.mx3epgDb.insertProgramData(pro);
                                    }
                                    storedRows.close();

                                }
                                else
                                {
                                    // continuous mode: add new records only
                                    Cursor storedRows =  HomeFragment.mx3epgDb.getProgramme(schduleid);
                                    if(storedRows.getCount() == 0) {

                                        programme pro = buildProgrammeInfo(channelid,
                                                programid,
                                                schduleid,
                                                starttim,
                                                endtime,
                                                showname,
                                                synopsis,
                                                thumbnailurl,
                                                bgimageurl,
                                                null);
                                        HomeFragment.mx3epgDb.insertProgramData(pro);
                                    }
                                    storedRows.close();

                                }
                            }

                        } // for

                    }
                } // if(channel != null) {
            } // for(int i= 0; i < channels.length(); i++){

            if (showList != null && sProgrammeList != null)
                sProgrammeList.put("EPG", showList);
            // Sent after the channels loop even when the array is empty, so receivers can reload
            // from the database once per successful build.
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(DatabaseHandler.EPG_DATA_INSERTED_LISTENER));

        } // if (channels != null) {
        else {
            Log.e(TAG, "No Channels for EPG.");
        }
        return sProgrammeList;
    }

    /**
     * Copies the showtime fields into a new programme. When recordings holds an entry with the
     * same scheduleId, the first match supplies expiry, status and format flags and sets isNDVR to
     * 1; otherwise all five are zeroed. Every call in buildEPGList passes null, so those rows get
     * zeros.
     */
    private static programme buildProgrammeInfo(long channelid , long programid, long schduleid, long starttime, long endtime, String showname, String synopsis, String imageurl, String bgimageurl, List<ndvrlist> recordings) {
        programme _programme = new programme();

        _programme.setchannelid(channelid);
        _programme.setprogramid(programid);
        _programme.setscheduleid(schduleid);
        _programme.setstartTime(starttime);
        _programme.setendTime(endtime);
        _programme.setshowName(showname);

        boolean bNDVR = false;
        if(recordings != null) {
            for (int i = 0; i < recordings.size(); i++) {
                if(recordings.get(i).getscheduleid() == schduleid) {
                    _programme.setndvrexpiry(recordings.get(i).getndvrexpiry());
                    _programme.setrecstatus(recordings.get(i).getrecstatus());
                    _programme.setismp4(recordings.get(i).getismp4());
                    _programme.setishls(recordings.get(i).getishls());
                    _programme.setisNDVR(1);
                    bNDVR = true;
                    break;
                }
            }
        }

        if(false == bNDVR) {
            _programme.setndvrexpiry(0);
            _programme.setrecstatus(0);
            _programme.setismp4(0);
            _programme.setishls(0);
            _programme.setisNDVR(0);
        }

        // cleanup empty rating fields such as
        // 	|  |
        // 	|  |  .
        if(synopsis.length() > 0) {
            String rplaced = synopsis.replace("|  |", "| NR |");

            // protectionagainst> |  |  . *^
            rplaced = rplaced.replace("| NR |  .", "| NR |");

            rplaced = rplaced.replace("|  .", " ");
            if (rplaced.charAt(0) == '|') {
                synopsis = rplaced.replace("| ", "");
            }
            else
                synopsis = rplaced;
        }
        else
        {
            synopsis = "";
        }
        _programme.setsynopsis(synopsis);

        _programme.setimageurl(imageurl);
        _programme.setbgimageurl(bgimageurl);

        return  _programme;
    }

    /**
     * Dropping the map makes the next continuous buildEPG start a new slot and a new map; the
     * stored rows are emptied through clearDB.
     */
    public static void clearEPG()
    {
        if (sProgrammeList != null)
        {
            sProgrammeList.clear();
            sProgrammeList = null;
        }

        HomeFragment.mx3epgDb.clearDB();

    }

    /**
     * Blocking GET that reads the whole body and parses it as one JSON object. Any exception (bad
     * URL, I/O error, malformed JSON) is logged and turned into null. This is network I/O, which
     * Android rejects on the main thread, so callers must run it elsewhere.
     */
    protected static JSONObject parseUrl(String urlString) {
        JSONObject jObject = null;
        BufferedReader reader = null;

        // Making HTTP request
        try {
            URL url = new URL(urlString);
            // using GET
            URLConnection connection = url.openConnection();

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            // Line breaks are dropped when joining, which is harmless for JSON because they can
            // only appear as whitespace between tokens.
            for (String line = null; (line = reader.readLine()) != null;) {
                builder.append(line);
            }


            // try parse the string to a JSON object
            jObject = new JSONObject(builder.toString());

        } catch (Exception e) {
            Log.e(TAG, "Failed to parse the json for EPG list, is JSON format correct?", e);
            return null;
        } finally {
            // The reader is closed on both success and failure; a failed close is only logged and
            // does not change the result.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                Log.w(TAG,"JSON feed closed", e);
            }
        }
        return jObject;
    }
}
