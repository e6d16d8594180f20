/*
 * Robolectric tests of the main screen, MobileActivity. They check which fragment sits in the
 * R.id.frame container and what the header title, clock and back button show after login, menu
 * clicks, link extras and back presses, and how the screen behaves around the background services.
 * Most tests store a saved session with storeSession and then build the activity, either directly
 * or from the intent the login screen starts, through mainScreenAfterLogin. shownScreen reads the
 * fragment in the frame, and nearly every check goes through it. The tests share static state such
 * as Global fields, MobileActivity.param, MobileActivity.pageStack and the app database, so
 * several of them clear or set that state before acting.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.calribex.mobile.DatabaseHandler;
import org.calribex.mobile.Global;
import org.calribex.mobile.GuiPage;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.R;
import org.calribex.mobile.TimerTaskService;
import org.calribex.mobile.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import NorsaVik.UserStatusFragment;
import epg.TvGiudeFragment;
import home.HomeFragment;
import home.SuperTVHomeFragment;
import iptv.IptvFragment;
import messaging.MessagingFragment;
import vod.ContentDetail;
import vod.GenreExpandFragment;
import vod.HorizontalView;
import vod.VodChannelList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends PortalTestBase {

    /** Signs in as a returning subscriber and opens the main screen the login starts. */
    private static ActivityController<MobileActivity> mainScreenAfterLogin() throws Exception {
        // The session is stored before the login activity is built, because setup() runs onCreate,
        // onStart and onResume and the login sees the stored session from the start.
        storeSession("5550100");
        InitializationActivity login = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        clickText(login.getWindow().getDecorView(), "Login");
        // The login may not have started the next activity when clickText returns, so the test
        // waits for it to be recorded. peek leaves the intent queued, and getNextStartedActivity
        // below takes it off the queue.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is built from the exact intent the login started, so any extras the
        // login put on it reach MobileActivity. The controller is returned rather than the
        // activity, so callers can also drive its lifecycle.
        return Robolectric.buildActivity(MobileActivity.class, intent).setup();
    }

    /**
     * Returns null when no fragment is in R.id.frame, so the instanceof checks on it fail instead
     * of throwing.
     */
    private static Fragment shownScreen(MobileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void opensOnTheStartScreenWithItsHeader() throws Exception {
        MobileActivity activity = mainScreenAfterLogin().get();
        assertTrue(shownScreen(activity) instanceof HomeFragment);
        assertEquals("Home", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // param is a static query suffix the activity builds from the stored session. The expected
        // value ends with the runtime device id, so the check holds on any host.
        assertEquals("&subscriber=sub-1001&provider=calribex&password=alpha-100&device=8&deviceid=" + Global.deviceId, MobileActivity.param);
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        MobileActivity activity = mainScreenAfterLogin().get();
        // entries[i] and screens[i] are paired by index, so the two arrays must keep the same
        // length and order. Each entry's own label is expected to become the header title.
        int[] entries = {R.id.drawer_item_television, R.id.drawer_item_guide, R.id.drawer_item_video, R.id.drawer_item_messages};
        Class<?>[] screens = {IptvFragment.class, TvGiudeFragment.class, VodChannelList.class, MessagingFragment.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(screens[i], shownScreen(activity).getClass());
            assertEquals(((TextView) activity.findViewById(entries[i])).getText(), ((TextView) activity.findViewById(R.id.title)).getText());
        }
        // After the four menu clicks, back leaves messages, the last screen opened, and lands on
        // on demand, the one opened before it. This shows that menu clicks are stacked.
        activity.onBackPressed();
        assertTrue(shownScreen(activity) instanceof VodChannelList);
    }

    @Test
    public void eachScreenFindsTheHeaderAsItExpects() throws Exception {
        MobileActivity activity = mainScreenAfterLogin().get();
        // Both views belong to the shared header. They are fetched once here and reused while each
        // screen changes them.
        View button = activity.findViewById(R.id.button_header_back);
        View clock = activity.findViewById(R.id.current_time);
        // The clock is hidden on the start screen, shown by the guide and hidden again by on
        // demand, while the back button stays visible.
        assertEquals(View.GONE, clock.getVisibility());
        activity.findViewById(R.id.drawer_item_guide).performClick();
        assertEquals(View.VISIBLE, clock.getVisibility());
        activity.findViewById(R.id.drawer_item_video).performClick();
        assertEquals(View.GONE, clock.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());

        // on demand made the button its search; on messages it is the back button again
        activity.findViewById(R.id.drawer_item_messages).performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        // On messages, clicking the button steps back to the screen opened before, which is on
        // demand.
        button.performClick();
        assertTrue(shownScreen(activity) instanceof VodChannelList);
    }

    @Test
    public void leavingOnDemandOrMessagesBeforeTheirRepliesDoesNotCrash() throws Exception {
        MobileActivity activity = mainScreenAfterLogin().get();
        String user = Global.getUser().getServerUsername();
        DatabaseHandler db = DemoApplication.getDatabaseHelper();
        // Removing the vod timestamp and the tv_shows rows makes the on demand screen request its
        // data again, so leaving it at once exercises replies that arrive after the screen is
        // gone.
        db.delete(user, "table_update_timestamp", "vod");
        db.delete(user, "vod_home", "tv_shows");
        activity.findViewById(R.id.drawer_item_video).performClick();
        activity.findViewById(R.id.drawer_item_messages).performClick();
        activity.findViewById(R.id.drawer_item_status).performClick();
        // The wait lasts at least three seconds and until five tv_shows rows are stored. This
        // gives late replies time to reach the screens that were left, and a crash there fails the
        // test.
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> db.getVodData(user, "tv_shows").size() == 5 && System.currentTimeMillis() > end);

        // the menu from an item's detail: only the new screen is made, not the page under the detail
        activity.findViewById(R.id.drawer_item_video).performClick();
        // gridView4 is taken from the on demand screen just opened. Its adapter is filled once the
        // ratings and the five items arrive, and the wait below checks this before the first item
        // is tapped.
        HorizontalView newReleases = shownScreen(activity).getView().findViewById(R.id.gridView4);
        waitUntil(() -> db.getRatingCount() > 0 && newReleases.getAdapter() != null && newReleases.getAdapter().getCount() == 5);
        tap(newReleases, 0);
        waitUntil(() -> shownScreen(activity) instanceof ContentDetail);
        // The listener is registered only after the detail screen shows, so it counts only the
        // fragments whose views are created by the home click that follows. The false argument
        // keeps it to this manager's own fragments and leaves out nested child fragments.
        List<Fragment> made = new ArrayList<>();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle state) {
                made.add(fragment);
            }
        }, false);
        activity.findViewById(R.id.drawer_item_home).performClick();
        // Exactly one fragment means the click created only the home screen. A second entry would
        // be the page under the detail being rebuilt.
        assertEquals(1, made.size());
        assertTrue(made.get(0) instanceof HomeFragment);
    }

    @Test
    public void linkPathsOpenWhatTheyName() throws Exception {
        storeSession("5550100");
        // The FLAG extra carries a link path. No login activity is involved, because the main
        // screen is built directly with the path.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra(InitializationActivity.FLAG, "/messages");
        // The messages screen is already in the frame when setup returns, while the category path
        // below needs a wait before its screen appears.
        assertTrue(shownScreen(Robolectric.buildActivity(MobileActivity.class, link).setup().get()) instanceof MessagingFragment);

        // putExtra replaces the FLAG value on the same intent, so the second activity gets
        // /category/2.
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, link.putExtra(InitializationActivity.FLAG, "/category/2")).setup().get();
        waitUntil(() -> shownScreen(activity) instanceof GenreExpandFragment);
    }

    /** The SuperTV profile's switch, on as a build of that profile has it. */
    @Implements(Resources.class)
    public static class SuperTvProfile extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Returns true for the profile switch and passes every other id to the original
            // getBoolean, so all other boolean resources keep their values. Calling
            // resources.getBoolean directly would land back in this shadow.
            return id == R.bool.user_profile_supertv || reflector(Plain.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Plain {
            @Direct
            boolean getBoolean(int id);
        }
    }

    @Test
    @Config(shadows = SuperTvProfile.class)
    public void onDemandOfTheSuperTvProfileOpensItsHome() throws Exception {
        storeSession("5550100");
        // The test reaches this profile's on demand home by opening a category by link and then
        // pressing back.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra(InitializationActivity.FLAG, "/category/1");
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, link).setup().get();
        waitUntil(() -> shownScreen(activity) instanceof GenreExpandFragment);
        activity.onBackPressed();
        waitUntil(() -> shownScreen(activity) instanceof SuperTVHomeFragment);
        // With the profile switch on, back from the category shows SuperTVHomeFragment under the
        // On Demand title instead of the start screen.
        assertEquals("On Demand", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void refusedSplashMessagesShowTheirDialogAndItsOkRuns() throws Exception {
        storeSession("5550100");
        Robolectric.buildActivity(MobileActivity.class).setup();
        // Saving a profile with a wrong password makes the splash message request come back with
        // the password refusal that the dialog search below looks for.
        Global.saveProfile(RuntimeEnvironment.getApplication(), new User("sub-1001", "wrong"));
        Robolectric.buildService(BundleSyncingService.class).get().getSplashMessage();
        // the refusal's dialog, whatever other dialogs the sync shows
        Supplier<AlertDialog> refusal = () -> (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && "Your password has changed. Please sign in again.".contentEquals(shadowOf((AlertDialog) dialog).getMessage())).findFirst().orElse(null);
        waitUntil(() -> refusal.get() != null);
        refusal.get().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An AlertDialog button click sends its dismiss through the main looper, so the looper is
        // idled before the dialog is checked as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refusal.get().isShowing());
    }

    @Test
    public void statusEntryShowsTheSubscriberAndBackReturns() throws Exception {
        MobileActivity activity = mainScreenAfterLogin().get();
        activity.findViewById(R.id.drawer_item_status).performClick();
        assertTrue(shownScreen(activity) instanceof UserStatusFragment);
        assertEquals("About", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The status screen shows the server username sub-1001 from the stored session, under the
        // About title.
        assertEquals("sub-1001", ((TextView) activity.findViewById(R.id.txt_userPhoneNumber)).getText().toString());

        activity.findViewById(R.id.button_header_back).performClick();
        // pageStack is static, so after back the test checks its top entry, the HOME page type,
        // rather than the fragment.
        assertEquals(GuiPage.HOME, MobileActivity.pageStack.peek().type);
    }

    @Test
    public void pageLinkOpensItsScreen() throws Exception {
        storeSession("5550100");
        // REDIRECTTYPE is a static set before launch, and the assert below expects the main screen
        // to reset it to 0 once the linkId page has opened.
        Global.REDIRECTTYPE = 2;
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MobileActivity.class).putExtra("linkId", "status");
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, link).setup().get();
        assertTrue(shownScreen(activity) instanceof UserStatusFragment);
        assertEquals(0, Global.REDIRECTTYPE);
    }

    @Test
    public void timerRunsWithTheMainScreen() throws Exception {
        storeSession("5550100");
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class).setup();
        // Setup starts TimerTaskService and destroy stops it. Robolectric records both intents,
        // and each getNext call takes the oldest one of its kind.
        assertEquals(TimerTaskService.class.getName(), shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
        controller.destroy();
        assertEquals(TimerTaskService.class.getName(), shadowOf(controller.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void entitlementFollowsTheTrialCheck() throws Exception {
        storeSession("5550100");
        // The test starts entitled, so only the trial task's result can make both date checks
        // return false.
        DemoApplication.getInstance().setEntitled(true);
        BundleSyncingService service = Robolectric.buildService(BundleSyncingService.class).create().get();
        service.trialsApiTask(DemoApplication.getInstance().getAccessToken(), "sub-1001", 0);
        // The trial task's result lands later, so the IPTV check is polled, and the VOD check is
        // asserted once the IPTV check has changed.
        waitUntil(() -> !MobileActivity.checkIptvDates());
        assertFalse(MobileActivity.checkVodDates());
    }
}
