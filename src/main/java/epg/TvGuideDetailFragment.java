/*
 * Shows one programme guide entry and lets the user play its channel. onViewCreated fills the
 * views from the argument Bundle (Id, showname, showDetail, showTime, endTime, showImage,
 * channelIcon). It marks the entry live when the current time falls inside its start and end
 * seconds. The play icon and the live button both set shared Global playback state and then call
 * checkParentalLock. That method can ask for a parental code on a background thread. It then
 * either starts a player from a built URL or first asks the server for a stream URL through
 * VerifyingContent. The static pCode, parentalDialog and errorDialog fields are shared by every
 * instance.
 */
package epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;
import com.google.android.exoplayer2.demo.PlayerActivity;
import com.squareup.picasso.Picasso;


import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.Global;
import org.calribex.mobile.MatrixMediaPlayer;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.R;

import vod.GridItems;

public class TvGuideDetailFragment extends Fragment {
    String TAG = TvGuideDetailFragment.class.getSimpleName();
    TextView showTime, showname, showdetail, live;
    String channelId;
    ImageView showImage;
    /**
     * Replaced with a new dialog on each showLoadingDialog call, so hideLoading dismisses only the
     * most recently created one.
     */
    ProgressDialog mProgressDialog;
    /**
     * Both are built in onViewCreated from Global credentials and the network value;
     * verificationurl ends with an empty "&parentalControlCode=" so a code can be appended.
     */
    private String param, verificationurl;
    /**
     * Static, so shared across instances: pCode holds the typed parental code between the confirm
     * tap and the background check, and parentalDialog is read back by the confirm listener to
     * find its EditText.
     */
    private static String pCode;
    private static Dialog parentalDialog;

