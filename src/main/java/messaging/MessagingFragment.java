/*
 * Loads the message list with one Volley request built from the portal URL and
 * MobileActivity.param, fills a ListView with the subjects, and on a tap hides itself and adds the
 * chosen message's detail screen on the back stack. An error or a non-zero status shows its text
 * in the empty view instead of a list.
 */
package messaging;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.demo.DemoApplication;

import org.calribex.Apis;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The subscriber's messages from the portal, listed by subject; a tap opens one in
 * MessageDetailFragment.
 */
public class MessagingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messaging, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView list = view.findViewById(R.id.message_list);
        final TextView empty = view.findViewById(R.id.message_empty);
        // The empty view shows while the list has no adapter or no rows, so it also carries the
        // status and error texts set below.
        list.setEmptyView(empty);
        // MobileActivity.param is filled in MobileActivity.onCreate, which must have run for the
        // subscriber's part of the query to be there.
        JsonObjectRequest request = new JsonObjectRequest(Apis.subscribermessagelist + MobileActivity.param, null,
                response -> {
                    try {
                        if (response.getInt("status") != 0) {
                            // A non-zero status shows the portal's own message and leaves the list
                            // without an adapter.
                            empty.setText(response.getString("message"));
                            return;
                        }
                        showMessages(list, response.getJSONArray("data"));
                    } catch (JSONException e) {
                        empty.setText(R.string.messages_error);
                    }
                }, error -> empty.setText(R.string.messages_error));
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DemoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Subjects are added in the array's order, so a row's position is also the index of its
     * message in messages.
     */
    private void showMessages(ListView list, final JSONArray messages) throws JSONException {
        ArrayList<CharSequence> subjects = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            // Subjects may hold HTML markup, which is rendered here into styled text.
            subjects.add(Html.fromHtml(messages.getJSONObject(i).getString("subject"), Html.FROM_HTML_MODE_LEGACY));
        }
        list.setAdapter(new ArrayAdapter<>(list.getContext(), R.layout.layout_message_item, subjects));
        list.setOnItemClickListener((parent, item, position, id) -> {
            JSONObject message = messages.optJSONObject(position);
            Bundle args = new Bundle();
            args.putString("Subject", message.optString("subject"));
            args.putString("Message", message.optString("message"));
            MessageDetailFragment detail = new MessageDetailFragment();
            detail.setArguments(args);
            // hide rather than replace keeps this list and its scroll position alive; the back
            // stack entry lets Back pop the detail and show the list again.
            getParentFragmentManager().beginTransaction().hide(this).add(R.id.frame, detail).addToBackStack(null).commit();
        });
    }
}
