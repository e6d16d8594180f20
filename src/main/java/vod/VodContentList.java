/*
 * Shows a grid of video-on-demand titles and, on a tap, opens either the detail page for that
 * title or, in the "Genre" list, a genre page. The detail page is gated by a parental code when
 * the item's rating is locked. The "title" argument picks the list. The fixed list names and
 * "HomePage" fetch pages of content from the "url" argument with Volley, parse each response on an
 * AsyncTask and append it to gridItems. "Currently Watching", "Genre" and any other title take a
 * ready list from the arguments. The shared gridItems list feeds ContentAdapter, the count label
 * and the click handlers, while local broadcasts rebuild the adapter for a new parental level or
 * relabel the count after a language change.
 */
package vod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

public class VodContentList extends Fragment {
    String TAG = VodContentList.class.getSimpleName();
    /**
     * Blocking, non-cancelable progress dialog, dismissed when a page is parsed, when a request
     * fails, in the Currently Watching and Genre branches, and in onPause.
     */
    ProgressDialog mProgressDialog;
    GridView gridView;
    /**
     * Parental code typed into the dialog; it is null until the first unlock, is cleared to an
     * empty string after a successful unlock, and is passed as it stands to ShareData for unlocked
     * items too.
     */
    String pCode;
    FragmentActivity activity;
    FragmentTransaction ft;
    ImageView back;
    /**
     * One Bundle created per view and handed to ShareData for every item opened from this list.
     */
    Bundle bundle;
    /**
     * gridItems is what the grid shows and grows page by page; new_relese_array is the episode
     * source searched by title when an item is opened, filled only from the "data_2" argument in
     * the Currently Watching list and empty otherwise.
     */
    ArrayList<GridItems> gridItems ,new_relese_array;
    ContentAdapter channelAdapter ;
    /**
     * Two placeholder drawables, copied into imarray for DrawableGridAdapter.
     */
    private Integer[] imgas = {R.drawable.grey,R.drawable.grey};
    /**
     * titles selects the list type, its labels and its click behaviour; categoryTitle is shown in
     * the count label only for the HomePage list.
     */
    String titles ="";
    String categoryTitle ="";
    TextView count;
    /**
     * Item count shown in the count label, refreshed after each page is appended and reused when
     * the language changes.
     */
    int size;
    String r;
    boolean enabled = false;
    /**
     * After a parental-settings response, this holds the rating of the last entry in
     * vodRatingLocks; rating() returns it.
     */
    String rate = "temp";
    String check_rate ="tempt";
    /**
     * Maps an item's rated value to a numeric level string used by the parental lock check.
     */
    DatabaseHandler dbHandler;
    String  parenatal_;
    ArrayList<Integer> imarray = new ArrayList<Integer>();


    DrawableGridAdapter adapter2;
    /**
     * pageCount is the next page to request and is incremented by ContentParsing before each
     * request; maxPage comes from each response and ends paging once pageCount exceeds it, and it
     * is 0 until the first response is parsed.
     */
    int pageCount = 1; int maxPage = 0;
    /**
     * Base content URL from the "url" argument; page, page size and shows parameters are appended
     * per request.
     */
    String new_url;
    /**
     * Set by the scroll listener so later page loads do not show the blocking dialog; it is not
     * cleared in this class.
     */
    boolean isLoadingMore = false;