    Button back_button, live_button;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_guide_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity header's back button is hidden while this fragment is shown; the fragment
        // supplies its own back controls (icon_back, back_button).
        if (getActivity()!=null)
        getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);
        // The password is URL-encoded but the username, provider and device id are concatenated as
        // they are; device=8 is a fixed value.
        param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + Uri.encode(Global.getUser().getServerPassword()) + "&device=8&deviceid=" + Global.deviceId + "&network=" + MobileActivity.NETWORK;
        verificationurl = Apis.iptvverificationurl + param + "&parentalControlCode=";
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("Loading");
        mProgressDialog.setCancelable(false);
        showImage = view.findViewById(R.id.showImage);
        showTime = view.findViewById(R.id.showTime);
        showname = view.findViewById(R.id.showname);
        showdetail = view.findViewById(R.id.showdetail);
        live = view.findViewById(R.id.live);
        back_button = view.findViewById(R.id.back_button);
        live_button = view.findViewById(R.id.live_button);
        live.setVisibility(View.GONE);
        // channelId stays null when the Bundle has no "Id", and that null is then passed on to
        // checkParentalLock.
        if (getArguments().getString("Id")!=null)
        {
            channelId = getArguments().getString("Id");
        }
        view.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
        view.findViewById(R.id.play_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Global playback state is set before the parental check, so it stays set even
                // when the check later blocks or rejects playback.
                Global.hasData = true;
                Global.hasDataLogo = true;
                Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
                Global.LogoUrl = getArguments().getString("channelIcon");
                checkParentalLock(channelId, false);
            }
        });
        // Times are in seconds. For example, with showTime 1000, endTime 2800 and now 1500, both
        // bounds pass (they are inclusive) and the live label and play icon appear.
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime <= getArguments().getLong("endTime") && currentTime >= getArguments().getLong("showTime")) {
            live.setVisibility(View.VISIBLE);
            view.findViewById(R.id.play_icon).setVisibility(View.VISIBLE);
        }
        if (getArguments() != null) {
            // A null, empty or whitespace-only title shows to_be_announced. Only a real title is
            // copied into Global.showTitle and Global.channelName.
            if (getArguments().getString("showname") != null && !getArguments().getString("showname").trim().equals("")) {
                showname.setText(getArguments().getString("showname"));
                Global.showTitle = getArguments().getString("showname");
                Global.channelName = getArguments().getString("showname");
            } else {
                showname.setText(getString(R.string.to_be_announced));
            }
        }
        if (getArguments().getString("showDetail") != null && !getArguments().getString("showDetail").trim().equals("")) {
            showdetail.setText(getArguments().getString("showDetail"));
            Global.showDescription = getArguments().getString("showDetail");
        } else {
            showdetail.setText(getString(R.string.to_be_announced));
        }
        // A showTime of 0 means unknown. Other values are seconds and are multiplied by 1000
        // because DateUtils expects milliseconds, so 3600 becomes 3,600,000 ms.
        if (getArguments().getLong("showTime") != 0) {
            showTime.setText(DateUtils.formatDateTime(getContext(),getArguments().getLong("showTime")*1000, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY |
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        } else {
            showTime.setText(getString(R.string.to_be_announced));
        }
        // Image preference is showImage when non-empty, otherwise channelIcon. An empty
        // channelIcon makes Picasso load Global.getHostname() instead.
        if (getArguments().getString("showImage") != null && !getArguments().getString("showImage").equals(""))
            Picasso.with(getContext()).load(!getArguments().getString("showImage").equals("") ? getArguments().getString("showImage") : Global.getHostname()).into(showImage);
        else if (getArguments().getString("channelIcon") != null) {
            Picasso.with(getContext()).load(!getArguments().getString("channelIcon").equals("") ? getArguments().getString("channelIcon") : Global.getHostname()).into(showImage);
        }
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
        // Same steps as the play icon, so both controls start playback through one path.
        live_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.hasData = true;
                Global.hasDataLogo = true;
                Global.mediaPlayerType = Global.MediaPlayerType.MEDIA_PLAYER_TYPE_IPTV;
                Global.LogoUrl = getArguments().getString("channelIcon");
                checkParentalLock(channelId, false);
            }
        });
    }
    /**
     * Three cases lead to playback. If parental control is off, or on but this channel is not in
     * the locked list, it plays at once. A locked channel first needs a code accepted by
     * ParentalUtils.getStatus. contentverifyreq chooses between a server-verified stream URL
     * (VerifyingContent) and the direct play URL (playiptvchannel).
     */
    void checkParentalLock(final String id, boolean contentverifyreq){
        if(DemoApplication.getInstance().isEnabled()){
            if(isChannelLocked(id)) {
                parentalDialog = parentalDialog_EnterPass(getActivity(), getText(R.string.parental_entercode_confirm), getText(R.string.parental_entercode_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // parentalDialog already holds this dialog when the button is
                                // tapped, because it is assigned as soon as the builder returns.
                                pCode = ((EditText) parentalDialog.findViewById(R.id.enterPassword)).getText().toString();
                                showLoadingDialog();
                                // The code check runs on a new thread so the UI thread is not
                                // blocked. Any exception leaves status false, so a failed check is
                                // treated like a wrong code.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean status = false;
                                        try {
                                            status = ParentalUtils.getStatus(pCode, Global.getProvider(), Global.getUser().getServerUsername(), Global.getUser().getServerPassword(),
                                                    Global.deviceType, Global.deviceId);
                                        } catch (Exception e) {
                                        }
                                        // The loading dialog is dismissed before the result is
                                        // handled, whichever way it goes.
                                        hideLoading();
                                        if(status) {
                                            // Playback starts an activity, so it is posted back to
                                            // the UI thread.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(contentverifyreq){
                                                        // The verification URL carries links=0, the accepted
                                                        // code and the channel id.
                                                        String embeddedurl = Apis.iptvverificationurl + MobileActivity.param
                                                                + "&links=0&parentalControlCode=" + pCode + "&channelID=" + id + "&network=" + MobileActivity.NETWORK;
                                                        Log.e(TAG, "ListviewClicked");
                                                        VerifyingContent(embeddedurl, id);
                                                    }
                                                    else {
                                                        playiptvchannel(id);
                                                    }
                                                    // The code is cleared after a successful use, so
                                                    // later unlocked or disabled paths append an empty
                                                    // code.
                                                    pCode = "";
                                                }
                                            });
                                        }
                                        else{
                                            // An empty entry and a wrong entry get different
                                            // messages. createErrorDialog moves itself to the UI
                                            // thread, so the direct call from this worker thread
                                            // is posted too.
                                            if(pCode.equals(""))
                                                createErrorDialog(getText(R.string.parental_code_empty));
                                            else
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        createErrorDialog(getText(R.string.parental_incorrectcode));
                                                    }
                                                });
                                        }
                                    }
                                }).start();
                            }
                        });
                parentalDialog.show();
            }
            else{
                // Channel not locked: no prompt. The URL uses whatever value pCode currently
                // holds.
                if(contentverifyreq) {
                    String embeddedurl = Apis.iptvverificationurl + MobileActivity.param
                            + "&links=0&parentalControlCode=" + pCode + "&channelID=" + id + "&network=" + MobileActivity.NETWORK;
                    Log.e(TAG, "ListviewClicked");
                    VerifyingContent(embeddedurl, id);
                }
                else{
                    playiptvchannel(id);
                }
            }
        }
        else{
            // Parental control disabled: same steps as an unlocked channel.
            if(contentverifyreq) {
                String embeddedurl = Apis.iptvverificationurl + MobileActivity.param
                        + "&links=0&parentalControlCode=" + pCode + "&channelID=" + id + "&network=" + MobileActivity.NETWORK;
                Log.e(TAG, "ListviewClicked");
                VerifyingContent(embeddedurl, id);
            }
            else{
                playiptvchannel(id);
            }
        }
    }
    /**
     * Builds the direct play URL as iptvPlayChannelUrl + channelID + credentials +
     * links=1&m3u8=yes. The local param repeats the field's query string.
     */
    void playiptvchannel(String ch_id) {
        String password = Uri.encode(Global.getUser().getServerPassword());
        String param = "&subscriber=" + Global.getUser().getServerUsername() + "&provider=" + Global.getProvider() + "&password=" + password + "&device=8&deviceid=" + Global.deviceId + "&network=" + MobileActivity.NETWORK;
        Uri mUri = Uri.parse(Apis.iptvPlayChannelUrl + "&channelID=" + ch_id + param + "&links=1&m3u8=yes");

        // One specific device model is sent to PlayerActivity with the VIEW action; every other
        // model goes to MatrixMediaPlayer. Both use SINGLE_TOP|CLEAR_TOP, so an existing player
        // activity in the task is brought to the top and reused instead of stacked.
        if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A")) {
            Intent mIntent = new Intent(getContext(), PlayerActivity.class);
            mIntent.putExtra("id", ch_id);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.setData(mUri);
            mIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
            mIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
            getContext().startActivity(mIntent);
        } else {
            Intent mIntent = new Intent(getContext(), MatrixMediaPlayer.class);
            mIntent.putExtra("id", ch_id);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.setData(mUri);
            mIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
            getContext().startActivity(mIntent);
        }
    }
    /**
     * Builds, but does not show, a cancelable dialog with a masked code field
     * (R.id.enterPassword). The caller's listener must read that field from the returned dialog.
     * The negative button only dismisses.
     */
    public static Dialog parentalDialog_EnterPass(Activity parent, CharSequence confirmText, CharSequence cancelText, DialogInterface.OnClickListener confirmListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        View dialogView = parent.getLayoutInflater().inflate(R.layout.dialog_parental, null);
        ((EditText)dialogView.findViewById(R.id.enterPassword)).setTransformationMethod(PasswordTransformationMethod.getInstance());
        builder.setView(dialogView).setTitle(R.string.parental_title).setCancelable(true)
                .setPositiveButton(confirmText, confirmListener)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
    /**
     * Static and overwritten by each error dialog, so it refers only to the latest one.
     */
    private static AlertDialog errorDialog;
    public void createErrorDialog(final CharSequence error) {
        // When called off the main thread, it re-posts itself to the UI thread and returns, so the
        // dialog is always built on the main thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createErrorDialog(error);
                }
            });
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable by back or outside touch; only the confirm button closes it.
        builder.setMessage(error).setCancelable(false)
                .setPositiveButton(getText(R.string.error_dialog_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        errorDialog = builder.create();
        Window wind = errorDialog.getWindow();
        wind.setGravity(Gravity.CENTER);
        errorDialog.show();
    }
    void showLoadingDialog(){
        // Skipped when the fragment has no context. In that case mProgressDialog keeps its earlier
        // dialog.
        if(getContext()!=null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getString(R.string.loading_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }
    void hideLoading(){
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Linear search of the application's locked channel id list. It returns true on the first
     * match and false when the list is null or empty; a null ch_id never matches.
     */
    boolean isChannelLocked(String ch_id) {
        boolean state = false;
        if(DemoApplication.getInstance().getChannelsList() != null && DemoApplication.getInstance().getChannelsList().size()>0){
            for(String channelId :DemoApplication.getInstance().getChannelsList()){
                if(channelId.equals(ch_id)){
                    state = true;
                    break;
                }
            }
        }
        return state;
    }
    public void VerifyingContent(String endpoint, final String id) {
        showLoadingDialog();
        JsonObjectRequest myReq = new JsonObjectRequest(endpoint, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        hideLoading();
                        JSONObject mJson;
                        try {
                            if(response.getInt("status")==0) {
                                mJson = response.getJSONObject("data");
                                String embeddedurl = "https://" + Global.getHostname() + mJson.getString("url") + "&links=0.m3u8";
                                Uri mUri = Uri.parse(embeddedurl);
				if (Build.MODEL.equalsIgnoreCase("ALCATEL ONE TOUCH 7040A"))
                                {
                                    Intent mIntent = new Intent(getContext(), PlayerActivity.class);
                                    mIntent.putExtra("id",id);
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mIntent.setData(mUri);
                                    mIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                    mIntent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                                    startActivity(mIntent);
                                } else {
                                    Intent mIntent = new Intent(getContext(), MatrixMediaPlayer.class);
                                    mIntent.putExtra("id",id);
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mIntent.setData(mUri);
                                    mIntent.setExtrasClassLoader(GridItems.class.getClassLoader());
                                    startActivity(mIntent);
                                }

                            }
                            else if(response.getInt("status")==30)
                            {
                                createErrorDialog_ExitPlayer(getString(R.string.error_toomanyconnections));
                            }


                        } catch (JSONException e) {

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        });
        // Volley retry policy: 30000 ms initial timeout, up to 3 retries, and a backoff multiplier
        // of 1.0, which makes each retry's timeout grow by its own size.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0F));
        DemoApplication.getInstance().addToRequestQueue(myReq);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Reuses the shared errorDialog field. Tapping exit finishes the host activity only when the
     * message is the too-many-connections string; any other message just closes the dialog.
     */
    private void createErrorDialog_ExitPlayer(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message).setCancelable(
                false).setPositiveButton(R.string.exit_text,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(message.equals(getString(R.string.error_toomanyconnections))) {
                    dialog.cancel();
                    getActivity().finish();
                    }
                else
                    dialog.cancel();
            }
        });

        errorDialog = builder.create();
        Window wind = errorDialog.getWindow();
        wind.setGravity(Gravity.CENTER);
        errorDialog.show();
    }
}
