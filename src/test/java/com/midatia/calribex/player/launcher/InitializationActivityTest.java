/*
 * Robolectric tests of what InitializationActivity does on start: the text it shows, its refusal
 * to run on a device whose build tags contain test-keys, its dialog when the network drops, its
 * survival of a recreation after a deep link arrives with no network, and the language it takes
 * from stored preferences. Each test puts its conditions in place (build tags, network state,
 * preferences) before setup(), or changes them after it when the test is about a later change,
 * because setup() runs the activity's whole start-up at once.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class InitializationActivityTest extends PortalTestBase {

    @Test
    public void firstScreenShowsVersionAndDeviceId() {
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        // The expected version text is an exact literal, so any change to the shown version breaks
        // this assertion.
        assertEquals("14.0.7 build 3.27289668.461b117", ((TextView) activity.findViewById(R.id.versiontext)).getText().toString());
        assertEquals(DemoApplication.id(activity), ((TextView) activity.findViewById(R.id.tvDeviceId)).getText().toString());
    }

    @Test
    public void rootedDeviceIsBlocked() {
        // The tags are set before the activity is built so that its start-up check sees them; the
        // test expects a dialog to be showing right after setup().
        ShadowBuild.setTags("release-keys,test-keys");
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the dialog's OK button is pressed, and the activity must then be finishing.
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lostConnectionIsShown() {
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is taken away after setup(), so the activity starts with a connection and
        // learns of the loss only through the broadcast below.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast reaches only receivers already registered, so the activity must register
        // for CONNECTIVITY_ACTION during its start-up.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("There is no network connection.", waitForDialogMessage());
    }

    @Test
    public void startWithoutNetworkTakesALinkAndARecreation() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set before the build, so the activity's start-up runs with no
        // connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<InitializationActivity> controller = Robolectric.buildActivity(InitializationActivity.class).setup();

        // The JSON stands in for a clicked link carrying an IPTV deep link of "5", and null is
        // passed as the second argument.
        controller.get().branchCallback.onInitFinished(new JSONObject("{\"+clicked_branch_link\":true,\"iptvDeepLink\":\"5\"}"), null);
        // recreate() destroys the instance and builds a new one, so controller.get() below returns
        // the new activity.
        controller.recreate();

        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void storedLanguageIsApplied() {
        // The default locale is kept because applying the stored language can change it for the
        // whole JVM and leak into later tests.
        Locale before = Locale.getDefault();
        // commit() writes synchronously, so the language is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit().putString("Language", "es").commit();
        try {
            InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
            assertEquals("es", activity.getResources().getConfiguration().locale.getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
