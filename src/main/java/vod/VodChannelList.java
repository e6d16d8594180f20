/*
 * Builds the video-on-demand home screen as a fragment: a banner carousel plus rows for currently
 * watching, new releases, suggestions, most viewed, genres and TV shows. Each row is filled either
 * from rows cached by DatabaseHandler or from JSON requests queued through DemoApplication.
 * loadVod uses a stored update timestamp to pick cache or network for each row, and the parser
 * tasks write every parsed GridItems back to the database so later visits can skip the network.
 * Row headers and arrows stack a VodContentList or GenreExpandFragment on the back stack, while
 * item taps go through ListViewClickListener, which first asks for a parental code on a worker
 * thread when the item's rating is locked and then passes the item's fields to ShareData. The row
 * lists are shared fields written by background tasks and read on the UI thread, and a local
 * broadcast receiver registered in onResume and unregistered in onPause reloads current watching,
 * re-applies rating limits and refreshes the labels.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;
import org.calribex.mobile.data.Rating;

/**
 * Implements CustomClickListener so adapters can send taps back through Customclick into the same
 * parental-check path that the row listeners use.
 */
public class VodChannelList extends Fragment implements CustomClickListener {
    public static final String CATID = "catId";
    public static final String MOVIES = "movies";
    public static final String Page = "page";
    public static final String PageNum = "pageNum";
    public static final String SHOWS = "shows";
    public static final String isGenre = "genre";
    /**
     * Action names matched in mMessageReceiver. onResume registers the refresh and string actions,
     * together with a language action written inline there. The parental action is added only to
     * mIntentFilter, which onResume does not use.
     */
    public static final String mBroadCastRefreshAction = "com.matrix.broadcast.refresh";
    public static final String mBroadcastParentalStatus = "com.matrix.broadcast.parental";
    public static final String mBroadcastStringAction = "com.matrix.broadcast.string";
    /**
     * Static flags copied from boolean resources in onActivityCreated. Because they are static
     * they keep their values across fragment instances; currentWatch, the header setup and
     * JsonParsing's sort step read them.
     */
    public static boolean currentWatchEnabled;
    public static boolean user_profile_supertv;
    public static boolean sortgenre;
    public static ArrayList<Rating> ratingList;
    /**
     * Parental code typed into the dialog. It is shared between the dialog's confirm listener, the
     * worker thread that checks it and the ShareData call that receives it. It is reset to an
     * empty string after a successful check.
     */
    private static String pCode;
    /**
     * Held statically so the confirm listener can look up the password field on the same dialog
     * that was shown.
     */
    private static Dialog parentalDialog;
    private static final Integer[] IMAGES = {R.drawable.deadpool1, R.drawable.batman_vs_suprman, R.drawable.man_of_steel};
    private static final String[] tit = {"Deadpool", "Batman vs Superman", "Man of steel"};
    /**
     * Carousel pager. Its adapter is rebuilt by every banner path: cached slider rows,
     * BannerJsonParsing, the advertisement loaders, updatedData and rotation.
     */
    AutoScrollViewPager viewpager;
    TvShowAdapter tvShowAdapter;
    HorizontalView cur_playingList, recommended_list, moreLikeList, new_release_list, genre_list, tv_grid;
    TextView Currently_watching_text, Most_Viewed_text, New_release_text, Suggested_to_you_text, text_tv_show, text_genre, Text_vod_error, chanl1, chanl2, chanl3;
    /**
     * Per-row adapters. Each is replaced with a new instance whenever its row reloads or the
     * rating limit changes, never updated in place.
     */
    GridAdapter moreLikeAdapter, newReleaseAdapter, cur_playingAdapter, recommendedAdapter;
    RelativeLayout most_viewed_relative, suggested_relative, new_release_Relative, cur_watchLayout, relative_tv, relative_genre;
    ViewFlipper viewFlipper;
    Bundle bundle;
    FragmentTransaction ft;
    ImageView Most_View_imgforward, Cur_Watch_imgforward, Suggested_u_img_forward, New_release_imgforward, genre_image, image_tv;
    ImageView prev_banner, next_banner;
    GenreAdapter genreAdapter;
    ViewpagerAdapter adapter;
    EmptyAdapter adapter2;
    Context activity;
    DatabaseHandler dbHandler;
    Constant constant;
    Animation slide_in_left, slide_out_right, slide_in_right, slide_out_left;
    /**
     * Row data shared by the UI thread and the background parsers. Each parser clears its list and
     * refills the same object, and the UI builds adapters over those same objects.
     * cur_playing_array holds every current-watching entry, while cur_play_array keeps one entry
     * per title for display.
     */
    ArrayList<GridItems> bannerArray, genre_array, cur_play_array, cur_playing_array, recommend_array, new_relese_array, most_viewed_array, tvshowarray, view_pager_array;
    ArrayList<GridItems> tvShowArray = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Epoch-second strings set by loadVod: the current time, and the time seven days earlier.
     */
    String cur_time, end_time;
    boolean showing;
    String TAG = VodChannelList.class.getSimpleName();
    private ArrayList<Integer> ImagesArray = new ArrayList<>();
    private ArrayList<String> titArray = new ArrayList<>();
    private Integer[] imgas = {R.drawable.grey, R.drawable.grey, R.drawable.grey};
    ArrayList<Integer> imarray = new ArrayList<>();
    private IntentFilter mIntentFilter;
    /**
     * Context stored in onAttach. The carousel's page-change listener resolves indicator colours
     * through it.
     */
    private Context mContext;
    /**
     * Root view kept so viewLinesOnCarousel can find the indicator lines after asynchronous loads
     * finish, long after onViewCreated has returned.
     */
    private View parentView;

    /**
     * Dispatches the three local broadcasts. A refresh reloads current watching from the database.
     * The string action re-applies the rating limit, using the rating extra (999 when absent) and
     * the parental flag. A language change resets the row labels from string resources.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadCastRefreshAction)) {
                currentWatch();
            }
            if (intent.getAction().equals(mBroadcastStringAction)) {
                int rating = intent.getIntExtra("rating", 999);
                boolean parental = intent.getBooleanExtra("parental", false);
                updatedData(rating, parental);
            }
            if (intent.getAction().equals("com.matrix.broadcast.changeLang")) {
                changeLang(intent.getStringExtra("lang"));
            }
        }
    };

    /**
     * An instance method rather than a static one: it must be called on an existing object, and it
     * returns a new fragment that carries the given bundle as its arguments.
     */
    public VodChannelList newInstance(Bundle getValues) {
        VodChannelList fragment = new VodChannelList();
        fragment.setArguments(getValues);
        return fragment;
    }

    /**
     * Opens a full list for a page number passed in the arguments. 9, 10, 11 and 14 open
     * suggestions, new releases, most viewed and TV shows by URL, and 12 opens genres by passing
     * genre_array itself. Any other value does nothing, including the 0 that Bundle.getInt returns
     * when PageNum is absent.
     */
    private void redirectToPage(int poinStage) {
        Bundle b = new Bundle();
        switch (poinStage) {
            case 9:
                b.putString("url", Apis.vodrecommendedcontentlist + MobileActivity.param);
                b.putString("title", getString(R.string.suggest_to_you));
                swapFragment(b);
                break;
            case 10:
                b.putString("url", Apis.vodnewreleases + MobileActivity.param);
                b.putString("title", getString(R.string.new_release));
                swapFragment(b);
                break;
            case 11:
                b.putString("url", Apis.vodmostviewed + MobileActivity.param);
                b.putString("title", getString(R.string.most_view));
                swapFragment(b);
                break;
            case 12:
                b.putSerializable("data", genre_array);
                b.putString("title", getString(R.string.genre_text));
                swapFragment(b);
                break;
            case 14:
                b.putString("url", Apis.vodtvshowlist + MobileActivity.param);
                b.putString("title", getString(R.string.tv_shows));
                swapFragment(b);
                break;
        }

    }

    /**
     * Adds a VodContentList over R.id.frame instead of replacing it, so this fragment stays
     * underneath with its view intact. addToBackStack lets Back pop the list and return here.
     */
    private void swapFragment(Bundle b) {
        VodContentList genreVodContentList = new VodContentList();
        genreVodContentList.setArguments(b);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame, genreVodContentList);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onViewCreated runs, so the carousel listener always has a context for
        // colour lookups.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; every view lookup, listener and data load waits for
        // onViewCreated.
        View view = inflater.inflate(R.layout.activity_vod_channel_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentView = view;
        // activity holds a plain Context, not an Activity; the adapters and the loading and error
        // dialogs are built from it.
        activity = getContext();
        dbHandler = DatabaseHandler.getHelper(getContext());
        // InitViews must run first, because the pager setup, fonts and listeners below all
        // dereference the views it looks up.
        InitViews(view);
        constant = new Constant();
        slide_in_left = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        slide_in_right = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);

        // Collects the string and parental actions. onResume builds its own filters when it
        // registers the receiver.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilter.addAction(mBroadcastParentalStatus);
        // Replaces every row list with an empty one, so the size checks in the listeners below
        // never meet a null list.
        initArraylist();

        for (int i = 0; i < IMAGES.length; i++)
            ImagesArray.add(IMAGES[i]);

        for (int j = 0; j < tit.length; j++)
            titArray.add(tit[j]);

        for (int k = 0; k < imgas.length; k++)
            imarray.add(imgas[k]);
        AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
        // Keeps one page off screen on each side. Touch stops auto-scroll here; the cached-banner
        // path in loadVod later sets this back to false.
        viewpager.setOffscreenPageLimit(1);
        viewpager.setStopScrollWhenTouch(true);
        try {
            // Swap the pager's scroller for one with a fixed scroll speed
            Field mScroller = null;
            // Reflection reaches ViewPager's private mScroller field. If the field is absent or
            // cannot be set, each exception is swallowed and the pager keeps its default scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");

            mScroller.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(viewpager.getContext());
            mScroller.set(viewpager, scroller);

        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }

        // adapter2 is a single EmptyAdapter set on every row as a placeholder. Each row keeps it
        // until a cached load or a parser builds that row's real adapter.
        initAdapters();
        recommended_list.setAdapter(adapter2);
        cur_playingList.setAdapter(adapter2);
        moreLikeList.setAdapter(adapter2);
        new_release_list.setAdapter(adapter2);
        genre_list.setAdapter(adapter2);
        tv_grid.setAdapter(adapter2);
        genre_list.setAdapter(adapter2);
        setCustomFotns();

        // The PageNum redirect runs only while arguments exist. onPause clears them, so recreating
        // the view later does not open the same list again.
        if (getArguments() != null)
            redirectToPage(getArguments().getInt(PageNum));

