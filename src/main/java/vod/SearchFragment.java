/*
 * Runs a video-on-demand search screen whose search box, search icon, title and result-count text
 * live in the host activity's header, while the grid and a back button live in this fragment's own
 * view. A tap on the icon or the keyboard's search key calls beginSearch, which clears the grid
 * and shows a progress dialog. It then sends a Volley request tagged "search", whose reply goes
 * through SearchResultParsing into encodeJson; that fills itemsArray and gridItems and rebinds a
 * ContentAdapter. A grid tap gathers the tapped item's fields, may first ask for a parental code
 * checked on a worker thread, then groups itemsArray by title so a series passes all its episodes
 * to ShareData. A local broadcast receiver, registered in onResume and removed in onPause, rebinds
 * the adapter for a new rating id or refreshes texts after a language change.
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
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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

public class SearchFragment extends Fragment {

    /**
     * Progress dialog for a running search; it is shown in beginSearch and dismissed after
     * parsing, on a request error, and in onStop and onPause.
     */
    ProgressDialog pd;
    String TAG = VodCategoriesFragment.class.getSimpleName();

    /**
     * List that the adapter and the tap handler index by grid position; encodeJson replaces its
     * contents only after a whole reply has parsed.
     */
    ArrayList<GridItems> gridItems;
    /**
     * Raw items of the last parsed reply, used to group results by title when an item is tapped;
     * after a full parse it holds the same items as gridItems.
     */
    ArrayList<GridItems> itemsArray;
    GridView grid;
    ContentAdapter gridAdapter;
    DatabaseHandler dbHandler;
    /**
     * Local broadcast action carrying a new rating id; the receiver below rebinds the grid with
     * it.
     */
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    private IntentFilter mIntentFilter;
    EditText edtSearchBox;
    TextView tvResultsFound;
    private ImageView searc_image;
    FragmentTransaction ft;
    Bundle bundle;
    String rate = "temps";
    boolean enabled = false;

    /**
     * Static, so the field is shared by every instance of this fragment; each createErrorDialog
     * call replaces it with a new dialog.
     */
    private static AlertDialog errorDialog;
    /**
     * Set just before the code dialog is shown, so the confirm listener can read the typed code
     * from it.
     */
    private static Dialog parentalDialog;

    /**
     * Shared loading dialog for the parental-code check; showLoadingDialog creates a new one only
     * when none is showing.
     */
    private static ProgressDialog loadingDialog;
    /**
     * Status strings compared with the reply's "status" field in AddGridItems; only the "0",
     * "206", "30" and "157" values have a branch there, and any other status only triggers
     * parsing.
     */
    private static final String Successfull_login = "0";
    private static final String Concurrent_Login = "30";
    private static final String Invalid_ISP = "31";
    private static final String Invalid_Subscriber = "32";
    private static final String Unexpected_error = "42";
    private static final String Invalid_login = "157";
    private static final String Invalid_device_type = "69";
    AlertDialog.Builder builder;
    /**
     * pCode holds the parental code typed in the dialog; it is read on the worker thread and reset
     * to "" after a successful check, and stays null until the dialog is first confirmed.
     */
    String pCode, provider, r = "temp", usernm, pass;
    /**
     * Query suffix built once when the fragment object is constructed, from the Global user and
     * provider at that moment, so Global.getUser() must already be set then; the password is
     * Uri-encoded and the suffix is shared by the search URL and parental_url.
     */
    final String param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + Uri.encode(Global.getUser().getServerPassword()) + "&device=8" + "&deviceid=" + Global.deviceId;
    boolean showing;
    String checkParentalLock = "check";
    /**
     * Address of the parental-settings request sent by rating().
     */
    final String parental_url = Apis.checkParental + param;
    private static final String Unexpected_Error = "206";

    /**
     * Only inflates the layout; every lookup and listener is wired in onViewCreated, which runs
     * after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        return view;
    }

    /**
     * Wires the header views and the grid; search and tap handling exist only if all four header
     * views are found in the activity.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These four lookups go through the activity, because the search box, icon, title and
        // count text belong to its header rather than to this fragment's layout.
        edtSearchBox = getActivity().findViewById(R.id.search_box);
        searc_image = getActivity().findViewById(R.id.button_header_back);
        TextView titleView = getActivity().findViewById(R.id.title);
        tvResultsFound = getActivity().findViewById(R.id.text);
        grid = view.findViewById(R.id.gridView);
        // Built once per view with cancel disabled, so only code paths that call dismiss can close
        // it.
        pd = new ProgressDialog(getContext());
        pd.setMessage(getString(R.string.loading_message));
        pd.setCancelable(false);

        ImageView back1 = view.findViewById(R.id.back1);
        dbHandler = DatabaseHandler.getHelper(getContext());
        bundle = new Bundle();

        // Back button closes the keyboard, pops this fragment and restores the header title.
        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View focusedView = ((Activity) getContext()).getCurrentFocus();
                // Everything happens only when some view has focus; with nothing focused the tap
                // neither pops the back stack nor restores the title.
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    getActivity().getSupportFragmentManager().popBackStack();
                    TextView titleViewBack = getActivity().findViewById(R.id.title);
                    if (titleViewBack != null) {
                        // The title text depends on MobileActivity.curMenu: "vod" and "cinemart"
                        // each set their own string, and any other value leaves the title hidden
                        // as this fragment left it.
                        if (MobileActivity.curMenu.equals("vod")) {
                            titleViewBack.setText(getString(R.string.vod_title_text));
                            titleViewBack.setVisibility(View.VISIBLE);
                        } else if (MobileActivity.curMenu.equals("cinemart")) {
                            titleViewBack.setText(getString(R.string.cinemart_text));
                            titleViewBack.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });


        gridItems = new ArrayList<>();
        itemsArray = new ArrayList<>();

        // If any header view is missing, none of the listeners below are attached and the screen
        // shows only an empty grid.
        if (titleView != null && edtSearchBox != null && searc_image != null && tvResultsFound != null) {
            titleView.setVisibility(View.GONE);
            edtSearchBox.setVisibility(View.VISIBLE);
            edtSearchBox.setHint(R.string.text_search);
            edtSearchBox.requestFocus();
            edtSearchBox.setFocusableInTouchMode(true);
            // Makes the keyboard offer a search key, whose press reaches the editor-action
            // listener below.
            edtSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            InputMethodManager inputMethodManager = (
                    InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(edtSearchBox, InputMethodManager.SHOW_FORCED);
            // Column count comes from a resource so it can differ by configuration;
            // onConfigurationChanged applies it again.
            grid.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
            edtSearchBox.setText("");
            builder = new AlertDialog.Builder(getContext());

            // Ends with "&search=" so beginSearch can append the encoded query; for example "star
            // wars" becomes "star%20wars" through Uri.encode.
            final String url = Apis.vodsearchcontentlist + param + "&search=";
            checkParentalLock = new CheckRate().CheckParentalStatus();
            searc_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty query does not search: it hides the keyboard, marks the box with an
                    // error, shows the no-result text and empties gridItems without rebinding the
                    // grid.
                    if (TextUtils.isEmpty(edtSearchBox.getText().toString())) {
                        if (getContext() != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            edtSearchBox.setError(getString(R.string.empty_text_field));
                            tvResultsFound.setText(R.string.text_no_result);
                            gridItems.clear();
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        beginSearch(url);
                    }
                }
            });

            // Sends the parental-settings request; the value returned is the rate field as it
            // stands at call time, because the reply is handled later on the listener.
            r = rating();

            edtSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false for an empty query leaves the key event unconsumed; a
                    // non-empty query returns true whether or not a search ran.
                    if (TextUtils.isEmpty(edtSearchBox.getText().toString())) {
                        View focusedView = ((Activity) getContext()).getCurrentFocus();
                        if (focusedView != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            gridItems.clear();
                            edtSearchBox.setError(getString(R.string.empty_text_field));
                            tvResultsFound.setText(R.string.text_no_result);
                        }
                        return false;
                    } else {
                        View focusedView = ((Activity) getContext()).getCurrentFocus();
                        // The search starts only when some view has focus, since the keyboard is
                        // hidden through that view's window token.
                        if (focusedView != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            beginSearch(url);
                        }
                        return true;
                    }
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView, final int position, long id) {
                    // Guards against taps on an empty list; position indexes gridItems, the list
                    // the adapter was built on.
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
                        final String season = gridItems.get(position).getSeason();
                        final String episode_count = gridItems.get(position).getEpisode();
                        final ArrayList<CategoryIds> categories = gridItems.get(position).getCategoryIds();
                        final String thumbnail = gridItems.get(position).getThumnbnail();
                        final String thumbnail2 = gridItems.get(position).getThumbnail2();
                        // Asks for a code when the lock is enabled and the app's rating id is at
                        // or below the level stored for this item's rated value; for example
                        // rating id 3 with level "4" gives 3 <= 4 and shows the dialog, while
                        // level "2" opens the item directly.
                        if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {

                            DialogInterface.OnClickListener onConfirmClick = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Reads the code from the static dialog set just below before
                                    // it was shown.
                                    pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                    showLoadingDialog();
                                    // The code check runs on a new thread; any exception leaves
                                    // correctCode false, so a failed call is treated like a wrong
                                    // code.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean correctCode = false;
                                            try {
                                                correctCode = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);

                                            } catch (Exception e) {
                                            } finally {
                                                // the screen was left while the code was checked
                                                if (!isAdded())
                                                    return;
                                                // hideLoadingDialog posts itself to the main thread,
                                                // so calling it from this worker thread is allowed.
                                                hideLoadingDialog();
                                                if (correctCode) {

                                                    // Building and handing over the results touches
                                                    // views and the activity, so it runs on the UI
                                                    // thread.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // Groups items by title; for example three items
                                                            // titled "Show" with episodes 1 to 3 and one titled
                                                            // "Film" give m["Show"] three entries and m["Film"]
                                                            // one.
                                                            Map<String, List<GridItems>> m = new HashMap<>();
                                                            for (GridItems item : itemsArray) {
                                                                if (!m.containsKey(item.getTitle())) {
                                                                    m.put(item.getTitle(), new ArrayList<GridItems>());
                                                                }

                                                                m.get(item.getTitle()).add(item);
                                                            }

                                                            // A tapped item with a positive episode count takes
                                                            // the series form: its whole title group is copied
                                                            // into new GridItems and passed with the list
                                                            // constructor; otherwise the form without a list is
                                                            // used.
                                                            if (m.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                                                                ArrayList<GridItems> movies = new ArrayList<>(m.get(title));
                                                                ArrayList<GridItems> temp = new ArrayList<>();
                                                                // The copies carry the listed fields only; category
                                                                // ids, the second thumbnail and the locked flag are
                                                                // not copied into them.
                                                                for (GridItems temp_item : movies) {
                                                                    GridItems gItem = new GridItems();
                                                                    gItem.setTitle(temp_item.getTitle());
                                                                    gItem.setTime(temp_item.getTime());
                                                                    gItem.setYear(temp_item.getYear());
                                                                    gItem.setTokens(temp_item.getTokens());
                                                                    gItem.setId(temp_item.getId());
                                                                    gItem.setImage_url(temp_item.getImage_url());
                                                                    gItem.setDescription(temp_item.getDescription());
                                                                    gItem.setEpisode(temp_item.getEpisode());
                                                                    gItem.setEpisodetitle(temp_item.getEpisodetitle());
                                                                    gItem.setSeason(temp_item.getSeason());
                                                                    gItem.setIntro(temp_item.getIntro());
                                                                    gItem.setRated(temp_item.getRated());
                                                                    gItem.setRating(temp_item.getRating());
                                                                    gItem.setCast(temp_item.getCast());
                                                                    gItem.setThumnbnail(temp_item.getThumnbnail());
                                                                    gItem.setDirector(temp_item.getDirector());
                                                                    gItem.setSub_time(temp_item.getSub_time());
                                                                    gItem.setHasTrailer(temp_item.getHasTrailer());
                                                                    temp.add(gItem);
                                                                }

                                                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, temp, season, categories, thumbnail, thumbnail2);
                                                            } else {

                                                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, categories, thumbnail, thumbnail2, season);
                                                            }

                                                            // Cleared after the hand-over so the next unlocked
                                                            // tap passes "" instead of the last correct code.
                                                            pCode = "";
                                                        }
                                                    });
                                                } else {
                                                    // No runOnUiThread is needed for the empty-code
                                                    // message, because createErrorDialog reposts itself
                                                    // to the main thread.
                                                    if (pCode.equals("")) {
                                                        createErrorDialog(getText(R.string.parental_code_empty));
                                                    } else {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                createErrorDialog(getText(R.string.parental_incorrectcode));
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            };
                            // Passes the confirm listener above, which runs when the positive
                            // button is pressed.
                            parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), onConfirmClick);
                            parentalDialog.show();
                        } else {

                            // Unlocked path: the same grouping and hand-over, done directly on the
                            // UI thread and passing pCode as currently held.
                            Map<String, List<GridItems>> m = new HashMap<>();
                            for (GridItems item : itemsArray) {
                                if (!m.containsKey(item.getTitle())) {
                                    m.put(item.getTitle(), new ArrayList<GridItems>());
                                }

                                m.get(item.getTitle()).add(item);
                            }
                            Log.e("Level", "A2");
                            // Same rule as the locked path: a positive episode count sends the
                            // title group, otherwise the single item.
                            if (m.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                                ArrayList<GridItems> movies = new ArrayList<>(m.get(title));
                                ArrayList<GridItems> temp = new ArrayList<>();
                                for (GridItems temp_item : movies) {
                                    GridItems gItem = new GridItems();
                                    gItem.setTitle(temp_item.getTitle());
                                    gItem.setTime(temp_item.getTime());
                                    gItem.setYear(temp_item.getYear());
                                    gItem.setTokens(temp_item.getTokens());
                                    gItem.setId(temp_item.getId());
                                    gItem.setImage_url(temp_item.getImage_url());
                                    gItem.setDescription(temp_item.getDescription());
                                    gItem.setEpisode(temp_item.getEpisode());
                                    gItem.setEpisodetitle(temp_item.getEpisodetitle());
                                    gItem.setSeason(temp_item.getSeason());
                                    gItem.setThumnbnail(temp_item.getThumnbnail());
                                    gItem.setIntro(temp_item.getIntro());
                                    gItem.setRated(temp_item.getRated());
                                    gItem.setRating(temp_item.getRating());
                                    gItem.setCast(temp_item.getCast());
                                    gItem.setDirector(temp_item.getDirector());
                                    gItem.setSub_time(temp_item.getSub_time());
                                    gItem.setHasTrailer(temp_item.getHasTrailer());
                                    temp.add(gItem);
                                }

                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, temp, season, categories, thumbnail, thumbnail2);
                            } else {

                                new ShareData(getActivity(), bundle, ft, image, title, description, year, cast, director, time, token, sub_time, rating, ids, trailer, rated, pCode, episode_count, categories, thumbnail, thumbnail2, season);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Order matters: the list is emptied and the grid invalidated so old cells vanish, the count
     * text is blanked, then any queued request tagged "search" is cancelled before the new query
     * is sent, so only the newest query's reply is awaited.
     */
    private void beginSearch(String url) {
        gridItems.clear();
        pd.show();
        grid.invalidateViews();
        tvResultsFound.setText("");
        checkParentalLock = new CheckRate().CheckParentalStatus();
        DemoApplication.getInstance().cancelPendingRequests("search");
        // The query is Uri-encoded here and appended after the "&search=" ending of url.
        AddGridItems(url + Uri.encode(edtSearchBox.getText().toString()));
    }


    /**
     * Sends the search request; the reply is parsed whatever its status, and the status switch
     * only adds side effects.
     */
    public void AddGridItems(final String urls) {
        // Appends "&shows=1" and turns any remaining spaces into %20; spaces in the query are
        // already encoded by beginSearch.
        JsonObjectRequest request = new JsonObjectRequest((urls + "&shows=1").replaceAll(" ", "%20"), null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without "status" throws here, the JSONException is swallowed, and
                    // parsing never starts, so the progress dialog stays until onStop or onPause.
                    String status = response.getString("status");
                    // Parsing is started before the switch, so the grid is refreshed for every
                    // status that was read, including the error codes.
                    new SearchResultParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response.toString());
                    switch (status) {
                        case Successfull_login:
                            SwrveEvents.sendSwrveEvent("video.search");
                            break;
                        case Unexpected_Error:
                            tvResultsFound.setText("No Result found");
                            break;
                        case Concurrent_Login:
                            createErrorDialog(getString(R.string.error_toomanyconnections));
                            break;
                        case Invalid_login:
                            createErrorDialog(getString(R.string.error_already_logged_in));
                            break;
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the progress dialog closes; the grid stays
                // empty as beginSearch left it and the count text stays blank.
                pd.dismiss();
            }
        });
        // Volley policy of a 30000 ms timeout, 3 retries and a backoff multiplier of 1.0, so every
        // attempt waits the same 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        // Tagged "search" so beginSearch and onPause can cancel it by that tag.
        DemoApplication.getInstance().addToRequestQueue(request, "search");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the progress dialog so it does not stay on screen while the fragment is stopped.
        pd.dismiss();
    }

    /**
     * Shows a one-button message dialog; off the main thread it reposts itself, and it relies on
     * builder having been set in onViewCreated.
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
            // The same builder is reused for every message, so each call overwrites the previous
            // message and button.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            errorDialog = builder.create();
            // Gravity is set after create() and before show(), on the new dialog's window.
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    /**
     * Hands the reply text back to the UI thread, where it is parsed and the grid rebuilt.
     */
    private class SearchResultParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // the lists the grid and the taps read are filled on the UI thread, in onPostExecute
            return args[0];
        }

        @Override
        protected void onPostExecute(String json) {
            // A null context means the fragment is no longer attached, so the reply is dropped and
            // the progress dialog is left to onStop and onPause.
            if (getContext() != null) {
                //convert data
                encodeJson(json);
                // A new adapter is built for each reply with the current rating id, rather than
                // notifying the old one.
                gridAdapter = new ContentAdapter(getContext(), gridItems, DemoApplication.getInstance().getRatingId());
                grid.setAdapter(gridAdapter);
                // For example five results show "5 " followed by the result-found text.
                if (gridItems.size() > 0)
                    tvResultsFound.setText(gridItems.size() + " " + getContext().getString(R.string.text_result_found));
                else
                    tvResultsFound.setText(getContext().getString(R.string.text_no_result));
                pd.dismiss();
            }
        }
    }

    /**
     * Parses data.contentList from the reply; any missing required key throws, which stops the
     * loop, skips the copy into gridItems and leaves the grid as beginSearch emptied it.
     */
    public void encodeJson(String jsonString) {
        try {
            // Cleared first so itemsArray never mixes entries from two replies.
            itemsArray.clear();
            JSONObject data = new JSONObject(jsonString).getJSONObject("data");
            JSONArray contentList = data.getJSONArray("contentList");

            for (int y = 0; y < contentList.length(); y++) {
                JSONObject childJson = contentList.getJSONObject(y);
                JSONArray images = childJson.getJSONArray("images");
                JSONArray categoryIdArray = childJson.getJSONArray("categoryIds");

                GridItems myItem = new GridItems();

                // Images are sorted by their width and height strings: "1280" by "720" is the main
                // image, "480" by "720" the thumbnail, anything else the second thumbnail; a later
                // image of the same kind overwrites an earlier one.
                for (int z = 0; z < images.length(); z++) {
                    JSONObject image = images.getJSONObject(z);
                    if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                        myItem.setImage_url(image.getString("path"));
                    } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                        myItem.setThumnbnail(image.getString("path"));
                    } else {
                        myItem.setThumbnail2(image.getString("path"));
                    }
                }
                // Each category id string becomes one CategoryIds object; an empty array gives an
                // empty list, not null.
                String[] cat_ids = new String[categoryIdArray.length()];
                ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                if (categoryIdArray.length() > 0) {
                    for (int a = 0; a < categoryIdArray.length(); a++) {
                        cat_ids[a] = categoryIdArray.getString(a);
                        CategoryIds categoryId = new CategoryIds();
                        categoryId.setId(cat_ids[a]);
                        categoryIds.add(categoryId);
                    }
                }

                myItem.setCategoryIds(categoryIds);
                // Both branches keep only the ASCII characters of the name; "episode" must be
                // present and numeric here, so the later has("episode") check always finds it.
                if (Integer.parseInt(childJson.getString("episode")) > 0)
                    myItem.setTitle(childJson.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                else
                    myItem.setTitle(childJson.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                // These keys are required: any one missing throws a JSONException and ends the
                // parse.
                myItem.setCast(childJson.getString("actors"));
                myItem.setId(childJson.getString("id"));
                myItem.setDescription(childJson.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                myItem.setDirector(childJson.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                myItem.setTime(childJson.getString("runTime"));
                myItem.setYear(childJson.getString("releaseYear"));
                myItem.setTokens(childJson.getString("tokens"));
                myItem.setSub_time(childJson.getString("subscriptionTime"));
                // The two are crossed: the item's rating holds the JSON "rated" value and its
                // rated holds "rating", so the parental check on tap, which reads getRated, uses
                // the JSON "rating" value.
                myItem.setRating(childJson.getString("rated"));
                myItem.setRated(childJson.getString("rating"));
                myItem.setHasTrailer(childJson.getString("hasTrailer"));
                myItem.setLocked(childJson.getString("locked"));

                // Optional keys, set only when present; items without them keep whatever GridItems
                // defaults to.
                if (childJson.has("season"))
                    myItem.setSeason(childJson.getString("season"));
                if (childJson.has("episode"))
                    myItem.setEpisode(childJson.getString("episode"));
                if (childJson.has("episodeTitle"))
                    myItem.setEpisodetitle(childJson.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                if (childJson.has("intro"))
                    myItem.setIntro(childJson.getString("intro"));

                itemsArray.add(myItem);

            }

            // Replaces the grid list in one step, only after every entry has parsed.
            gridItems.clear();
            gridItems.addAll(itemsArray);

        } catch (JSONException e) {

        }
    }

    /**
     * Requests the parental settings; on status 0 the data object is saved in DemoApplication, and
     * the rating locks are read whatever the status.
     */
    public String rating() {
        JsonObjectRequest request = new JsonObjectRequest(parental_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("status") == 0)
                        DemoApplication.getInstance().saveParentalSettings(response.getJSONObject("data"));
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("vodRatingLocks");
                        if (jsonArray != null) {
                            // Each lock overwrites rate and the "rat" entry in the "New_Prefs"
                            // preferences, so the last lock wins; locks with ratings "A" then "B"
                            // leave "B" stored.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject rate_json = jsonArray.getJSONObject(i);
                                if (rate_json != null) {
                                    rate = rate_json.getString("rating");
                                    // The grid's context is used for the preferences; commit()
                                    // writes synchronously on the UI thread.
                                    SharedPreferences.Editor editor = grid.getContext().getSharedPreferences("New_Prefs",Context.MODE_PRIVATE).edit();
                                    editor.putString("rat", rate);
                                    editor.commit();
                                }
                            }
                        }
                        else if (jsonArray.length() < 0) {
                            rate = "empty";
                        }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Same 30-second, 3-retry policy as the search, but queued without the "search" tag used
        // by beginSearch and onPause.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(request);
        // Returns before any reply arrives: the first call gives the initial "temps", and later
        // calls give whatever the last reply stored.
        return this.rate;
    }

    /**
     * Builds the code dialog with a masked field whose id the caller's confirm listener reads
     * back; cancel only dismisses, and the dialog is returned without being shown.
     */
    public static Dialog parentalDialog_EnterPass(Activity activity, CharSequence onConfirm, CharSequence onCancel, DialogInterface.OnClickListener onConfirmClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflate and set the layout for the dialog
        View dialogView = inflater.inflate(R.layout.dialog_parental, null);
        EditText enterPassword = dialogView.findViewById(R.id.enterPassword);
        enterPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(onConfirm, onConfirmClick)
                .setNegativeButton(onCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * True only for the exact string "true"; "True", "1" or any other text gives false, and a null
     * value throws.
     */
    public boolean convertIntToBool(String value) {
        if (value.equals("true")) {
            return true;
        } else return false;
    }

    /**
     * Sets showing, then reposts itself to the main thread when needed; a dialog is created only
     * when none is showing, so repeated calls do not stack dialogs.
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
                loadingDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_message, true));
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Mirror of showLoadingDialog: reposts to the main thread and dismisses only a dialog that is
     * showing.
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
     * Rebuilds the adapter over the current results so items are drawn for the new rating id.
     */
    public void updatedData(final int ratingid, final boolean parentalStatus) {
        gridAdapter = new ContentAdapter(getContext(), gridItems, ratingid);
        grid.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the two registered actions: a rating change rebinds the grid, and a language change
     * reapplies the localised count text and hint.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadcastStringAction)) {
                // A broadcast without a rating extra uses 999.
                int ratingid = intent.getIntExtra("rating", 999);
                boolean parental = intent.getBooleanExtra("parental", false);
                updatedData(ratingid,parental);
            }
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")){
                if (gridItems.size() > 0)
                    tvResultsFound.setText(gridItems.size() + " " + getContext().getString(R.string.text_result_found));
                else
                    tvResultsFound.setText(getContext().getString(R.string.text_no_result));

                edtSearchBox.setHint(R.string.text_search);
            }

        }
    };
    /**
     * Receivers are registered only while resumed; a non-empty box reruns the search with a URL
     * built the same way as in onViewCreated, so results are fetched again on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(mBroadcastStringAction));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("com.matrix.broadcast.changeLang"));
        if (!edtSearchBox.getText().toString().trim().isEmpty()){
            beginSearch(Apis.vodsearchcontentlist + param + "&search=");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog, stops receiving broadcasts and cancels any search in flight, so no
        // reply arrives while paused.
        pd.dismiss();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        DemoApplication.getInstance().cancelPendingRequests("search");
    }

    /**
     * Reapplies the column count from resources when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        grid.setNumColumns(getResources().getInteger(R.integer.vod_column_count));
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        icicle.putString("", "");

    }
}
