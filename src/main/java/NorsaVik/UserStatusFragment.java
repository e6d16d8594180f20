/*
 * Shows the signed-in user's username on a status screen and adapts the host activity's shared
 * header to it. Setup sets the title text, hides the back button and search box, and closes the
 * soft keyboard. A progress dialog is built once the view exists. showLoadingDialog shows it, and
 * hideLoading dismisses it, which onPause and onStop also call so it does not stay up after the
 * screen leaves.
 */
package NorsaVik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

public class UserStatusFragment extends Fragment
{
    /**
     * Null until onViewCreated calls ViewInit, so showLoadingDialog must not run before then;
     * hideLoading checks for null instead.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.user_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header views live in the activity's layout rather than this fragment's, so they are
        // found through getActivity(); the title changes only if that layout has one.
        TextView headerTitle = getActivity().findViewById(R.id.title);

        if (headerTitle != null) {
            headerTitle.setText(getString(R.string.about_text));
            headerTitle.setVisibility(View.VISIBLE);
        }

        getActivity().findViewById(R.id.button_header_back).setVisibility(View.GONE);

        ViewInit(view);
        // getView() already returns this view here, so its window token can be used to close the
        // keyboard.
        hideSearchBox();

        TextView phoneNumber = (TextView) view.findViewById(R.id.txt_userPhoneNumber);
        phoneNumber.setText(Global.getUser().getUsername());
    }

    private void hideSearchBox() {
        EditText searchText = getActivity().findViewById(R.id.search_box);
        searchText.setVisibility(View.GONE);
        ImageView backButton = getActivity().findViewById(R.id.button_header_back);
        backButton.setVisibility(View.GONE);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void ViewInit(View view) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading_message)); // Setting Message
    }

    public void showLoadingDialog() {
        progressDialog.show();
        // Back presses or outside touches then cannot close the dialog; only hideLoading does.
        progressDialog.setCancelable(false);
    }

    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoading();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideLoading();
    }
}
