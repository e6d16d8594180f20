/*
 * Makes the first occurrence of a substring in a TextView clickable, running a no-argument
 * listener when it is tapped.
 */
package org.calribex.mobile;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class CustomClickableSpan extends ClickableSpan {

    private OnClickListener mListener;

    public CustomClickableSpan(OnClickListener listener) {
        super();
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener turns the click into a no-op.
        if (mListener != null)
            mListener.onClick();
    }

    public static void clickify(TextView view, final String clickableText, final OnClickListener listener) {
        CharSequence text = view.getText();
        String string = text.toString();
        CustomClickableSpan span = new CustomClickableSpan(listener);

        // Only the first match is used, and with no match the view is left untouched.
        int start = string.indexOf(clickableText);
        int end = start + clickableText.length();
        if (start == -1) return;

        // Text that is already spannable gets the span in place; any other text is copied into a
        // SpannableString that replaces the view's text.
        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString s = SpannableString.valueOf(text);
            s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(s);
        }

        MovementMethod m = view.getMovementMethod();
        // Spans receive taps only under LinkMovementMethod, so it is installed unless it is
        // already present.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