        // With the genre flag set, a GenreExpandFragment for the catId category is stacked on top.
        // catId falls back to 0 when absent, and the title is passed as null.
        if (getArguments() != null && getArguments().getBoolean("genre")) {
            int id = getArguments().getInt("catId");
            Bundle b = new Bundle();
            b.putString("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=" + id);
            b.putInt("id", id);
            b.putString("title", null);
            GenreExpandFragment genreExpandFragment = new GenreExpandFragment();
            genreExpandFragment.setArguments(b);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame, genreExpandFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        // Passes two lists: data is the one-entry-per-title list shown in the row, and data_2 is
        // the full list with every episode. The entry goes on the back stack under the name tag.
        // Nothing happens while the row is empty.
        Currently_watching_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (cur_play_array.size() > 0) {
                    Bundle b = new Bundle();
                    b.putSerializable("data", cur_play_array);
                    b.putSerializable("data_2", cur_playing_array);
                    b.putString("title", "Currently Watching");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(b);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack("tag");
                    fragmentTransaction.commit();
                }

            }
        });


        // Opens the full suggestions by URL. The row's array is only checked for emptiness; its
        // items are not passed along.
        Suggested_to_you_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (recommend_array.size() > 0) {
                    Bundle x = new Bundle();
                    x.putString("url", Apis.vodrecommendedcontentlist + MobileActivity.param);
                    x.putString("title", "Suggested to you");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(x);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }

            }
        });

        // The title here is the literal New. redirectToPage passes the localized new_release
        // string for the same URL.
        New_release_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (new_relese_array.size() > 0) {
                    Bundle b = new Bundle();
                    b.putString("url", Apis.vodnewreleases + MobileActivity.param);
                    b.putString("title", "New");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(b);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });

        // Opens most viewed by URL, and only after the row has items, so tapping the header before
        // the list loads does nothing.
        Most_Viewed_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (most_viewed_array.size() > 0) {
                    Bundle x = new Bundle();
                    x.putString("url", Apis.vodmostviewed + MobileActivity.param);
                    x.putString("title", "Most Viewed");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(x);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });

        // Genres are passed as a list rather than a URL: the loaded genre_array goes in as data.
        text_genre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (genre_array.size() > 0) {
                    Bundle x = new Bundle();
                    x.putSerializable("data", genre_array);
                    x.putString("title", "Genre");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(x);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });

        // Opens the TV show list by URL once the row has loaded at least one show.
        text_tv_show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (tvshowarray.size() > 0) {
                    Bundle x = new Bundle();
                    x.putString("url", Apis.vodtvshowlist + MobileActivity.param);
                    x.putString("title", "Tv Shows");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(x);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();


                }

            }
        });

        // Repeats the Currently watching header's action, including the data, data_2 and tag
        // values. A change to one should be copied to the other.
        Cur_Watch_imgforward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (cur_play_array.size() > 0) {
                    Bundle b = new Bundle();
                    b.putSerializable("data", cur_play_array);
                    b.putSerializable("data_2", cur_playing_array);
                    b.putString("title", "Currently Watching");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(b);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack("tag");
                    fragmentTransaction.commit();
                }

            }
        });

        // Same action as the Most viewed header; both must stay in step if the URL or title
        // changes.
        Most_View_imgforward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (most_viewed_array.size() > 0) {
                    Bundle x = new Bundle();
                    x.putString("url", Apis.vodmostviewed + MobileActivity.param);
                    x.putString("title", "Most Viewed");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(x);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });

        // Same action as the New release header, including its literal title.
        New_release_imgforward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (new_relese_array.size() > 0) {
                    Bundle b = new Bundle();
                    b.putString("url", Apis.vodnewreleases + MobileActivity.param);
                    b.putString("title", "New");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(b);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });
        // Same action as the Suggested header.
        Suggested_u_img_forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (recommend_array.size() > 0) {
                    Bundle x = new Bundle();
                    x.putString("url", Apis.vodrecommendedcontentlist + MobileActivity.param);
                    x.putString("title", "Suggested to you");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(x);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }

            }
        });
        // Same action as the Genre header, passing the loaded genre_array.
        genre_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (genre_array.size() > 0) {
                    Bundle x = new Bundle();
                    x.putSerializable("data", genre_array);
                    x.putString("title", "Genre");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(x);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }


        });

        // Stores the URL with putSerializable rather than putString. A String is Serializable, so
        // the value under url is still a String.
        image_tv.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (tvshowarray.size() > 0) {
                    Bundle x = new Bundle();
                    x.putSerializable("url", Apis.vodtvshowlist + MobileActivity.param);
                    x.putString("title", "Tv Shows");
                    VodContentList genreVodContentList = new VodContentList();
                    genreVodContentList.setArguments(x);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreVodContentList);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });


        // Opens the tapped genre's content list by category id and name. position indexes
        // genre_array directly, so the row's adapter must show genre_array in the same order.
        genre_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if (genre_array != null && genre_array.size() > 0) {
                    Bundle b = new Bundle();
                    b.putString("url", Apis.vodcontentlist + MobileActivity.param + "&categoryID=" + genre_array.get(position).getId());
                    b.putString("title", genre_array.get(position).getTitle());

                    GenreExpandFragment genreExpandFragment = new GenreExpandFragment();
                    genreExpandFragment.setArguments(b);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.frame, genreExpandFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }

            }
        });

        // Passes null as the episode source, so ListViewClickListener always takes the single-item
        // ShareData constructor for new-release taps.
        new_release_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (new_relese_array != null && new_relese_array.size() > 0) {
                    ListViewClickListener(position, new_relese_array, null);
                }
            }

        });

        // For TV shows the episode list comes from new_relese_array: the tapped show's episodes
        // are the new-release items that share its title.
        tv_grid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                if (tvshowarray != null && tvshowarray.size() > 0) {

                    ListViewClickListener(position, tvshowarray, new_relese_array);

                }

            }
        });

        // Suggestions carry no episode source, so only the tapped item itself reaches ShareData.
        recommended_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (recommend_array != null && recommend_array.size() > 0) {
                    ListViewClickListener(position, recommend_array, null);
                }
            }
        });

        // Most-viewed taps also carry no episode source.
        moreLikeList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (most_viewed_array != null && most_viewed_array.size() > 0) {
                    ListViewClickListener(position, most_viewed_array, null);
                }
            }

        });

        // Same flow as ListViewClickListener, written inline. cur_play_array supplies the tapped
        // item and cur_playing_array the episode source, so the episode list holds every stored
        // entry for that title.
        cur_playingList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


                if (cur_play_array != null && cur_play_array.size() > 0) {

                    // Captured into final locals so the anonymous listener and threads below can
                    // use them. They keep the tapped item's values even if cur_play_array is
                    // replaced before the code is confirmed.
                    final String image_url = cur_play_array.get(position).getImage_url();
                    final String title = cur_play_array.get(position).getTitle();
                    final String description = cur_play_array.get(position).getDescription();
                    final String year = cur_play_array.get(position).getYear();
                    final String time = cur_play_array.get(position).getTime();
                    final String cast = cur_play_array.get(position).getCast();
                    final String director = cur_play_array.get(position).getDirector();
                    final String sub_time = cur_play_array.get(position).getSub_time();
                    final String token = cur_play_array.get(position).getTokens();
                    final String id2 = cur_play_array.get(position).getId();
                    final String rating = cur_play_array.get(position).getRating();
                    final String trailer = cur_play_array.get(position).getHasTrailer();
                    final String rated = cur_play_array.get(position).getRated();
                    final String season = cur_play_array.get(position).getSeason();
                    final String episodetitle = cur_play_array.get(position).getEpisodetitle();
                    final String episode_count = cur_play_array.get(position).getEpisode();
                    final String thmnail = cur_play_array.get(position).getThumnbnail();
                    final ArrayList<CategoryIds> categoryids_array = cur_play_array.get(position).getCategoryIds();
                    final String thmnail2 = cur_play_array.get(position).getThumbnail2();


                    // Parental control is on and the content's rating is locked: ask for the code first
                    if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(cur_play_array.get(position).getRated()))) {
                        // The rating check compares the user's rating id with the numeric level
                        // stored for the item's rated value. With rating id 3, an item at level 5
                        // asks for the code, while an item at level 2 opens directly.
                        parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Reads the typed code from the dialog that was shown. This runs
                                // on the UI thread in the button callback, before the worker
                                // thread starts.
                                pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                // The progress dialog appears on the UI thread here. The worker
                                // removes it through hideLoadingDialog, which posts itself to the
                                // UI thread.
                                showLoadingDialog();
                                // ParentalUtils.getStatus is called off the UI thread with the
                                // provider, the user's server credentials and the device identity.
                                // Any exception leaves status false, which leads to the same
                                // branch as a rejected code.
                                Thread t = new Thread(new Runnable() {

                                    @Override
                                    public void run() {

                                        boolean status = false;

                                        try {

                                            status = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);

                                        } catch (Exception e) {
                                        }

                                        // the screen was left while the code was checked
                                        if (!isAdded())
                                            return;
                                        hideLoadingDialog();

                                        if (status) {

                                            // Work continues on the main thread through
                                            // runOnUiThread.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Groups the full current-watching list by title.
                                                        // Entries titled A, A, B give A mapped to two items
                                                        // and B to one.
                                                        Map<String, List<GridItems>> map = new HashMap<String, List<GridItems>>();
                                                        if (cur_playing_array != null) {
                                                            for (GridItems tempProg : cur_playing_array) {
                                                                if (!map.containsKey(tempProg.getTitle())) {
                                                                    map.put(tempProg.getTitle(), new ArrayList<GridItems>());
                                                                }
                                                                map.get(tempProg.getTitle()).add(tempProg);
                                                            }
                                                        }

                                                        // The episode list is used only when the tapped
                                                        // title appears in the map and the item's episode
                                                        // number parses above 0. episode_count must be
                                                        // numeric text, because parseInt throws on null or
                                                        // non-numeric input.
                                                        if (map.get(title) != null && map.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {

                                                            // Each grouped item is rebuilt field by field into a
                                                            // new GridItems, so ShareData receives objects
                                                            // separate from the row's own items.
                                                            ArrayList<GridItems> copy = new ArrayList<GridItems>(map.get(title));
                                                            ArrayList<GridItems> newcopy = new ArrayList<GridItems>();
                                                            for (GridItems item : copy) {
                                                                GridItems v = new GridItems();
                                                                v.setTitle(item.getTitle());
                                                                v.setTime(item.getTime());
                                                                v.setYear(item.getYear());
                                                                v.setTokens(item.getTokens());
                                                                v.setId(item.getId());
                                                                v.setImage_url(item.getImage_url());
                                                                v.setDescription(item.getDescription());
                                                                v.setEpisode(item.getEpisode());
                                                                v.setEpisodetitle(item.getEpisodetitle());
                                                                v.setSeason(item.getSeason());
                                                                v.setIntro(item.getIntro());
                                                                v.setRated(item.getRated());
                                                                v.setRating(item.getRating());
                                                                v.setCast(item.getCast());
                                                                v.setDirector(item.getDirector());
                                                                v.setThumnbnail(item.getThumnbnail());
                                                                v.setSub_time(item.getSub_time());
                                                                v.setHasTrailer(item.getHasTrailer());
                                                                v.setCategoryIds(item.getCategoryIds());
                                                                newcopy.add(v);
                                                            }
                                                            // The ShareData instance is not stored. This
                                                            // constructor takes the episode list and places
                                                            // season after it.
                                                            new ShareData(getActivity(), bundle, ft, image_url, title, description, year, cast, director, time, token, sub_time, rating, id2, trailer, rated, pCode, episode_count, newcopy, season, categoryids_array, thmnail, thmnail2);
                                                        } else {
                                                            // Without an episode list the other constructor is
                                                            // used, with season passed last.
                                                            new ShareData(getActivity(), bundle, ft, image_url, title, description, year, cast, director, time, token, sub_time, rating, id2, trailer, rated, pCode, episode_count, categoryids_array, thmnail, thmnail2, season);
                                                        }

                                                    } catch (ConcurrentModificationException e) {

                                                    }
                                                    // Cleared after use. The unlocked path also passes
                                                    // pCode, so later unlocked taps send an empty code.
                                                    pCode = "";
                                                }
                                            });

                                        } else {
                                            // For an empty code, createErrorDialog is called
                                            // straight from the worker thread and posts itself to
                                            // the UI thread. A wrong code is posted to the UI
                                            // thread explicitly first.
                                            if (pCode.equals(""))
                                                createErrorDialog(getText(R.string.parental_code_empty));
                                            else {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        createErrorDialog(getText(R.string.parental_incorrectcode));
                                                    }
                                                });

                                            }
                                        }
                                    }
                                });

                                t.start();
                            }

                        });
                        // Only shows the dialog; all further work happens in its confirm button or
                        // stops at cancel.
                        parentalDialog.show();
                    } else {

                        // Unlocked content goes straight to ShareData on the UI thread, with the
                        // same grouping and copying as the confirmed path, passing whatever pCode
                        // currently holds.
                        try {
                            Map<String, List<GridItems>> map = new HashMap<String, List<GridItems>>();
                            if (cur_playing_array != null) {
                                for (GridItems tempProg : cur_playing_array) {
                                    if (!map.containsKey(tempProg.getTitle())) {
                                        map.put(tempProg.getTitle(), new ArrayList<GridItems>());
                                    }
                                    map.get(tempProg.getTitle()).add(tempProg);
                                }
                            }

                            if (map.get(title) != null && map.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {

                                ArrayList<GridItems> copy = new ArrayList<GridItems>(map.get(title));
                                ArrayList<GridItems> newcopy = new ArrayList<GridItems>();

                                for (GridItems item : copy) {
                                    GridItems v = new GridItems();
                                    v.setTitle(item.getTitle());
                                    v.setTime(item.getTime());
                                    v.setYear(item.getYear());
                                    v.setTokens(item.getTokens());
                                    v.setId(item.getId());
                                    v.setImage_url(item.getImage_url());
                                    v.setDescription(item.getDescription());
                                    v.setEpisode(item.getEpisode());
                                    v.setEpisodetitle(item.getEpisodetitle());
                                    v.setSeason(item.getSeason());
                                    v.setIntro(item.getIntro());
                                    v.setThumnbnail(item.getThumnbnail());
                                    v.setRated(item.getRated());
                                    v.setRating(item.getRating());
                                    v.setCast(item.getCast());
                                    v.setDirector(item.getDirector());
                                    v.setSub_time(item.getSub_time());
                                    v.setHasTrailer(item.getHasTrailer());
                                    v.setCategoryIds(item.getCategoryIds());
                                    newcopy.add(v);
                                }
                                new ShareData(getActivity(), bundle, ft, image_url, title, description, year, cast, director, time, token, sub_time, rating, id2, trailer, rated, pCode, episode_count, newcopy, season, categoryids_array, thmnail, thmnail2);
                            } else {
                                new ShareData(getActivity(), bundle, ft, image_url, title, description, year, cast, director, time, token, sub_time, rating, id2, trailer, rated, pCode, episode_count, categoryids_array, thmnail, thmnail2, season);
                            }
                        } catch (ConcurrentModificationException e) {

                        }

                    }
                }

            }
        });

		/* init the currently watching list and database */

        currentWatch();

        // Rating names and levels are fetched only when getRatingCount returns 0 or less. The
        // parental checks read levels from that table.
        if (dbHandler.getRatingCount() <= 0)

            ratingList();
        // the subscriber's parental settings, which the rows' rating locks read
        new CheckRate().CheckParentalStatus();

        // Sets up the header before loadVod starts its cache reads and network requests.
        Search();
        loadVod();

        try {
            // onClickListener(0) steps back and onClickListener(1) steps forward; both stay inside
            // pages 0 to bannerArray.size() minus 1.
            prev_banner.setOnClickListener(onClickListener(0));
            next_banner.setOnClickListener(onClickListener(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives four indicator lines under the carousel. It shows one line per page up to four, adds
     * a page-change listener that paints the current page's line red and the others white and
     * toggles the arrows, and makes each line jump to its page. Nothing happens unless all four
     * lines exist in the layout.
     */
    private void viewLinesOnCarousel(View view) {
        final View viewLine1 = view.findViewById(R.id.viewLine1);
        final View viewLine2 = view.findViewById(R.id.viewLine2);
        final View viewLine3 = view.findViewById(R.id.viewLine3);
        final View viewLine4 = view.findViewById(R.id.viewLine4);

        if (viewLine1 != null && viewLine2 != null && viewLine3 != null && viewLine4 != null) {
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

            // The listener reads bannerArray when the page changes, so the arrow logic follows
            // whatever list the field holds at that moment.
            viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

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

                        case 3:
                            viewLine1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine4.setBackgroundColor(mContext.getResources().getColor(R.color.red_color));
                            break;

                        default:
                            viewLine1.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine2.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine3.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            viewLine4.setBackgroundColor(mContext.getResources().getColor(R.color.red_color));
                            break;
                    }

                    // The first page hides the previous arrow, the last page (bannerArray.size()
                    // minus 1) hides the next arrow, and any other page shows both. With one
                    // banner, position 0 matches the first test, so the next arrow stays visible.
                    if (position == 0) {
                        prev_banner.setVisibility(View.GONE);
                        next_banner.setVisibility(View.VISIBLE);
                    } else if (position == bannerArray.size() - 1) {
                        next_banner.setVisibility(View.GONE);
                        prev_banner.setVisibility(View.VISIBLE);
                    } else {
                        next_banner.setVisibility(View.VISIBLE);
                        prev_banner.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            viewLine1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter.getCount() > 0)
                        viewpager.setCurrentItem(0);
                }
            });

            viewLine2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter.getCount() > 1)
                        viewpager.setCurrentItem(1);
                }
            });

            viewLine3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter.getCount() > 2)
                        viewpager.setCurrentItem(2);
                }
            });

            viewLine4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter.getCount() > 3)
                        viewpager.setCurrentItem(3);
                }
            });
        }
    }

    /**
     * Builds an arrow handler. When what is above 0 it moves forward one page if bannerArray has a
     * next page; otherwise it moves back one page unless already on the first. With 5 banners on
     * page 4, forward does nothing. Any exception is printed and ignored.
     */
    private View.OnClickListener onClickListener(final int what) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (what > 0) {
                        if (viewpager.getCurrentItem() + 1 < bannerArray.size()) {
                            viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                        }
                    } else if (viewpager.getCurrentItem() > 0) {
                        viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        return onClickListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        user_profile_supertv = getResources().getBoolean(R.bool.user_profile_supertv);
        currentWatchEnabled = getResources().getBoolean(R.bool.current_watch_enabled);
        sortgenre = getResources().getBoolean(R.bool.sortgenre);
        TextView title = (TextView) getActivity().findViewById(R.id.title);
        ImageView mCinemaartImage = (ImageView) getActivity().findViewById(R.id.cinemart_img);

        VerticalScrollView mVodLayout = (VerticalScrollView) getActivity().findViewById(R.id.vod_layout);
        // These views belong to the activity, not this fragment, so they are looked up on the
        // activity each time this runs.
        if (title != null) {
            if (MobileActivity.curMenu.equals("vod")) {
                title.setText(getString(R.string.vod_title_text));
                title.setVisibility(View.VISIBLE);
                if (user_profile_supertv) {
                    mCinemaartImage.setVisibility(View.GONE);
                    mVodLayout.setVisibility(View.VISIBLE);
                }
            } else if (MobileActivity.curMenu.equals("cinemart")) {
                title.setText(getString(R.string.cinemart_text));
                title.setVisibility(View.VISIBLE);
                mVodLayout.setVisibility(View.GONE);
                mCinemaartImage.setVisibility(View.VISIBLE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mCinemaartImage.setBackgroundResource(R.drawable.cinemart_cs_4);
                } else {
                    mCinemaartImage.setBackgroundResource(R.drawable.cinemart_cs_2);
                }
            }
        }
    }

    /**
     * Chooses between cache and network for each row. If the stored vod timestamp is too old,
     * every cached home row and the timestamp are deleted off the main thread, and bindGridview
     * then requests every row again. Otherwise each row loads from the database when it has cached
     * rows and from the server when it has none.
     */
    void loadVod() {
        Calendar cal = Calendar.getInstance();
        long currentTimestamp = System.currentTimeMillis();
        cal.add(Calendar.DATE, 0);
        // cur_time is the current time in epoch seconds. Adding 0 days leaves cal at the present,
        // and end_time below is seven days earlier: a current value of 1,000,000 gives 395,200.
        cur_time = "" + TimeUnit.MILLISECONDS.toSeconds(currentTimestamp);

        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -7);
        end_time = "" + TimeUnit.MILLISECONDS.toSeconds(cal.getTimeInMillis());

        // The timestamp is stored as epoch-second text by MostViewedJsonParsing. An absent or
        // unparsable value becomes 0 through convertToLong.
        String updatedTimeStr = dbHandler.getUpdateTimeStamp(Global.getUser().getServerUsername(), "vod");

        long updatedTime = convertToLong(updatedTimeStr);
        long currentTime = System.currentTimeMillis() / 1000;
        long remainingTime = currentTime - updatedTime;

        // remainingTime is in seconds and is scaled to milliseconds only so toMinutes can be
        // reused. 1,000 s becomes 1,000,000 ms and 16 minutes, which is over 15 and forces a
        // reload; 600 s gives 10 and keeps the cache. With no stored timestamp the difference is
        // the whole epoch-second clock, so a first visit always reloads.
        long delayMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime * 1000);

        // Cached home data older than 15 minutes is dropped and reloaded from the server
        if (delayMinutes > 15) {
            // The deletes run in doInBackground on the thread pool. bindGridview starts only in
            // onPostExecute, after the deletes finish, so the parsers write into emptied tables.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "new");
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "slider");
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "recommended");
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "most_view");
                    dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "tv_shows");
                    dbHandler.delete(Global.getUser().getServerUsername(), "table_update_timestamp", "vod");
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    bindGridview();

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // the genres are not cached, so they are fetched on this path too
            genre(Apis.genre_url + MobileActivity.param);
            // The emptiness check queries the database on the calling thread. For new releases the
            // second query also runs on the UI thread in onPostExecute, because doInBackground
            // does nothing.
            if (dbHandler.getVodData(Global.getUser().getServerUsername(), "new").size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        new_relese_array = dbHandler.getVodData(Global.getUser().getServerUsername(), "new");
                        newReleaseAdapter = new GridAdapter(activity, new_relese_array, DemoApplication.getInstance().getRatingId());
                        new_release_list.setAdapter(newReleaseAdapter);

                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Requests only the first page of ten items. The other row requests use the same
                // paging query.
                NewReleaseParsing(Apis.vodnewreleases + MobileActivity.param + "&page=1&pageSize=10&shows=1");
            }

            if (dbHandler.getVodData(Global.getUser().getServerUsername(), "slider").size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // bannerArray is replaced with the cached slider rows, not appended to.
                        bannerArray = dbHandler.getVodData(Global.getUser().getServerUsername(), "slider");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        adapter = new ViewpagerAdapter(VodChannelList.this, activity, bannerArray, getActivity(), DemoApplication.getInstance().getRatingId());
                        viewpager.setAdapter(adapter);
                        viewpager.setInterval(10000); // slide interval of the banner images
                        viewpager.startAutoScroll();
                        viewpager.setCurrentItem(0);
                        adapter.notifyDataSetChanged();

                        // On this path touch no longer stops auto-scroll, reversing the setting
                        // made in onViewCreated.
                        viewpager.setStopScrollWhenTouch(false);
                        viewLinesOnCarousel(parentView);

                        if (bannerArray != null && bannerArray.size() > 0) {
                            prev_banner.setVisibility(View.GONE);
                            next_banner.setVisibility(View.VISIBLE);

                        } else {
                            prev_banner.setVisibility(View.GONE);
                            next_banner.setVisibility(View.GONE);

                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // With no cached slider rows, the banners come from advertisements instead, after
                // setBannerItems' two-second delay.
                setBannerItems();
            }

            if (dbHandler.getVodData(Global.getUser().getServerUsername(), "recommended").size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        recommend_array = dbHandler.getVodData(Global.getUser().getServerUsername(), "recommended");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        recommendedAdapter = new GridAdapter(activity, recommend_array, DemoApplication.getInstance().getRatingId());
                        recommended_list.setAdapter(recommendedAdapter);

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // With no cached suggestions, the server is asked. RecommendedJsonParsing fills
                // the list and writes the rows back to the cache.
                SuggestedToYouParsing();
            }

            if (dbHandler.getVodData(Global.getUser().getServerUsername(), "most_view").size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        most_viewed_array = dbHandler.getVodData(Global.getUser().getServerUsername(), "most_view");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        moreLikeAdapter = new GridAdapter(activity, most_viewed_array, DemoApplication.getInstance().getRatingId());
                        moreLikeList.setAdapter(moreLikeAdapter);

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // With no cached most-viewed rows, the server is asked. That parser's completion
                // also writes the vod timestamp checked above.
                MostViewParsing();
            }

            if (dbHandler.getVodData(Global.getUser().getServerUsername(), "tv_shows").size() > 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        tvshowarray = dbHandler.getVodData(Global.getUser().getServerUsername(), "tv_shows");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        tvShowAdapter = new TvShowAdapter(activity, tvshowarray, DemoApplication.getInstance().getRatingId());
                        tv_grid.setAdapter(tvShowAdapter);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // With no cached TV shows, the server is asked. TvShowsParsing parses the reply in
                // the response callback itself.
                TvShowsParsing();
            }
        }
    }

    /**
     * Static, so show and hide calls from any instance or thread refer to one dialog.
     */
    private static ProgressDialog loadingDialog;

    /**
     * Callable from any thread. Off the main thread it re-posts itself with runOnUiThread. On the
     * main thread it shows a centred ProgressDialog unless one is already showing, so repeated
     * calls do not stack dialogs.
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
        } else {//UI thread
            if (loadingDialog == null || !loadingDialog.isShowing()) {

                loadingDialog = ProgressDialog.show(activity, "", getString(R.string.loading_message, true));
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
        }
    }


    /**
     * Mirrors showLoadingDialog: it hops to the main thread, then dismisses the dialog only if it
     * is showing. A second call finds nothing showing and does nothing.
     */
    public void hideLoadingDialog() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            });
        } else {//UI thread
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Builds the code-entry dialog without showing it. It inflates dialog_parental, masks its
     * enterPassword field, wires the confirm button to onConfirm and makes cancel dismiss. Because
     * it is static, the caller must pass its Activity.
     */
    public static Dialog parentalDialog_EnterPass(final Activity activity, CharSequence confirm, CharSequence cancel, DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_parental, null);

        EditText pwBox = (EditText) v.findViewById(R.id.enterPassword);
        pwBox.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(v).setTitle(R.string.parental_title).setCancelable(true).setPositiveButton(confirm, onConfirm).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        Dialog d = builder.create();

        return d;
    }


    /**
     * Requests the category list and turns each category into a GridItems holding its name and id.
     * The genre row and its header are hidden when the server returns no categories. A null URL
     * returns without sending a request.
     */
    public void genre(final String url) {
        /*Genre part parsing**/
        if (url == null)
            return;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    // Parsing the json response

                    if (response.getInt("status") == 0) {

                        JSONObject jsonObject = response.getJSONObject("data");
                        JSONArray videoListArray = jsonObject.getJSONArray("categories");

                        if (videoListArray.length() > 0) {
                            for (int i = 0; i < videoListArray.length(); i++) {
                                JSONObject contentList = videoListArray
                                        .getJSONObject(i);
                                JSONObject image;
                                GridItems m = new GridItems();
                                JSONArray images = contentList.getJSONArray("images");
                                // Picks image slots by size string: 1280x720 goes to image_url,
                                // 480x720 to the thumbnail, and any other size to thumbnail2. If
                                // several images fall into one slot the last wins, so images
                                // 1280x720, 640x360 and 320x180 leave image_url from the first and
                                // thumbnail2 from the third.
                                for (int j = 0; j < images.length(); j++) {
                                    image = images.getJSONObject(j);

                                    if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                        m.setImage_url(image.getString("path"));
                                    } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                        m.setThumnbnail(image.getString("path"));
                                    } else {
                                        m.setThumbnail2(image.getString("path"));
                                    }
                                }
                                m.setTitle(contentList.getString("name"));
                                m.setId(contentList.getString("id"));

                                // Appends inside the Volley response callback, which Volley
                                // delivers on the main thread, so the adapter can be built
                                // directly afterwards.
                                genre_array.add(m);
                            }

                            genreAdapter = new GenreAdapter(activity, genre_array);
                            genre_list.setAdapter(genreAdapter);
                            genreAdapter.notifyDataSetChanged();

                        } else {
                            genre_list.setVisibility(View.GONE);
                            relative_genre.setVisibility(View.GONE);
                        }
                    } else if (response.getInt("status") == 30) {
                        createErrorDialog1(getString(R.string.error_toomanyconnections));
                    }
                } catch (JSONException error) {

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Uses a 30-second initial timeout and up to 3 retries. Volley grows the timeout by itself
        // times the 1.0 multiplier on each retry, giving 30, 60, 120 and then 240 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjReq);

    }


    /**
     * Full reload after the cache expires. It starts the banner and advertisement load and all
     * five row requests, including genres, which loadVod's cached path never requests.
     */
    public void bindGridview() {
        setBannerItems();
        NewReleaseParsing(Apis.vodnewreleases + MobileActivity.param + "&page=1&pageSize=10&shows=1");
        MostViewParsing();
        SuggestedToYouParsing();
        genre(Apis.genre_url + MobileActivity.param);
        TvShowsParsing();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewpager != null)
            viewpager.startAutoScroll();

        LocalBroadcastManager.getInstance(activity).registerReceiver(
                mMessageReceiver, new IntentFilter(mBroadCastRefreshAction));
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                mMessageReceiver, new IntentFilter(mBroadcastStringAction));
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                mMessageReceiver, new IntentFilter("com.matrix.broadcast.changeLang"));


    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
        setArguments(null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Holds the last error dialog created by either error method. Each new dialog replaces the
     * reference.
     */
    private static AlertDialog errorDialog;

    /**
     * Shows a non-cancelable message with one button that only closes it. Off the main thread it
     * re-posts itself, but only while the activity is present and not finishing. On the main
     * thread it builds from the stored context and shows the dialog only if the activity is still
     * usable.
     */
    public void createErrorDialog(final CharSequence message) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createErrorDialog(message);
                    }
                });
            }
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
                if (errorDialog.getWindow() != null)
                    errorDialog.getWindow().setGravity(Gravity.CENTER);
                errorDialog.show();
            }
        }
    }


    /**
     * Works like createErrorDialog, except that confirming also finishes the host activity; the
     * status 30 replies use it. The activity is checked before anything else, so a detached
     * fragment shows nothing.
     */
    public void createErrorDialog1(final CharSequence message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createErrorDialog1(message);
                        }
                    });
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    dialog.cancel();
                                    getActivity().finish();
                                }
                            }
                        });

                if (getActivity() != null && !getActivity().isFinishing()) {
                    errorDialog = builder.create();
                    if (errorDialog.getWindow() != null)
                        errorDialog.getWindow().setGravity(Gravity.CENTER);
                    errorDialog.show();
                }
            }
        }
    }

    /**
     * Sets the title for the current menu, hides the search box, shows the header button and makes
     * that button open a SearchFragment on the back stack. Unlike the list openers, this uses
     * replace, which swaps out the fragments in R.id.frame instead of stacking on them.
     */
    public void Search() {
        if (getActivity() != null) {
            EditText search_box = (EditText) getActivity().findViewById(R.id.search_box);
            ImageView menu = (ImageView) getActivity().findViewById(R.id.button_header_back);
            TextView title = (TextView) getActivity().findViewById(R.id.title);
            if (title != null) {
                if (MobileActivity.curMenu.equals("vod")) {
                    title.setText(getString(R.string.vod_title_text));
                    title.setVisibility(View.VISIBLE);
                } else if (MobileActivity.curMenu.equals("cinemart")) {
                    title.setText(getString(R.string.cinemart_text));
                    title.setVisibility(View.VISIBLE);
                }
            }
            if (menu != null && search_box != null) {
                menu.setVisibility(View.VISIBLE);
                search_box.setVisibility(View.INVISIBLE);
                menu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (getFragmentManager() != null) {
                            SearchFragment searchFragment = new SearchFragment();
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.frame, searchFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the rating systems and stores each name and level in the local rating table, which
     * the parental checks read through getRatingLevel. A failed or unparsable reply leaves the
     * table empty, so the fetch is tried again the next time onViewCreated runs.
     */
    public void ratingList() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Apis.vodratinglist + MobileActivity.param, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    //Parsing the json response

                    String status = response.getString("status");
                    JSONObject object = response.getJSONObject("data");
                    JSONArray array = object.getJSONArray("ratingSystems");
                    if (array != null) {
                        // Only the first rating system, at index 0, is read; any others in the
                        // reply are ignored.
                        JSONArray ratings = array.getJSONObject(0).getJSONArray("ratings");
                        for (int i = 0; i < ratings.length(); i++) {
                            JSONObject jobj = ratings.getJSONObject(i);
                            dbHandler.insertRatings(jobj.getString("name"), jobj.getString("level"));

                        }
                    }

                } catch (JSONException error) {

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
     * Rebuilds every row except genres, plus the carousel, with a new rating limit. ratingId is
     * passed where the other builders pass DemoApplication's rating id, so the adapters work over
     * the same lists under the new limit.
     */
    public void updatedData(int ratingId, boolean parentalEnabled) {
        recommendedAdapter = new GridAdapter(activity, recommend_array, ratingId);
        recommended_list.setAdapter(recommendedAdapter);
        recommendedAdapter.notifyDataSetChanged();

        newReleaseAdapter = new GridAdapter(activity, new_relese_array, ratingId);
        new_release_list.setAdapter(newReleaseAdapter);
        newReleaseAdapter.notifyDataSetChanged();

        moreLikeAdapter = new GridAdapter(activity, most_viewed_array, ratingId);
        moreLikeList.setAdapter(moreLikeAdapter);
        moreLikeAdapter.notifyDataSetChanged();

        cur_playingAdapter = new GridAdapter(activity, cur_play_array, ratingId);
        cur_playingList.setAdapter(cur_playingAdapter);
        cur_playingAdapter.notifyDataSetChanged();

        adapter = new ViewpagerAdapter(this, activity, bannerArray, getActivity(), ratingId);
        viewpager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewLinesOnCarousel(parentView);

        tvShowAdapter = new TvShowAdapter(activity, tvshowarray, ratingId);
        tv_grid.setAdapter(tvShowAdapter);
        tvShowAdapter.notifyDataSetChanged();

        if (bannerArray != null && bannerArray.size() > 0) {
            prev_banner.setVisibility(View.GONE);
            next_banner.setVisibility(View.VISIBLE);

        } else {
            prev_banner.setVisibility(View.GONE);
            next_banner.setVisibility(View.GONE);

        }

    }

    /**
     * Loads current-watching entries from the database off the main thread, reduces them to one
     * per title, and then shows or hides the row.
     */
    private class CurrentPlayingDbParser extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            cur_playing_array = dbHandler.getCurrentWatching(Global.getUser().getServerUsername());
            if (cur_playing_array != null && cur_playing_array.size() > 0) {
                // Keep only the first entry of each title
                Map<String, List<GridItems>> map = new HashMap<String, List<GridItems>>();
                // For stored entries A ep1, A ep2 and B, the row gets A ep1 and B, while
                // cur_playing_array keeps all three for the episode lookup on tap.
                cur_play_array = new ArrayList<GridItems>();
                for (GridItems temp : cur_playing_array) {
                    if (!map.containsKey(temp.getTitle())) {
                        map.put(temp.getTitle(), new ArrayList<GridItems>());
                        cur_play_array.add(temp);
                    }
                    map.get(temp.getTitle()).add(temp);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty result hides both the header and the row. cur_play_array is replaced only
            // when entries exist, so an empty result leaves the previous list object in place.
            if (cur_playing_array.size() <= 0) {
                cur_watchLayout.setVisibility(View.GONE);
                cur_playingList.setVisibility(View.GONE);
            } else {
                cur_watchLayout.setVisibility(View.VISIBLE);
                cur_playingList.setVisibility(View.VISIBLE);
                if (activity != null) {
                    cur_playingAdapter = new GridAdapter(activity, cur_play_array, DemoApplication.getInstance().getRatingId());
                    cur_playingList.setAdapter(cur_playingAdapter);
                    cur_playingAdapter.notifyDataSetChanged();
                }

            }
        }

    }

    public void initAdapters() {
        adapter2 = new EmptyAdapter(activity);
    }

    /**
     * Looks up every view once and sets the row labels from resources; changeLang reapplies the
     * same labels. The banner's layout params are resized through MobileActivity.setBannerHeight,
     * which onConfigurationChanged repeats.
     */
    public void InitViews(View v) {
        recommended_list = (HorizontalView) v.findViewById(R.id.gridView5);
        cur_playingList = (HorizontalView) v.findViewById(R.id.gridView2);
        moreLikeList = (HorizontalView) v.findViewById(R.id.gridView3);
        new_release_list = (HorizontalView) v.findViewById(R.id.gridView4);
        tv_grid = (HorizontalView) v.findViewById(R.id.tv_grid);
        genre_list = (HorizontalView) v.findViewById(R.id.genre_list);
        Cur_Watch_imgforward = (ImageView) v.findViewById(R.id.image_forward1);
        Most_View_imgforward = (ImageView) v.findViewById(R.id.image_forward2);
        New_release_imgforward = (ImageView) v.findViewById(R.id.image_forward3);
        Suggested_u_img_forward = (ImageView) v.findViewById(R.id.image_forward4);
        genre_image = (ImageView) v.findViewById(R.id.image_genre);
        image_tv = (ImageView) v.findViewById(R.id.image_tv);
        prev_banner = (ImageView) v.findViewById(R.id.prev_banner);
        next_banner = (ImageView) v.findViewById(R.id.next_banner);
        text_genre = (TextView) v.findViewById(R.id.text_genre);
        text_genre.setText(R.string.genre_text);
        Currently_watching_text = (TextView) v.findViewById(R.id.text1);
        Currently_watching_text.setText(R.string.currently_watching);
        Most_Viewed_text = (TextView) v.findViewById(R.id.text2);
        Most_Viewed_text.setText(R.string.most_view);
        New_release_text = (TextView) v.findViewById(R.id.text3);
        New_release_text.setText(R.string.new_release);
        Suggested_to_you_text = (TextView) v.findViewById(R.id.text5);
        Suggested_to_you_text.setText(R.string.suggest_to_you);
        text_tv_show = (TextView) v.findViewById(R.id.tv_text);
        text_tv_show.setText(R.string.tv_shows);

        Text_vod_error = (TextView) v.findViewById(R.id.vod_message);
        Text_vod_error.setText(R.string.error_no_vod);

        relative_tv = (RelativeLayout) v.findViewById(R.id.relative_tv);
        cur_watchLayout = (RelativeLayout) v.findViewById(R.id.rr3);
        relative_genre = (RelativeLayout) v.findViewById(R.id.rr4);
        most_viewed_relative = (RelativeLayout) v.findViewById(R.id.rr2);
        suggested_relative = (RelativeLayout) v.findViewById(R.id.rr);
        new_release_Relative = (RelativeLayout) v.findViewById(R.id.rr1);

        viewpager = (AutoScrollViewPager) v.findViewById(R.id.viewpager);
        cur_playingList = (HorizontalView) v.findViewById(R.id.gridView2);
        // Gives cur_playing_array an empty list here; initArraylist replaces it with another empty
        // list right after.
        cur_playing_array = new ArrayList<GridItems>();
        cur_watchLayout = (RelativeLayout) v.findViewById(R.id.rr3);
        viewpager.setLayoutParams(MobileActivity.setBannerHeight(getContext(), viewpager.getLayoutParams()));
    }

    /**
     * Applies the normal_font typeface, loaded through ResourcesCompat, to every row label and the
     * empty-state message.
     */
    public void setCustomFotns() {
        Typeface face = ResourcesCompat.getFont(getContext(), R.font.normal_font);
        Currently_watching_text.setTypeface(face);
        Most_Viewed_text.setTypeface(face);
        New_release_text.setTypeface(face);
        Suggested_to_you_text.setTypeface(face);
        text_tv_show.setTypeface(face);
        text_genre.setTypeface(face);
        Text_vod_error.setTypeface(face);
    }

    /**
     * Must run before any listener or parser touches the lists. Genre and TV show parsing append
     * to these same objects.
     */
    public void initArraylist() {
        bannerArray = new ArrayList<>();
        cur_playing_array = new ArrayList<GridItems>();
        genre_array = new ArrayList<GridItems>();
        tvshowarray = new ArrayList<GridItems>();
        recommend_array = new ArrayList<>();
        cur_play_array = new ArrayList<>();
        new_relese_array = new ArrayList<GridItems>();
        view_pager_array = new ArrayList<>();
        most_viewed_array = new ArrayList<>();
    }

    /**
     * Queues a request for new releases and hands the reply, converted back to JSON text, to a
     * JsonParsing task, so parsing and database writes run off the main thread. A null URL or a
     * network error leaves the row unchanged.
     */
    public void NewReleaseParsing(String url) {
        if (url == null)
            return;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // From API 11 on, plain execute would queue tasks one after another, so the thread
                // pool lets this parser run alongside the other row parsers instead of waiting
                // behind them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new JsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(response));
                else
                    new JsonParsing().execute(String.valueOf(response));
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
     * Queues the first page of suggestions and parses the reply in a RecommendedJsonParsing task
     * on the thread pool. A network error changes nothing.
     */
    public void SuggestedToYouParsing() {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Apis.vodrecommendedcontentlist + MobileActivity.param + "&page=1&pageSize=10&shows=1", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new RecommendedJsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(response));
                else
                    new RecommendedJsonParsing().execute(String.valueOf(response));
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
     * Unlike the other rows, TV shows are parsed inside the Volley response callback on the main
     * thread, and each item is written to the database there. The list is cleared first, so a
     * reply replaces the old contents.
     */
    public void TvShowsParsing() {
        /*Gridview part parsing**/
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Apis.vodtvshowlist + MobileActivity.param + "&page=1&pageSize=10&shows=1", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (tvshowarray != null) {
                    tvshowarray.clear();
                }
                try {

                    // Parsing the json response
                    if (response.getInt("status") == 0) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        JSONArray videoListArray = jsonObject.getJSONArray("contentList");

                        if (videoListArray.length() > 0) {
                            for (int i = 0; i < videoListArray.length(); i++) {
                                JSONObject contentList = videoListArray.getJSONObject(i);
                                JSONArray images = contentList.getJSONArray("images");
                                JSONArray catogoryids = contentList.getJSONArray("categoryIds");
                                GridItems m = new GridItems();
                                JSONObject image;
                                if (Integer.parseInt(contentList.getString("episode")) > 0)
                                    m.setTitle(contentList.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                                else
                                    m.setTitle(contentList.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                                m.setId(contentList.getString("id"));
                                // replaceAll removes every non-ASCII character, so Café Noir
                                // becomes Caf Noir. The same filter is applied to the name,
                                // synopsis, directors, episode title and intro.
                                m.setDescription(contentList.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                                m.setDirector(contentList.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                                m.setTime(contentList.getString("runTime"));
                                m.setYear(contentList.getString("releaseYear"));
                                m.setCast(contentList.getString("actors"));
                                m.setTokens(contentList.getString("tokens"));
                                m.setSub_time(contentList.getString("subscriptionTime"));
                                // Note the crossing here: setRating takes the JSON rated field and
                                // setRated takes the rating field. The parental checks call
                                // getRated, so they look up the JSON rating value.
                                m.setRating(contentList.getString("rated"));


                                for (int j = 0; j < images.length(); j++) {
                                    image = images.getJSONObject(j);

                                    if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                        m.setImage_url(image.getString("path"));
                                    } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                        m.setThumnbnail(image.getString("path"));
                                    } else {
                                        m.setThumbnail2(image.getString("path"));
                                    }
                                }
                                m.setRated(contentList.getString("rating"));
                                m.setHasTrailer(contentList.getString("hasTrailer"));
                                m.setLocked(contentList.getString("locked"));

                                // season, episode, episodeTitle and intro are set only when
                                // present. The earlier parseInt on episode already requires that
                                // field, so an item without it throws JSONException and stops
                                // parsing of the remaining items.
                                if (contentList.has("season"))
                                    m.setSeason(contentList.getString("season"));
                                if (contentList.has("episode"))
                                    m.setEpisode(contentList.getString("episode"));
                                if (contentList.has("episodeTitle"))
                                    m.setEpisodetitle(contentList.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                                if (contentList.has("intro"))
                                    m.setIntro(contentList.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                                // Category ids are copied string by string into new CategoryIds
                                // objects, one new list per item. Ids 3 and 7 give the item two
                                // CategoryIds with those ids.
                                String[] cat_ids = new String[catogoryids.length()];

                                ArrayList<CategoryIds> categoryIds = new ArrayList<CategoryIds>();

                                m.setCategories(gson.toJson(categoryIds).toString());

                                if (cat_ids != null && cat_ids.length > 0) {
                                    for (int k = 0; k < cat_ids.length; k++) {
                                        cat_ids[k] = catogoryids.getString(k);
                                        CategoryIds cids = new CategoryIds();
                                        cids.setId(cat_ids[k]);
                                        categoryIds.add(cids);
                                    }

                                }

                                m.setCategoryIds(categoryIds);
                                tvshowarray.add(m);
                                // Each item is written to the tv_shows cache as it is parsed;
                                // loadVod reads these rows on the next visit while the cache is
                                // fresh.
                                dbHandler.setVodData(m, Global.getUser().getServerUsername(), "tv_shows");
                            }

                            // The adapter is built only when the reply had items. Otherwise the
                            // check below hides the row and its header.
                            tvShowAdapter = new TvShowAdapter(activity, tvshowarray, DemoApplication.getInstance().getRatingId());
                            tv_grid.setAdapter(tvShowAdapter);
                        }
                        if (tvshowarray.size() <= 0) {
                            tv_grid.setVisibility(View.GONE);
                            relative_tv.setVisibility(View.GONE);
                        }
                    } else if (response.getInt("status") == 30) {
                        createErrorDialog1(getString(R.string.error_toomanyconnections));
                    }
                } catch (JSONException error) {

                } catch (ConcurrentModificationException ce) {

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
     * Starts the advertisement banner load two seconds later through a Handler tied to the calling
     * thread's looper. From onViewCreated and from bindGridview's onPostExecute that is the main
     * thread.
     */
    public void setBannerItems() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadadvertisements();
            }
        }, 2000);
    }

    /**
     * Queues the first page of most-viewed content and parses the reply in a MostViewedJsonParsing
     * task on the thread pool.
     */
    public void MostViewParsing() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Apis.vodmostviewed + MobileActivity.param + "&page=1&pageSize=10&shows=1", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new MostViewedJsonParsing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(response));
                else
                    new MostViewedJsonParsing().execute(String.valueOf(response));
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
     * Does nothing unless currentWatchEnabled is set. Otherwise it refreshes the database helper
     * and starts CurrentPlayingDbParser; every refresh broadcast comes through here as well.
     */
    public void currentWatch() {
        if (currentWatchEnabled) {
            dbHandler = DatabaseHandler.getHelper(activity);
            Currently_watching_text.setText(R.string.currently_watching);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new CurrentPlayingDbParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                new CurrentPlayingDbParser().execute();
            }
        }
    }

    /**
     * Re-reads each label from string resources so they follow whatever locale the resources now
     * resolve to.
     */
    public void changeLang(String lang) {

        text_genre.setText(R.string.genre_text);
        Currently_watching_text.setText(R.string.currently_watching);
        Most_Viewed_text.setText(R.string.most_view);
        New_release_text.setText(R.string.new_release);
        Suggested_to_you_text.setText(R.string.suggest_to_you);
        text_tv_show.setText(R.string.tv_shows);

        Text_vod_error.setText(R.string.error_no_vod);

    }

    /**
     * CustomClickListener callback that has no action in this fragment.
     */
    @Override
    public void showDialog() {

    }

    /**
     * Opens a tapped item. It captures the item's fields, then either asks for the parental code
     * first, when parental control is on and the item's level is at or above the user's rating id,
     * or goes straight to ShareData. position must index gridItems. When episodesList is not null it supplies
     * same-titled items as the episode list if the item's episode number is above 0.
     */
    public void ListViewClickListener(int position, final ArrayList<GridItems> gridItems, final ArrayList<GridItems> episodesList) {

        final String image_url = gridItems.get(position).getImage_url();
        final String title = gridItems.get(position).getTitle();
        final String description = gridItems.get(position).getDescription();
        final String year = gridItems.get(position).getYear();
        final String time = gridItems.get(position).getTime();
        final String cast = gridItems.get(position).getCast();
        final String director = gridItems.get(position).getDirector();
        final String sub_time = gridItems.get(position).getSub_time();
        final String token = gridItems.get(position).getTokens();
        final String id = gridItems.get(position).getId();
        final String rating = gridItems.get(position).getRating();
        final String trailer = gridItems.get(position).getHasTrailer();
        final String rated = gridItems.get(position).getRated();
        final String season = gridItems.get(position).getSeason();
        final String episodetitle = gridItems.get(position).getEpisodetitle();
        final String episode_count = gridItems.get(position).getEpisode();
        final String thmnail = gridItems.get(position).getThumnbnail();
        final String thmnail2 = gridItems.get(position).getThumbnail2();
        final ArrayList<CategoryIds> categoryids_array = gridItems.get(position).getCategoryIds();
        // Parental control is on and the content's rating is locked: ask for the code first
        if (DemoApplication.getInstance().isEnabled() && DemoApplication.getInstance().getRatingId() <= Integer.parseInt(dbHandler.getRatingLevel(gridItems.get(position).getRated()))) {

            // Same confirm flow as the current-watching row: read the code, show progress, check
            // it on a worker thread, then continue on the UI thread or show an error.
            parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                    showLoadingDialog();
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            boolean status = false;
                            try {
                                // status stays false if getStatus throws, so a thrown error and a
                                // rejected code end in the same error branch.
                                status = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);

                            } catch (Exception e) {
                            }

                            // the screen was left while the code was checked
                            if (!isAdded())
                                return;
                            hideLoadingDialog();

                            if (status) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Map<String, List<GridItems>> map = new HashMap<String, List<GridItems>>();

                                            // When episodesList is null (new releases, suggestions, most
                                            // viewed), the map stays empty and the single-item
                                            // constructor is used.
                                            if (episodesList != null) {
                                                for (GridItems tempProg : episodesList) {
                                                    if (!map.containsKey(tempProg.getTitle())) {
                                                        map.put(tempProg.getTitle(), new ArrayList<GridItems>());
                                                    }
                                                    map.get(tempProg.getTitle()).add(tempProg);
                                                }
                                            }

                                            // Tapping show X at episode 2 while episodesList holds X ep1,
                                            // X ep2 and Y ep1 builds a two-item episode list. At
                                            // episode 0 the list is skipped even if X appears.
                                            if (map.get(title) != null && map.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {

                                                ArrayList<GridItems> copy = new ArrayList<GridItems>(map.get(title));
                                                ArrayList<GridItems> newcopy = new ArrayList<GridItems>();
                                                for (GridItems item : copy) {
                                                    GridItems v = new GridItems();
                                                    v.setTitle(item.getTitle());
                                                    v.setTime(item.getTime());
                                                    v.setYear(item.getYear());
                                                    v.setTokens(item.getTokens());
                                                    v.setId(item.getId());
                                                    v.setImage_url(item.getImage_url());
                                                    v.setDescription(item.getDescription());
                                                    v.setEpisode(item.getEpisode());
                                                    v.setEpisodetitle(item.getEpisodetitle());
                                                    v.setSeason(item.getSeason());
                                                    v.setIntro(item.getIntro());
                                                    v.setRated(item.getRated());
                                                    v.setRating(item.getRating());
                                                    v.setCast(item.getCast());
                                                    v.setDirector(item.getDirector());
                                                    v.setThumnbnail(item.getThumnbnail());
                                                    v.setSub_time(item.getSub_time());
                                                    v.setHasTrailer(item.getHasTrailer());
                                                    v.setCategoryIds(item.getCategoryIds());
                                                    newcopy.add(v);
                                                }
                                                new ShareData(getActivity(), bundle, ft, image_url, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, newcopy, season, categoryids_array, thmnail, thmnail2);
                                            } else {
                                                new ShareData(getActivity(), bundle, ft, image_url, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, categoryids_array, thmnail, thmnail2, season);
                                            }

                                        } catch (ConcurrentModificationException e) {

                                        }
                                        // Cleared after the confirmed open, so the code is not
                                        // reused by the next unlocked tap.
                                        pCode = "";
                                    }
                                });

                            } else {
                                // An empty code and a wrong code show different messages; both go
                                // through createErrorDialog, which ends up on the UI thread either
                                // way.
                                if (pCode.equals(""))
                                    createErrorDialog(getText(R.string.parental_code_empty));
                                else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            createErrorDialog(getText(R.string.parental_incorrectcode));
                                        }
                                    });

                                }
                            }
                        }
                    });

                    t.start();
                }

            });
            // Only shows the dialog; nothing opens until confirm succeeds.
            parentalDialog.show();


        } else {

            // Unlocked path: runs synchronously on the calling UI thread with the same grouping,
            // copying and constructor choice as the confirmed path.
            try {
                Map<String, List<GridItems>> map = new HashMap<String, List<GridItems>>();

                if (episodesList != null) {
                    for (GridItems tempProg : episodesList) {
                        if (!map.containsKey(tempProg.getTitle())) {
                            map.put(tempProg.getTitle(), new ArrayList<GridItems>());
                        }
                        map.get(tempProg.getTitle()).add(tempProg);
                    }
                }

                if (map.get(title) != null && map.get(title).size() >= 1 && Integer.parseInt(episode_count) > 0) {
                    ArrayList<GridItems> copy = new ArrayList<GridItems>(map.get(title));
                    ArrayList<GridItems> newcopy = new ArrayList<GridItems>();
                    for (GridItems item : copy) {
                        GridItems v = new GridItems();
                        v.setTitle(item.getTitle());
                        v.setTime(item.getTime());
                        v.setYear(item.getYear());
                        v.setTokens(item.getTokens());
                        v.setId(item.getId());
                        v.setImage_url(item.getImage_url());
                        v.setDescription(item.getDescription());
                        v.setEpisode(item.getEpisode());
                        v.setEpisodetitle(item.getEpisodetitle());
                        v.setSeason(item.getSeason());
                        v.setIntro(item.getIntro());
                        v.setThumnbnail(item.getThumnbnail());
                        v.setRated(item.getRated());
                        v.setRating(item.getRating());
                        v.setCast(item.getCast());
                        v.setDirector(item.getDirector());
                        v.setSub_time(item.getSub_time());
                        v.setHasTrailer(item.getHasTrailer());
                        v.setCategoryIds(item.getCategoryIds());
                        newcopy.add(v);
                    }
                    new ShareData(getActivity(), bundle, ft, image_url, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, newcopy, season, categoryids_array, thmnail, thmnail2);
                } else {
                    new ShareData(getActivity(), bundle, ft, image_url, title, description, year, cast, director, time, token, sub_time, rating, id, trailer, rated, pCode, episode_count, categoryids_array, thmnail, thmnail2, season);
                }
            } catch (ConcurrentModificationException e) {

            }
        }
    }

    /**
     * Adapter callback routed into ListViewClickListener, so taps handled inside adapters get the
     * same parental check as the row listeners.
     */
    @Override
    public void Customclick(int position, ArrayList<GridItems> gridItems, ArrayList<GridItems> episodesList) {
        ListViewClickListener(position, gridItems, episodesList);
    }

    /**
     * Both null and non-numeric text give 0: 1700 gives 1700 and abc gives 0. loadVod then treats
     * 0 as a very old timestamp.
     */
    public long convertToLong(String time) {
        long t = 0;
        if (time != null) {
            try {
                t = Long.parseLong(time);
            } catch (NumberFormatException ignored) {
            }
        }
        return t;
    }

    /**
     * On a configuration change the banner height is recomputed, the existing adapter is refreshed
     * with the same list, and the arrows reset to the first-page state. Before the delayed
     * advertisement load there is no adapter to refresh yet.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (viewpager != null && bannerArray != null) {
            viewpager.setLayoutParams(MobileActivity.setBannerHeight(getContext(), viewpager.getLayoutParams()));
            if (adapter != null)
                adapter.refreshAdapter(bannerArray);
            prev_banner.setVisibility(View.GONE);
            next_banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the suggestions reply off the main thread into recommend_array and the recommended
     * cache. onPostExecute then shows the row with a new adapter, or hides it when the list is
     * empty.
     */
    private class RecommendedJsonParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // The list object is kept and refilled rather than replaced, so everything holding
            // recommend_array sees the new items.
            if (recommend_array != null) {
                recommend_array.clear();
            }
            try {
                JSONObject reply = new JSONObject(params[0]);

                if (reply.getInt("status") == 0) {
                    JSONObject object = reply.getJSONObject("data");
                    JSONArray result_array = object.getJSONArray("contentList");

                    // optJSONArray reads contentList again only to test its length. An empty list
                    // skips the loop and leaves the row hidden in onPostExecute.
                    if (object.optJSONArray("contentList").length() > 0) {
                        for (int i = 0; i < result_array.length(); i++) {

                            JSONObject jsonobject = result_array.getJSONObject(i);
                            JSONArray images = jsonobject.getJSONArray("images");
                            JSONArray catogoryids = jsonobject.getJSONArray("categoryIds");
                            GridItems m = new GridItems();
                            JSONObject image;
                            m = new GridItems();
                            if (Integer.parseInt(jsonobject.getString("episode")) > 0)
                                m.setTitle(jsonobject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            else
                                m.setTitle(jsonobject.getString("name").replaceAll("[^\\p{ASCII}]", ""));

                            m.setId(jsonobject.getString("id"));
                            m.setDescription(jsonobject.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                            m.setDirector(jsonobject.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                            m.setTime(jsonobject.getString("runTime"));
                            m.setYear(jsonobject.getString("releaseYear"));
                            m.setCast(jsonobject.getString("actors"));
                            m.setTokens(jsonobject.getString("tokens"));
                            m.setSub_time(jsonobject.getString("subscriptionTime"));
                            m.setRating(jsonobject.getString("rated"));


                            for (int j = 0; j < images.length(); j++) {
                                image = images.getJSONObject(j);

                                if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                    m.setImage_url(image.getString("path"));
                                } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                    m.setThumnbnail(image.getString("path"));
                                } else {
                                    m.setThumbnail2(image.getString("path"));
                                }
                            }

                            m.setRated(jsonobject.getString("rating"));
                            m.setHasTrailer(jsonobject.getString("hasTrailer"));
                            m.setLocked(jsonobject.getString("locked"));

                            if (jsonobject.has("season"))
                                m.setSeason(jsonobject.getString("season"));
                            if (jsonobject.has("episode"))
                                m.setEpisode(jsonobject.getString("episode"));
                            if (jsonobject.has("episodeTitle"))
                                m.setEpisodetitle(jsonobject.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                            if (jsonobject.has("intro"))
                                m.setIntro(jsonobject.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                            String[] cat_ids = new String[catogoryids.length()];
                            ArrayList<CategoryIds> categoryIds = new ArrayList<CategoryIds>();
                            m.setCategories(gson.toJson(categoryIds).toString());
                            if (cat_ids != null && cat_ids.length > 0) {
                                for (int j = 0; j < cat_ids.length; j++) {
                                    cat_ids[j] = catogoryids.getString(j);
                                    CategoryIds cids = new CategoryIds();
                                    cids.setId(cat_ids[j]);
                                    categoryIds.add(cids);
                                }
                            }
                            m.setCategoryIds(categoryIds);

                            // The cache write comes before the in-memory add for each item. A
                            // JSONException partway through leaves the earlier items in both
                            // places.
                            dbHandler.setVodData(m, Global.getUser().getServerUsername(), "recommended");
                            recommend_array.add(m);
                        }
                    }
                } else if (reply.getInt("status") == 30) {
                    // Called from the background thread; createErrorDialog1 re-posts itself to the
                    // main thread.
                    createErrorDialog1(getString(R.string.error_toomanyconnections));
                }
            } catch (JSONException error) {

            } catch (ConcurrentModificationException ce) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // With items, both the row and its header become visible, undoing any earlier hide.
            if (recommend_array.size() > 0) {

                recommended_list.setVisibility(View.VISIBLE);
                suggested_relative.setVisibility(View.VISIBLE);
                recommendedAdapter = new GridAdapter(activity, recommend_array, DemoApplication.getInstance().getRatingId());
                recommended_list.setAdapter(recommendedAdapter);
            } else {
                recommended_list.setVisibility(View.GONE);
                suggested_relative.setVisibility(View.GONE);
            }

        }

    }


    /**
     * Parses a content-list reply into carousel items. It clears bannerArray, deletes the cached
     * slider rows, then adds each item to both and marks it as a non-advertisement with 0.
     * onPostExecute rebuilds the pager adapter, indicator lines and arrows, restarts ten-second
     * auto-scroll, and hides the pager and the new-release row when nothing was parsed.
     */
    private class BannerJsonParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            if (bannerArray != null) {
                bannerArray.clear();
            }

            try {
                JSONObject reply = new JSONObject(params[0]);

                if (reply.getInt("status") == 0) {

                    JSONObject object = reply.getJSONObject("data");
                    if (object != null) {
                        // The slider cache is deleted only after a status 0 reply that has data,
                        // so a failed reply keeps the old cache rows.
                        dbHandler.delete(Global.getUser().getServerUsername(), "vod_home", "slider");
                        JSONArray result_array = object.getJSONArray("contentList");

                        for (int i = 0; i < result_array.length(); i++) {

                            JSONObject jsonobject = result_array.getJSONObject(i);
                            GridItems m = new GridItems();

                            JSONArray catogoryids = jsonobject.getJSONArray("categoryIds");

                            if (Integer.parseInt(jsonobject.getString("episode")) > 0)
                                m.setTitle(jsonobject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            else
                                m.setTitle(jsonobject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            JSONArray images = jsonobject.getJSONArray("images");
                            JSONObject image;

                            for (int j = 0; j < images.length(); j++) {
                                image = images.getJSONObject(j);

                                if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                    m.setImage_url(image.getString("path"));
                                } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                    m.setThumnbnail(image.getString("path"));
                                } else {
                                    m.setThumbnail2(image.getString("path"));
                                }
                            }

                            m.setId(jsonobject.getString("id"));
                            m.setDescription(jsonobject.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                            m.setDirector(jsonobject.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                            m.setTime(jsonobject.getString("runTime"));
                            m.setYear(jsonobject.getString("releaseYear"));
                            m.setCast(jsonobject.getString("actors"));
                            m.setTokens(jsonobject.getString("tokens"));
                            m.setSub_time(jsonobject.getString("subscriptionTime"));
                            m.setRating(jsonobject.getString("rated"));
                            m.setRated(jsonobject.getString("rating"));
                            m.setHasTrailer(jsonobject.getString("hasTrailer"));
                            // 0 marks server content. getAdvertisements marks ads with 1, and both
                            // kinds share bannerArray.
                            m.setAdvertisement(0);
                            int length = catogoryids.length();
                            String[] ids = new String[length];
                            ArrayList<CategoryIds> categoryIds = new ArrayList<CategoryIds>();
                            if (length > 0) {
                                for (int j = 0; j < length; j++) {
                                    ids[j] = catogoryids.getString(j);
                                    CategoryIds cids = new CategoryIds();
                                    cids.setId(ids[j]);
                                    categoryIds.add(cids);
                                }
                            }

                            m.setCategoryIds(categoryIds);
                            // Categories are serialized after the list is filled, so the stored
                            // JSON holds every category id of the item.
                            m.setCategories(new Gson().toJson(categoryIds).toString());

                            if (jsonobject.has("season"))
                                m.setSeason(jsonobject.getString("season"));
                            if (jsonobject.has("episode"))
                                m.setEpisode(jsonobject.getString("episode"));
                            if (jsonobject.has("episodeTitle"))
                                m.setEpisodetitle(jsonobject.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                            if (jsonobject.has("intro"))
                                m.setIntro(jsonobject.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                            m.setLocked(jsonobject.getString("locked"));

                            bannerArray.add(m);
                            dbHandler.setVodData(m, Global.getUser().getServerUsername(), "slider");
                        }
                    }
                } else if (reply.getInt("status") == 30) {
                    createErrorDialog1(getString(R.string.error_toomanyconnections));
                }
            } catch (JSONException error) {

            } catch (ConcurrentModificationException ce) {

            } catch (OutOfMemoryError error) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (activity != null) {
                adapter = new ViewpagerAdapter(VodChannelList.this, activity, bannerArray, getActivity(), DemoApplication.getInstance().getRatingId());
                viewpager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                viewLinesOnCarousel(parentView);

                if (bannerArray != null && bannerArray.size() > 0) {
                    prev_banner.setVisibility(View.GONE);
                    next_banner.setVisibility(View.VISIBLE);

                } else {
                    prev_banner.setVisibility(View.GONE);
                    next_banner.setVisibility(View.GONE);

                }
            }

            // These lines run even when activity is null, so viewpager must still exist when the
            // task finishes.
            viewpager.setVisibility(View.VISIBLE);
            viewpager.setInterval(10000);
            viewpager.startAutoScroll();
            viewpager.setCurrentItem(0);
            if (bannerArray.size() <= 0) {
                new_release_list.setVisibility(View.GONE);
                new_release_Relative.setVisibility(View.GONE);
                viewpager.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Decides where the banners come from, using three epoch-second values saved by the last
     * successful advertisement fetch. With no stored ads it fetches today's two-day UTC window.
     * With stored ads older than 12 hours it deletes them and fetches the two days after the saved
     * end, or from today's start when that end has passed. Otherwise it shows the stored ads.
     */
    private void loadadvertisements() {
        long savedCurrentTimeInSeconds = DemoApplication.getInstance().getLong("curTime");
        long savedEndOfDayInSeconds = DemoApplication.getInstance().getLong("endTime");
        long savedStartOfDayInSeconds = DemoApplication.getInstance().getLong("startTime");
        long currentTimeInSeconds = System.currentTimeMillis() / 1000;
        long timeElapsedSeconds = currentTimeInSeconds - savedCurrentTimeInSeconds;
        // Converts seconds to whole hours, truncating: 46,800 s is 13 hours and triggers a
        // refetch, while 43,199 s is 11 hours and 43,200 s is exactly 12, which is not above 12.
        long timeElapsedHrs = TimeUnit.SECONDS.toHours(timeElapsedSeconds);
        Log.i("Info", "loadadvertisements : _timeElapsed(hrs)_" + timeElapsedHrs);
        Log.i("Info", "getAdvertisementFromLocal: " + dbHandler.getAds(Global.getUser().getServerUsername()).size());

        List<GridItems> advertisements = dbHandler.getAds(Global.getUser().getServerUsername());
        if (advertisements.size() > 0) {
            // Stored ads older than 12 hours are replaced by the next two-day window
            if (timeElapsedHrs > 12) {
                // deleteAdvertisement receives the current epoch seconds. The refetch window
                // starts at the saved end, or at today's UTC midnight when the saved end is
                // earlier, and spans 172,800 s (two days), so a saved end of 259,200 gives a
                // window from 259,200 to 432,000.
                dbHandler.deleteAdvertisement(Global.getUser().getServerUsername(), System.currentTimeMillis() / 1000);
                long windowStart = Math.max(savedEndOfDayInSeconds, getStartOfDayInSeconds());
                getAdvertisements(System.currentTimeMillis() / 1000, windowStart, windowStart + 60 * 60 * 24 * 2);
            } else {
                getAdvertisementFromLocal();
            }
        } else {
            // First fetch: the window runs from UTC midnight today to two days later.
            getAdvertisements(System.currentTimeMillis() / 1000, getStartOfDayInSeconds(), getEndOfDayInSeconds());
        }
    }

    /**
     * Fetches banner ads for a time window and stores each in the ads table with its id, start
     * time and image url. It then saves the window and fetch time and shows the stored ads,
     * recording availability 1. An empty list or a network error records availability 2 and
     * redraws the carousel from bannerArray as it stands.
     */
    private void getAdvertisements(long currentTimeInSeconds, long startOfDayInSeconds, long endOfDayInSeconds) {
        String url = Apis.advertisementApi + MobileActivity.param + "&startTime=" + startOfDayInSeconds + "&endTime=" + endOfDayInSeconds;
        Log.e("AdvertisementUrl", "startTime=" + startOfDayInSeconds + "&endTime=" + endOfDayInSeconds);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e(TAG, "onResponse: " + response);
                    if (response.getInt("status") == 0) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        JSONObject iptvObject = jsonObject.getJSONObject("iptv");
                        JSONObject urlsObject = iptvObject.getJSONObject("urls");
                        JSONArray videosArray = urlsObject.getJSONArray("banners");
                        if (videosArray.length() > 0) {
                            for (int i = 0; i < videosArray.length(); i++) {
                                JSONObject videoObject = videosArray.getJSONObject(i);
                                GridItems gridItems = new GridItems();
                                // id and start arrive as numbers and are kept as strings; start
                                // goes into the time field.
                                gridItems.setId(String.valueOf(videoObject.getInt("id")));
                                gridItems.setTime(String.valueOf(videoObject.getLong("start")));
                                gridItems.setAdvertisement(1);

                                JSONArray videoImageArray = videoObject.getJSONArray("images");
                                // When an ad has several images, each one overwrites image_url, so
                                // the last url wins.
                                for (int j = 0; j < videoImageArray.length(); j++) {
                                    JSONObject videoImgeObjet = videoImageArray.getJSONObject(j);
                                    gridItems.setImage_url(videoImgeObjet.getString("url"));
                                }
                                dbHandler.insertAds(gridItems, Global.getUser().getServerUsername());
                            }

                            // Saved only after a non-empty reply, so an empty or failed fetch
                            // leaves the previous window and loadadvertisements' elapsed-time
                            // check unchanged.
                            DemoApplication.getInstance().setLong("curTime", currentTimeInSeconds);
                            DemoApplication.getInstance().setLong("endTime", endOfDayInSeconds);
                            DemoApplication.getInstance().setLong("startTime", startOfDayInSeconds);
                            getAdvertisementFromLocal();
                            DemoApplication.getInstance().setAdvertisementAvailability(1);
                        } else {
                            DemoApplication.getInstance().setAdvertisementAvailability(2);
                            refreshadvertisement();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DemoApplication.getInstance().setAdvertisementAvailability(2);
                refreshadvertisement();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        DemoApplication.getInstance().addToRequestQueue(jsonObjectRequest, "org.calribex.advertisementRequest");
    }

    /**
     * Rebuilds the carousel from bannerArray as it currently stands, resets the indicators and
     * arrows, and restarts ten-second auto-scroll from page 0. An empty bannerArray hides the
     * pager together with the new-release row.
     */
    private void refreshadvertisement() {
        if (activity != null) {
            adapter = new ViewpagerAdapter(this, activity, bannerArray, getActivity(), DemoApplication.getInstance().getRatingId());
            viewpager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            viewLinesOnCarousel(parentView);
            if (bannerArray != null && bannerArray.size() > 0) {
                prev_banner.setVisibility(View.GONE);
                next_banner.setVisibility(View.VISIBLE);

            } else {
                prev_banner.setVisibility(View.GONE);
                next_banner.setVisibility(View.GONE);
            }
        }
        viewpager.setVisibility(View.VISIBLE);
        viewpager.setInterval(10000);
        viewpager.startAutoScroll();
        viewpager.setCurrentItem(0);
        if (bannerArray.size() <= 0) {
            new_release_list.setVisibility(View.GONE);
            new_release_Relative.setVisibility(View.GONE);
            viewpager.setVisibility(View.GONE);
        }
    }

    /**
     * Appends every stored ad to bannerArray and redraws. The list is not cleared first, so ads
     * join whatever banners are already there. With no stored ads nothing is redrawn.
     */
    private void getAdvertisementFromLocal() {
        List<GridItems> advertisements = dbHandler.getAds(Global.getUser().getServerUsername());
        ArrayList<GridItems> advertisementArrayList = new ArrayList<>();
        Log.i("Info", "getAdvertisementFromLocal: " + advertisements.size());
        if (advertisements.size() > 0) {
            for (GridItems item : advertisements) {
                bannerArray.add(item);
            }
            refreshadvertisement();
        }
    }

    /**
     * Returns UTC midnight of the current day in epoch seconds. At 100,000 s since the epoch it
     * returns 86,400.
     */
    public long getStartOfDayInSeconds() {
        Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        return currentCalendar.getTimeInMillis() / 1000;
    }

    /**
     * Adds two days (172,800 s) to the start, so with the value above the window ends at 259,200.
     */
    public long getEndOfDayInSeconds() {
        return getStartOfDayInSeconds() + (60 * 60 * 24 * 2);
    }

    /**
     * Parses the new-releases reply into new_relese_array and the new cache off the main thread.
     * With sortgenre set, it then keeps only the item with the highest number after Session in its
     * title. onPostExecute hides the row when the list is empty and always installs a new adapter.
     */
    private class JsonParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            if (new_relese_array != null) {
                new_relese_array.clear();
            }
            try {
                JSONObject reply = new JSONObject(params[0]);


                // Only status 0 is parsed and status 30 raises the blocking dialog; any other
                // status leaves the cleared list empty.
                if (reply.getInt("status") == 0) {
                    JSONObject object = reply.getJSONObject("data");
                    JSONArray result_array = object.getJSONArray("contentList");
                    for (int i = 0; i < result_array.length(); i++) {

                        JSONObject jsonobject = result_array.getJSONObject(i);
                        JSONArray images = jsonobject.getJSONArray("images");
                        GridItems m = new GridItems();


                        JSONArray catogoryids = jsonobject.getJSONArray("categoryIds");

                        if (Integer.parseInt(jsonobject.getString("episode")) > 0)
                            m.setTitle(jsonobject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        else
                            m.setTitle(jsonobject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                        JSONObject image;
                        for (int j = 0; j < images.length(); j++) {
                            image = images.getJSONObject(j);

                            if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                m.setImage_url(image.getString("path"));
                            } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                m.setThumnbnail(image.getString("path"));
                            } else {
                                m.setThumbnail2(image.getString("path"));
                            }
                        }
                        m.setId(jsonobject.getString("id"));
                        m.setDescription(jsonobject.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                        m.setDirector(jsonobject.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                        m.setTime(jsonobject.getString("runTime"));
                        m.setYear(jsonobject.getString("releaseYear"));
                        m.setCast(jsonobject.getString("actors"));
                        m.setTokens(jsonobject.getString("tokens"));
                        m.setSub_time(jsonobject.getString("subscriptionTime"));
                        m.setRating(jsonobject.getString("rated"));
                        m.setRated(jsonobject.getString("rating"));
                        m.setHasTrailer(jsonobject.getString("hasTrailer"));

                        int length = catogoryids.length();
                        String[] ids = new String[length];
                        ArrayList<CategoryIds> categoryIds = new ArrayList<CategoryIds>();
                        if (length > 0) {
                            for (int j = 0; j < length; j++) {
                                ids[j] = catogoryids.getString(j);
                                CategoryIds cids = new CategoryIds();
                                cids.setId(ids[j]);
                                categoryIds.add(cids);
                            }
                        }

                        m.setCategoryIds(categoryIds);
                        m.setCategories(new Gson().toJson(categoryIds).toString());
                        if (jsonobject.has("season"))
                            m.setSeason(jsonobject.getString("season"));
                        if (jsonobject.has("episode"))
                            m.setEpisode(jsonobject.getString("episode"));
                        if (jsonobject.has("episodeTitle"))
                            m.setEpisodetitle(jsonobject.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                        if (jsonobject.has("intro"))
                            m.setIntro(jsonobject.getString("intro").replaceAll("[^\\p{ASCII}]", ""));

                        m.setLocked(jsonobject.getString("locked"));

                        new_relese_array.add(m);
                        // Each item is cached before the optional sort and trim, so the new cache
                        // keeps every parsed item even when the row shows only one.
                        dbHandler.setVodData(m, Global.getUser().getServerUsername(), "new");
                    }
                    // When sortgenre is set, every title must contain Session for the comparator.
                    // Show Session12-Part splits to 12-Part and then to 12, and text after Session
                    // that is not a number before the first dash counts as 0. Comparing the second
                    // item's number with the first's orders from highest to lowest, so Session3-A
                    // and Session10-B sort with Session10-B first.
                    if(sortgenre) {
                        // Sort by the number after "Session" in the title, highest first, and keep only the top one
                        Collections.sort(new_relese_array, new Comparator<GridItems>() {
                            @Override
                            public int compare(GridItems item1, GridItems item2) {
                                String title2 = item2.getTitle();
                                String suffix2 = title2.split("Session")[1];
                                String[] parts2 = suffix2.split("-");
                                String numberText2 = parts2[0];
                                int number2 = 0;
                                try {
                                    number2 = Integer.parseInt(numberText2);
                                } catch (NumberFormatException e) {
                                    number2 = 0;
                                }

                                String title1 = item1.getTitle();
                                String suffix1 = title1.split("Session")[1];
                                String[] parts1 = suffix1.split("-");
                                String numberText1 = parts1[0];
                                int number1 = 0;
                                try {
                                    number1 = Integer.parseInt(numberText1);
                                } catch (NumberFormatException e) {
                                    number1 = 0;
                                }
                                return Integer.compare(number2, number1);
                            }
                        });
                        if (!new_relese_array.isEmpty()) {
                            // subList(1, size).clear() removes everything but index 0. With one
                            // item the range is empty and nothing changes.
                            new_relese_array.subList(1, new_relese_array.size()).clear();
                        }
                    }
                } else if (reply.getInt("status") == 30) {
                    // Called from the background thread; the dialog method moves itself to the
                    // main thread.
                    createErrorDialog1(getString(R.string.error_toomanyconnections));
                }

            } catch (JSONException error) {

            } catch (ConcurrentModificationException ce) {

            } catch (OutOfMemoryError error) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {


            // Hides the row and its header when nothing was parsed; the adapter below is still
            // installed over the empty list.
            if (new_relese_array.size() <= 0) {
                new_release_list.setVisibility(View.GONE);
                new_release_Relative.setVisibility(View.GONE);
            }
            newReleaseAdapter = new GridAdapter(activity, new_relese_array, DemoApplication.getInstance().getRatingId());
            new_release_list.setAdapter(newReleaseAdapter);


        }
    }

    /**
     * Parses the most-viewed reply into most_viewed_array and the most_view cache. Its
     * onPostExecute also decides the empty-screen message and records the cache timestamp that
     * loadVod compares against.
     */
    private class MostViewedJsonParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            if (most_viewed_array != null) {
                most_viewed_array.clear();
            }
            try {
                JSONObject reply = new JSONObject(params[0]);

                if (reply.getInt("status") == 0) {
                    JSONObject object = reply.getJSONObject("data");
                    JSONArray result_array = object.getJSONArray("contentList");
                    if (object.optJSONArray("contentList").length() > 0) {
                        for (int i = 0; i < result_array.length(); i++) {

                            JSONObject jsonobject = result_array.getJSONObject(i);
                            JSONArray images = jsonobject.getJSONArray("images");
                            JSONArray catogoryids = jsonobject.getJSONArray("categoryIds");
                            GridItems m = new GridItems();


                            JSONObject image;
                            for (int j = 0; j < images.length(); j++) {
                                image = images.getJSONObject(j);

                                if (image.getString("width").equals("1280") && image.getString("height").equals("720")) {
                                    m.setImage_url(image.getString("path"));
                                } else if (image.getString("width").equals("480") && image.getString("height").equals("720")) {
                                    m.setThumnbnail(image.getString("path"));
                                } else {
                                    m.setThumbnail2(image.getString("path"));
                                }
                            }
                            String[] cat_ids = new String[catogoryids.length()];

                            ArrayList<CategoryIds> categoryIds = new ArrayList<CategoryIds>();

                            if (cat_ids != null && cat_ids.length > 0) {
                                for (int j = 0; j < cat_ids.length; j++) {
                                    cat_ids[j] = catogoryids.getString(j);
                                    CategoryIds cids = new CategoryIds();
                                    cids.setId(cat_ids[j]);
                                    categoryIds.add(cids);
                                }

                            }

                            m.setCategoryIds(categoryIds);
                            m.setCategories(gson.toJson(categoryIds).toString());


                            if (Integer.parseInt(jsonobject.getString("episode")) > 0)
                                m.setTitle(jsonobject.getString("name").replaceAll("[^\\p{ASCII}]", ""));
                            else
                                m.setTitle(jsonobject.getString("name").replaceAll("[^\\p{ASCII}]", ""));

                            m.setCast(jsonobject.getString("actors"));
                            m.setId(jsonobject.getString("id"));
                            m.setDescription(jsonobject.getString("synopsis").replaceAll("[^\\p{ASCII}]", ""));
                            m.setDirector(jsonobject.getString("directors").replaceAll("[^\\p{ASCII}]", ""));
                            m.setTime(jsonobject.getString("runTime"));
                            m.setYear(jsonobject.getString("releaseYear"));
                            m.setTokens(jsonobject.getString("tokens"));
                            m.setSub_time(jsonobject.getString("subscriptionTime"));
                            m.setRating(jsonobject.getString("rated"));
                            m.setRated(jsonobject.getString("rating"));
                            m.setHasTrailer(jsonobject.getString("hasTrailer"));
                            m.setLocked(jsonobject.getString("locked"));

                            if (jsonobject.has("season"))
                                m.setSeason(jsonobject.getString("season"));
                            if (jsonobject.has("episode"))
                                m.setEpisode(jsonobject.getString("episode"));
                            if (jsonobject.has("episodeTitle"))
                                m.setEpisodetitle(jsonobject.getString("episodeTitle").replaceAll("[^\\p{ASCII}]", ""));
                            // Unlike the other parsers, intro is stored here without removing
                            // non-ASCII characters.
                            if (jsonobject.has("intro"))
                                m.setIntro(jsonobject.getString("intro"));

                            most_viewed_array.add(m);
                            dbHandler.setVodData(m, Global.getUser().getServerUsername(), "most_view");
                        }
                    }
                } else if (reply.getInt("status") == 30) {
                    createErrorDialog1(getString(R.string.error_toomanyconnections));
                }

            } catch (JSONException error) {

            } catch (ConcurrentModificationException ce) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The row is made visible even when the list is empty, unlike the other rows, which
            // hide themselves.
            moreLikeAdapter = new GridAdapter(activity, most_viewed_array, DemoApplication.getInstance().getRatingId());
            moreLikeList.setVisibility(View.VISIBLE);
            moreLikeList.setAdapter(moreLikeAdapter);

            // The no-content message appears only when all six lists are empty at the moment this
            // task finishes. Rows still loading count as empty.
            if ((bannerArray.size() <= 0 && most_viewed_array.size() <= 0 && new_relese_array.size() <= 0 && tvshowarray.size() <= 0 && recommend_array.size() <= 0 && genre_array.size() <= 0)) {
                Text_vod_error.setVisibility(View.VISIBLE);
                Text_vod_error.setTextColor(Color.WHITE);
            }
            // Writing the timestamp here, in epoch seconds, starts loadVod's 15-minute cache
            // window. It is written whenever this task finishes, even if the reply could not be
            // parsed, but not after a network error, because then the task never starts.
            dbHandler.insertUpdateTimestamp(String.valueOf(System.currentTimeMillis() / 1000), Global.getUser().getServerUsername(), "vod");

        }
    }
}
