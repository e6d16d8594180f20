/*
 * Shows video-on-demand categories in a two-column grid. onViewCreated builds an adapter over
 * gridList and starts a Volley GET request to the genre endpoint. The response's status string
 * decides what happens next: on success the categories are parsed into gridList and the adapter is
 * refreshed, otherwise a modal error dialog is shown. Tapping a cell opens a content list for that
 * category's id on the back stack. The progress bar is hidden on a response, on a network error,
 * and on pause and stop.
 */
package vod;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.Apis;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;

public class VodCategoriesFragment extends Fragment {

    GridView gridView;
    ArrayList<GridItems> gridList;
    GridAdapter gridAdapter;
    ProgressBar pd;
    String TAG=VodCategoriesFragment.class.getSimpleName();
    AlertDialog.Builder builder;
    /**
     * Static, so it is shared by every instance of this fragment. Each createErrorDialog call
     * overwrites the reference with the newest dialog.
     */
    private static AlertDialog errorDialog;
    String param=MobileActivity.param;
    /**
     * Computed from MobileActivity.param when the fragment object is created, not when the request
     * is sent.
     */
    String url=Apis.genre_url+param;
    String provider;
    String usernm,pass;
    /**
     * Status codes are compared as strings in the switch. Any status not listed here matches no
     * case, so nothing is shown. Codes 002 and 42 produce the same message.
     */
    private static final String Successfull_login="0";
    private static final String Unexpected_Error="002";
    private static final String Unexpected_error="42";
    private static final String Concurrent_Login="30";
    private static final String Invalid_ISP="31";
    private static final String Invalid_Subscriber="32";
    private static final String Invalid_device_type="69";
    private static final String Invalid_login="157";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_vod_category,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        builder = new AlertDialog.Builder(getContext());
        // getArguments must be non-null here. These values are stored in fields, while the request
        // URL below is built from param.
        usernm=getArguments().getString("username");
        pass=getArguments().getString("pass");
        provider=getArguments().getString("provider");

        gridList = new ArrayList<>();

        gridView = (GridView) view.findViewById(R.id.gridView);

        pd = (ProgressBar) view.findViewById(R.id.progressBar1);

        gridView.setNumColumns(2);
        // The adapter keeps a reference to gridList, so items that encodeJson appends appear after
        // notifyDataSetChanged. The rating id comes from the application singleton.
        gridAdapter = new GridAdapter(getContext(), gridList, DemoApplication.getInstance().getRatingId());
        // The request is asynchronous and Volley delivers its response on the main thread later,
        // so setting the adapter after this call still comes before any items arrive.
        AddGridItems(url);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View mView, int position, long id) {

                        // position indexes the same gridList that backs the adapter. For example,
                        // a category with id 7 yields vodcontentlist + param + "&categoryID=7".
                        String categoryId=gridList.get(position).getId();
                        String url=Apis.vodcontentlist+param+"&categoryID="+categoryId;

                        final Bundle bundle=new Bundle();
                        bundle.putString("url",url);
                        bundle.putString("title",getString(R.string.vod_title_text));

                        VodContentList contentList=new VodContentList();
                        contentList.setArguments(bundle);
                        FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();

                        transaction.replace(R.id.frame,contentList);
                        // This entry is added to the back stack, so back returns to this grid
                        // instead of leaving the screen.
                        transaction.addToBackStack(null);
                        transaction.commit();

                    }
                }

        );
    }

    public void AddGridItems(final String url)
    {
        // With a null url no request is sent and the progress bar stays visible until pause or
        // stop.
        if(url!=null)
        {
            // A null request body makes this a GET. Both listeners run on the main thread.
            JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    pd.setVisibility(View.GONE);

                    Log.e(TAG,url);
                    Log.e("RESPONSE of category",response.toString());

                    try {

                        // If the status key is missing, getString throws, the catch below swallows
                        // it, and neither the grid nor a dialog changes.
                        String status=response.getString("status");
                        switch (status){
                            case Successfull_login:
                                encodeJson(response);
                                break;
                            case Unexpected_Error:
                                createErrorDialog("An unexpected error occurred. Please contact Acme Media");
                                break;
                            case Unexpected_error:
                                createErrorDialog("An unexpected error occurred. Please contact Acme Media");
                                break;
                            case Concurrent_Login:
                                createErrorDialog("The subscriber indicated by the subscriber parameter has already logged in on a different device");
                                break;
                            case Invalid_ISP:
                                createErrorDialog("The provider parameter was not sent or it did not contain the name of a valid ISP user in the database");
                                break;
                            case Invalid_Subscriber:
                                createErrorDialog("The subscriber parameter was not sent, or did not match the name of a subscriber that is assigned to the provider indicated by the provider parameter, or the password parameter did not match the indicated subscriber's password");
                                break;
                            case Invalid_device_type:
                                createErrorDialog("The device parameter was not sent, or contained a non-integer value, or container an integer value that did not match one of the supported device codes");
                                break;
                            case Invalid_login:
                                createErrorDialog("The subscriber indicated by the subscriber parameter has not logged in. Authenticate and try the same request again");
                                break;
                        }

                    } catch (JSONException e) {
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e(TAG,error.toString());
                    pd.setVisibility(View.GONE);

                }
            }
            );
            // A new request queue is created for each call, bound to the fragment's context.
            RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            requestQueue.add(jsonObjectRequest);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the bar here and in onStop keeps a stale spinner from showing if the request
        // finishes while the fragment is off screen.
        pd.setVisibility(View.GONE);

    }

    @Override
    public void onStop() {
        super.onStop();

        pd.setVisibility(View.GONE);
    }

    public void createErrorDialog(final CharSequence error){

        // When called off the main thread, the method reposts itself via runOnUiThread and
        // returns. Only the main-thread branch builds the dialog.
        if(Looper.getMainLooper().getThread() != Thread.currentThread()){
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    createErrorDialog(error);
                }
            });
        }else{
            // The shared builder is reused, so each call replaces the previous message and button.
            // Because the dialog is not cancelable, only the confirm button dismisses it.
            builder.setMessage(error)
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
     * Expects {"data":{"categories":[{"contentThumbnail","name","id"}, ...]}} and appends to
     * gridList without clearing it, so a second call duplicates entries. If, say, the third
     * category lacks "id", the first two stay in the list but the loop stops and
     * notifyDataSetChanged is skipped.
     */
    public void encodeJson(final JSONObject response){

        try{
            JSONObject data=response.getJSONObject("data");
            JSONArray categories = data.getJSONArray("categories");
            for(int l=0;l<categories.length();l++)
            {
                GridItems item=new GridItems();
                JSONObject category = categories.getJSONObject(l);


                item.setThumnbnail(category.getString("contentThumbnail"));
                item.setTitle(category.getString("name"));
                item.setId(category.getString("id"));
                gridList.add(item);

            }
            gridAdapter.notifyDataSetChanged();
        }
        catch (JSONException e)
        {
        }


    }
}
