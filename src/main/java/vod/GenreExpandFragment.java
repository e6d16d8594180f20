/*
 * Shows one content category as a paged grid and opens a detail screen for the tapped title.
 * onViewCreated starts GenreListParser for page 1 and wires an endless-scroll listener that
 * fetches further pages in the background. Each fetched page is appended to gridItems on the UI
 * thread, while pageCount and maxPage decide when scrolling stops asking for more. A tap builds a
 * ShareData from the item, first asking for a parental code when the item's rating level requires
 * it; that code is checked on a worker thread. Local broadcasts received between onResume and
 * onPause rebuild the adapter with a new rating id or switch the display language.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

public class GenreExpandFragment extends Fragment {

    String TAG = GenreExpandFragment.class.getSimpleName();
    FragmentActivity activity;
    FragmentTransaction ft;
    Bundle bundle;
    ImageView back;
    int categoryId;
    String titles;
    private Integer[] imgas = {
            R.drawable.grey, R.drawable.grey
    };
    boolean enabled = false;
    String parenatal_;
    ContentAdapter channelAdapter;
    GridView gridView;
    String parental_url;
    private static Dialog parentalDialog;
    private static ProgressDialog loadingDialog;
    private static AlertDialog errorDialog;
    DatabaseHandler dbHandler;
    String rate="temp";
    String check_rate="tempt";
    String r;
    boolean showing;
    String pCode;
    private  IntentFilter mIntentFilter;
    String param;
    TextView count;
    DrawableGridAdapter adapter2;
    ArrayList<Integer> imarray=new ArrayList<>();
    String url;
    int pageCount=1;
    int maxPage=0;

    public static final String mBroadcastParentalStatus="com.matrix.broadcast.parental";
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    ProgressDialog mProgressDialog;
    ArrayList<GridItems> gridItems, new_relese_array;
    boolean isLoadingMore=false;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a FragmentActivity; the stored
        // reference is later used to read strings in onPostExecute and getGenreById.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,final  Bundle savedInstanceState) {

        // The view is not attached here (false); the fragment manager adds it to the container.
        return inflater.inflate(R.layout.activity_vod_content_list,container,false);
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Blocking, non-cancelable progress shown until the first page arrives; it is dismissed in
        // onPostExecute or in onPause.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The header title lives in the activity's layout, not this fragment's, so it may be
        // absent; only the "vod" and "cinemart" menus change it and any other menu leaves the
        // header as it was.
        TextView textView = (TextView) getActivity().findViewById(R.id.title);

        if(textView!= null){
            if(MobileActivity.curMenu.equals("vod")){
                textView.setText(getString(R.string.vod_title_text));
                textView.setVisibility(View.VISIBLE);
            }else if(MobileActivity.curMenu.equals("cinemart")){
                textView.setText(getString(R.string.cinemart_text));
                textView.setVisibility(View.VISIBLE);
            }

        }


         // The arguments must carry "url" and "id"; "title" is optional, and when it is missing
         // the category name is fetched later by getGenreById.
         url= getArguments().getString("url");
        if(getArguments().getString("title")!= null){
            titles=getArguments().getString("title");
        }
        categoryId =getArguments().getInt("id");
        gridView = (GridView) view.findViewById(R.id.gridView);
        back = (ImageView) view.findViewById(R.id.back);
        count = (TextView)view.findViewById(R.id.text);
        gridItems = new ArrayList<GridItems>();
        dbHandler=DatabaseHandler.getHelper(getContext());

        // Copies the two placeholder drawables into the list the drawable adapter is built from.
        for (int i = 0; i < imgas.length; i++) {
            imarray.add(imgas[i]);
        }
        adapter2 = new DrawableGridAdapter(getContext(), imarray);

        // param is built only when a user with a server username, a provider and a device id all
        // exist; otherwise it stays null. The password is URI-encoded so characters such as '&'
        // cannot break the query string.
        if (Global.getUser() != null && Global.getUser().getServerUsername() != null) {

            String providerName = Global.getProvider();

            if (providerName != null && Global.getUser().getServerUsername() != null && Global.deviceId != null) {
                param = "&subscriber=" +
                        Global.getUser().getServerUsername() +
                        "&provider=" +
                        providerName +
                        "&password=" + Uri.encode(Global.getUser().getServerPassword()) +
                        "&device=8&deviceid=" + Global.deviceId;
                parental_url = Apis.checkParental + param;
            }
        }

        bundle = new Bundle();
        // Column count comes from a resource so it can differ per screen configuration;
        // onConfigurationChanged reapplies it.
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
        new_relese_array= new ArrayList<>();
        // The adapter shares gridItems by reference, so appending to that list followed by
        // notifyDataSetChanged is how new pages reach the grid.
        channelAdapter = new ContentAdapter(activity, gridItems,DemoApplication.getInstance().getRatingId());
        gridView.setAdapter(channelAdapter);

        // Runs on the thread pool so page loads are not queued behind other AsyncTasks. The page
        // number is captured as a string before onPreExecute increments pageCount, so this first
        // call requests page 1 and leaves pageCount at 2.
        new GenreListParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(pageCount));

        // Locale.US keeps the formatted asset path independent of the device language.
        Typeface font = Typeface.createFromAsset(
                getContext().getAssets(), String.format(Locale.US,"fonts/%s", "dist.otf"));
        count.setTypeface(font);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);

        // Requests the page held in pageCount until it passes maxPage. Example: page 1 reports
        // maxPage 3, so scrolling loads page 2 (pageCount becomes 3), then page 3 (pageCount 4),
        // and at 4 > 3 the listener returns false and stops.
        gridView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // Once set, later page loads skip the blocking progress dialog in onPreExecute;
                // nothing in this class clears the flag.
                isLoadingMore = true;

                // maxPage is still 0 until the first response sets it, so a scroll before that
                // returns false.
                if (pageCount > maxPage) {

                    return false;

                } else {

                    new GenreListParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(pageCount));

                }

                return true;
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Every field of the tapped item is read up front into finals so the dialog and
                // worker-thread callbacks below can use them after this method returns.
                if (gridItems != null && gridItems.size() > 0) {

                    final String image = gridItems.get(position).getImage_url();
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
                    final String trailer = gridItems.get(position).getHasTrailer();
                    final String rated = gridItems.get(position).getRated();
                    final String season=gridItems.get(position).getSeason();
                    final  String episode_count = gridItems.get(position).getEpisode();



                    final ArrayList<CategoryIds> categories=gridItems.get(position).getCategoryIds();



                    final String thumbnail = gridItems.get(position).getThumnbnail();
                    final String thumbnail2 = gridItems.get(position).getThumbnail2();

                    // Asks for a code only when parental control is on and the profile's rating id
                    // is at or below the item's rating level, read from the database and parsed as
                    // an int. Example: rating id 2 with an item at level 3 prompts; rating id 4
                    // with the same item opens directly.
                    if (DemoApplication.getInstance().isEnabled()) {
                        if(DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {
                            parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The entered code is kept in the pCode field so the worker
                                    // thread and the UI-thread runnable below can read it.
                                    EditText passwordBox = (EditText) parentalDialog.findViewById(R.id.enterPassword);
                                    pCode = passwordBox.getText().toString();

                                    showLoadingDialog();

                                    // The code check runs on a plain thread; showLoadingDialog and
                                    // hideLoadingDialog repost themselves to the UI thread, so
                                    // calling them from here is allowed.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean status = false;
                                            try {
                                                // Any exception from the check leaves status false,
                                                // so a network failure is reported the same way as a
                                                // wrong code.
                                                status = ParentalUtils.getStatus(pCode, Global.getProvider(),
                                                        Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);
                                            } catch (Exception exception) {

                                            }
                                            // the screen was left while the code was checked
                                            if (!isAdded())
                                                return;
                                            // Hiding is repeated on several paths below;
                                            // hideLoadingDialog only dismisses a dialog that is
                                            // showing, so extra calls do nothing.
                                            hideLoadingDialog();
                                            if (status) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // Groups the items of new_relese_array by title so
                                                        // every entry sharing the tapped title can be passed
                                                        // on as an episode list.
                                                        Map<String, List<GridItems>> groupByItem = new HashMap<>();
                                                        for (GridItems item : new_relese_array) {
                                                            if (!groupByItem.containsKey(item.getTitle())) {
                                                                groupByItem.put(item.getTitle(), new ArrayList<GridItems>());
                                                            }
                                                            groupByItem.get(item.getTitle()).add(item);
                                                        }

                                                        Log.e("Level","A2");
                                                        // Short-circuit order matters: episode_count is
                                                        // parsed only when a group for the title exists, and
                                                        // parseInt throws on a null or non-numeric count.
                                                        if(groupByItem.get(title)!= null &&groupByItem.get(title).size()>=1 && Integer.parseInt(episode_count)>0) {
                                                            ArrayList<GridItems> episodes = new ArrayList<>(groupByItem.get(title));
                                                            ArrayList<GridItems> episodeCopies= new ArrayList<>();

                                                            // Each episode is copied field by field into a new
                                                            // GridItems, so the receiver of ShareData gets
                                                            // objects separate from the list entries.
                                                            for(GridItems episode: episodes) {
                                                                GridItems copy=new GridItems();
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
                                                                copy.setRated(episode.getRated());
                                                                copy.setRating(episode.getRating());
                                                                copy.setThumnbnail(episode.getThumnbnail());
                                                                copy.setCast(episode.getCast());
                                                                copy.setDirector(episode.getDirector());
                                                                copy.setSub_time(episode.getSub_time());
                                                                copy.setHasTrailer(episode.getHasTrailer());

                                                                episodeCopies.add(copy);
                                                            }
                                                            Log.e("Level","="+episodeCopies.size());
                                                            new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids,trailer,
                                                                    rated, pCode,episode_count,episodeCopies,season,categories,thumbnail,thumbnail2);

                                                        }else{
                                                            // The overload without an episode list takes season
                                                            // as its last argument, unlike the overload above.
                                                            new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids,trailer,
                                                                    rated, pCode, episode_count, categories,thumbnail,thumbnail2,season);

                                                        }
                                                        // The code is cleared after the detail screen is
                                                        // opened, so a later tap on an item that needs no
                                                        // prompt passes an empty code rather than this one.
                                                        pCode = "";
                                                    }
                                                });

                                            } else {
                                                // A false status, whether from a wrong code or a
                                                // failed check, shows the incorrect-code message;
                                                // createErrorDialog reposts itself to the UI thread.
                                                hideLoadingDialog();
                                                createErrorDialog(getText(R.string.parental_incorrectcode));
                                            }
                                            hideLoadingDialog();
                                        }
                                    }).start();
                                }
                            });

                            // Nothing opens until the user confirms; the cancel button only
                            // dismisses the dialog.
                            parentalDialog.show();
                        }else{
                            Log.e("Level","1");

                            // The item needs no code, so the same grouping and ShareData choice
                            // run directly on the UI thread with pCode passed as it stands.
                            Map<String, List<GridItems>> groupByItem = new HashMap<>();
                            for (GridItems item : new_relese_array) {
                                if (!groupByItem.containsKey(item.getTitle())) {
                                    groupByItem.put(item.getTitle(), new ArrayList<GridItems>());
                                }
                                groupByItem.get(item.getTitle()).add(item);
                            }
                            Log.e("Level","2");
                            if(groupByItem.get(title)!= null &&groupByItem.get(title).size()>=1 && Integer.parseInt(episode_count)>0) {
                                ArrayList<GridItems> episodes = new ArrayList<>(groupByItem.get(title));
                                ArrayList<GridItems> episodeCopies= new ArrayList<>();

                                for(GridItems episode: episodes) {
                                    GridItems copy=new GridItems();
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
                                    copy.setThumnbnail(episode.getThumnbnail());
                                    copy.setIntro(episode.getIntro());
                                    copy.setRated(episode.getRated());
                                    copy.setRating(episode.getRating());
                                    copy.setCast(episode.getCast());
                                    copy.setDirector(episode.getDirector());
                                    copy.setSub_time(episode.getSub_time());
                                    copy.setHasTrailer(episode.getHasTrailer());

                                    episodeCopies.add(copy);
                                }
                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids,trailer,
                                        rated, pCode, episode_count, episodeCopies, season, categories,thumbnail,thumbnail2);

                            }else {

                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer,
                                        rated, pCode, episode_count,categories, thumbnail, thumbnail2, season);
                            }
                        }
                    } else {
                        // Parental control is off, so the item opens without a prompt, following
                        // the same grouping and episode-list choice as above.
                        Log.e("Level","1");

                        Map<String, List<GridItems>> groupByItem = new HashMap<>();
                        for (GridItems item : new_relese_array) {
                            if (!groupByItem.containsKey(item.getTitle())) {
                                groupByItem.put(item.getTitle(), new ArrayList<GridItems>());
                            }
                            groupByItem.get(item.getTitle()).add(item);
                        }
                        Log.e("Level","2");
                        if(groupByItem.get(title)!= null &&groupByItem.get(title).size()>=1&&Integer.parseInt(episode_count)>0 ) {
                            ArrayList<GridItems> episodes = new ArrayList<>(groupByItem.get(title));
                            ArrayList<GridItems> episodeCopies= new ArrayList<>();

                            for(GridItems episode: episodes) {
                                GridItems copy=new GridItems();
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
                                copy.setThumnbnail(episode.getThumnbnail());
                                copy.setIntro(episode.getIntro());
                                copy.setRated(episode.getRated());
                                copy.setRating(episode.getRating());
                                copy.setCast(episode.getCast());
                                copy.setDirector(episode.getDirector());
                                copy.setSub_time(episode.getSub_time());
                                copy.setHasTrailer(episode.getHasTrailer());

                                episodeCopies.add(copy);
                            }
                            new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids,trailer,
                                    rated, pCode, episode_count, episodeCopies, season, categories,thumbnail,thumbnail2);

                        }else {
                            new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids,trailer,
                                    rated, pCode, episode_count, categories,thumbnail,thumbnail2,season);
                        }
                    }

                }
            }
        });


        // Back pops this fragment off the activity's back stack and returns to the previous
        // screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        Search();

    }

    /**
     * Safe to call from any thread: off the main thread it reposts itself through runOnUiThread
     * and builds the dialog only on the UI thread.
     */
    public void createErrorDialog(final CharSequence error) {

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {

            getActivity().runOnUiThread(new Runnable() { @Override public void run() { createErrorDialog(error); } });

        } else {

            // Not cancelable, so only the confirm button closes the message.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(error)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });



            // Kept in a static field, so a later error dialog replaces the reference for every
            // instance of this fragment.
            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();

        }

    }

    /**
     * Reuses the activity header's back button as a search entry: the search box is hidden and a
     * tap replaces the main frame with a SearchFragment.
     */
    public void Search(){
        final ImageView btnSearch = (ImageView) getActivity().findViewById(R.id.button_header_back);
        btnSearch.setVisibility(View.VISIBLE);
        final  EditText txtSearch = (EditText) getActivity().findViewById(R.id.search_box);
        txtSearch.setVisibility(View.INVISIBLE);


        if (btnSearch != null && txtSearch != null) {
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getFragmentManager() != null)
                    {
                        SearchFragment fragment = new SearchFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame, fragment);
                        // Adding to the back stack lets back return to this grid instead of
                        // leaving the screen.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });}
    }


    /**
     * Builds, but does not show, a code prompt from the dialog_parental layout; onConfirm receives
     * the button press and must read the code from the dialog's enterPassword field itself.
     */
    public static Dialog parentalDialog_EnterPass(final Activity parent, CharSequence confirm, CharSequence cancel, final DialogInterface.OnClickListener onConfirm) {

        AlertDialog.Builder builder = new AlertDialog.Builder(parent);

        View v = parent.getLayoutInflater().inflate(R.layout.dialog_parental, null);

        ((EditText ) v.findViewById(R.id.enterPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(v)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(confirm, onConfirm)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        d.dismiss();
                    }
                });


        return builder.create();
    }





    /**
     * Returns true only for the exact lower-case string "true"; "True" or "1" give false, and a
     * null value throws NullPointerException.
     */
    public boolean convertIntToBool(String value) {
        boolean returnValue = false;

        if (value.equals("true")) {
            returnValue = true;
        }

        return returnValue;
    }


    /**
     * Marks the dialog as wanted, then shows it on the UI thread, reposting itself when called
     * from another thread.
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

            // The dialog is static and shared across instances; the isShowing check keeps repeated
            // calls from stacking several spinners.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_message));
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }


        }

    }

    /**
     * Counterpart of showLoadingDialog: reposts itself when called off the main thread and
     * dismisses only a dialog that is currently showing.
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
     * Rebuilds the adapter with the new rating id over the same gridItems list and sets it on the
     * grid, so every cell is bound again under the new rating.
     */
    public void updatedData(final int ratingId, final boolean parentalEnabled) {

        channelAdapter=new ContentAdapter(getContext(),gridItems,ratingId);
        gridView.setAdapter(channelAdapter);
        channelAdapter.notifyDataSetChanged();
    }


    /**
     * The receiver is registered twice, once per action, and stays registered only while the
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(
                "com.matrix.broadcast.string"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(
                "com.matrix.broadcast.changeLang"));
    }

    /**
     * Handles both registered actions; each branch checks the action itself, so one intent runs at
     * most one branch.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.matrix.broadcast.string")) {

                // A broadcast without a "rating" extra falls back to 999.
                int ratingId = intent.getIntExtra("rating", 999);
                boolean parentalEnabled = intent.getBooleanExtra("parental", false);

                updatedData(ratingId, parentalEnabled);


            }


            // Changes the default locale and the app resources' configuration, then rewrites the
            // count text so its label is read again in the new language.
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                String languageToLoad  = intent.getStringExtra("lang");
                Locale locale = new Locale(languageToLoad);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getContext().getResources().updateConfiguration(config,
                        getContext().getResources().getDisplayMetrics());

                // Count text has the form "<items loaded> <filter label> / <category>". Example:
                // 20 items in "Drama" give "20 <label> / Drama".
                count.setText(gridItems.size() + " " + getContext().getString(R.string.text_filter) + " / " + titles);
            }

        }
    };

    /**
     * Unregistering in onPause matches the registration in onResume, so broadcasts are ignored
     * while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);

        // Dismissing here keeps the blocking progress dialog from staying on screen when the user
        // leaves mid-load.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
    /**
     * Sends one screen event per known genre title; matching is exact and case-sensitive, "Science
     * Fiction" maps to "screen.scifi", and any other title sends nothing.
     */
    void addSwrveEvents(String title){

        switch (title){
            case "Action":
                SwrveEvents.sendSwrveEvent("screen.action");
                break;
            case "Adventure":
                SwrveEvents.sendSwrveEvent("screen.adventure");
                break;
            case "Animation":
                SwrveEvents.sendSwrveEvent("screen.animation");
                break;
            case "Children":
                SwrveEvents.sendSwrveEvent("screen.children");
                break;
            case "Comedy":
                SwrveEvents.sendSwrveEvent("screen.comedy");
                break;
            case "Crime":
                SwrveEvents.sendSwrveEvent("screen.crime");
                break;
            case "Documentary":
                SwrveEvents.sendSwrveEvent("screen.documentary");
                break;
            case "Drama":
                SwrveEvents.sendSwrveEvent("screen.drama");
                break;
            case "Family":
                SwrveEvents.sendSwrveEvent("screen.family");
                break;
            case "Reality":
                SwrveEvents.sendSwrveEvent("screen.reality");
                break;
            case "Romance":
                SwrveEvents.sendSwrveEvent("screen.romance");
                break;
            case "Religious":
                SwrveEvents.sendSwrveEvent("screen.religious");
                break;
            case "Quiz":
                SwrveEvents.sendSwrveEvent("screen.quiz");
                break;
            case "Sitcom":
                SwrveEvents.sendSwrveEvent("screen.sitcom");
                break;
            case "Science Fiction":
                SwrveEvents.sendSwrveEvent("screen.scifi");
                break;
            case "Talk Show":
                SwrveEvents.sendSwrveEvent("screen.talk_show");
                break;
            case "Music":
                SwrveEvents.sendSwrveEvent("screen.music");
                break;
            case "Western":
                SwrveEvents.sendSwrveEvent("screen.western");
                break;
            case "Movies":
                SwrveEvents.sendSwrveEvent("screen.movies");
                break;

        }
    }
    /**
     * Fetches one page of the category in the background and appends it to the grid. The page
     * number arrives as the first argument; the parsed items are kept in this task's own list and
     * added to gridItems only in onPostExecute on the UI thread. maxPage is updated from each
     * response and drives the scroll listener.
     */
    private class GenreListParser extends AsyncTask<String, String, String> {
        // the page's items, added to the grid's list on the UI thread
        final ArrayList<GridItems> page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the first load shows the blocking dialog; pages fetched by scrolling load
            // quietly.
            if (!isLoadingMore)
                mProgressDialog.show();

            // Incremented on the UI thread before the background work starts, after the caller
            // captured the page number, so the next scroll asks for the following page.
            pageCount++;
        }

        @Override
        protected String doInBackground(String... args) {

            JSONParser jParser = new JSONParser();
            // Each request asks for 10 items per page with shows=1 appended to the category URL.
            // Example: page 2 gives url + "&page=2&pageSize=10&shows=1".
            String finalURL = url + "&page=" + args[0] + "&pageSize=10&shows=1";
            JSONObject json = jParser.getJSONFromUrl(finalURL);

            // A null response adds nothing and leaves maxPage unchanged.
            if (json != null) {
                try {

                    JSONObject data = json.getJSONObject("data");
                    JSONArray show_array = data.getJSONArray("contentList");

                    // Written on the worker thread and read by the scroll listener on the UI
                    // thread.
                    maxPage = data.getInt("maxPage");

                    for (int ii = 0; ii < show_array.length(); ii++) {

                        JSONObject content = show_array.getJSONObject(ii);
                        JSONArray image_array = content.getJSONArray("images");

                        JSONArray categoryId_array=content.getJSONArray("categoryIds");
                        GridItems item = new GridItems();
                        // Sorts images by size compared as strings: 1280x720 becomes the main
                        // image, 480x720 the thumbnail, and every other size the second thumbnail.
                        // When several images share a kind, the last one wins.
                        for (int jj = 0; jj < image_array.length(); jj++) {

                            JSONObject image = image_array.getJSONObject(jj);

                            if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {

                                item.setImage_url(image.getString("path"));

                            } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                item.setThumnbnail(image.getString("path"));
                            } else {
                                item.setThumbnail2(image.getString("path"));
                            }
                        }

                        // Both branches set the same title; non-ASCII characters are removed, so
                        // "Café" is stored as "Caf".
                        if (Integer.parseInt(content.getString("episode")) > 0) {
                            item.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        } else {
                            item.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        }

                        item.setCast(content.getString("actors"));
                        item.setId(content.getString("id"));
                        item.setDescription(content.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        item.setDirector(content.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        item.setTime(content.getString("runTime"));
                        item.setYear(content.getString("releaseYear"));
                        item.setTokens(content.getString("tokens"));
                        item.setSub_time(content.getString("subscriptionTime"));
                        item.setRating(content.getString("rated"));
                        item.setRated(content.getString("rating"));

                        // Each category id from the array is wrapped in a CategoryIds object,
                        // keeping the server's order.
                        String[] cat_ids=new String[categoryId_array.length()];
                        ArrayList<CategoryIds> categoryIds=new ArrayList<>();
                        for(int kk=0;kk<categoryId_array.length();kk++){

                            cat_ids[kk]=categoryId_array.getString(kk);
                            CategoryIds category=new CategoryIds();
                            category.setId(cat_ids[kk]);
                            categoryIds.add(category);
                        }
                        item.setCategoryIds(categoryIds);

                        item.setHasTrailer(content.getString("hasTrailer"));

                        // season, episode, episodeTitle and intro are optional and set only when
                        // present.
                        if (content.has("season")) {
                            item.setSeason(content.getString("season"));
                        }

                        if (content.has("episode")) {
                            item.setEpisode(content.getString("episode"));
                        }

                        if (content.has("episodeTitle")) {
                            item.setEpisodetitle(content.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        if (content.has("intro"))
                            item.setIntro(content.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                        // An item is added only after all of its fields parse, so a JSONException
                        // keeps the items parsed before it and drops the rest of the page.
                        page.add(item);
                    }
                } catch (JSONException e) {
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread, so touching gridItems, the count text and the adapter here is
         * allowed.
         */
        @Override
        protected void onPostExecute(String result) {
            mProgressDialog.dismiss();
            // Appends rather than replaces, so the grid grows page by page while the adapter keeps
            // the same list.
            gridItems.addAll(page);

            // With a title argument the count is written at once; without one, the category name
            // is looked up through getGenreById and the count is written when that reply arrives.
            if(titles!=null)
                count.setText(gridItems.size() + " " + activity.getString(R.string.text_filter) + " / " + titles);
            else {
                getGenreById(Apis.genre_url + param);
            }

            channelAdapter.notifyDataSetChanged();

            // The analytics event is sent after every page load, not only the first.
            if (titles != null)
                addSwrveEvents(titles);
        }
    }


    /**
     * Looks up the category name whose id equals categoryId and writes it into the count text. The
     * reply is handled on the UI thread; errors and bad JSON leave the count text as it was.
     */
    public void getGenreById(String url) {
        if (url != null) {
            final JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The value is not used, but a missing "status" key throws JSONException
                        // and skips the lookup.
                        response.getString("status");
                        JSONObject data = response.getJSONObject("data");
                        JSONArray categories = data.getJSONArray("categories");

                        for (int i = 0; i <categories.length() ; i++) {
                            JSONObject categoryObject = categories.getJSONObject(i);
                            // Stops at the first category with a matching id; when none matches,
                            // the count text is left unchanged.
                            if (categoryId==categoryObject.getInt("id")){
                                count.setText(gridItems.size() + " " + activity.getString(R.string.text_filter) + " / " + categoryObject.getString("name"));
                                break;
                            }
                        }

                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            // A 30-second timeout with up to 3 retries and a backoff multiplier of 1.0, so the
            // timeout does not grow between attempts.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            // Adding request to request queue
            DemoApplication.getInstance().addToRequestQueue(jsonObjReq, "genres");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the column count again, since the resource can resolve to a different value under
        // the new configuration.
        gridView.setNumColumns(getResources().getInteger(R.integer.vod_column_count));

    }
}
