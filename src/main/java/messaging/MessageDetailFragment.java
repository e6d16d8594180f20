/*
 * Shows one message, with subject and body rendered from HTML held in the fragment arguments under
 * "Message" and "Subject". onAttach keeps the host as a DrawerListener. onViewCreated then binds
 * the views, fills in the text, wires the back, menu and subject taps, and puts an icon font from
 * assets on both buttons. The menu button hands off to the host, back pops the fragment back
 * stack, and tapping the subject swaps a MessagingFragment into the R.id.frame container.
 */
package messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import org.calribex.mobile.R;

public class MessageDetailFragment extends Fragment {

    TextView message_subject;
    TextView message_text;
    public Button menuButton;
    public Button back_button;
    DrawerListener mDrawerListener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement DrawerListener leaves this field null, because the
            // cast failure is swallowed.
            mDrawerListener = (DrawerListener) context;
        } catch (ClassCastException castException) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run first, because setMessageText, ButtonListener and the typeface step
        // below all read the fields it binds.
        initView(view);
        setMessageText();
        ButtonListener();
        menuButton = (Button)view.findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerListener.onMenuButtonClick();
            }
        });
        message_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = new MessagingFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The transaction is not added to the back stack, so this fragment is dropped
                // rather than kept for a later pop.
                fragmentTransaction.replace(R.id.frame,newFragment);
                fragmentTransaction.commit();

            }
        });

        // The path resolves to fonts/dist.otf inside the app assets, and one typeface object
        // serves both buttons.
        Typeface iconFont = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(),
                String.format(Locale.US, "fonts/%s", "dist.otf"));
        menuButton.setTypeface(iconFont);
        back_button.setTypeface(iconFont);
    }

    void initView(View view){
        message_subject = (TextView)view.findViewById(R.id.message_subject);
        message_text = (TextView)view.findViewById(R.id.message_text);
        back_button = (Button)view.findViewById(R.id.back_button);

    }

    void setMessageText(){

        // Each argument is rendered only when present, so a missing key leaves the layout's own
        // text. N and later take the legacy mode flag, while older releases use the one-argument
        // form. SPANNABLE stores the result so spans can be added to it afterwards.
        if (this.getArguments().getString("Message") != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                message_text.setText(Html.fromHtml(this.getArguments().getString("Message"), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            } else {
                message_text.setText(Html.fromHtml(this.getArguments().getString("Message")), TextView.BufferType.SPANNABLE);
            }
        }
        if (this.getArguments().getString("Subject") != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                message_subject.setText(Html.fromHtml(this.getArguments().getString("Subject"), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            } else {
                message_subject.setText(Html.fromHtml(this.getArguments().getString("Subject")), TextView.BufferType.SPANNABLE);
            }
        }

    }

    /**
     * Replaces the menuButton field with the button found under R.id.menu_button in the given
     * view, which need not be this fragment's, and labels it if one is found; any exception is
     * only printed.
     */
    public void setTextView(String bt,View v) {
        try {
            menuButton = (Button)v.findViewById(R.id.menu_button);
            if ( menuButton != null)
                menuButton.setText(bt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void ButtonListener(){
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops at once; with an empty back stack the call returns false and the screen
                // stays as it is.
                getFragmentManager().popBackStackImmediate();
            }
        });
    }
}
