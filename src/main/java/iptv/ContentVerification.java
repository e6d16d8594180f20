/*
 * Gates playback of live channels and on-demand titles behind an optional parental code, then
 * starts a player activity with a stream address from the server. Channels enter through
 * checkParentalLock, which prompts only for locked ids and then either asks the server for a
 * verified address (VerifyingContent) or builds the play URL itself (playiptvchannel). Titles
 * enter through checkVodLocked, which compares rating levels; getContentDetail then loads the
 * title's metadata, and VerifyVodContent verifies it and fetches the playable urls. The entered
 * code travels in the static pCode from the password dialog's background check to the URL builders
 * and is cleared after use. Code checks run on a worker thread and hand their result back through
 * runOnUiThread, and every network call goes through the application's Volley queue.
 */
package iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.android.exoplayer2.demo.PlayerActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

import vod.CategoryIds;
import vod.GridItems;

public class ContentVerification {

    private static final String TAG = "Verification";
    /**
     * Latest password dialog built by either check method; the confirm handlers read the entered
     * code back from this dialog's enterPassword field. Being static, it is shared by all
     * instances.
     */
    private static Dialog parentalDialog;
    Context context;
    /**
     * Code typed into the password dialog, static so the worker thread and the later URL builders
     * see the same value; the channel path resets it to an empty string after a valid check, and
     * VerifyVodContent resets it once its URL is built.
     */
    private static String pCode;
    /**
     * When true, channels play from the address returned by VerifyingContent; when false,
     * playiptvchannel builds the play URL directly with no verification request.
     */
    boolean contentverifyreq = false;
    /**
     * Set when this instance shows the channel password dialog and reset by that dialog's dismiss
     * listener, so repeated calls don't open a second prompt while one is up.
     */
    private Boolean dialogShownOnce = Boolean.valueOf(false);
    /**
     * One progress dialog per instance, built in the constructor for this context and reused by
     * showLoadingDialog and hideLoading.
     */
    ProgressDialog mProgressDialog;
    /**
     * Holds the most recent dialog built by createErrorDialog or createErrorDialog_ExitPlayer.
     */
    private static AlertDialog errorDialog;
    /**
     * Every url from the latest listing reply read in VerifyVodContent; only the first one is
     * handed to the player.
     */
    String[] play_url;
    /**
     * Set to false when VerifyVodContent launches from the url listing.
     */
    boolean isHls;

    /**
     * context is cast to Activity for dialogs, runOnUiThread and finish, so it must be an
     * Activity. mProgressDialog is never null after this constructor.
     */
    public ContentVerification(Context context, boolean contentverifyreq) {
        this.context = context;
        this.contentverifyreq = contentverifyreq;
        mProgressDialog = new ProgressDialog(context);
    }

    /**
     * Builds, but does not show, the parental code dialog: inflates dialog_parental, masks the
     * enterPassword field, wires the caller's confirm listener and a cancel button that only
     * dismisses. setCancelable(true) lets the back key close it too, with no callback to the
     * caller.
     */
    public static Dialog parentalDialog_EnterPass(Activity parent,
                                                  CharSequence confirm,
                                                  CharSequence cancel,
                                                  DialogInterface.OnClickListener onConfirm) {
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(parent);
        View layout = parent.getLayoutInflater().inflate(R.layout.dialog_parental, null);
        EditText pass = (EditText) layout.findViewById(R.id.enterPassword);
        pass.setTransformationMethod(PasswordTransformationMethod.getInstance());

        popupBuilder.setView(layout)
                .setTitle(R.string.parental_title)
                .setCancelable(true)
                .setPositiveButton(confirm, onConfirm)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return popupBuilder.create();
    }

