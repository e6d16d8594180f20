/*
 * Builds a video home screen out of a banner carousel, a "today pick" row, a live TV channel row
 * and a fixed set of category rows, each filled by its own Volley request issued from
 * onViewCreated. Responses are parsed either inline in the Volley callback or in AsyncTasks into
 * GridItems lists, which are bound to adapters on the UI thread. Each category row keeps its item
 * list in its HorizontalView tag, and each "view all" text keeps its category id in its own tag,
 * so click handlers added earlier read these tags once data has arrived. Item taps all go through
 * ListViewClickListener, which may ask for a parental code before it builds a ShareData for the
 * chosen item. Arguments can send the user straight to a content list or a genre page when the
 * view is created, and onPause clears them so this happens only once.
 */
package home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;

import iptv.ContentVerification;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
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

import vod.AutoScrollViewPager;
import vod.CategoryIds;
import vod.CustomClickListener;
import vod.FixedSpeedScroller;
import vod.GenreExpandFragment;
import vod.GridAdapter;
import vod.GridItems;
import vod.HorizontalView;
import vod.SearchFragment;
import vod.ShareData;
import vod.ViewpagerAdapter;
import vod.VodContentList;

/**
 * Implements CustomClickListener so grid adapters can forward taps into Customclick, and
 * LiveTvAdapter.onChannelsClickListener so channel taps from the live TV row arrive in
 * onChannelClick.
 */
public class SuperTVHomeFragment extends Fragment implements CustomClickListener, LiveTvAdapter.onChannelsClickListener {
    Bundle bundle;
    FragmentTransaction ft;
    /**
     * Static titles, copied element by element into titArray in onViewCreated; each index pairs
     * with the drawable at the same index in IMAGES.
     */
    private static final String[] tit = {"Deadpool", "Batman vs Superman",
            "Man of steel"};
    /**
     * Drawable ids copied into ImagesArray in onViewCreated, kept in the same order as tit so
     * index 0 of each belongs together.
     */
    private static final Integer[] IMAGES = {R.drawable.deadpool1,
            R.drawable.batman_vs_suprman, R.drawable.man_of_steel};
    /**
     * Passed to viewpager.setInterval in BannerJsonParsing.onPostExecute as the auto-scroll
     * interval of the banner carousel.
     */
    private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
    /**
     * Built in onViewCreated with the string and parental actions; the refresh action is declared
     * but not added to it.
     */
    private IntentFilter mIntentFilter;
    /**
     * Public action strings so other components can address broadcasts to this screen by the same
     * values.
     */
    public static final String mBroadCastRefreshAction = "com.matrix.broadcast.refresh";
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    private AutoScrollViewPager viewpager;
    private TextView Text_vod_error;
    private ArrayList<Integer> ImagesArray = new ArrayList<>();
    private ArrayList<String> titArray = new ArrayList<>();
    private ImageView prev_banner;
    private ImageView next_banner;
    /**
     * Static, so it is shared by every instance: holds the code typed into the parental dialog
     * while the check runs on a worker thread, and is reset to "" after a successful unlock.
     */
    private static String pCode;
    /**
     * Static reference kept so the positive-button listener can find the password EditText inside
     * the dialog it belongs to.
     */
    private static Dialog parentalDialog;
    /**
     * Holds whichever dialog createErrorDialog or createErrorDialog1 built last; each call
     * overwrites it.
     */
    private static AlertDialog errorDialog;
    private ViewpagerAdapter adapter;
    private Context activity;
    private ArrayList<GridItems> categoriesList;
    private ArrayList<GridItems> bannerArray;
    /**
     * Static and shared: showLoadingDialog creates a new dialog only when this one is null or not
     * showing, so overlapping requests do not stack several spinners.
     */
    private static ProgressDialog loadingDialog;
    private static final String TAG = "SuperTVHomeFragment";
    private boolean showing;
    private DatabaseHandler dbHandler;
    /**
     * Three identical placeholder drawables copied into imarray in onViewCreated.
     */
    private Integer[] imgas = {R.drawable.grey, R.drawable.grey, R.drawable.grey};
    private ArrayList<Integer> imarray = new ArrayList<>();

    /**
     * An instance method, so the caller needs an existing fragment to call it; it returns a new
     * fragment carrying the given bundle as its arguments rather than changing this one.
     */
    public SuperTVHomeFragment newInstance(Bundle bundle) {
        SuperTVHomeFragment superTVHomeFragment = new SuperTVHomeFragment();
        superTVHomeFragment.setArguments(bundle);
        return superTVHomeFragment;
    }

    /**
     * Maps a page number from the arguments to a content list screen: 9, 10, 11 and 14 pass a URL
     * built from an Apis base plus MobileActivity.param, 12 passes the category list itself. Any
     * other number, including the 0 that getInt returns when "pageNum" is absent, does nothing.
     * For example pageNum 10 opens VodContentList with url Apis.vodnewreleases + param and the
     * new-release title.
     */
    private void redirectToPage(int pageNo) {
        Bundle bundle = new Bundle();
        switch (pageNo) {
            case 9:
                bundle.putString("url", Apis.vodrecommendedcontentlist + MobileActivity.param);
                bundle.putString("title", getString(R.string.suggest_to_you));
                swapFragment(bundle);
                break;
            case 10:
                bundle.putString("url", Apis.vodnewreleases + MobileActivity.param);
                bundle.putString("title", getString(R.string.new_release));
                swapFragment(bundle);
                break;
            case 11:
                bundle.putString("url", Apis.vodmostviewed + MobileActivity.param);
                bundle.putString("title", getString(R.string.most_view));
                swapFragment(bundle);
                break;
            case 12:
                // The genre page receives the list object itself; when this runs from
                // onViewCreated the list was just created and loadCategories has not been issued
                // yet, so it holds whatever categories have loaded by the time it is read.
                bundle.putSerializable("data", categoriesList);
                bundle.putString("title", getString(R.string.genre_text));
                swapFragment(bundle);
                break;
            case 14:
                bundle.putString("url", Apis.vodtvshowlist + MobileActivity.param);
                bundle.putString("title", getString(R.string.tv_shows));
                swapFragment(bundle);
                break;

        }
    }

