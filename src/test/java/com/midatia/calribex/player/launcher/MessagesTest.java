/*
 * Robolectric tests of the messages screen inside the main activity: listing the stored
 * subscriber's messages, opening one by list position, and returning to the list through the
 * subject, the back button or system back. Both tests reach the list through the drawer's messages
 * entry. openMessage waits until the list adapter holds the wanted position, clicks it and idles
 * the main looper so the message view is in place. The second test also checks that returning
 * leaves a single child in the frame and that a further back press goes to the start screen.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends PortalTestBase {

    @Test
    public void messageOpensFromTheListAndReturnsToIt() throws Exception {
        storeSession("5550100");
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        activity.findViewById(R.id.drawer_item_messages).performClick();
        assertEquals("Messages", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView list = activity.findViewById(R.id.message_list);
        waitUntil(() -> list.getAdapter() != null);
        // everybody's message and sub-1001's, not sub-1002's
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the subscriber's own message. Its body keeps two StyleSpans from its
        // markup.
        openMessage(activity, 1);
        TextView subject = activity.findViewById(R.id.message_subject);
        assertEquals("New channels", subject.getText().toString());
        TextView body = activity.findViewById(R.id.message_text);
        assertTrue(body.getText().toString().startsWith("Two new channels were added to your plan: Calribex Kids"));
        // The cast only holds if the body text is Spanned, so the styling is kept rather than
        // flattened to plain text.
        assertEquals(2, ((Spanned) body.getText()).getSpans(0, body.length(), StyleSpan.class).length);

        activity.findViewById(R.id.menu_button).performClick();
        // the drawer slides in as the layout draws: let its time pass, then take its last step
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Back closes the open drawer without leaving the message, so back_button is still there
        // to click next.
        activity.onBackPressed();

        activity.findViewById(R.id.back_button).performClick();
        assertNotNull(activity.findViewById(R.id.message_list));

        openMessage(activity, 0);
        assertEquals("Welcome", ((TextView) activity.findViewById(R.id.message_subject)).getText().toString());
        // Clicking the subject also returns to the list, once the main looper runs the change.
        activity.findViewById(R.id.message_subject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.message_list));
    }

    @Test
    public void subjectOrBackButtonBringsBackOneListAndBackThenLeavesMessages() throws Exception {
        storeSession("5550100");
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        activity.findViewById(R.id.drawer_item_messages).performClick();
        openMessage(activity, 0);
        activity.findViewById(R.id.back_button).performClick();
        openMessage(activity, 1);
        activity.findViewById(R.id.message_subject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.message_list);
        waitUntil(() -> list.getAdapter() != null);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // One child in the frame means returning replaced the message view and did not stack a
        // second list on top of it.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frame)).getChildCount());
        assertNotNull(activity.findViewById(R.id.message_list));
        activity.onBackPressed();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
    }

    /**
     * Looks up whatever list is in the frame when called, so callers must have the messages list
     * showing. Waiting until the count exceeds position avoids clicking before the data has
     * loaded.
     */
    private static void openMessage(MobileActivity activity, int position) {
        ListView list = activity.findViewById(R.id.message_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
