package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.exoplayer2.demo.DemoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializationActivityTest extends PortalTestBase {

    @Test
    public void firstScreenShowsVersionAndDeviceId() {
        InitializationActivity activity = Robolectric.buildActivity(InitializationActivity.class).setup().get();
        assertEquals("14.0.7 build 3.27289668.461b117", ((TextView) activity.findViewById(R.id.versiontext)).getText().toString());
        assertEquals(DemoApplication.id(activity), ((TextView) activity.findViewById(R.id.tvDeviceId)).getText().toString());
    }
}
