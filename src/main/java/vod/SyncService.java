/*
 * Refreshes the cached video-on-demand home lists in the local database from three endpoints: new
 * releases, recommended and most viewed. onStartCommand creates the Gson and DatabaseHandler the
 * tasks rely on, then bindGridview starts SliderParser. Each task's onPostExecute starts the next,
 * so the three requests run strictly one after another, and the last one records an update
 * timestamp. Every parser turns the response's data.contentList into GridItems and stores them
 * with setVodData under the current subscriber and a type key ("new", "recommended" or
 * "most_view"), first deleting that type's earlier rows.
 */
package vod;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;

public class SyncService extends Service {

    /**
     * Query suffix shared by all three URLs. It is built once when the service object is created,
     * so a later change of login is not picked up until a new instance exists. It starts with '&',
     * which works only when the endpoint it follows already has a '?' query. Only the password is
     * URL-encoded.
     */
    final String param = "&subscriber=" + DemoApplication.getInstance().getUsername() +
            "&provider=" + DemoApplication.getInstance().getProvider() +
            "&password=" + Uri.encode(DemoApplication.getInstance().getPassword()) +
            "&device=8" +
            "&deviceid=" + DemoApplication.getInstance().getDevice();

    final String new_releases_url = Apis.vodnewreleases + param;
    final String recommended_url = Apis.vodrecommendedcontentlist + param;
    /**
     * Most viewed asks for five entries, with count=5 placed ahead of the shared suffix.
     */
    final String mostView__url = Apis.vodmostviewed + "&count=5" + param;
    String TAG = SyncService.class.getSimpleName();
    StringBuilder sbParams, result = new StringBuilder();
    JSONObject jObj = null;
    String paramsString;
    URL urlObj;
    DataOutputStream wr;
    String charset = "UTF-8";
    HttpURLConnection conn;
    Gson gson;
    DatabaseHandler handler;
    // the home's cache (VodChannelList reads it for 15 minutes) is kept per subscriber
    final String user = DemoApplication.getInstance().getUsername();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "Service started");

        // All three tasks read both fields, so they must be set before bindGridview starts the
        // chain.
        gson = new Gson();
        handler = DatabaseHandler.getHelper(this);

        bindGridview();
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again with a null intent, which reruns the whole chain. Every other start
        // also begins a fresh chain, alongside any chain still running.
        return START_STICKY;
    }

    public void bindGridview() {
        // From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run beside
        // other AsyncTasks instead of waiting in the default serial queue. doInBackground ignores
        // the empty-string argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new SliderParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        else
            new SliderParser().execute();
    }

    /**
     * First step: fetches new releases and stores them as type "new".
     */
    private class SliderParser extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // get json string from url
            JSONObject json = jParser.getJSONFromUrl(new_releases_url);
            // log only the endpoint, the query carries the subscriber credentials
            Log.e("url service", Apis.vodnewreleases);

            // When no JSON comes back, nothing in the cache is touched, and onPostExecute still
            // moves the chain on.
            if (json != null) {
                try {
                    // A missing data object or contentList throws JSONException, which the catch
                    // below handles, so nothing is stored for this type.
                    JSONObject object_data = json.getJSONObject("data");
                    JSONArray contentList_images = object_data.getJSONArray("contentList");
                    Log.e("Json array", object_data.toString());
                    // getJSONArray throws instead of returning null, so any array that gets here
                    // passes this test. An empty array therefore still clears the cached "new"
                    // rows, whereas the other two parsers keep their old rows when the list is
                    // empty.
                    if (contentList_images != null) {
                        // Old rows are removed before new ones are written. If an item later
                        // throws JSONException, the cache is left holding only the items stored
                        // before it.
                        handler.delete(user, "vod_home", "new");
                        for (int i = 0; i < contentList_images.length(); i++) {
                            JSONObject vodCat = contentList_images.getJSONObject(i);
                            JSONArray thumnails = vodCat.getJSONArray("images");
                            GridItems item = new GridItems();
                            JSONArray categories = vodCat.getJSONArray("categoryIds");
                            // optInt yields 0 when "episode" is absent or not numeric.
                            int episode = vodCat.optInt("episode");
                            if (episode > 0)
                                item.setTitle(vodCat.getString("name").replaceAll("[^\\p{ASCII}]",""));
                            else
                                item.setTitle(vodCat.getString("name").replaceAll("[^\\p{ASCII}]",""));
                            item.setImage_url(Constant.getImage(thumnails));
                            // getString throws when a key is missing, so each of these keys is
                            // required: one item lacking, say, "runTime" stops the loop and drops
                            // that item and all after it. Numbers and booleans in the JSON come
                            // back as their text.
                            item.setId(vodCat.getString("id"));
                            // The regex removes each non-ASCII character instead of
                            // transliterating it, so "Café Noir" is stored as "Caf Noir".
                            item.setDescription(vodCat.getString("synopsis").replaceAll("[^\\p{ASCII}]",""));
                            item.setDirector(vodCat.getString("directors").replaceAll("[^\\p{ASCII}]",""));
                            item.setTime(vodCat.getString("runTime"));
                            item.setYear(vodCat.getString("releaseYear"));
                            item.setCast(vodCat.getString("actors"));
                            item.setTokens(vodCat.getString("tokens"));
                            item.setSub_time(vodCat.getString("subscriptionTime"));
                            item.setRating(vodCat.getString("rated"));
                            item.setRated(vodCat.getString("rating"));
                            item.setHasTrailer(vodCat.getString("hasTrailer"));
                            // Each id string becomes one CategoryIds; for example, categoryIds
                            // ["3","7"] gives a two-element list.
                            String[] arry = new String[categories.length()];
                            ArrayList<CategoryIds> list = new ArrayList<>();
                            for (int j = 0; j < categories.length(); j++) {
                                arry[j] = categories.getString(j);
                                CategoryIds ids = new CategoryIds();
                                ids.setId(arry[j]);
                                list.add(ids);

                            }
                            item.setCategoryIds(list);
                            // The same list is also kept as a Gson JSON string, built after the
                            // loop so it holds every id.
                            item.setCategories(gson.toJson(list).toString());
                            // The four optional keys are set only when present; otherwise
                            // GridItems keeps whatever value it starts with.
                            if (vodCat.has("season"))
                                item.setSeason(vodCat.getString("season"));
                            if (vodCat.has("episode"))
                                item.setEpisode(vodCat.getString("episode"));
                            if (vodCat.has("episodeTitle"))
                                item.setEpisodetitle(vodCat.getString("episodeTitle").replaceAll("[^\\p{ASCII}]",""));
                            if (vodCat.has("intro"))
                                item.setIntro(vodCat.getString("intro").replaceAll("[^\\p{ASCII}]",""));
                            item.setLocked(vodCat.getString("locked"));
                            // Stored under the current subscriber and the "new" type, the same
                            // pair the delete above cleared.
                            handler.setVodData(item, user, "new");

                        }

                    }

                } catch (JSONException e) {
                }

            }

            // onPostExecute ignores this result and runs whether or not anything was stored.
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            // Runs on the main thread after doInBackground finishes, and only then starts the
            // recommended fetch, which keeps the three requests sequential.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new RecommendedParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                new RecommendedParser().execute();
        }

    }

    /**
     * Second step: fetches recommended titles into type "recommended".
     */
    private class RecommendedParser extends AsyncTask<String, String, String> {
        final String type = "recommended";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // get json string from url
            JSONObject json = jParser.getJSONFromUrl(recommended_url);

            if (json != null) {

                try {

                    // status must exist, since getString throws otherwise and nothing is stored
                    // for this step.
                    String status = json.getString("status");
                    JSONObject object_messages = json.getJSONObject("data");
                    JSONArray contentList_messages = object_messages.getJSONArray("contentList");
                    // Only a non-empty list replaces the cached rows; an empty one leaves the
                    // previous recommended entries in place.
                    if (object_messages.optJSONArray("contentList").length() > 0) {
                        handler.delete(user, "vod_home", type);
                        for (int i = 0; i < contentList_messages.length(); i++) {
                            JSONObject vodCat = contentList_messages.getJSONObject(i);
                            JSONArray images = vodCat.getJSONArray("images");
                            JSONArray categories = vodCat.getJSONArray("categoryIds");

                            GridItems item = new GridItems();

                            int episode = vodCat.optInt("episode");
                            if (episode > 0)
                                item.setTitle(vodCat.getString("name").replaceAll("[^\\p{ASCII}]",""));
                            else
                                item.setTitle(vodCat.getString("name").replaceAll("[^\\p{ASCII}]",""));
                            item.setId(vodCat.getString("id"));
                            item.setDescription(vodCat.getString("synopsis").replaceAll("[^\\p{ASCII}]",""));
                            item.setDirector(vodCat.getString("directors").replaceAll("[^\\p{ASCII}]",""));
                            item.setTime(vodCat.getString("runTime"));
                            item.setYear(vodCat.getString("releaseYear"));
                            item.setCast(vodCat.getString("actors"));
                            item.setTokens(vodCat.getString("tokens"));
                            item.setSub_time(vodCat.getString("subscriptionTime"));
                            item.setRating(vodCat.getString("rated"));

                            item.setImage_url(Constant.getImage(images));
                            item.setRated(vodCat.getString("rating"));
                            item.setHasTrailer(vodCat.getString("hasTrailer"));
                            if (vodCat.has("season"))
                                item.setSeason(vodCat.getString("season"));
                            if (vodCat.has("episode"))
                                item.setEpisode(vodCat.getString("episode"));
                            if (vodCat.has("episodeTitle"))
                                item.setEpisodetitle(vodCat.getString("episodeTitle").replaceAll("[^\\p{ASCII}]",""));
                            if (vodCat.has("intro"))
                                item.setIntro(vodCat.getString("intro").replaceAll("[^\\p{ASCII}]",""));
                            // locked is required here too; if it is absent, the loop ends through
                            // the catch below.
                            item.setLocked(vodCat.getString("locked"));

                            String arry[] = new String[categories.length()];
                            ArrayList<CategoryIds> list = new ArrayList<>();
                            String json1 = gson.toJson(list);
                            item.setCategories(json1.toString());
                            for (int j = 0; j < categories.length(); j++) {
                                arry[j] = categories.getString(j);
                                CategoryIds ids = new CategoryIds();
                                ids.setId(arry[j]);
                                list.add(ids);

                            }
                            item.setCategoryIds(list);
                            handler.setVodData(item, user, type);

                        }
                    }

                } catch (JSONException e) {
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            // Starts the last step only after the recommended data has been written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new MostViewedParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            else
                new MostViewedParser().execute();
        }

    }

    /**
     * Last step: fetches the most viewed titles (count=5) into type "most_view", then stamps the
     * update time.
     */
    private class MostViewedParser extends AsyncTask<String, String, String> {
        final String type = "most_view";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // get json string from url
            JSONObject json = jParser.getJSONFromUrl(mostView__url);

            if (json != null) {
                try {

                    String status = json.getString("status");
                    JSONObject object_messages = json.getJSONObject("data");
                    JSONArray contentList_messages = object_messages.getJSONArray("contentList");
                    // As in the recommended step, an empty list keeps the previous most viewed
                    // rows.
                    if (object_messages.optJSONArray("contentList").length() > 0) {
                        handler.delete(user, "vod_home", type);
                        for (int i = 0; i < contentList_messages.length(); i++) {
                            JSONObject vodCat = contentList_messages.getJSONObject(i);
                            JSONArray images = vodCat.getJSONArray("images");
                            JSONArray categories = vodCat.getJSONArray("categoryIds");

                            GridItems item = new GridItems();
                            // Image and categories are set before the required string fields, but
                            // a missing field still aborts the rest of the list through the catch.
                            item.setImage_url(Constant.getImage(images));
                            String arry[] = new String[categories.length()];
                            ArrayList<CategoryIds> list = new ArrayList<>();


                            for (int j = 0; j < categories.length(); j++) {
                                arry[j] = categories.getString(j);
                                CategoryIds ids = new CategoryIds();
                                ids.setId(arry[j]);
                                list.add(ids);

                            }
                            item.setCategoryIds(list);
                            item.setCategories(gson.toJson(list).toString());
                            int episode = vodCat.optInt("episode");
                            if (episode > 0)
                                item.setTitle(vodCat.getString("name").replaceAll("[^\\p{ASCII}]",""));
                            else
                                item.setTitle(vodCat.getString("name").replaceAll("[^\\p{ASCII}]",""));
                            item.setCast(vodCat.getString("actors"));
                            item.setId(vodCat.getString("id"));
                            item.setDescription(vodCat.getString("synopsis").replaceAll("[^\\p{ASCII}]",""));
                            item.setDirector(vodCat.getString("directors").replaceAll("[^\\p{ASCII}]",""));
                            item.setTime(vodCat.getString("runTime"));
                            item.setYear(vodCat.getString("releaseYear"));
                            item.setTokens(vodCat.getString("tokens"));
                            item.setSub_time(vodCat.getString("subscriptionTime"));
                            item.setRating(vodCat.getString("rated"));
                            item.setRated(vodCat.getString("rating"));
                            item.setHasTrailer(vodCat.getString("hasTrailer"));
                            item.setLocked(vodCat.getString("locked"));

                            if (vodCat.has("season"))
                                item.setSeason(vodCat.getString("season"));
                            if (vodCat.has("episode"))
                                item.setEpisode(vodCat.getString("episode"));
                            if (vodCat.has("episodeTitle"))
                                item.setEpisodetitle(vodCat.getString("episodeTitle").replaceAll("[^\\p{ASCII}]",""));
                            // Unlike the other text fields here, intro is stored as received,
                            // non-ASCII characters included.
                            if (vodCat.has("intro"))
                                item.setIntro(vodCat.getString("intro"));
                            handler.setVodData(item, user, type);

                        }
                    }

                } catch (JSONException e) {
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            // Runs after the whole chain, even when a fetch failed or stored nothing, so the
            // timestamp marks the last attempt rather than the last success. The earlier row for
            // this subscriber and "vod" is deleted before the new one is inserted.
            handler.delete(user, "table_update_timestamp", "vod");
            // The time is stored in whole seconds, so 12345678 ms becomes "12345".
            handler.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000), user, "vod");
        }

    }
}