    /**
     * Adds, rather than replaces, a VodContentList over R.id.frame and records the transaction on
     * the back stack, so pressing back pops it and shows this home screen again without recreating
     * it.
     */
    private void swapFragment(Bundle bundle) {
        VodContentList vodContentList = new VodContentList();
        vodContentList.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame, vodContentList);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Keeps the attached context in mContext, which the banner page-change listener in
     * viewLinesOnCarousel uses to resolve its colours.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.supertv_home_fragment, container, false);
        return view;
    }

    /**
     * Sets up the whole screen in a fixed order: views are found and hidden first, then arguments
     * may open another page on top, listeners are wired, and finally every network request is
     * issued so that callbacks find the views and lists already in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so BannerJsonParsing.onPostExecute can later find the carousel indicator lines
        // inside this view.
        parentView = view;
        activity = getContext();
        // Shared database helper used by ratingList, TodayPickTask, loadLiveTV and the parental
        // check in ListViewClickListener.
        dbHandler = DatabaseHandler.getHelper(getContext());

        // Must run before anything touches the row views, because it finds them all and hides
        // every row until its data arrives.
        initialiseControls(view);
        // Both lists are created here before any request is sent, since the response handlers add
        // to them and updateCategories reads categoriesList.
        categoriesList = new ArrayList<>();
        bannerArray = new ArrayList<>();

        // Filter listens for the string and parental status actions.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);

        // Fills ImagesArray and titArray from the static arrays; because the lists are fields that
        // survive view recreation, each pass through onViewCreated appends the three entries
        // again.
        for (int i = 0; i < IMAGES.length; i++)
            ImagesArray.add(IMAGES[i]);

        for (int i = 0; i < tit.length; i++)
            titArray.add(tit[i]);

        // Appends the three placeholder drawables to imarray on every call, for the same reason as
        // the loops above.
        imarray.addAll(Arrays.asList(imgas));
        try {
            // Keeps one page on each side of the current banner alive and stops auto-scrolling
            // while the user touches the pager.
            viewpager.setOffscreenPageLimit(1);
            viewpager.setStopScrollWhenTouch(true);
            // Replace the pager's scroller so page changes use a fixed speed
            Field mScroller = null;
            // Reaches the private mScroller field of ViewPager by reflection; if the field is
            // missing or cannot be set, the empty catch below leaves the pager with its default
            // scroller and the screen still loads.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewpager.getContext());
            mScroller.set(viewpager, scroller);
        } catch (Exception e) {
        }

        // getInt falls back to 0 when "pageNum" is missing, and redirectToPage ignores 0, so plain
        // arguments without a page number open nothing.
        if (getArguments() != null) {
            redirectToPage(getArguments().getInt("pageNum"));
        }

        // When the "genre" flag is set, opens a GenreExpandFragment for the category id stored
        // under "catId"; for id 7 the URL ends in "&categoryID=7", and a missing id gives 0.
        if (getArguments() != null && getArguments().getBoolean(isGenre)) {
            int categoryID = getArguments().getInt(CATID);
            Bundle bundle = new Bundle();
            bundle.putString("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=" + categoryID);
            bundle.putInt("id", categoryID);
            // The title is explicitly null, so the genre page gets no title from this screen.
            bundle.putString("title", null);
            GenreExpandFragment genreExpandFragment = new GenreExpandFragment();
            genreExpandFragment.setArguments(bundle);
            // Added on top with a back-stack entry, in the same way as swapFragment, so back
            // returns to the home screen.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame, genreExpandFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        // Listeners are attached before the data loads; until a row's HorizontalView tag holds a
        // list, its view-all and item taps do nothing.
        clickListeners();
        Search();

        //Load data at Home Page
        loadCategories(Apis.genre_url + MobileActivity.param);

        //Set Banner Items
        setBannerItems();
        //Today Pick
        NewReleaseParsing(Apis.vodnewreleases + MobileActivity.param + "&page=1&pageSize=10&shows=1");

        //Live TV
        loadLiveTV();
        // Rating names and levels, which the items' parental checks read
        if (dbHandler.getRatingCount() <= 0)
            ratingList();
        // Get Subscription of User
        getUserSubscription();

        //Navigation
        try {
            // Argument 0 builds the "previous banner" handler and 1 the "next banner" handler.
            prev_banner.setOnClickListener(onClickListener(0));
            next_banner.setOnClickListener(onClickListener(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a click handler that moves the carousel one page: any isRight above 0 moves forward,
     * anything else moves back. Example with three banners: on page 2, 2 + 1 < 3 is false so
     * "next" stays put; on page 0 "previous" stays put because the index is not above 0.
     */
    private View.OnClickListener onClickListener(final int isRight) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (isRight > 0) {

                        // The forward bound is taken from bannerArray rather than the adapter, so
                        // it follows the parsed banner list.
                        if ((viewpager.getCurrentItem() + 1) < bannerArray.size()) {
                            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                        }
                    } else {
                        if (viewpager.getCurrentItem() > 0) {
                            viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Sets the header title from MobileActivity.curMenu once the activity exists: "vod" and
     * "cinemart" each get their own text, and any other value leaves the header unchanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView llheader = (TextView) getActivity().findViewById(R.id.title);
        if (llheader != null) {
            if (MobileActivity.curMenu.equals("vod")) {
                llheader.setText(getString(R.string.vod_title_text));
                llheader.setVisibility(View.VISIBLE);
            } else if (MobileActivity.curMenu.equals("cinemart")) {
                llheader.setText(getString(R.string.cinemart_text));
                llheader.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Safe to call from any thread in the sense that off the main thread it reposts itself with
     * runOnUiThread; on the main thread it shows a centred progress dialog only if none is already
     * showing.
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
                // ProgressDialog.show with an empty title; the returned dialog replaces the shared
                // static one.
                loadingDialog = ProgressDialog.show(activity, "", getString(R.string.loading_message, true));
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Mirror of showLoadingDialog: reposts itself to the UI thread when needed and dismisses the
     * shared dialog only if it is showing, so extra calls are harmless.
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
     * Builds, but does not show, the parental code dialog: the input is masked, the positive
     * button runs the caller's listener and the negative button just dismisses. The caller must
     * keep the returned dialog, because the listener finds the EditText through it.
     */
    public static Dialog parentalDialog_EnterPass(Activity activity, CharSequence pButtonTextPositive, CharSequence pButtonTextNegative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_parental, null);
        EditText editText = view.findViewById(R.id.enterPassword);
        // Shows typed characters as dots.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        alert.setView(view)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(pButtonTextPositive, listener)
                .setNegativeButton(pButtonTextNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return alert.create();
    }

    /*This method is used to load the catagories of home page from api and store it in global array*/
    private void loadCategories(final String urlOfCatagories) {
        // Fetches the category list and, on status 0, turns every category into a GridItems with
        // its images, name and id, appends it to categoriesList and routes the list to the home
        // rows. Status 30 shows the too-many-connections dialog, which finishes the activity when
        // confirmed. Any other status, a network error or any parsing exception is ignored.
        if (urlOfCatagories != null) {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlOfCatagories, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.optInt("status") == 0) {
                                    JSONObject data = response.optJSONObject("data");
                                    // A response without "data" or "categories" makes the next
                                    // line throw; the catch below swallows it, so no rows appear.
                                    JSONArray contentList = data.optJSONArray("categories");
                                    if (contentList.length() > 0) {
                                        GridItems categories;
                                        for (int i = 0; i < contentList.length(); i++) {
                                            categories = new GridItems();
                                            JSONObject arrayIndex = contentList.optJSONObject(i);
                                            JSONArray imageList = arrayIndex.optJSONArray("images");
                                            // Each image is sorted by its size strings: 1280x720
                                            // becomes the main image, 480x720 the thumbnail and
                                            // any other size thumbnail2, with a later image of the
                                            // same kind overwriting an earlier one.
                                            for (int j = 0; j < imageList.length(); j++) {
                                                JSONObject image = imageList.optJSONObject(j);
                                                if (image.optString("width").equals("1280") && image.optString("height").equals("720")) {
                                                    categories.setImage_url(image.optString("path"));
                                                } else if (image.optString("width").equals("480") && image.optString("height").equals("720")) {
                                                    categories.setThumnbnail(image.optString("path"));
                                                } else {
                                                    categories.setThumbnail2(image.optString("path"));
                                                }
                                            }
                                            categories.setTitle(arrayIndex.optString("name"));
                                            categories.setId(arrayIndex.optString("id"));
                                            // Items are appended to the field list, so
                                            // updateCategories below sees every category from this
                                            // response.
                                            categoriesList.add(categories);
                                        }
                                        // Only reached when at least one category was parsed.
                                        updateCategories(categoriesList);
                                    }
                                } else if (response.optInt("status") == 30) {
                                    createErrorDialog1(getString(R.string.error_toomanyconnections));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Volley's DefaultRetryPolicy adds timeout × multiplier after each failed attempt, so
            // with 30000 ms, 3 retries and multiplier 1.0 the attempts wait 30, 60, 120 and 240
            // seconds.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            // Queued on the application-wide request queue; the response callbacks run on the main
            // thread.
            DemoApplication.getInstance().addToRequestQueue(jsonObjReq);
        }
    }

    /**
     * Routes each category to one fixed home row by case-insensitive substring match on its title,
     * and starts a content request for that row. The first matching branch wins, so order matters:
     * "Nigerian Drama" contains "drama" but is excluded by the first test and falls through to the
     * Nigerian series row, while "Kids Drama" would land on the drama row. Titles matching no
     * branch get no row.
     */
    private void updateCategories(ArrayList<GridItems> categoriesList) {
        if (categoriesList != null && categoriesList.size() > 0) {
            for (int i = 0; i < categoriesList.size(); i++) {
                // Both sides are lowercased, so "DRAMA", "Drama" and "drama" all match the same
                // way.
                if (categoriesList.get(i).getTitle().toLowerCase().contains("Drama".toLowerCase())
                        && !categoriesList.get(i).getTitle().toLowerCase().contains("Nigerian Drama".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvDramaViewAll, hvDrama, rlDrama);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Nollywood Movies".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvNollywoodMovieAll, hvNollyWood, rlNollyWood);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Nigerian Movies Hausa".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvNigerianHausaAll, hvNigerianHausa, rlNigerianHausa);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Nigerian Movies Yoruba".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvNigerianYorubaAll, hvNigerianYoruba, rlNigerianYoruba);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Hollywood Movies".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvHollywoodMovieAll, hvHollywood, rlHollywood);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("International Movies".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvInternationalMovieAll, hvInternational, rlInternational);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("International Series".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvInternationalSeriesAll, hvInternationalSeries, rlInternationalSeries);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Telenovelas".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvTelenovelasAll, hvTelenovelas, rlTelenovelas);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Nigerian Drama".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvNigerianSeriesAll, hvNigerianSeries, rlNigerianSeries);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Hollywood Series".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvHollywoodSeriesAll, hvHollywoodSeries, rlHollywoodSeries);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("International Series".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvInternationalSeriesAll, hvInternationalSeries, rlInternationalSeries);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Kiddies".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvKidsLiveActionAll, hvKidsLiveAction, rlKidsLiveAction);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Animation".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvAnimationsAll, hvAnimations, rlAnimations);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Sports".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvSportsAll, hvSports, rlSports);
                } else if (categoriesList.get(i).getTitle().toLowerCase().contains("Documentaries".toLowerCase())) {
                    getContentDetail(categoriesList.get(i), tvDocumentariesAll, hvDocumentaries, rlDocumentaries);
                }
            }
        }
    }


    /**
     * viewpager is null until the view has been created, which is why it is checked before
     * restarting auto-scroll.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewpager != null) {
            viewpager.startAutoScroll();
        }
    }

    /**
     * Clears the arguments so that if the view is created again after returning, onViewCreated
     * does not repeat the page redirect or the genre page.
     */
    @Override
    public void onPause() {
        super.onPause();
        setArguments(null);
    }

    /**
     * Shows a non-cancelable centred message whose button only closes it. Off the main thread it
     * reposts itself, but only while the activity is alive and not finishing; on the main thread
     * the same check decides whether the dialog is shown at all.
     */
    public void createErrorDialog(final CharSequence message) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createErrorDialog(message);
                    }
                });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                dialog.cancel();
                            }
                        }
                    });
            if (getActivity() != null && !getActivity().isFinishing()) {
                errorDialog = builder.create();
                if (errorDialog.getWindow() != null) {
                    errorDialog.getWindow().setGravity(Gravity.CENTER);
                }
                errorDialog.show();
            }
        }
    }

    /**
     * Same dialog as createErrorDialog, except that confirming it also finishes the activity; it
     * is used for status 30 responses. The whole method is skipped when there is no live activity.
     */
    public void createErrorDialog1(final CharSequence message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createErrorDialog1(message);
                        }
                    });
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    dialog.cancel();
                                    // Closing the activity is what makes this dialog terminal.
                                    getActivity().finish();
                                }
                            }
                        });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    errorDialog = builder.create();
                    if (errorDialog.getWindow() != null) {
                        errorDialog.getWindow().setGravity(Gravity.CENTER);
                    }
                    errorDialog.show();
                }
            }
        }
    }

    /**
     * Adjusts the shared activity header for this screen: the title follows
     * MobileActivity.curMenu, the search box is hidden and the header back button is reused to
     * open SearchFragment. The search page replaces whatever is in R.id.frame and is added to the
     * back stack.
     */
    public void Search() {
        if (getActivity() != null) {
            EditText et_search = (EditText) getActivity().findViewById(R.id.search_box);
            ImageView back = (ImageView) getActivity().findViewById(R.id.button_header_back);
            TextView llheader = (TextView) getActivity().findViewById(R.id.title);
            if (llheader != null) {
                if (MobileActivity.curMenu.equals("vod")) {
                    llheader.setText(getString(R.string.vod_title_text));
                    llheader.setVisibility(View.VISIBLE);
                } else if (MobileActivity.curMenu.equals("cinemart")) {
                    llheader.setText(getString(R.string.cinemart_text));
                    llheader.setVisibility(View.VISIBLE);
                }
            }
            // Both header views must exist; if either is missing the header is left as it was.
            if ((back != null) && (et_search != null)) {
                back.setVisibility(View.VISIBLE);
                et_search.setVisibility(View.INVISIBLE);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getFragmentManager() != null) {
                            SearchFragment searchFragment = new SearchFragment();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.frame, searchFragment);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }
                });

            }
        }
    }

    /**
     * Fetches the rating systems and stores each rating name with its level in the database;
     * onViewCreated calls it only when the database holds no ratings yet. These levels are what
     * ListViewClickListener compares with the user's rating id.
     */
    public void ratingList() {
        String urlWithParam = Apis.vodratinglist + MobileActivity.param;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlWithParam, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The value is not compared with anything; a response without "status"
                            // throws here and nothing is stored.
                            response.getString("status");
                            JSONObject data = response.getJSONObject("data");
                            JSONArray ratingSystems = data.getJSONArray("ratingSystems");
                            if (ratingSystems != null) {
                                // Only the first rating system is read; an empty array throws
                                // JSONException, which is swallowed.
                                JSONObject name = ratingSystems.getJSONObject(0);
                                JSONArray ratingList = name.getJSONArray("ratings");
                                for (int i = 0; i < ratingList.length(); i++) {
                                    JSONObject ratingObject = ratingList.getJSONObject(i);
                                    // One row per rating; a missing "name" or "level" stops the
                                    // loop, leaving the ratings inserted so far.
                                    dbHandler.insertRatings(ratingObject.getString("name"), ratingObject.getString("level"));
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
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Root view of this fragment, saved in onViewCreated.
     */
    private View parentView;
    private RecyclerView rvLiveTV;

    /**
     * Row containers for each home section; all are hidden in initialiseControls and shown only
     * after their data loads.
     */
    private View rlTodayPick, rlLiveTV, rlDrama, rlNollyWood, rlNigerianHausa, rlNigerianYoruba, rlHollywood,
            rlInternational, rlTelenovelas, rlNigerianSeries, rlHollywoodSeries, rlInternationalSeries,
            rlKidsLiveAction, rlAnimations, rlSports, rlDocumentaries;
    /**
     * Section headings; moveToViewAll passes the heading text on as the category title.
     */
    private TextView tvTodayPick, tvLiveTV, tvDrama, tvNollyWood, tvNigerianHausa, tvNigerianYoruba, tvHollywood,
            tvInternational, tvTelenovelas, tvNigerianSeries, tvHollywoodSeries, tvInternationalSeries,
            tvKidsLiveAction, tvAnimations, tvSports, tvDocumentaries;
    /**
     * "View all" links; getContentDetail stores the category id in each tag, and moveToViewAll
     * builds the list URL from it.
     */
    private TextView tvTodayViewAll, tvLiveTvViewAll, tvDramaViewAll, tvNollywoodMovieAll, tvNigerianHausaAll,
            tvNigerianYorubaAll, tvHollywoodMovieAll, tvInternationalMovieAll, tvTelenovelasAll,
            tvNigerianSeriesAll, tvHollywoodSeriesAll, tvInternationalSeriesAll, tvKidsLiveActionAll,
            tvAnimationsAll, tvSportsAll, tvDocumentariesAll;
    /**
     * Horizontal item strips; getContentDetail stores the item list in each tag, and the click
     * handlers read it back from there.
     */
    private HorizontalView hvTodayPick, hvDrama, hvNollyWood, hvNigerianHausa, hvNigerianYoruba, hvHollywood,
            hvInternational, hvTelenovelas, hvNigerianSeries, hvHollywoodSeries, hvInternationalSeries, hvKidsLiveAction,
            hvAnimations, hvSports, hvDocumentaries;
    /**
     * Cleared at the start of every live TV response and refilled with the channels from it.
     */
    private ArrayList<GridItems> ipTvChannelsArrayList = new ArrayList<>();
    /**
     * Cleared and refilled on a worker thread in TodayPickTask, then read on the UI thread by
     * onPostExecute and by the row's click handlers.
     */
    private ArrayList<GridItems> todayPickList = new ArrayList<>();
    /**
     * Subscription prompt: hidden at start and shown unless the subscription check reports the
     * user as subscribed.
     */
    private LinearLayout llSubscribeMenu;

    /**
     * Finds every view used by this screen, sizes the banner, gives the live TV list a horizontal
     * layout and hides every row, so only rows whose requests return items are ever shown.
     */
    public void initialiseControls(View view) {
        prev_banner = (ImageView) view.findViewById(R.id.prev_banner);
        next_banner = (ImageView) view.findViewById(R.id.next_banner);
        Text_vod_error = (TextView) view.findViewById(R.id.vod_message);
        // The "no content" message text is set up front.
        Text_vod_error.setText(R.string.error_no_vod);

        llSubscribeMenu = view.findViewById(R.id.llAppMenu);
        rlTodayPick = view.findViewById(R.id.rlTodayPick);
        rlLiveTV = view.findViewById(R.id.rlLiveTV);
        rlDrama = view.findViewById(R.id.rlDrama);
        rlNollyWood = view.findViewById(R.id.rlNollyWood);
        rlNigerianHausa = view.findViewById(R.id.rlNigerianHausa);
        rlNigerianYoruba = view.findViewById(R.id.rlNigerianYoruba);
        rlHollywood = view.findViewById(R.id.rlHollywood);
        rlInternational = view.findViewById(R.id.rlInternational);
        rlTelenovelas = view.findViewById(R.id.rlTelenovelas);
        rlNigerianSeries = view.findViewById(R.id.rlNigerianSeries);
        rlHollywoodSeries = view.findViewById(R.id.rlHollywoodSeries);
        rlInternationalSeries = view.findViewById(R.id.rlInternationalSeries);
        rlKidsLiveAction = view.findViewById(R.id.rlKidsLiveAction);
        rlAnimations = view.findViewById(R.id.rlAnimations);
        rlSports = view.findViewById(R.id.rlSports);
        rlDocumentaries = view.findViewById(R.id.rlDocumentaries);
        tvTodayPick = view.findViewById(R.id.tvTodayPick);
        tvLiveTV = view.findViewById(R.id.tvLiveTV);
        tvDrama = view.findViewById(R.id.tvDrama);
        tvNollyWood = view.findViewById(R.id.tvNollyWood);
        tvNigerianHausa = view.findViewById(R.id.tvNigerianHausa);
        tvNigerianYoruba = view.findViewById(R.id.tvNigerianYoruba);
        tvHollywood = view.findViewById(R.id.tvHollywood);
        tvInternational = view.findViewById(R.id.tvInternational);
        tvTelenovelas = view.findViewById(R.id.tvTelenovelas);
        tvNigerianSeries = view.findViewById(R.id.tvNigerianSeries);
        tvHollywoodSeries = view.findViewById(R.id.tvHollywoodSeries);
        tvInternationalSeries = view.findViewById(R.id.tvInternationalSeries);
        tvKidsLiveAction = view.findViewById(R.id.tvKidsLiveAction);
        tvAnimations = view.findViewById(R.id.tvAnimations);
        tvSports = view.findViewById(R.id.tvSports);
        tvDocumentaries = view.findViewById(R.id.tvDocumentaries);
        tvTodayViewAll = view.findViewById(R.id.tvTodayViewAll);
        tvLiveTvViewAll = view.findViewById(R.id.tvLiveTvViewAll);
        tvDramaViewAll = view.findViewById(R.id.tvDramaViewAll);
        tvNollywoodMovieAll = view.findViewById(R.id.tvNollywoodMovieAll);
        tvNigerianHausaAll = view.findViewById(R.id.tvNigerianHausaAll);
        tvNigerianYorubaAll = view.findViewById(R.id.tvNigerianYorubaAll);
        tvHollywoodMovieAll = view.findViewById(R.id.tvHollywoodMovieAll);
        tvInternationalMovieAll = view.findViewById(R.id.tvInternationalMovieAll);
        tvTelenovelasAll = view.findViewById(R.id.tvTelenovelasAll);
        tvNigerianSeriesAll = view.findViewById(R.id.tvNigerianSeriesAll);
        tvHollywoodSeriesAll = view.findViewById(R.id.tvHollywoodSeriesAll);
        tvInternationalSeriesAll = view.findViewById(R.id.tvInternationalSeriesAll);
        tvKidsLiveActionAll = view.findViewById(R.id.tvKidsLiveActionAll);
        tvAnimationsAll = view.findViewById(R.id.tvAnimationsAll);
        tvSportsAll = view.findViewById(R.id.tvSportsAll);
        tvDocumentariesAll = view.findViewById(R.id.tvDocumentariesAll);
        hvTodayPick = view.findViewById(R.id.hvTodayPick);
        rvLiveTV = view.findViewById(R.id.rvLiveTV);
        hvDrama = view.findViewById(R.id.hvDrama);
        hvNollyWood = view.findViewById(R.id.hvNollyWood);
        hvNigerianHausa = view.findViewById(R.id.hvNigerianHausa);
        hvNigerianYoruba = view.findViewById(R.id.hvNigerianYoruba);
        hvHollywood = view.findViewById(R.id.hvHollywood);
        hvInternational = view.findViewById(R.id.hvInternational);
        hvTelenovelas = view.findViewById(R.id.hvTelenovelas);
        hvNigerianSeries = view.findViewById(R.id.hvNigerianSeries);
        hvHollywoodSeries = view.findViewById(R.id.hvHollywoodSeries);
        hvInternationalSeries = view.findViewById(R.id.hvInternationalSeries);
        hvKidsLiveAction = view.findViewById(R.id.hvKidsLiveAction);
        hvAnimations = view.findViewById(R.id.hvAnimations);
        hvSports = view.findViewById(R.id.hvSports);
        hvDocumentaries = view.findViewById(R.id.hvDocumentaries);
        viewpager = view.findViewById(R.id.viewpager);
        // Banner height comes from MobileActivity.setBannerHeight, which onConfigurationChanged
        // also calls so the height follows rotation.
        viewpager.setLayoutParams(MobileActivity.setBannerHeight(getContext(), viewpager.getLayoutParams()));
        // Live TV channels scroll horizontally in a single line.
        rvLiveTV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Hidden until getUserSubscription decides whether to show it.
        llSubscribeMenu.setVisibility(View.GONE);
        rlTodayPick.setVisibility(View.GONE);
        hvTodayPick.setVisibility(View.GONE);
        rlLiveTV.setVisibility(View.GONE);
        rvLiveTV.setVisibility(View.GONE);
        rlDrama.setVisibility(View.GONE);
        hvDrama.setVisibility(View.GONE);
        rlNollyWood.setVisibility(View.GONE);
        hvNollyWood.setVisibility(View.GONE);
        rlNigerianHausa.setVisibility(View.GONE);
        hvNigerianHausa.setVisibility(View.GONE);
        rlNigerianYoruba.setVisibility(View.GONE);
        hvNigerianYoruba.setVisibility(View.GONE);
        rlHollywood.setVisibility(View.GONE);
        hvHollywood.setVisibility(View.GONE);
        rlInternational.setVisibility(View.GONE);
        hvInternational.setVisibility(View.GONE);
        rlTelenovelas.setVisibility(View.GONE);
        hvTelenovelas.setVisibility(View.GONE);
        rlNigerianSeries.setVisibility(View.GONE);
        hvNigerianSeries.setVisibility(View.GONE);
        rlHollywoodSeries.setVisibility(View.GONE);
        hvHollywoodSeries.setVisibility(View.GONE);
        rlInternationalSeries.setVisibility(View.GONE);
        hvInternationalSeries.setVisibility(View.GONE);
        rlKidsLiveAction.setVisibility(View.GONE);
        hvKidsLiveAction.setVisibility(View.GONE);
        rlAnimations.setVisibility(View.GONE);
        hvAnimations.setVisibility(View.GONE);
        rlSports.setVisibility(View.GONE);
        hvSports.setVisibility(View.GONE);
        rlDocumentaries.setVisibility(View.GONE);
        hvDocumentaries.setVisibility(View.GONE);
    }

    /**
     * Requests the new-release list for the Today Pick row and hands the whole response as a
     * string to TodayPickTask. On Honeycomb and later the task runs on the thread pool, so it can
     * run alongside BannerJsonParsing instead of queueing behind it.
     */
    public void NewReleaseParsing(String url) {
        if (url != null) {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // String.valueOf reserialises the JSONObject; the task parses it
                                // again off the main thread.
                                new TodayPickTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(response));
                            } else {
                                new TodayPickTask().execute(String.valueOf(response));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
            DemoApplication.getInstance().addToRequestQueue(jsonObjReq);
        }
    }


    /**
     * Requests the same new-release URL as NewReleaseParsing, as a separate request, and passes
     * the response to BannerJsonParsing to fill the carousel.
     */
    public void setBannerItems() {
        String urlWithParams = Apis.vodnewreleases + MobileActivity.param
                + "&page=1&pageSize=10&shows=1";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(urlWithParams, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new BannerJsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(response));
                        } else {
                            new BannerJsonParsing().execute(new String[]{String.valueOf(response)});
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Argument keys read in onViewCreated: "catId" holds the genre id, "genre" the flag that opens
     * the genre page, and PageNum matches the "pageNum" literal that redirectToPage is fed from.
     */
    public static final String CATID = "catId";
    public static final String isGenre = "genre";
    public static final String PageNum = "pageNum";
    /**
     * Set in onAttach; used to resolve indicator colours in the page-change listener.
     */
    private Context mContext;


    /**
     * Required by CustomClickListener; here it does nothing.
     */
    @Override
    public void showDialog() {
    }

    /**
     * Parses a banner response on a worker thread into bannerArray, then binds the carousel on the
     * UI thread. Because doInBackground clears and refills the shared list, only the latest
     * response's items remain.
     */
    private class BannerJsonParsing extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... data) {
            if (bannerArray != null) {
                // Cleared before parsing so a failed parse leaves only the items read before the
                // failure, not old banners mixed with new ones.
                bannerArray.clear();
            }
            try {
                JSONObject jsonObject = new JSONObject(data[0]);
                // getInt throws when "status" is missing, which ends parsing with an empty list.
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        JSONArray jsonArray = dataObject.getJSONArray("contentList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject content = jsonArray.getJSONObject(i);
                            GridItems gridItms = new GridItems();
                            JSONArray categoryid = content.getJSONArray("categoryIds");
                            if (Integer.parseInt(content.getString("episode")) > 0) {
                                // replaceAll with [^\p{ASCII}] removes every character outside
                                // ASCII, e.g. "Café" becomes "Caf".
                                gridItms.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            } else {
                                gridItms.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            }
                            JSONArray banner = content.getJSONArray("images");
                            for (int k = 0; k < banner.length(); k++) {
                                JSONObject image = banner.getJSONObject(k);
                                // Same size rules as in loadCategories: 1280x720 main image,
                                // 480x720 thumbnail, any other size thumbnail2.
                                if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                    gridItms.setImage_url(image.getString("path"));
                                } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                    gridItms.setThumnbnail(image.getString("path"));
                                } else {
                                    gridItms.setThumbnail2(image.getString("path"));
                                }
                            }
                            gridItms.setId(content.getString("id"));
                            gridItms.setDescription(content.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                            gridItms.setDirector(content.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                            gridItms.setTime(content.getString("runTime"));
                            gridItms.setYear(content.getString("releaseYear"));
                            gridItms.setCast(content.getString("actors"));
                            gridItms.setTokens(content.getString("tokens"));
                            gridItms.setSub_time(content.getString("subscriptionTime"));
                            // setRating stores the JSON "rated" value and setRated the "rating"
                            // value; ListViewClickListener looks up the parental level from
                            // getRated.
                            gridItms.setRating(content.getString("rated"));
                            gridItms.setRated(content.getString("rating"));
                            gridItms.setHasTrailer(content.getString("hasTrailer"));
                            // Banner items are marked with advertisement value 0.
                            gridItms.setAdvertisement(0);
                            // Each category id string is wrapped in a CategoryIds object; an empty
                            // "categoryIds" array gives an empty list.
                            int length = categoryid.length();
                            String[] cat_ids = new String[length];
                            ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                            if (length > 0) {
                                for (int j = 0; j < length; j++) {
                                    cat_ids[j] = categoryid.getString(j);
                                    CategoryIds categoryIdsObj = new CategoryIds();
                                    categoryIdsObj.setId(cat_ids[j]);
                                    categoryIds.add(categoryIdsObj);
                                }
                            }
                            gridItms.setCategoryIds(categoryIds);
                            // Gson turns the same list into a JSON array string with one object
                            // per id, kept alongside the object list.
                            Gson gson = new Gson();
                            gridItms.setCategories(gson.toJson(categoryIds).toString());
                            // Series fields are optional: they are set only when the key exists,
                            // so films leave them unset.
                            if (content.has("season")) {
                                gridItms.setSeason(content.getString("season"));
                            }
                            if (content.has("episode")) {
                                gridItms.setEpisode(content.getString("episode"));
                            }
                            if (content.has("episodeTitle")) {
                                gridItms.setEpisodetitle(content.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                            }
                            if (content.has("intro")) {
                                gridItms.setIntro(content.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                            }
                            // "locked" is required; if it is missing, getString throws and this
                            // item and all later ones are dropped.
                            gridItms.setLocked(content.getString("locked"));
                            bannerArray.add(gridItms);
                        }
                    }
                } else if (status == 30) {
                    // Called from the worker thread; createErrorDialog1 reposts itself to the UI
                    // thread.
                    createErrorDialog1(getString(R.string.error_toomanyconnections));
                }
            } catch (JSONException e) {
            } catch (ConcurrentModificationException e) {
                // Do nothing
            } catch (OutOfMemoryError e) {
                //Do nothing
            }
            return null;
        }

        /**
         * Runs on the UI thread: binds a new ViewpagerAdapter over bannerArray, sets up the
         * indicator lines and arrows, starts auto-scrolling from the first page, and hides the
         * pager and both arrows when no banners were parsed.
         */
        protected void onPostExecute(String file_url) {
            if (activity != null) {
                // The adapter receives the fragment, the context, the banner list and the user's
                // rating id.
                adapter = new ViewpagerAdapter(SuperTVHomeFragment.this, activity, bannerArray, getActivity(), DemoApplication.getInstance().getRatingId());
                viewpager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Attaches indicator handling each time a banner response is bound.
                viewLinesOnCarousel(parentView);
                // The pager starts on page 0, so there is nothing before it.
                prev_banner.setVisibility(View.GONE);
                next_banner.setVisibility(View.VISIBLE);
            }

            viewpager.setVisibility(View.VISIBLE);
            viewpager.setInterval(ANIM_VIEWPAGER_DELAY_USER_VIEW);
            viewpager.startAutoScroll();

            // Always restarts at the first banner after a refresh.
            viewpager.setCurrentItem(0);
            if (bannerArray.size() <= 0) {
                viewpager.setVisibility(View.INVISIBLE);
                prev_banner.setVisibility(View.GONE);
                next_banner.setVisibility(View.GONE);
            }
        }
    }

    private void viewLinesOnCarousel(View view) {

        final View viewLine1 = view.findViewById(R.id.viewLine1);
        final View viewLine2 = view.findViewById(R.id.viewLine2);
        final View viewLine3 = view.findViewById(R.id.viewLine3);
        final View viewLine4 = view.findViewById(R.id.viewLine4);

        // All four lines must be present in the layout; otherwise the indicators and their
        // listeners are skipped entirely.
        if (viewLine1 != null && viewLine2 != null && viewLine3 != null && viewLine4 != null) {

            // Everything starts hidden, so a zero count leaves all four lines hidden.
            viewLine1.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
            viewLine3.setVisibility(View.GONE);
            viewLine4.setVisibility(View.GONE);

            if (adapter != null && adapter.getCount() > 0) {
                if (adapter.getCount() > 3) {
                    viewLine1.setVisibility(View.VISIBLE);
                    viewLine2.setVisibility(View.VISIBLE);
                    viewLine3.setVisibility(View.VISIBLE);
                    viewLine4.setVisibility(View.VISIBLE);
                } else if (adapter.getCount() == 1) {
                    viewLine1.setVisibility(View.VISIBLE);
                    viewLine2.setVisibility(View.GONE);
                    viewLine3.setVisibility(View.GONE);
                    viewLine4.setVisibility(View.GONE);
                } else if (adapter.getCount() == 2) {
                    viewLine1.setVisibility(View.VISIBLE);
                    viewLine2.setVisibility(View.VISIBLE);
                    viewLine3.setVisibility(View.GONE);
                    viewLine4.setVisibility(View.GONE);
                } else if (adapter.getCount() == 3) {
                    viewLine1.setVisibility(View.VISIBLE);
                    viewLine2.setVisibility(View.VISIBLE);
                    viewLine3.setVisibility(View.VISIBLE);
                    viewLine4.setVisibility(View.GONE);
                }
            }

            // Added to the pager on every call, so each banner refresh adds one more listener.
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        case 0:
                            viewLine1.setBackgroundColor(mContext.getResources().getColor(R.color.red_color));
                            viewLine2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine4.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            break;
                        case 1:
                            viewLine1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine2.setBackgroundColor(mContext.getResources().getColor(R.color.red_color));
                            viewLine3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine4.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            break;
                        case 2:
                            viewLine1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine3.setBackgroundColor(mContext.getResources().getColor(R.color.red_color));
                            viewLine4.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            break;
                        // Any page from 3 upward highlights the last line.
                        default:
                            viewLine1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine4.setBackgroundColor(mContext.getResources().getColor(R.color.red_color));
                            break;
                    }
                    // The previous arrow is hidden on the first page and the next arrow on the
                    // last one, measured by bannerArray's size; for a single banner, position 0
                    // matches the first test, so the next arrow stays visible.
                    if (position == 0) {
                        // left side is hold
                        prev_banner.setVisibility(View.GONE);
                        next_banner.setVisibility(View.VISIBLE);
                    } else if (position == (bannerArray.size() - 1)) {
                        // right side is hold
                        next_banner.setVisibility(View.GONE);
                        prev_banner.setVisibility(View.VISIBLE);
                    } else {
                        next_banner.setVisibility(View.VISIBLE);
                        prev_banner.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Each line jumps to its page only when the adapter has that many pages, so taps on
            // lines for missing pages do nothing.
            viewLine1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adapter.getCount() > 0) {
                        viewpager.setCurrentItem(0);
                    }
                }
            });
            viewLine2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getCount() > 1) {
                        viewpager.setCurrentItem(1);
                    }
                }
            });
            viewLine3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getCount() > 2) {
                        viewpager.setCurrentItem(2);
                    }
                }
            });
            viewLine4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getCount() > 3) {
                        viewpager.setCurrentItem(3);
                    }
                }
            });
        }
    }

    /**
     * Parses a new-release response for the Today Pick row on a worker thread. It fills
     * todayPickList much like BannerJsonParsing fills the banners, but also saves every item in
     * the database under the user's server name with the tag "new", and swallows every exception.
     */
    private class TodayPickTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... data) {
            // Cleared first so the row holds only the latest response.
            if (todayPickList != null) {
                todayPickList.clear();
            }
            try {
                JSONObject jsonObject = new JSONObject(data[0]);
                int status = jsonObject.getInt("status");
                if (status == 0) {
                    // Unlike the banner parser, a missing "data" object throws here and is caught
                    // below, leaving the row empty.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = dataObject.getJSONArray("contentList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject content = jsonArray.getJSONObject(i);
                        JSONArray banner = content.getJSONArray("images");
                        GridItems gridItms = new GridItems();
                        JSONArray categoryid = content.getJSONArray("categoryIds");
                        if (Integer.parseInt(content.getString("episode")) > 0) {
                            gridItms.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        } else {
                            gridItms.setTitle(content.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        for (int k = 0; k < banner.length(); k++) {
                            JSONObject image = banner.getJSONObject(k);
                            if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                gridItms.setImage_url(image.getString("path"));
                            } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                gridItms.setThumnbnail(image.getString("path"));
                            } else {
                                gridItms.setThumbnail2(image.getString("path"));
                            }
                        }
                        gridItms.setId(content.getString("id"));
                        gridItms.setDescription(content.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        gridItms.setDirector(content.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        gridItms.setTime(content.getString("runTime"));
                        gridItms.setYear(content.getString("releaseYear"));
                        gridItms.setCast(content.getString("actors"));
                        gridItms.setTokens(content.getString("tokens"));
                        gridItms.setSub_time(content.getString("subscriptionTime"));
                        gridItms.setRating(content.getString("rated"));
                        gridItms.setRated(content.getString("rating"));
                        gridItms.setHasTrailer(content.getString("hasTrailer"));
                        // Category ids are wrapped and serialised as in BannerJsonParsing.
                        int length = categoryid.length();
                        String[] cat_ids = new String[length];
                        ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                        if (length > 0) {
                            for (int j = 0; j < length; j++) {
                                cat_ids[j] = categoryid.getString(j);
                                CategoryIds categoryIdsObj = new CategoryIds();
                                categoryIdsObj.setId(cat_ids[j]);
                                categoryIds.add(categoryIdsObj);
                            }
                        }
                        gridItms.setCategoryIds(categoryIds);
                        Gson gson = new Gson();
                        gridItms.setCategories(gson.toJson(categoryIds).toString());
                        if (content.has("season")) {
                            gridItms.setSeason(content.getString("season"));
                        }
                        if (content.has("episode")) {
                            gridItms.setEpisode(content.getString("episode"));
                        }
                        if (content.has("episodeTitle")) {
                            gridItms.setEpisodetitle(content.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        if (content.has("intro")) {
                            gridItms.setIntro(content.getString("intro").replaceAll("[^\\p{ASCII}]", ""));
                        }
                        // A missing "locked" ends parsing for this and all later items; items
                        // already added stay in the list.
                        gridItms.setLocked(content.getString("locked"));
                        todayPickList.add(gridItms);
                        // The database write happens on the worker thread for each item as it is
                        // parsed.
                        dbHandler.setVodData(gridItms, Global.getUser().getServerUsername(), "new");
                    }
                } else if (status == 30) {
                    // createErrorDialog1 moves itself onto the UI thread.
                    createErrorDialog1(getString(R.string.error_toomanyconnections));
                }
            } catch (Exception e) {
                // error parsing json
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Shows the row with a GridAdapter over the list when at least one item was parsed,
         * otherwise keeps it hidden.
         */
        protected void onPostExecute(String file_url) {
            if (todayPickList.size() > 0) {
                rlTodayPick.setVisibility(View.VISIBLE);
                hvTodayPick.setVisibility(View.VISIBLE);
                // The user's rating id is passed so the adapter can apply parental rules to items.
                GridAdapter vodGridAdap = new GridAdapter(activity, todayPickList, DemoApplication.getInstance().getRatingId());
                hvTodayPick.setAdapter(vodGridAdap);
            } else {
                rlTodayPick.setVisibility(View.GONE);
                hvTodayPick.setVisibility(View.GONE);
            }
        }

    }

    private void loadLiveTV() {
        showLoadingDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, Apis.iptvChannelsUrl + MobileActivity.param + "&network=" + MobileActivity.NETWORK, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoadingDialog();
                        ipTvChannelsArrayList.clear();
                        try {
                            // "data" is read before the status check, so a response without it
                            // throws and is ignored as a whole.
                            JSONObject data = response.getJSONObject("data");
                            int status = response.getInt("status");
                            if (status == 0) {
                                JSONArray channelsArray = data.getJSONArray("channels");
                                // An empty channel array hides the row; the refresh settings below
                                // are still stored.
                                if (channelsArray != null && channelsArray.length() > 0) {
                                    rlLiveTV.setVisibility(View.VISIBLE);
                                    rvLiveTV.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < channelsArray.length(); i++) {
                                        JSONObject channels = channelsArray.getJSONObject(i);
                                        GridItems gridItms = new GridItems();
                                        gridItms.setTitle(channels.getString("name"));
                                        gridItms.setChannelicon("https://" + Global.getHostname() + channels.getString("icon"));
                                        gridItms.setBanner("https://" + Global.getHostname() + channels.getString("banner"));
                                        gridItms.setPreview("https://" + Global.getHostname() + channels.getString("preview"));
                                        gridItms.setId(channels.getString("id"));
                                        gridItms.setWatermark("https://" + Global.getHostname() + channels.getString("watermark"));
                                        gridItms.setChannelNumber(channels.getInt("number"));
                                        ipTvChannelsArrayList.add(gridItms);
                                        // Each channel is also written to the IP TV channels table
                                        // for the current server user.
                                        dbHandler.insertIptvChannels(gridItms, "table_iptv_channels", Global.getUser().getServerUsername(), "iptv");
                                    }
                                    if (getContext() != null) {
                                        // The full list is passed but the adapter is given a count
                                        // of at most 10: 25 channels show 10, 4 channels show 4.
                                        LiveTvAdapter adapter = new LiveTvAdapter(getContext(), ipTvChannelsArrayList, SuperTVHomeFragment.this,
                                                ipTvChannelsArrayList.size() > 10 ? 10 : ipTvChannelsArrayList.size());
                                        rvLiveTV.setAdapter(adapter);
                                    }
                                    // Load other IP TV Channels
                                    loadOtherChannels();
                                    // Update Time-Stamp of IP TV Channels
                                    dbHandler.insertUpdateTimestamp(String.valueOf((System.currentTimeMillis() / 1000L)),
                                            Global.getUser().getServerUsername(), "iptv_timestamp");
                                } else {
                                    rlLiveTV.setVisibility(View.GONE);
                                    rvLiveTV.setVisibility(View.GONE);
                                }
                                // A missing "settings" object throws after the channels have been
                                // stored, so only the refresh times are lost.
                                JSONObject settings = data.getJSONObject("settings");
                                dbHandler.insertBannerRefreshTime(settings.getInt("bannerRefresh"),
                                        settings.getInt("previewRefresh"), Global.getUser().getServerUsername());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
            }
        });

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        // Volley tags let requests sharing this tag be cancelled together with cancelAll(tag).
        DemoApplication.getInstance().addToRequestQueue(jsonObjReq, "org.calribex.iptvChannelsRequest");
    }

    private void loadOtherChannels() {
    }

    /**
     * Called by LiveTvAdapter when a channel is tapped.
     */
    @Override
    public void onChannelClick(GridItems channels) {

        if (channels.isDeeplink()) {
            channels.getUrl();
        } else {
            // For ordinary channels the player statics in Global are filled with this channel's
            // title, logo and watermark before the parental check runs, so they already describe
            // this channel when ContentVerification uses the channel id.
            Global.hasData = true;
            Global.hasDataLogo = true;
            Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
            Global.showTitle = channels.getTitle();
            Global.channelName = channels.getTitle();
            Global.showDescription = channels.getDescription();
            Global.LogoUrl = channels.getChannelicon();
            Global.LogoUrl2 = channels.getChannelicon();
            Global.waterMark = channels.getWatermark();
            ContentVerification verification = new ContentVerification(getContext(), false);
            verification.checkParentalLock(channels.getId());
        }
    }

    /**
     * Wires the headings, view-all links and item strips. Every category handler reads its list
     * from the HorizontalView tag, so a tap before that row's data arrives fails the instanceof
     * test and does nothing.
     */
    private void clickListeners() {
        tvLiveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the IP TV menu needs MobileActivity; under any other activity the tap is
                // ignored.
                if (getActivity() instanceof MobileActivity) {
                    ((MobileActivity) getActivity()).onClickIptvMenu();
                }
            }
        });

        // Today Pick's view-all uses the fixed new-release URL rather than a tag, and does nothing
        // while the list is empty.
        tvTodayViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (todayPickList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Apis.vodnewreleases + MobileActivity.param);
                    bundle.putString("title", "HomePage");
                    bundle.putString("categoryTitle", tvTodayPick.getText().toString());
                    VodContentList vodContentList = new VodContentList();
                    vodContentList.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.frame, vodContentList);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
        // Today Pick taps index todayPickList directly instead of reading a tag.
        hvTodayPick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ListViewClickListener(i, todayPickList, null);
            }
        });

        tvLiveTvViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the heading's handler so both open the IP TV menu.
                tvLiveTV.performClick();
            }
        });
        tvDramaViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tag-based view-all: the list proves data has arrived, and moveToViewAll takes
                // the category id from the link's own tag.
                if (hvDrama.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvDrama.getTag();
                    moveToViewAll(gridItems, tvDrama, tvDramaViewAll);
                }
            }
        });
        tvNollywoodMovieAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvNollyWood.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvNollyWood.getTag();
                    moveToViewAll(gridItems, tvNollyWood, tvNollywoodMovieAll);
                }
            }
        });
        tvNigerianHausaAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvNigerianHausa.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvNigerianHausa.getTag();
                    moveToViewAll(gridItems, tvNigerianHausa, tvNigerianHausaAll);
                }
            }
        });
        tvNigerianYorubaAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvNigerianYoruba.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvNigerianYoruba.getTag();
                    moveToViewAll(gridItems, tvNigerianYoruba, tvNigerianYorubaAll);
                }
            }
        });
        tvHollywoodMovieAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvHollywood.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvHollywood.getTag();
                    moveToViewAll(gridItems, tvHollywood, tvHollywoodMovieAll);
                }
            }
        });
        tvInternationalMovieAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvInternational.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvInternational.getTag();
                    moveToViewAll(gridItems, tvInternational, tvInternationalMovieAll);
                }
            }
        });
        tvTelenovelasAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvTelenovelas.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvTelenovelas.getTag();
                    moveToViewAll(gridItems, tvTelenovelas, tvTelenovelasAll);
                }
            }
        });
        tvNigerianSeriesAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvNigerianSeries.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvNigerianSeries.getTag();
                    moveToViewAll(gridItems, tvNigerianSeries, tvNigerianSeriesAll);
                }
            }
        });
        tvHollywoodSeriesAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvHollywoodSeries.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvHollywoodSeries.getTag();
                    moveToViewAll(gridItems, tvHollywoodSeries, tvHollywoodSeriesAll);
                }
            }
        });
        tvInternationalSeriesAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvInternationalSeries.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvInternationalSeries.getTag();
                    moveToViewAll(gridItems, tvInternationalSeries, tvInternationalSeriesAll);
                }
            }
        });
        tvKidsLiveActionAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvKidsLiveAction.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvKidsLiveAction.getTag();
                    moveToViewAll(gridItems, tvKidsLiveAction, tvKidsLiveActionAll);
                }
            }
        });
        tvAnimationsAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvAnimations.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvAnimations.getTag();
                    moveToViewAll(gridItems, tvAnimations, tvAnimationsAll);
                }
            }
        });
        tvSportsAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvSports.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvSports.getTag();
                    moveToViewAll(gridItems, tvSports, tvSportsAll);
                }
            }
        });
        tvDocumentariesAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvDocumentaries.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvDocumentaries.getTag();
                    moveToViewAll(gridItems, tvDocumentaries, tvDocumentariesAll);
                }
            }
        });

        // Tag-based item tap: the list from the tag is indexed by the tapped position, with null
        // and empty lists ignored.
        hvDrama.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (hvDrama.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvDrama.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvNollyWood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvNollyWood.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvNollyWood.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvNigerianHausa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvNigerianHausa.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvNigerianHausa.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvNigerianYoruba.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvNigerianYoruba.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvNigerianYoruba.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvHollywood.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvHollywood.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvHollywood.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvInternational.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvInternational.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvInternational.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvTelenovelas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvTelenovelas.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvTelenovelas.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvNigerianSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvNigerianSeries.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvNigerianSeries.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvHollywoodSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvHollywoodSeries.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvHollywoodSeries.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvInternationalSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvInternationalSeries.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvInternationalSeries.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvKidsLiveAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvKidsLiveAction.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvKidsLiveAction.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvAnimations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvAnimations.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvAnimations.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvSports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvSports.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvSports.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
        hvDocumentaries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if (hvDocumentaries.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvDocumentaries.getTag();
                    if (gridItems != null && gridItems.size() > 0) {
                        ListViewClickListener(i, gridItems, null);
                    }
                }
            }
        });
    }

    /**
     * Opens the full category list over this screen. The URL takes the category id from the link's
     * tag, e.g. tag "12" gives "...&categoryID=12", and the heading text travels as
     * "categoryTitle"; an empty list opens nothing.
     */
    private void moveToViewAll(ArrayList<GridItems> gridItems, TextView tvCategoryName, TextView tvViewAll) {
        if (gridItems.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=" + tvViewAll.getTag());
            bundle.putString("title", "HomePage");
            bundle.putString("categoryTitle", tvCategoryName.getText().toString());
            VodContentList vodContentList = new VodContentList();
            vodContentList.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame, vodContentList);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Opens the detail page for the item at pos. If parental control is on and the user's rating
     * id is at or below the item's rating level, it asks for a code, checks it on a worker thread
     * and continues only when it is accepted; otherwise it continues directly. Either way,
     * episodes sharing the item's title are copied and passed to the episode form of ShareData
     * when the item has a positive episode count.
     */
    public void ListViewClickListener(int pos, ArrayList<GridItems> imageArray, final ArrayList<GridItems> episodes) {
        final String bannerimage = imageArray.get(pos).getImage_url();
        final String title = imageArray.get(pos).getTitle();
        final String description = imageArray.get(pos).getDescription();
        final String release_year = imageArray.get(pos).getYear();
        final String time = imageArray.get(pos).getTime();
        final String cast = imageArray.get(pos).getCast();
        final String director = imageArray.get(pos).getDirector();
        final String subscription_time = imageArray.get(pos).getSub_time();
        final String tokens = imageArray.get(pos).getTokens();
        final String id = imageArray.get(pos).getId();
        final String rating = imageArray.get(pos).getRating();
        final String hasTrailer = imageArray.get(pos).getHasTrailer();
        final String rated = imageArray.get(pos).getRated();
        final String season = imageArray.get(pos).getSeason();
        // The episode title is read but not kept; the copies below take it from each episode
        // instead.
        imageArray.get(pos).getEpisodetitle();
        final String episodeCount = imageArray.get(pos).getEpisode();
        final String thumbnail = imageArray.get(pos).getThumnbnail();
        final String thumbnail2 = imageArray.get(pos).getThumbnail2();
        final ArrayList<CategoryIds> catIds = imageArray.get(pos).getCategoryIds();

        // The level comes from the rating table filled by ratingList, keyed by the item's getRated
        // value. Example: rating id 2 with item level 4 gives 2 <= 4, so the code dialog appears;
        // rating id 5 with level 4 opens the item directly.
        if (DemoApplication.getInstance().isEnabled()
                && DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(imageArray.get(pos).getRated()))) {
            parentalDialog = SuperTVHomeFragment.parentalDialog_EnterPass(
                    getActivity(),
                    getText(R.string.parental_entercode_confirm),
                    getText(R.string.parental_entercode_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The code is read only when the button is pressed, through the dialog
                            // kept in parentalDialog.
                            pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                            // Shown on the UI thread here and hidden from the worker below, which
                            // hideLoadingDialog handles by reposting itself.
                            SuperTVHomeFragment.this.showLoadingDialog();
                            (new Thread(new Runnable() {
                                public void run() {
                                    // Starts false, so a failed or throwing check counts as a
                                    // rejected code.
                                    boolean status = false;
                                    try {
                                        status = ParentalUtils.getStatus(pCode
                                                , Global.getProvider()
                                                , Global.getUser().getServerUsername()
                                                , Global.getUser().getServerPassword()
                                                , Global.deviceType
                                                , Global.deviceId);
                                    } catch (Exception e) {
                                    }
                                    // Hidden before the result is handled, whatever it is.
                                    SuperTVHomeFragment.this.hideLoadingDialog();
                                    if (status) {
                                        // ShareData is built on the UI thread because it is given
                                        // the activity and starts UI work.
                                        SuperTVHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Groups episodes by title. Example: episodes titled
                                                    // A, A, B give {A: [e1, e2], B: [e3]}; tapping an
                                                    // item titled A with episode count "3" copies the
                                                    // two A episodes.
                                                    Map<String, List<GridItems>> categoryListNew = new HashMap<String, List<GridItems>>();
                                                    if (episodes != null) {
                                                        for (GridItems msg : episodes) {
                                                            if (!categoryListNew.containsKey(msg.getTitle())) {
                                                                categoryListNew.put(msg.getTitle(), new ArrayList<GridItems>());
                                                            }
                                                            categoryListNew.get(msg.getTitle()).add(msg);
                                                        }
                                                    }
                                                    // Short-circuiting means episodeCount is parsed only
                                                    // when a matching group exists; with no episodes the
                                                    // map is empty and the single-item form is used.
                                                    if (categoryListNew.get(title) != null && categoryListNew.get(title).size() >= 1 && Integer.parseInt(episodeCount) > 0) {
                                                        ArrayList<GridItems> itemsArray = new ArrayList<GridItems>(categoryListNew.get(title));
                                                        ArrayList<GridItems> episodenew = new ArrayList<>();
                                                        for (GridItems imageEpisode : itemsArray) {
                                                            // Only the fields set below are carried over to each
                                                            // copy.
                                                            GridItems newEpisodes = new GridItems();
                                                            newEpisodes.setTitle(imageEpisode.getTitle());
                                                            newEpisodes.setTime(imageEpisode.getTime());
                                                            newEpisodes.setYear(imageEpisode.getYear());
                                                            newEpisodes.setTokens(imageEpisode.getTokens());
                                                            newEpisodes.setId(imageEpisode.getId());
                                                            newEpisodes.setImage_url(imageEpisode.getImage_url());
                                                            newEpisodes.setDescription(imageEpisode.getDescription());
                                                            newEpisodes.setEpisode(imageEpisode.getEpisode());
                                                            newEpisodes.setEpisodetitle(imageEpisode.getEpisodetitle());
                                                            newEpisodes.setSeason(imageEpisode.getSeason());
                                                            newEpisodes.setIntro(imageEpisode.getIntro());
                                                            newEpisodes.setRated(imageEpisode.getRated());
                                                            newEpisodes.setRating(imageEpisode.getRating());
                                                            newEpisodes.setCast(imageEpisode.getCast());
                                                            newEpisodes.setDirector(imageEpisode.getDirector());
                                                            newEpisodes.setThumnbnail(imageEpisode.getThumnbnail());
                                                            newEpisodes.setSub_time(imageEpisode.getSub_time());
                                                            newEpisodes.setHasTrailer(imageEpisode.getHasTrailer());
                                                            newEpisodes.setCategoryIds(imageEpisode.getCategoryIds());
                                                            episodenew.add(newEpisodes);
                                                        }
                                                        new ShareData(getActivity(), bundle, ft, bannerimage, title,
                                                                description, release_year, cast, director,
                                                                time, tokens, subscription_time, rating,
                                                                id, hasTrailer, rated, pCode, episodeCount,
                                                                episodenew, season, catIds, thumbnail, thumbnail2);
                                                    } else {
                                                        new ShareData(getActivity(), bundle, ft, bannerimage, title,
                                                                description, release_year, cast,
                                                                director, time, tokens, subscription_time,
                                                                rating, id, hasTrailer, rated, pCode, episodeCount,
                                                                catIds, thumbnail, thumbnail2, season);
                                                    }
                                                } catch (ConcurrentModificationException e) {
                                                    // Do nothing
                                                }
                                                // Cleared after a successful unlock so the code is
                                                // not reused for the next item.
                                                pCode = "";
                                            }
                                        });
                                    } else {
                                        // An empty code and a wrong code produce different
                                        // messages; createErrorDialog moves itself to the UI
                                        // thread when called from here.
                                        if (pCode.equals("")) {
                                            SuperTVHomeFragment.this.createErrorDialog(getText(R.string.parental_code_empty));
                                        } else {
                                            SuperTVHomeFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SuperTVHomeFragment.this.createErrorDialog(getText(R.string.parental_incorrectcode));
                                                }
                                            });
                                        }
                                    }
                                }
                            })).start();
                        }
                    });
            // The dialog is shown at once; everything else in this branch runs from its button.
            parentalDialog.show();
        } else {
            // Direct path without a parental check; grouping and copying follow the same rules as
            // the unlocked path above.
            try {
                HashMap<String, List<GridItems>> categoryListNew = new HashMap<String, List<GridItems>>();
                if (episodes != null) {
                    for (GridItems msg : episodes) {
                        if (!categoryListNew.containsKey(msg.getTitle())) {
                            categoryListNew.put(msg.getTitle(), new ArrayList<GridItems>());
                        }
                        categoryListNew.get(msg.getTitle()).add(msg);
                    }
                }
                // Same test as above: a matching title group, at least one member, and an episode
                // count above 0.
                if (categoryListNew.get(title) != null && categoryListNew.get(title).size() >= 1 && Integer.parseInt(episodeCount) > 0) {
                    ArrayList<GridItems> itemsArray = new ArrayList<GridItems>(categoryListNew.get(title));
                    ArrayList<GridItems> episodenew = new ArrayList<>();
                    for (GridItems imageEpisode : itemsArray) {
                        GridItems newEpisodes = new GridItems();
                        newEpisodes.setTitle(imageEpisode.getTitle());
                        newEpisodes.setTime(imageEpisode.getTime());
                        newEpisodes.setYear(imageEpisode.getYear());
                        newEpisodes.setTokens(imageEpisode.getTokens());
                        newEpisodes.setId(imageEpisode.getId());
                        newEpisodes.setImage_url(imageEpisode.getImage_url());
                        newEpisodes.setDescription(imageEpisode.getDescription());
                        newEpisodes.setEpisode(imageEpisode.getEpisode());
                        newEpisodes.setEpisodetitle(imageEpisode.getEpisodetitle());
                        newEpisodes.setSeason(imageEpisode.getSeason());
                        newEpisodes.setIntro(imageEpisode.getIntro());
                        newEpisodes.setThumnbnail(imageEpisode.getThumnbnail());
                        newEpisodes.setRated(imageEpisode.getRated());
                        newEpisodes.setRating(imageEpisode.getRating());
                        newEpisodes.setCast(imageEpisode.getCast());
                        newEpisodes.setDirector(imageEpisode.getDirector());
                        newEpisodes.setSub_time(imageEpisode.getSub_time());
                        newEpisodes.setHasTrailer(imageEpisode.getHasTrailer());
                        newEpisodes.setCategoryIds(imageEpisode.getCategoryIds());
                        episodenew.add(newEpisodes);
                    }
                    new ShareData(getActivity(), bundle, ft, bannerimage, title,
                            description, release_year, cast, director,
                            time, tokens, subscription_time, rating,
                            id, hasTrailer, rated, pCode, episodeCount,
                            episodenew, season, catIds, thumbnail, thumbnail2);
                } else {
                    new ShareData(getActivity(), bundle, ft, bannerimage, title,
                            description, release_year, cast,
                            director, time, tokens, subscription_time,
                            rating, id, hasTrailer, rated, pCode, episodeCount,
                            catIds, thumbnail, thumbnail2, season);
                }
            } catch (ConcurrentModificationException e) {
                // Do nothing
            }
        }
    }


    /**
     * Inflates a category cell showing the category title over a GridAdapter strip of the given
     * items, stores the items in the strip's tag, and gives its view-all link a handler that opens
     * a VodContentList over this screen when the list is not empty.
     */
    private void loadCategoriesItems(ArrayList<GridItems> childAssetsList, GridItems categories) {
        final LinearLayout layout_grid = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.home_category_item_cell, null);
        TextView tvCategoryName = (TextView) layout_grid.findViewById(R.id.tvCategoryName);
        TextView tvViewAll = (TextView) layout_grid.findViewById(R.id.tvViewAll);
        final HorizontalView hvCategoryCell = (HorizontalView) layout_grid.findViewById(R.id.hvCategoryCell);
        tvCategoryName.setText(categories.getTitle());
        GridAdapter gridAdapter = new GridAdapter(activity, childAssetsList, DemoApplication.getInstance().getRatingId());
        // The tag is what the view-all handler later checks and reads.
        hvCategoryCell.setAdapter(gridAdapter);
        hvCategoryCell.setTag(childAssetsList);
        tvViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hvCategoryCell.getTag() instanceof ArrayList) {
                    ArrayList<GridItems> gridItems = (ArrayList<GridItems>) hvCategoryCell.getTag();
                    if (gridItems.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=" + tvDramaViewAll.getTag());
                        bundle.putString("title", "HomePage");
                        bundle.putString("categoryTitle", tvCategoryName.getText().toString());
                        VodContentList vodContentList = new VodContentList();
                        vodContentList.setArguments(bundle);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.frame, vodContentList);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }

            }
        });
    }

    /**
     * Adapters report taps here, including any episodes list, and they follow the same path as row
     * taps.
     */
    @Override
    public void Customclick(int pos, ArrayList<GridItems> list, ArrayList<GridItems> episodes) {
        ListViewClickListener(pos, list, episodes);
    }

    /**
     * Parses a decimal string and returns 0 for null or unparsable input: "42" gives 42, "4x"
     * gives 0 and null gives 0.
     */
    public long convertToLong(String str) {
        long num = 0;
        if (str != null) {
            try {
                num = Long.parseLong(str);
            } catch (NumberFormatException ne) {
            }
        }
        return num;
    }

    /**
     * On rotation or another configuration change, the banner height is recomputed, the adapter is
     * refreshed with the current banners, and the arrows are reset to their first-page state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (viewpager != null && bannerArray != null) {
            viewpager.setLayoutParams(MobileActivity.setBannerHeight(getContext(), viewpager.getLayoutParams()));
            if (adapter != null) {
                adapter.refreshAdapter(bannerArray);
            }
            prev_banner.setVisibility(View.GONE);
            next_banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads up to ten items of one category into a home row. The category id is stored on the
     * view-all tag before the request is sent, the response is parsed with opt* getters so missing
     * strings become "", and the row is shown with a GridAdapter and its list tag when any item
     * was found, otherwise hidden. Example: a category returning 14 items shows the first 10.
     */
    public void getContentDetail(GridItems imageArray, TextView tvViewAll, final HorizontalView hvCategory,
                                 View rlCategoryTitle) {
        tvViewAll.setTag(imageArray.getId());
        // "&shows=1" is added to the category URL for the home rows only; moveToViewAll builds its
        // URL without it.
        String category_url = Apis.vodcontentlist + MobileActivity.param + "&categoryID=" + imageArray.getId() + "&shows=1";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, category_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without "data" leaves the row as it was, hidden from
                            // initialiseControls unless an earlier response showed it.
                            JSONObject object = jsonObject.optJSONObject("data");
                            if (object != null) {
                                JSONArray jsonArray = object.optJSONArray("contentList");
                                ArrayList<GridItems> categoryList = new ArrayList<>();
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject content = jsonArray.optJSONObject(i);
                                        JSONArray banner = content.optJSONArray("images");
                                        JSONArray categoryid = content.optJSONArray("categoryIds");
                                        GridItems gridItms = new GridItems();
                                        for (int k = 0; k < banner.length(); k++) {
                                            JSONObject image = banner.optJSONObject(k);
                                            // Same size rules as the other parsers: 1280x720 main
                                            // image, 480x720 thumbnail, other sizes thumbnail2.
                                            if (image.optString("width").equals("1280") && image.optString("height").equals("720")) {
                                                gridItms.setImage_url(image.optString("path"));
                                            } else if (image.optString("width").equals("480") && image.optString("height").equals("720")) {
                                                gridItms.setThumnbnail(image.optString("path"));
                                            } else {
                                                gridItms.setThumbnail2(image.optString("path"));
                                            }
                                        }
                                        // optInt gives 0 when "episode" is missing or not numeric.
                                        if (content.optInt("episode") > 0) {
                                            gridItms.setTitle(content.optString("name").replaceAll("[^\\p{ASCII}]", ""));
                                        } else {
                                            gridItms.setTitle(content.optString("name").replaceAll("[^\\p{ASCII}]", ""));
                                        }
                                        gridItms.setCast(content.optString("actors"));
                                        gridItms.setId(content.optString("id"));
                                        gridItms.setDescription(content.optString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                                        gridItms.setDirector(content.optString("directors").replaceAll("[^\\p{ASCII}]", ""));
                                        gridItms.setTime(content.optString("runTime"));
                                        gridItms.setYear(content.optString("releaseYear"));
                                        gridItms.setTokens(content.optString("tokens"));
                                        gridItms.setSub_time(content.optString("subscriptionTime"));
                                        // As in the other parsers, "rated" goes into setRating and
                                        // "rating" into setRated.
                                        gridItms.setRating(content.optString("rated"));
                                        gridItms.setRated(content.optString("rating"));
                                        int length = categoryid.length();
                                        String[] cat_ids = new String[length];
                                        ArrayList<CategoryIds> categoryIds = new ArrayList<>();
                                        for (int j = 0; j < length; j++) {
                                            cat_ids[j] = categoryid.optString(j);
                                            CategoryIds categoryIdsObj = new CategoryIds();
                                            categoryIdsObj.setId(cat_ids[j]);
                                            categoryIds.add(categoryIdsObj);
                                        }
                                        gridItms.setCategoryIds(categoryIds);
                                        gridItms.setHasTrailer(content.optString("hasTrailer"));
                                        // Optional series fields are set only when the key exists.
                                        if (content.has("season")) {
                                            gridItms.setSeason(content.optString("season"));
                                        }
                                        if (content.has("episode")) {
                                            gridItms.setEpisode(content.optString("episode"));
                                        }
                                        if (content.has("episodeTitle")) {
                                            gridItms.setEpisodetitle(content.optString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                                        }
                                        if (content.has("intro")) {
                                            gridItms.setIntro(content.optString("intro").replaceAll("[^\\p{ASCII}]", ""));
                                        }
                                        // Every item is parsed, but only the first ten are kept.
                                        if (categoryList.size() < 10) {
                                            categoryList.add(gridItms);
                                        }
                                    }
                                }
                                // The strip's tag is replaced by the new list, which the click
                                // handlers read.
                                if (categoryList.size() > 0) {
                                    rlCategoryTitle.setVisibility(View.VISIBLE);
                                    hvCategory.setVisibility(View.VISIBLE);
                                    GridAdapter gridAdapter = new GridAdapter(activity, categoryList, DemoApplication.getInstance().getRatingId());
                                    hvCategory.setAdapter(gridAdapter);
                                    hvCategory.setTag(categoryList);
                                } else {
                                    rlCategoryTitle.setVisibility(View.GONE);
                                    hvCategory.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Asks the subscription service whether this user and device are subscribed, sending the app's
     * stored credentials, the numeric device type, the device id, the version code, the model, the
     * OS version and the network. The subscribe menu is hidden only when the status is 0 and
     * data.subscribed is true; every other outcome, including a network error, shows it.
     */
    private void getUserSubscription() {
        String provider = DemoApplication.getInstance().getProvider();
        String subscriber = DemoApplication.getInstance().getUsername();
        // Uri.encode escapes reserved characters so the password survives the query string: "a
        // b&c" becomes "a%20b%26c".
        String password = Uri.encode(DemoApplication.getInstance().getPassword());
        String deviceType = getString(R.string.deviceID);
        String device = DemoApplication.getInstance().id(activity);
        String append_version = getString(R.string.version_code);
        final String model = Build.MODEL;
        String os = Build.VERSION.RELEASE;
        // The device type resource must hold a number; Integer.parseInt drops leading zeros, so
        // "05" is sent as 5.
        String param = "&provider=" + provider + "&subscriber=" + subscriber + "&password=" + password + "&login=1&device=" + Integer.parseInt(deviceType)
                + "&deviceID=" + device + "&playerVersion=" + append_version + "&model=" + model + "&osVersion=" + os + "&network=" + MobileActivity.NETWORK;
        String url = Apis.subscription_url + param;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("Response : " + response);
                        // Starts false, so a non-zero status, a missing "data" object or a missing
                        // flag all count as not subscribed.
                        boolean subscribed = false;
                        if (response.optInt("status") == 0) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                subscribed = data.optBoolean("subscribed");
                            }
                        }
                        if (subscribed) {
                            llSubscribeMenu.setVisibility(View.GONE);
                        } else {
                            llSubscribeMenu.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Error Response : " + error);
                        // On a network error the menu is shown, since the subscription state is
                        // unknown.
                        llSubscribeMenu.setVisibility(View.VISIBLE);
                    }
                });
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjReq);
    }
}