    @Override
    public void onAttach(Activity context) {
        // Kept for string lookups in onPostExecute and for ContentAdapter; the cast throws
        // ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_vod_content_list, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is shown before the list type is known; the branches below decide whether it
        // is dismissed here or after a page is parsed.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Builds the subscriber query string only when the user, provider, username and device id
        // are all set; otherwise param and url stay null. param is used by rating() and url by the
        // Genre click, and the password is URI-encoded so reserved characters survive in the
        // query.
        if (Global.getUser() != null && Global.getUser().getServerUsername() != null && Global.getProvider() != null && Global.getUser().getServerUsername() != null && Global.deviceId != null) {
            param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + Uri.encode(Global.getUser().getServerPassword()) + "&device=8&deviceid=" + Global.deviceId;
            url = Apis.vodcontentlist + param;
        }

        // The title view belongs to the host activity's layout, so it is looked up on
        // getActivity(); it is relabelled only for the "vod" and "cinemart" menus.
        TextView vodTitle = getActivity().findViewById(R.id.title);
        if(vodTitle != null) {
            if(MobileActivity.curMenu.equals("vod")){
                vodTitle.setText(getString(R.string.vod_title_text));
                vodTitle.setVisibility(View.VISIBLE);
            } else if(MobileActivity.curMenu.equals("cinemart")){
                vodTitle.setText(getString(R.string.cinemart_text));
                vodTitle.setVisibility(View.VISIBLE);
            }
        }
        // Arguments must be present; a missing "title" makes the title comparisons below throw
        // NullPointerException.
        new_url = getArguments().getString("url");
        titles = getArguments().getString("title");
        categoryTitle = getArguments().getString("categoryTitle");
        gridView = (GridView) view.findViewById(R.id.gridView);
        back =  view.findViewById(R.id.back);
        count = (TextView) view.findViewById(R.id.text);
        gridItems = new ArrayList<>();
        // Resetting here makes a recreated view start paging again from page 1.
        pageCount = 1;
        new_relese_array = new ArrayList<>();
        dbHandler = DatabaseHandler.getHelper(getContext());

        for (int i = 0; i < imgas.length; i++) {
            imarray.add(imgas[i]);
        }
        adapter2 = new DrawableGridAdapter(getContext(),imarray);
        bundle = new Bundle();

        // The column count comes from an integer resource so it can vary with screen
        // configuration; onConfigurationChanged reapplies it.
        column_count();

        // These lists load from the server page by page. The request is started before the adapter
        // is created, but its result is applied on the UI thread only after this method returns,
        // so channelAdapter is set by then.
        if(titles.equals("New") || titles.equals("Most Viewed") || titles.equals("Suggested to you") || titles.equals("Tv Shows") ||titles.equals("On Demand") || titles.equalsIgnoreCase("HomePage")) {
            ContentParsing(pageCount);
            channelAdapter = new ContentAdapter(activity,gridItems,DemoApplication.getInstance().getRatingId());
            gridView.setAdapter(channelAdapter);

            // Example with maxPage 3: the first call asked for page 1 and left pageCount at 2;
            // scrolling asks for page 2 and then page 3, after which pageCount is 4, exceeds
            // maxPage, and onLoadMore returns false. Before the first response maxPage is 0, so
            // this also returns false.
            gridView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    isLoadingMore = true;
                    if(pageCount > maxPage){
                        return false;
                    }else {
                        ContentParsing(pageCount);
                        return true;
                    }
                }
            });

        }
        else if(titles.equals("Currently Watching")){
            // Currently Watching receives both lists from the arguments instead of fetching:
            // "data" fills the grid and "data_2" is the episode source used when an item is
            // opened.
            mProgressDialog.show();
            gridItems =(ArrayList<GridItems>) getArguments().getSerializable("data");
            size = gridItems.size();
            new_relese_array = (ArrayList<GridItems>) getArguments().getSerializable("data_2");
            if (titles.equals("Currently Watching")){
                count.setText(size+" "+getContext().getString(R.string.text_filter)+"  / "+getContext().getString(R.string.currently_watching));
            }

            channelAdapter = new ContentAdapter(getContext(), gridItems,DemoApplication.getInstance().getRatingId());
            gridView.setAdapter(channelAdapter);
            mProgressDialog.dismiss();
        }
        else {
            // Any other title, Genre included, shows the ready "data" list with 999 as the
            // adapter's rating level, the same value the broadcast receiver uses when no rating
            // extra is sent.
            gridItems = (ArrayList<GridItems>) getArguments().getSerializable("data");
            size = gridItems.size();
            channelAdapter = new ContentAdapter(getContext(), gridItems, 999);
            if (titles.equals("Genre")) {
                mProgressDialog.dismiss();
                count.setText(size+" "+getContext().getString(R.string.text_filter)+" / "+getContext().getString(R.string.genre_text));
            }
            gridView.setAdapter(channelAdapter);
        }


        addSwrveEvents(titles);
        Typeface font = ResourcesCompat.getFont(getContext(), R.font.normal_font);
        count.setTypeface(font);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);
        // Genre items are categories: a tap opens GenreExpandFragment with the base url plus the
        // tapped item's id as categoryID, instead of a detail page.
        if(titles.equals("Genre")){
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // The size check keeps an empty list from being indexed by position.
                    if(gridItems != null && gridItems.size() > 0) {

                        Bundle bundle = new Bundle();
                        bundle.putString("url",url + "&categoryID=" + gridItems.get(position).getId());
                        bundle.putString("title", gridItems.get(position).getTitle());
                        GenreExpandFragment genreExpandFragment = new GenreExpandFragment();
                        genreExpandFragment.setArguments(bundle);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame, genreExpandFragment);
                        // Adding to the back stack lets the back button return to this list.
                        transaction.addToBackStack(null);
                        transaction.commit();

                    }
                }

            });
        }else {
            // Opens the detail page, asking for the parental code first when the item is locked
            grid_setOnItemClickListener_forall();
        }


        // Used to handle back button input behavior
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                // With an empty back stack the tap does nothing, so the first screen is never
                // popped.
                if (fm.getBackStackEntryCount() > 0) {
                    Log.d("MainActivity", "popping backstack");
                    fm.popBackStack();
                }
            }
        });


        Search();

    }
    /**
     * Requests one page and hands the raw response to ContentlistParser. count is the page put in
     * the URL, while pageCount is bumped immediately so the next scroll asks for the following
     * page even before this one returns. Each request asks for 10 items; on failure only the
     * progress dialog is dismissed and the list keeps what it had.
     */
    public void ContentParsing(final int count) {
        if(!isLoadingMore) {
            mProgressDialog.show();
        }
        pageCount = pageCount+1;
        String url = new_url +"&page="+count+"&pageSize=10&shows=1";

        StringRequest jsonObjectRequest = new StringRequest(url,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {

                        // The thread-pool executor lets several page parses run at once; below
                        // Honeycomb plain execute is used instead.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ContentlistParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                        } else {
                            new ContentlistParser().execute(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                mProgressDialog.dismiss();
            }
        });
        // 30-second initial timeout, up to 3 retries, backoff multiplier 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3,1 ));
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }
    /**
     * Parses one page of content JSON in doInBackground, then in onPostExecute appends it to
     * gridItems and refreshes the count label. Collecting into the task's own list keeps the
     * background work from touching gridItems.
     */
    private class ContentlistParser extends AsyncTask<String, String, String> {
        // the page's items, added to the grid's list on the UI thread
        final ArrayList<GridItems> page = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            try {

                // Expected shape: data.contentList as an array of items and data.maxPage as an
                // int; a missing key throws JSONException and ends the parse with page still
                // empty.
                JSONObject json = new JSONObject(args[0]);
                JSONObject jsonObject = json.getJSONObject("data");
                JSONArray contentlist = jsonObject.getJSONArray("contentList");
                maxPage = jsonObject.getInt("maxPage");

                for (int i = 0; i < contentlist.length(); i++) {
                    JSONObject content = contentlist.getJSONObject(i);
                    JSONArray images = content.getJSONArray("images");
                    JSONArray categoryid = content.getJSONArray("categoryIds");
                    GridItems gridItems_sub = new GridItems();
                    // Each image is sorted by size: 1280x720 goes to image_url, 480x720 to the
                    // thumbnail, anything else to thumbnail2. Sizes are compared as strings, so a
                    // width stored as 1280 matches but 1280.0 does not, and a later image of the
                    // same kind overwrites an earlier one.
                    for (int j = 0; j < images.length(); j++)
                    {
                        JSONObject imagesobj = images.getJSONObject(j);
                        if(imagesobj.getString("width").equals("1280") && imagesobj.getString("height").equals("720")){
                            gridItems_sub.setImage_url(imagesobj.getString("path"));
                        }else if(imagesobj.getString("width").equals("480") && imagesobj.getString("height").equals("720")){
                            gridItems_sub.setThumnbnail(imagesobj.getString("path"));
                        }else{
                            gridItems_sub.setThumbnail2(imagesobj.getString("path"));
                        }
                    }


                    // Both branches store the name with every non-ASCII character removed, so an
                    // accented letter is dropped rather than replaced.
                    if(Integer.parseInt(content.getString("episode"))>0){
                        gridItems_sub.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));

                    }
                    else{
                        gridItems_sub.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                    }
                    // Every getString here is required; if a key is missing, the JSONException
                    // stops the loop, skipping this item and all later ones, while items already
                    // added to page are still appended.
                    gridItems_sub.setCast(content.getString("actors"));
                    gridItems_sub.setId(content.getString("id"));
                    gridItems_sub.setDescription(content.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                    gridItems_sub.setDirector(content.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                    gridItems_sub.setTime(content.getString(("runTime")));
                    gridItems_sub.setYear(content.getString("releaseYear"));
                    gridItems_sub.setTokens(content.getString("tokens"));
                    gridItems_sub.setSub_time(content.getString("subscriptionTime"));
                    // The "rated" key is stored with setRating and "rating" with setRated; the
                    // parental lock check reads getRated, so it uses the "rating" value.
                    gridItems_sub.setRating(content.getString("rated"));
                    gridItems_sub.setRated(content.getString("rating"));
                    // Each category id is copied as a string into its own CategoryIds; an empty
                    // array gives an empty list.
                    String[] cat_ids = new String[categoryid.length()];
                    ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                    if(cat_ids!=null && cat_ids.length>0) {
                        for (int catIdposition = 0; catIdposition < cat_ids.length; catIdposition++) {
                            cat_ids[catIdposition] = categoryid.getString(catIdposition);
                            CategoryIds categoryId = new CategoryIds();
                            categoryId.setId(cat_ids[catIdposition]);
                            categoryIds.add(categoryId);
                        }
                    }
                    gridItems_sub.setCategoryIds(categoryIds);
                    gridItems_sub.setHasTrailer(content.getString("hasTrailer"));
                    // These four keys are read only when present and are left unset otherwise.
                    if (content.has("season")) {
                        gridItems_sub.setSeason(content.getString("season"));
                    }
                    if (content.has("episode")) {
                        gridItems_sub.setEpisode(content.getString("episode"));
                    }
                    if (content.has("episodeTitle")) {
                        gridItems_sub.setEpisodetitle(content.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                    }
                    if (content.has("intro")) {
                        gridItems_sub.setIntro(content.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                    }
                    page.add(gridItems_sub);

                }
            }

            catch (JSONException e) {

            }
            catch (ConcurrentModificationException e){
            }
            return null;
        }

        /**
         * Runs on the UI thread. The label reads "<size> <filter text> / <list name>", so 20 items
         * in the New list give "20", the filter string, " / " and the new-release string. HomePage
         * uses categoryTitle and any unlisted title shows the title itself.
         */
        protected void onPostExecute(String json) {
            mProgressDialog.dismiss();
            gridItems.addAll(page);
            size = gridItems.size();
            if (titles.equals("New")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.new_release));
            } else if (titles.equals("Most Viewed")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.most_view));
            } else if (titles.equals("Suggested to you")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.suggest_to_you));
            } else if (titles.equals("Tv Shows")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.tv_shows));
            } else if (titles.equals("On Demand")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + activity.getString(R.string.vod_text));
            }else if (titles.equalsIgnoreCase("HomePage")) {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + categoryTitle);
            } else {
                count.setText(size + " " + activity.getString(R.string.text_filter) + " / " + titles);
            }
            // The adapter is told to redraw after the list has grown.
            channelAdapter.notifyDataSetChanged();

        }
    }

    String param;
    String url;

    /**
     * The search button and search box live in the host activity's header. The box is hidden, and
     * the button opens SearchFragment in R.id.frame on the back stack.
     */
    public void Search(){

        ImageView searchButton = (ImageView) getActivity().findViewById(R.id.button_header_back);
        searchButton.setVisibility(View.VISIBLE);
        EditText editText = (EditText) getActivity().findViewById(R.id.search_box);
        editText.setVisibility(View.INVISIBLE);
        if(searchButton!=null && editText !=null){
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getFragmentManager() returns null once the fragment is detached, so a tap is
                    // ignored then.
                    if(getFragmentManager()!=null) {
                        SearchFragment searchFragment = new SearchFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame, searchFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });
        }
    }

    /**
     * Builds, but does not show, the parental code dialog. The entry field is masked like a
     * password, confirm runs confirmListener and cancel only dismisses. The caller reads the typed
     * code from R.id.enterPassword on the returned dialog, so it must keep that dialog reference.
     */
    public static Dialog parentalDialog_EnterPass(final Activity activity, CharSequence confirm, CharSequence cancel, DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_parental, null);
        EditText editext = (EditText)view.findViewById(R.id.enterPassword);
        editext.setTransformationMethod(PasswordTransformationMethod.getInstance());

        alert
                .setView(view)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(confirm, confirmListener)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
        return alert.create();

    }

    /**
     * Static, so these dialogs are shared by every instance of this fragment; loadingDialog is
     * checked before a new one is made.
     */
    private static Dialog parentalDialog;
    private static AlertDialog errorDialog;
    private static ProgressDialog loadingDialog;

    boolean showing;

    /**
     * Returns true only for the exact lowercase "true"; "True" or "1" give false, and null throws
     * NullPointerException.
     */
    public boolean convertIntToBool(String value){
        if(value.equals("true")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Queues a parental-settings request and returns rate as it stands at call time. The response
     * arrives later, so its value is seen only by a later call or read of rate. On status 0 the
     * data object is saved as parental settings; in both cases rate then becomes the rating of the
     * last entry in vodRatingLocks. A network error leaves rate unchanged.
     */
    public String rating(){
        JsonObjectRequest ratingRequest = new JsonObjectRequest(Apis.checkParental + param, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getInt("status") == 0)
                        DemoApplication.getInstance().saveParentalSettings(response.getJSONObject("data"));

                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("vodRatingLocks");

                    if(jsonArray != null){

                        for(int i =0;i<jsonArray.length();i++){

                            JSONObject lock = jsonArray.getJSONObject(i);
                            if (lock !=null){
                                rate = lock.getString("rating");
                            }

                        }

                    }

                } catch (JSONException e) {


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        ratingRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3,1 ));
        DemoApplication.getInstance().addToRequestQueue(ratingRequest);
        return rate;
    }


    /**
     * Can be called from any thread. Off the main thread it re-posts itself through runOnUiThread
     * and returns, so the dialog is built on the UI thread. The dialog cannot be dismissed by
     * tapping outside, and its single button closes it.
     */
    public void createErrorDialog(final CharSequence message) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    createErrorDialog(message);
                }
            });

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    /**
     * Uses the same thread hand-off as createErrorDialog. A new dialog is made only when none is
     * showing, so repeated calls leave a single dialog on screen.
     */
    public void showLoadingDialog() {
        showing = true;
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });

        } else {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_message));
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
        }
    }



    /**
     * Does nothing when no dialog is showing. The parental check depends on this, because it calls
     * this method up to three times on one path.
     */
    public void hideLoadingDialog() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hideLoadingDialog();


                }
            });

        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }



    /**
     * Swaps in a new adapter built with the new parental level over the same gridItems list, so
     * the items are shown against that level.
     */
    public void updatedData(int parental_level, boolean parental_enable) {
        channelAdapter = new ContentAdapter(getContext(), gridItems, parental_level);
        gridView.setAdapter(channelAdapter);
        channelAdapter.notifyDataSetChanged();
    }
    /**
     * mBroadcastStringAction carries the "rating" and "parental" extras read by mMessageReceiver.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    private IntentFilter mIntentFilter;
    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so broadcasts sent while paused are
        // not received. The same receiver handles the rating action and the language-change
        // action.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(mBroadcastStringAction));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("com.matrix.broadcast.changeLang"));
    }

    // Handles the parental rating and language change broadcasts
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent

            if(intent.getAction().equals("com.matrix.broadcast.string")) {
                // 999 is the fallback when the sender gives no rating, matching the level that the
                // Genre and other ready lists start with.
                int parental_level = intent.getIntExtra("rating", 999);
                boolean parental_enable = intent.getBooleanExtra("parental", false);
                updatedData(parental_level, parental_enable);
            }

            // Rebuilds the count label from the current locale's strings for the listed titles,
            // keeping the item count in size.
            if(intent.getAction().equals("com.matrix.broadcast.changeLang")){
                if (titles.equals("New")) {
                    count.setText(size + " " +  getContext().getString(R.string.text_filter)+" / " +  getContext().getString(R.string.new_release));
                } else if (titles.equals("Most Viewed")) {
                    count.setText(size + " " +  getContext().getString(R.string.text_filter)+" / " +  getContext().getString(R.string.most_view));
                } else if (titles.equals("Suggested to you")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter)+" / " +  getContext().getString(R.string.suggest_to_you));
                } else if (titles.equals("Tv Shows")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter)+" / " + getContext().getString(R.string.tv_shows));
                } else if (titles.equals("Genre")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter)+" / " + getContext().getString(R.string.genre_text));
                } else if (titles.equals("Currently Watching")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter)+"  / " + getContext().getString(R.string.currently_watching));
                } else if (titles.equals("On Demand")) {
                    count.setText(size + " " + getContext().getString(R.string.text_filter)+" / " + getContext().getString(R.string.vod_text));
                }

            }
        }
    };

    @Override
    public void onPause() {
        // Unregister since the fragment is pausing.
        super.onPause();
        // Dismissing here keeps the blocking dialog from outliving the visible fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sends one screen event name for each of five known list titles; Currently Watching, On
     * Demand, HomePage and any other title send nothing.
     */
    void addSwrveEvents(String titles){

        switch (titles){
            case "New":
                SwrveEvents.sendSwrveEvent("screen.new");
                break;
            case "Most Viewed":
                SwrveEvents.sendSwrveEvent("screen.most_viewed");
                break;
            case "Suggested to you":
                SwrveEvents.sendSwrveEvent("screen.suggested");
                break;
            case "Genre":
                SwrveEvents.sendSwrveEvent("screen.genre");
                break;
            case "Tv Shows":
                SwrveEvents.sendSwrveEvent("screen.tv_shows");
                break;
        }
    }


    void column_count(){
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));

    }
    /**
     * Re-reading the resource when a configuration change reaches the fragment updates the column
     * count without recreating the view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        column_count();

    }

    /**
     * Copies the tapped item's fields into final locals so the dialog and worker-thread callbacks
     * can still use them after the click returns. The locked and unlocked paths then build episode
     * copies the same way before creating ShareData.
     */
    void grid_setOnItemClickListener_forall(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                if(gridItems != null && gridItems.size() > 0) {
                    final String poster_uri = gridItems.get(position).getImage_url();
                    final String title = gridItems.get(position).getTitle();
                    final String description = gridItems.get(position).getDescription();
                    final String year = gridItems.get(position).getYear();
                    final String time = gridItems.get(position).getTime();
                    final String cast = gridItems.get(position).getCast();
                    final String director = gridItems.get(position).getDirector();
                    final String sub_time = gridItems.get(position).getSub_time();
                    final String token = gridItems.get(position).getTokens();
                    final String ids = gridItems.get(position).getId();
                    final String rating = gridItems.get(position).getRating();
                    final String has_trailer = gridItems.get(position).getHasTrailer();
                    final String rated = gridItems.get(position).getRated();
                    final String season = gridItems.get(position).getSeason();
                    final String thumbnail = gridItems.get(position).getThumnbnail();
                    final String episode_count = gridItems.get(position).getEpisode();
                    final ArrayList<CategoryIds> category_ids = gridItems.get(position).getCategoryIds();
                    final String poster_uri_2 = gridItems.get(position).getThumbnail2();

                    // An item is locked when parental control is enabled and the app's rating id
                    // is at or below the level stored for the item's rated value. Example: rating
                    // id 3 with an item level of 4 gives 3 <= 4, so the code dialog appears; a
                    // level of 2 opens the item directly.
                    if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId() <=  Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {
                        // The dialog is stored in parentalDialog before show() so the confirm
                        // listener can read the typed code from it.
                        parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                showLoadingDialog();

                                // ParentalUtils.getStatus runs on a new thread, off the UI thread;
                                // any exception it throws leaves status false and is reported as a
                                // wrong code.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        boolean status = false;
                                        try {
                                            status = ParentalUtils.getStatus(pCode,Global.getProvider(), Global.getUser().getServerUsername(),Global.getUser().getServerPassword(), Global.deviceType,Global.deviceId);
                                        } catch (Exception ex) {
                                        }
                                        // the screen was left while the code was checked
                                        if (!isAdded())
                                            return;
                                        // This runs on the worker thread, so the dismissal is
                                        // posted to the UI thread.
                                        VodContentList.this.hideLoadingDialog();
                                        if (status) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    // Groups new_relese_array by title. When the tapped
                                                    // title has entries and episode_count is above 0,
                                                    // each entry is copied field by field into a new
                                                    // GridItems and the list goes to the episode form of
                                                    // ShareData; otherwise the plain form is used.
                                                    // Example: three items titled "A" and a tapped "A"
                                                    // with episode "2" send three copies. The copies
                                                    // carry no category ids or thumbnail2.
                                                    Map<String, ArrayList<GridItems>> map = new HashMap<>();
                                                    for(GridItems grid : new_relese_array) {
                                                        if(!map.containsKey(grid.getTitle())) {
                                                            map.put(grid.getTitle(), new ArrayList<GridItems>());
                                                        }
                                                        map.get(grid.getTitle()).add(grid);
                                                    }
                                                    if(map.get(title)!=null && map.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                                                        ArrayList<GridItems> episodes = new ArrayList<GridItems>(map.get(title));
                                                        ArrayList<GridItems> data = new ArrayList<>();
                                                        for (GridItems episode : episodes) {
                                                            GridItems copy = new GridItems();
                                                            copy.setTitle(episode.getTitle());
                                                            copy.setTime(episode.getTime());
                                                            copy.setYear(episode.getYear());
                                                            copy.setTokens(episode.getTokens());
                                                            copy.setId(episode.getId());
                                                            copy.setImage_url(episode.getImage_url());
                                                            copy.setDescription(episode.getDescription());
                                                            copy.setThumnbnail(episode.getThumnbnail());
                                                            copy.setEpisode(episode.getEpisode());
                                                            copy.setEpisodetitle(episode.getEpisodetitle());
                                                            copy.setSeason(episode.getSeason());
                                                            copy.setIntro(episode.getIntro());
                                                            copy.setRated(episode.getRated());
                                                            copy.setRating(episode.getRating());
                                                            copy.setCast(episode.getCast());
                                                            copy.setDirector(episode.getDirector());
                                                            copy.setSub_time(episode.getSub_time());
                                                            copy.setHasTrailer(episode.getHasTrailer());
                                                            data.add(copy);
                                                        }
                                                        new ShareData(getActivity(),bundle,ft,poster_uri,title,description,year,cast,director,time,token,sub_time,rating,ids,has_trailer,rated,pCode,episode_count,data,season,category_ids,thumbnail,poster_uri_2);
                                                    }
                                                    else {
                                                        new ShareData(getActivity(),bundle,ft,poster_uri,title,description,year,cast,director,time,token,sub_time,rating,ids,has_trailer,rated,pCode,episode_count,category_ids,thumbnail,poster_uri_2,season);
                                                    }
                                                    // Clearing the code means a later unlocked item is
                                                    // opened with an empty code rather than this one.
                                                    pCode = "";
                                                }
                                            });


                                        } else {
                                            VodContentList.this.hideLoadingDialog();
                                            // createErrorDialog moves itself to the UI thread, so
                                            // it can be called here on the worker thread.
                                            createErrorDialog(getText(R.string.parental_incorrectcode));
                                        }

                                        VodContentList.this.hideLoadingDialog();
                                    }
                                }).start();
                            }
                        });

                        parentalDialog.show();
                    } else {
                        // Unlocked path: the same grouping and copying as after a correct code,
                        // done directly on the UI thread and with pCode as it currently stands.
                        Map<String, ArrayList<GridItems>> map = new HashMap<>();
                        for(GridItems grid : new_relese_array) {
                            if(!map.containsKey(grid.getTitle())) {
                                map.put(grid.getTitle(), new ArrayList<GridItems>());
                            }
                            map.get(grid.getTitle()).add(grid);
                        }
                        if(map.get(title)!=null && map.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                            ArrayList<GridItems> episodes = new ArrayList<GridItems>(map.get(title));
                            ArrayList<GridItems> data = new ArrayList<>();
                            for (GridItems episode : episodes) {
                                GridItems copy = new GridItems();
                                copy.setTitle(episode.getTitle());
                                copy.setTime(episode.getTime());
                                copy.setYear(episode.getYear());
                                copy.setTokens(episode.getTokens());
                                copy.setId(episode.getId());
                                copy.setImage_url(episode.getImage_url());
                                copy.setDescription(episode.getDescription());
                                copy.setEpisode(episode.getEpisode());
                                copy.setEpisodetitle(episode.getEpisodetitle());
                                copy.setSeason(episode.getSeason());
                                copy.setIntro(episode.getIntro());
                                copy.setThumnbnail(episode.getThumnbnail());
                                copy.setRated(episode.getRated());
                                copy.setRating(episode.getRating());
                                copy.setCast(episode.getCast());
                                copy.setDirector(episode.getDirector());
                                copy.setSub_time(episode.getSub_time());
                                copy.setHasTrailer(episode.getHasTrailer());
                                data.add(copy);
                            }
                            new ShareData(getActivity(),bundle,ft,poster_uri,title,description,year,cast,director,time,token,sub_time,rating,ids,has_trailer,rated,pCode,episode_count,data,season,category_ids,thumbnail,poster_uri_2);
                        }
                        else {
                            new ShareData(getActivity(),bundle,ft,poster_uri,title,description,year,cast,director,time,token,sub_time,rating,ids,has_trailer,rated,pCode,episode_count,category_ids,thumbnail,poster_uri_2,season);
                        }

                    }
                }
            }
        });
    }

}
