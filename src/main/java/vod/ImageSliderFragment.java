/*
 * Reads everything from the fragment's arguments: the title text, the picture loaded from the
 * portal host plus the image_url path with a grey placeholder and error image, and, on a tap, a
 * ContentDetail built from a copy of the same bundle so that it sees the same keys.
 */
package vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import org.calribex.mobile.Global;
import org.calribex.mobile.R;

/**
 * One page of ImageFragmentPagerAdapter's new-release slider: the item's picture and title; a tap
 * opens its ContentDetail with the page's arguments.
 */
public class ImageSliderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_image_slider, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.slider_title)).setText(args.getString("title"));
        Picasso.with(getContext()).load("https://" + Global.getHostname() + args.getString("image_url"))
                .placeholder(R.drawable.grey).error(R.drawable.grey)
                .into((ImageView) view.findViewById(R.id.slider_image));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentDetail detail = new ContentDetail();
                // Passing a copy keeps the detail fragment's arguments separate from this page's
                // bundle.
                detail.setArguments(new Bundle(args));
                // replace shows the detail in R.id.frame, and addToBackStack lets Back return to
                // the slider.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame, detail).addToBackStack("tag").commit();
            }
        });
    }
}