    /**
     * Entry point for playing channel id. It first hides any loading dialog. When isEnabled() is
     * true and the id is in the locked list, it asks for the code and checks it before going on;
     * otherwise it goes straight on. Going on means VerifyingContent when contentverifyreq is set,
     * else playiptvchannel.
     */
    public void checkParentalLock(final String id) {

        hideLoading();

        if (DemoApplication.getInstance().isEnabled()) {
            if (isChannelLocked(id)) {
                parentalDialog = parentalDialog_EnterPass((Activity) context, context.getText(R.string.parental_entercode_confirm),
                        context.getText(R.string.parental_entercode_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is trimmed before the check, so a code made only of
                                // spaces counts as empty and gets the toast instead of a server
                                // check.
                                EditText password = parentalDialog.findViewById(R.id.enterPassword);
                                if (password != null && !password.getText().toString().trim().equals("")) {
                                    pCode = password.getText().toString().trim();

                                    // The spinner covers the network check; it is dismissed on the
                                    // worker thread once getStatus returns.
                                    showLoadingDialog();

                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // valid stays false unless getStatus returns true; any
                                            // exception it throws is swallowed, so a failed
                                            // network check is reported as an incorrect code.
                                            boolean valid = false;

                                            try {
                                                valid = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);

                                            } catch (Exception ignored) {
                                            }

                                            hideLoading();

                                            if (valid) {

                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // The checked code goes into parentalControlCode so
                                                        // the server receives it too; pCode is reset to an
                                                        // empty string afterwards so a later call doesn't
                                                        // reuse it.
                                                        if (contentverifyreq) {
                                                            // For channel 42 this is iptvverificationurl +
                                                            // MobileActivity.param +
                                                            // "&links=0&parentalControlCode=<code>&channelID=42&network=<NETWORK>".
                                                            String url = Apis.iptvverificationurl + MobileActivity.param+"&links=0&parentalControlCode=" + pCode + "&channelID=" + id+"&network="+MobileActivity.NETWORK;
                                                            VerifyingContent(url, id);
                                                        } else {
                                                            playiptvchannel(id);
                                                        }  pCode = "";
                                                    }
                                                });

                                            } else {

                                                if (context != null) {
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            createErrorDialog(context.getText(R.string.parental_incorrectcode));
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                    thread.start();

                                } else {
                                    // An AlertDialog closes on any positive-button click, so an
                                    // empty code dismisses the prompt and only shows this toast;
                                    // the user has to start again.
                                    Toast.makeText(context, context.getString(R.string.parental_code_empty), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                // A new dialog is built on every call, so isShowing() is false here;
                // dialogShownOnce is what stops a second prompt until the first is dismissed.
                if (!parentalDialog.isShowing() && !dialogShownOnce) {
                    parentalDialog.show();
                    dialogShownOnce = true;
                }

                // Dismissal by cancel, back or a confirm click resets the guard so the next call
                // may prompt again.
                parentalDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogShownOnce = false;
                    }
                });

            } else {

                // Unlocked channel: same continuation as after a valid code, but pCode is passed
                // as it stands and not reset here.
                if (contentverifyreq) {
                    String url = Apis.iptvverificationurl + MobileActivity.param + "&links=0&parentalControlCode=" + pCode + "&channelID=" + id+"&network="+MobileActivity.NETWORK;
                    VerifyingContent(url, id);
                } else {
                    playiptvchannel(id);
                }
            }

        } else {


            // With isEnabled() false every channel skips the lock check.
            if (contentverifyreq) {
                String url = Apis.iptvverificationurl + MobileActivity.param + "&links=0&parentalControlCode=" + pCode + "&channelID=" + id+"&network="+MobileActivity.NETWORK;
                VerifyingContent(url, id);
            } else {
                playiptvchannel(id);
            }
        }
    }

    /**
     * Asks the verification endpoint for a stream address for id_name with a GET request (null
     * body). On status 0 it turns data.url into an https HLS address on Global.getHostname() and
     * starts the player. Status 30 shows the dialog that closes this activity, and any other
     * status does nothing. Parse errors and network failures only hide the loading dialog.
     */
    public void VerifyingContent(final String url, final String id_name) {

        JsonObjectRequest MyVideoRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Intent mainIntent = null;
                        Uri parse = null;

                        try {

                            if (response.getInt("status") == 0) {

                                JSONObject data = response.getJSONObject("data");
                                String url = data.getString("url");
                                parse = Uri.parse("https://" + Global.getHostname() + url + "&" + "links=1" + "." + "m3u8");

                                // Both branches carry the id extra and the HLS Uri; only
                                // PlayerActivity also gets the VIEW action string.
                                if (android.os.Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
                                    mainIntent = new Intent(context, PlayerActivity.class);
                                    mainIntent.putExtra("id", id_name);
                                    // CLEAR_TOP with SINGLE_TOP reuses a running player:
                                    // activities above it are cleared, and if it is on top the new
                                    // Uri arrives through onNewIntent instead of a fresh instance.
                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mainIntent.setData(parse);
                                    mainIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                    mainIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");


                                    context.startActivity(mainIntent);

                                } else {
                                    mainIntent = new Intent(context, MatrixMediaPlayer.class);
                                    mainIntent.putExtra("id", id_name);
                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mainIntent.setData(parse);
                                    mainIntent.setExtrasClassLoader(GridItems.class.getClassLoader());

                                    context.startActivity(mainIntent);
                                }




                            } else if (response.getInt("status") == 30) {

                                // Status 30 is answered with the too-many-connections message,
                                // whose exit button finishes the current activity.
                                createErrorDialog_ExitPlayer(context.getString(R.string.error_toomanyconnections));


                            }

                        } catch (JSONException e) {
                            hideLoading();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideLoading();

            }
        });

        // 30 s initial timeout and up to 3 retries; with a backoff multiplier of 1.0 Volley adds
        // the current timeout on each retry, so the attempts wait 30, 60, 120 and 240 s before the
        // error listener runs.
        MyVideoRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                3,
                1.0F
        ));

        DemoApplication.getInstance().addToRequestQueue(MyVideoRequest, "verification_request");
    }

    /**
     * Linear scan of the application's channel list that returns true on the first equal id. A
     * null or empty list means no channel is locked. Being static, it needs no instance.
     */
    public static boolean isChannelLocked(String ch_id) {

        if (DemoApplication.getInstance().getChannelsList() != null) {
            if (DemoApplication.getInstance().getChannelsList().size() > 0) {
                for (String lockedChId : DemoApplication.getInstance().getChannelsList()) {

                    if (lockedChId.equals(ch_id)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds the play URL itself and starts the player, with no verification request. Credentials
     * go in the query, and only the password passes through Uri.encode, so an & or = inside it
     * stays within its own parameter. For channel 7: iptvPlayChannelUrl +
     * "&channelID=7&subscriber=...&device=8&deviceid=...&network=...&links=1&m3u8=yes".
     */
    void playiptvchannel(String ch_id) {

        String password = Uri.encode(Global.getUser().getServerPassword());
        String metadata = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + password + "&device=8" + "&deviceid=" + Global.deviceId+"&network="+MobileActivity.NETWORK;

        String url = Apis.iptvPlayChannelUrl + "&channelID=" + ch_id + metadata + "&links=" + 1 + "&m3u8=yes";
        Uri parse = Uri.parse(url);

        Intent mainIntent;

        // This device model plays through the ExoPlayer activity instead of the default player
        if (android.os.Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
            mainIntent = new Intent(context, PlayerActivity.class);
            mainIntent.putExtra("id", ch_id);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.setData(parse);
            mainIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
            mainIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
            context.startActivity(mainIntent);
        } else {
            mainIntent = new Intent(context, MatrixMediaPlayer.class);
            mainIntent.putExtra("id", ch_id);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.setData(parse);
            mainIntent.setExtrasClassLoader(GridItems.class.getClassLoader());

            context.startActivity(mainIntent);
        }

    }

    /**
     * Non-cancelable, so the back key can't hide it; it stays until hideLoading or a direct
     * dismiss. Nothing is shown when context is null.
     */
    void showLoadingDialog() {

        if (context != null) {
            mProgressDialog.setMessage(context.getString(R.string.loading_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Callers invoke this without checking whether the dialog is showing, for example at the start
     * of checkParentalLock and on every failure path.
     */
    void hideLoading() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows message in a centred, non-cancelable alert whose only button cancels it. It can be
     * called from any thread: off the main thread it re-posts itself through runOnUiThread and
     * returns, and only the main-thread branch builds the dialog.
     */
    public void createErrorDialog(final CharSequence message) {


        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(message);
                }
            });
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });

            errorDialog = builder.create();
            errorDialog.getWindow().setGravity(Gravity.CENTER);
            errorDialog.show();
        }
    }

    /**
     * Like createErrorDialog but always posted through runOnUiThread. Its exit button also
     * finishes the activity when message equals the too-many-connections text, and both callers in
     * this class pass that text, so pressing it closes the current screen. Nothing happens when
     * context is null.
     */
    private void createErrorDialog_ExitPlayer(final String message) {

        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.exit_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Compared by content against the resource string; any other
                                    // message only closes the dialog.
                                    if (message.equals(context.getString(R.string.error_toomanyconnections))) {
                                        dialog.cancel();

                                        ((Activity) context).finish();
                                    } else {
                                        dialog.cancel();
                                    }

                                }
                            });
                    errorDialog = builder.create();
                    errorDialog.getWindow().setGravity(Gravity.CENTER);
                    errorDialog.show();
                }
            });
        }

    }

    /**
     * Entry point for on-demand item id. When isEnabled() is true it looks up the numeric level
     * for rated and prompts when getRatingId() is at or below it; otherwise it calls
     * getContentDetail directly. With rating id 3, level "4" prompts and level "2" loads the
     * details at once. db_rating must parse as an int, or NumberFormatException leaves this
     * method.
     */
    public void checkVodLocked(final String id, String rated, final GridItems items) {


        if (DemoApplication.getInstance().isEnabled()) {

            String db_rating = DemoApplication.getDatabaseHelper().getRatingLevel(rated);

            if (DemoApplication.getInstance().getRatingId() <= Integer.parseInt(db_rating)) {

                parentalDialog = parentalDialog_EnterPass((Activity) context, context.getText(R.string.parental_entercode_confirm),
                        context.getText(R.string.parental_entercode_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the channel prompt, the text is neither trimmed nor
                                // checked for empty, so an empty code still goes to getStatus.
                                EditText password = parentalDialog.findViewById(R.id.enterPassword);

                                // pCode is kept after a valid check; VerifyVodContent puts it in
                                // its request and then resets it.
                                pCode = password.getText().toString();

                                showLoadingDialog();

                                // Same worker-thread check as the channel path; an exception
                                // counts as an invalid code.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean valid = false;

                                        try {
                                            valid = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(), Global.deviceType, Global.deviceId);

                                        } catch (Exception ignored) {
                                        }

                                        hideLoading();

                                        if (valid) {

                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        getContentDetail(id, items);
                                                    }
                                                });

                                        } else {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    createErrorDialog(context.getText(R.string.parental_incorrectcode));
                                                }
                                            });
                                        }
                                    }
                                });
                                thread.start();

                            }
                        });
                // Shown on every call, without the dialogShownOnce guard used for channels.
                parentalDialog.show();

            } else {

                getContentDetail(id, items);
            }

        } else {
            getContentDetail(id, items);
        }


    }

    /**
     * Loads the title's metadata with a GET string request, takes the first entry of
     * data.contentList and passes its fields to VerifyVodContent. Every field is read with
     * getString, so a missing key or an empty list throws JSONException. That exception is printed
     * and ends the flow with no player and no message. Network errors reach an empty error
     * listener and are dropped.
     */
    public void getContentDetail(String id, GridItems items) {

        String vod_url = Apis.vodcontentlist + MobileActivity.param + "&contentID=" + id;

        StringRequest vod_stringRequest = new StringRequest(Request.Method.GET, vod_url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject;

                        try {

                            jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray content_list = data.getJSONArray("contentList");

                            JSONObject c_data = content_list.getJSONObject(0);

                            String c_id = c_data.getString("id");
                            String name = c_data.getString("name");
                            String tokens = c_data.getString("tokens");
                            String rating = c_data.getString("rating");
                            String desc = c_data.getString("synopsis");
                            String year = c_data.getString("releaseYear");
                            String cast = c_data.getString("actors");
                            String directors = c_data.getString("directors");
                            String runTime = c_data.getString("runTime");
                            String season = c_data.getString("season");
                            String episode = c_data.getString("episode");
                            String hasTrailer = c_data.getString("hasTrailer");
                            String episode_title = c_data.getString("episodeTitle");
                            String intro = c_data.getString("intro");
                            String subscriptionTime = c_data.getString("subscriptionTime");
                            String rated = c_data.getString("rated");

                            JSONArray img_array = c_data.getJSONArray("images");

                            String img_url = "";
                            String thumbnail = "";

                            // The 720px image is the main image, any other one is the thumbnail
                            for (int i = 0; i < img_array.length(); i++) {

                                JSONObject img_data = img_array.getJSONObject(i);

                                // Height is compared as text. With heights 720, 360 and 180,
                                // img_url gets the 720 path and thumbnail the 180 path, since
                                // later entries overwrite earlier ones.
                                if (img_data.getString("height").equals("720")) {
                                    img_url = img_data.getString("path");
                                } else {
                                    thumbnail = img_data.getString("path");
                                }
                            }


                            // Each category id string is wrapped in a CategoryIds so
                            // VerifyVodContent can store the whole list under "categories".
                            JSONArray catIdArray = c_data.getJSONArray("categoryIds");
                            int size = catIdArray.length();
                            String[] cat;

                            ArrayList<CategoryIds> catsIds = new ArrayList<>();
                            CategoryIds ids;


                            cat = new String[size];

                            if (cat.length > 0) {

                                for (int i = 0; i < cat.length; i++) {
                                    cat[i] = catIdArray.getString(i);

                                    ids = new CategoryIds();
                                    ids.setId(cat[i]);

                                    catsIds.add(ids);
                                }
                            }

                            // All arguments are Strings matched by position, so a swap still
                            // compiles: here episode feeds episode_Count and rated feeds rat.
                            VerifyVodContent(c_id, episode_title, intro, season, img_url, episode, thumbnail, name, desc, year, cast, directors, runTime, tokens, subscriptionTime, rating, hasTrailer, rated, catsIds);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        // Same timeout and retry settings as the other requests in this class.
        vod_stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                3,
                1.0F
        ));

        // Queued without a tag, unlike the request in VerifyingContent.
        DemoApplication.getInstance().addToRequestQueue(vod_stringRequest);
    }

    /**
     * Verifies the title and starts the player. It shows the loading dialog, records the title in
     * Global, packs the metadata into extras, then sends the verification request with tokens,
     * time and the parental code. On status 0 a second request lists the playable urls and the
     * first one is played. If that second request fails, the player gets the .m3u8 form of the
     * verified address.
     */
    public void VerifyVodContent(final String c_id, String episode_title, String intro, String season, String image, String episode_Count, String thumbnail, String title, String description, String year, String cast, String director, String time, String token, String sub_time, String rating, String hasTrailer, String rat, ArrayList<CategoryIds> catsIds) {

        showLoadingDialog();
        // the player keeps the position and registers the hit of on-demand items only
        Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_VOD;
        // These Global values are set before any request, so they hold this title even when
        // verification fails.
        Global.hasData = true;
        Global.channelName = title;
        Global.showDescription = description;


        // Some keys differ from the parameter names: episode_Count is stored as isEpisode, rat as
        // rated, image as image_url.
        final Bundle extras = new Bundle();
        extras.putString("image_url", image);
        extras.putString("title", title);
        extras.putString("desc", description);
        extras.putString("year", year);
        extras.putString("cast", cast);
        extras.putString("director", director);
        extras.putString("time", time);
        extras.putString("token", token);
        extras.putString("sub_time", sub_time);
        extras.putString("rating", rating);
        extras.putString("id", c_id);
        extras.putString("trailer", hasTrailer);
        extras.putString("rated", rat);
        extras.putString("season", season);
        extras.putString("isEpisode", episode_Count);
        extras.putString("episode_title", episode_title);
        extras.putString("intro", intro);
        extras.putSerializable("categories", catsIds);
        extras.putString("thumbnail", thumbnail);

        // pCode is reset right after building this URL, so an entered code is sent with only this
        // one request.
        String url = Apis.vodverifycontent + MobileActivity.param + "&contentID=" + c_id + "&tokens=" + token + "&time=" + sub_time + "&parentalControlCode=" + pCode;
        pCode = "";

        JsonObjectRequest MyVideoRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("verifying content", "contentID=" + c_id);
                        try {

                            if (response.getInt("status") == 0) {

                                JSONObject data = response.getJSONObject("data");
                                // data.url is a path on the configured host; the same address is
                                // the fallback base in the error handler below.
                                String play_uri = "https://" + Global.getHostname() + data.getString("url");

                                // The spinner is dismissed before the second request, so nothing
                                // is shown while the url list loads.
                                mProgressDialog.dismiss();

                                // Fetch the list of playable urls; on failure fall back to the HLS variant
                                JsonObjectRequest MyVideoRequest2 = new JsonObjectRequest(play_uri, null,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {

                                                try {

                                                    // An empty JSON object launches nothing.
                                                    if (response.length() != 0 && response != null) {

                                                        JSONObject data2 = response.getJSONObject("data");

                                                        JSONArray urls = data2.getJSONArray("urls");

                                                        GridItems items = new GridItems();

                                                        // Reallocated to the reply's length on every
                                                        // listing, dropping urls from earlier calls.
                                                        play_url = new String[urls.length()];

                                                        for (int i = 0; i < urls.length(); i++) {

                                                            play_url[i] = urls.getString(i);
                                                        }

                                                        isHls = false;

                                                        // an empty list throws JSONException here, as other bad replies do
                                                        Uri parse = Uri.parse(urls.getString(0));

                                                        Intent mainIntent = null;

                                                        if (android.os.Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
                                                            mainIntent = new Intent(context, PlayerActivity.class);
                                                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                            mainIntent.setData(parse);

                                                            mainIntent.putExtra("id", c_id);
                                                            // Marks the launch with check=vod and merges in the
                                                            // metadata bundle built above; the ExoPlayer branch
                                                            // also gets the VIEW action.
                                                            mainIntent.putExtra("check", "vod");
                                                            mainIntent.putExtras(extras);
                                                            mainIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                                            mainIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                                            context.startActivity(mainIntent);
                                                        } else {
                                                            mainIntent = new Intent(context, MatrixMediaPlayer.class);
                                                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                            mainIntent.setData(parse);
                                                            mainIntent.putExtra("id", c_id);
                                                            mainIntent.putExtra("check", "vod");
                                                            mainIntent.putExtras(extras);
                                                            mainIntent.setExtrasClassLoader(GridItems.class.getClassLoader());

                                                            context.startActivity(mainIntent);
                                                        }

                                                    }

                                                } catch (JSONException e) {
                                                    // Missing data or urls, or an empty list, ends here
                                                    // and nothing plays.
                                                    mProgressDialog.dismiss();
                                                }
                                            }

                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        Intent mainIntent;

                                        mProgressDialog.dismiss();

                                        if (play_uri != null && !play_uri.isEmpty()) {

                                            Uri parse = Uri.parse(play_uri + ".m3u8");

                                            if (parse != null) {
                                                if (android.os.Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
                                                    mainIntent = new Intent(context, PlayerActivity.class);
                                                    mainIntent.setData(parse);
                                                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    mainIntent.putExtra("id", c_id);
                                                    mainIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                                    mainIntent.putExtra("check", "vod");
                                                    mainIntent.putExtras(extras);
                                                    mainIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                                    context.startActivity(mainIntent);
                                                } else {
                                                    if (context != null) {
                                                        mainIntent = new Intent(context, MatrixMediaPlayer.class);
                                                        mainIntent.setData(parse);
                                                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                        mainIntent.putExtra("id", c_id);
                                                        mainIntent.putExtra("check", "vod");
                                                        mainIntent.putExtras(extras);
                                                        mainIntent.setExtrasClassLoader(GridItems.class.getClassLoader());

                                                        context.startActivity(mainIntent);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                });

                                MyVideoRequest2.setRetryPolicy(new DefaultRetryPolicy(
                                        (int) TimeUnit.SECONDS.toMillis(30),
                                        3,
                                        1.0F));

                                DemoApplication.getInstance().addToRequestQueue(MyVideoRequest2);

                            } else if (response.getInt("status") == 30) {


                                // Same too-many-connections handling as in VerifyingContent; the
                                // exit button finishes the current activity.
                                createErrorDialog_ExitPlayer(context.getString(R.string.error_toomanyconnections));
                            } else {
                                // Any other status just dismisses the spinner, with no message.
                                mProgressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            mProgressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                mProgressDialog.dismiss();
            }
        });

        // Same 30 s timeout and retry settings as the listing request.
        MyVideoRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                3,
                1.0F));

        DemoApplication.getInstance().addToRequestQueue(MyVideoRequest);

    }
}
