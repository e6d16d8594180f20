/*
 * Tests the parental control calls against the portal, the two XML parsers that read their
 * results, and the two row views that toggle a channel lock or a rating choice. The first test
 * runs one ordered scenario on a single subscriber: enable with a PIN, change the PIN, lock
 * channels, set a rating level, read both lists back through the parsers, then disable. Each step
 * relies on the PIN and state the earlier steps left, so reordering them breaks it. stream turns a
 * string into UTF-8 bytes for the parsers.
 */
package com.midatia.calribex.player.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.calribex.mobile.Global;
import org.calribex.mobile.ParentalUtils;
import org.calribex.mobile.data.IptvChannel;
import org.calribex.mobile.data.IptvChannelXmlParser;
import org.calribex.mobile.data.Rating;
import org.calribex.mobile.data.RatingsXmlParser;
import org.calribex.mobile.gui.Parental_ChannelRowLayout;
import org.calribex.mobile.gui.Parental_RatingRowLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParentalTest extends PortalTestBase {

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parentalActionsChangeWhatThePortalKeeps() throws Exception {
        // A subscriber other than sub-1001 is used, because the portal keeps the parental state
        // from one call to the next.
        String isp = Global.getProvider(), sub = "sub-1003", pwd = "charlie-300", dev = Global.deviceId;
        int type = Global.deviceType;
        // A null PIN only asks whether parental control is on. A given PIN is also checked, as the
        // 2468 and 1111 calls show.
        assertFalse(ParentalUtils.getStatus(null, isp, sub, pwd, type, dev));
        // A PIN containing a letter is refused, so control stays off until the all-digit 2468 is
        // accepted.
        assertFalse(ParentalUtils.enable("12a4", isp, sub, pwd, type, dev));
        assertTrue(ParentalUtils.enable("2468", isp, sub, pwd, type, dev));
        assertTrue(ParentalUtils.getStatus(null, isp, sub, pwd, type, dev));
        assertTrue(ParentalUtils.getStatus("2468", isp, sub, pwd, type, dev));
        assertFalse(ParentalUtils.getStatus("1111", isp, sub, pwd, type, dev));
        // A wrong account password makes the status false even though control is on.
        assertFalse(ParentalUtils.getStatus(null, isp, sub, "wrong", type, dev));

        // setPassword needs the current PIN. 1111 fails and 2468 succeeds, and from then on 1357
        // is the PIN every later call uses.
        assertFalse(ParentalUtils.setPassword("1111", "1357", isp, sub, pwd, type, dev));
        assertTrue(ParentalUtils.setPassword("2468", "1357", isp, sub, pwd, type, dev));
        // Locks channels 104 and 102, given as a comma-separated id list, with an empty second
        // list. The unknown id 999 makes the call fail.
        assertTrue(ParentalUtils.lockUnlockChannels("1357", "104,102", "", isp, sub, pwd, type, dev));
        assertFalse(ParentalUtils.lockUnlockChannels("1357", "999", "", isp, sub, pwd, type, dev));
        assertTrue(ParentalUtils.setParentalRating("1357", 3, isp, sub, pwd, type, dev));

        // The channel list comes back as an XML string, which is parsed from its UTF-8 bytes.
        // Positions 1 and 3 read as locked and position 0 does not.
        ArrayList<IptvChannel> channels = IptvChannelXmlParser.parse(stream(ParentalUtils.getChannelXml(isp, sub, pwd, type, dev)));
        assertEquals(8, channels.size());
        assertEquals("Calribex One", channels.get(0).getTitle());
        assertEquals("/images/channel.png", channels.get(0).getThumbnailUrl());
        assertFalse(channels.get(0).isLocked());
        assertTrue(channels.get(1).isLocked());
        assertTrue(channels.get(3).isLocked());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // RatingsXmlParser takes a Context, so a bare activity is built without setup.
        ArrayList<Rating> ratings = RatingsXmlParser.parse(activity, stream(ParentalUtils.getRatingsXml(isp, sub, pwd, type, dev)));
        assertEquals(5, ratings.size());
        assertEquals("G", ratings.get(0).getName());
        assertEquals(5, ratings.get(4).getLevel());
        // Index i holds level i + 1, since index 4 has level 5. With level 3 set, the entry at
        // index 2 is set and the one at index 3 is not.
        assertTrue(ratings.get(2).isSet());
        assertFalse(ratings.get(3).isSet());

        // After the change the old PIN no longer disables; only 1357 does, and the status then
        // reads false again.
        assertFalse(ParentalUtils.disable("2468", isp, sub, pwd, type, dev));
        assertTrue(ParentalUtils.disable("1357", isp, sub, pwd, type, dev));
        assertFalse(ParentalUtils.getStatus(null, isp, sub, pwd, type, dev));
    }

    @Test
    public void parsersRefuseBadXmlAndReadEmptyLists() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Unclosed XML and non-XML input make the channel parser return null. The ratings parser
        // throws XmlPullParserException on a mismatched tag, and empty roots give empty lists from
        // both parsers.
        assertNull(IptvChannelXmlParser.parse(stream("<iptvChannels><channel id=\"x\">")));
        assertNull(IptvChannelXmlParser.parse(stream("{\"status\":3}")));
        assertThrows(XmlPullParserException.class, () -> RatingsXmlParser.parse(activity, stream("<ratings><rating id=\"1\"><level>1</lvl>")));
        assertEquals(0, IptvChannelXmlParser.parse(stream("<iptvChannels></iptvChannels>")).size());
        assertEquals(0, RatingsXmlParser.parse(activity, stream("<ratings/>")).size());
    }

    @Test
    public void rowsToggleTheLockAndTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The channel starts unlocked, as the INVISIBLE lock icon at child index 2 confirms.
        IptvChannel channel = new IptvChannel(101, 1, "Calribex One", "", "/images/channel.png", false);
        Parental_ChannelRowLayout channelRow = new Parental_ChannelRowLayout(activity, channel);
        View lock = channelRow.getChildAt(2);
        assertEquals(View.INVISIBLE, lock.getVisibility());
        // A click toggles the row and flips the channel's own locked flag and the lock icon;
        // toggle() flips them back.
        channelRow.performClick();
        assertTrue(channel.isLocked());
        assertTrue(channelRow.isChecked());
        assertEquals(View.VISIBLE, lock.getVisibility());
        channelRow.toggle();
        assertFalse(channel.isLocked());

        Rating rating = new Rating(3, 3, "PG-13", false);
        Parental_RatingRowLayout ratingRow = new Parental_RatingRowLayout(activity, rating);
        // setChecked writes through to the Rating the row holds, the same object getRating
        // returns.
        ratingRow.setChecked(true);
        assertTrue(rating.isSet());
        assertTrue(ratingRow.getRating().isSet());
        ratingRow.setChecked(false);
        assertFalse(ratingRow.isChecked());
    }
}
