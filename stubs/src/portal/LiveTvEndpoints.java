// Stand-in for the portal's live TV and playback endpoints: channels from stubs/data/channels.csv, stream links, register hits.
package portal;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the portal's live TV and playback endpoints: the channel list (stubs/data/channels.csv
 * and channels_settings.csv), the channel and on-demand verification that hands out stream links,
 * and the register-hit calls the player makes at the start and end of playback, kept in memory.
 */
public final class LiveTvEndpoints {

    private final PortalStub portal;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    LiveTvEndpoints(PortalStub portal) {
        this.portal = portal;
    }

    /** The hits registered so far, oldest first, e.g. "iptv 101 start" or "vod 7 end". */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    private String[] channel(Map<String, String> q) {
        String id = PortalStub.param(q, "channelID");
        for (String[] row : portal.data("channels.csv", 7)) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        throw new PortalStub.Refusal(40, "unknown channel: " + id);
    }

    /** The subscriber's part of a client API query, for the links handed out. */
    private static String auth(Map<String, String> q) {
        StringBuilder query = new StringBuilder();
        for (String name : new String[] {"subscriber", "provider", "password", "device", "deviceid"}) {
            query.append('&').append(name).append('=').append(URLEncoder.encode(PortalStub.param(q, name), UTF_8));
        }
        return query.toString();
    }

    PortalStub.Reply channelList(Map<String, String> q) {
        portal.requireClient(q);
        List<Object> list = new ArrayList<>();
        for (String[] row : portal.data("channels.csv", 7)) {
            list.add(PortalStub.object("id", row[0], "number", Integer.parseInt(row[1]), "name", row[2],
                    "icon", row[3], "banner", row[4], "preview", row[5], "watermark", row[6]));
        }
        String[] settings = portal.data("channels_settings.csv", 2).get(0);
        return PortalStub.ok(PortalStub.object("channels", list, "settings", PortalStub.object(
                "bannerRefresh", Integer.parseInt(settings[0]), "previewRefresh", Integer.parseInt(settings[1]))));
    }

    /** links=0: the play link to fetch next (the app adds links=1 to it). */
    PortalStub.Reply verifyChannel(Map<String, String> q) {
        portal.requireClient(q);
        String[] channel = channel(q);
        return PortalStub.ok(PortalStub.object("url", "/api/client/iptvplaychannel.ashx?format=json&channelID=" + channel[0] + auth(q)));
    }

    /**
     * The channel's stream: with links=1 (as a player opens it) an HLS playlist naming the stream
     * link, otherwise the link in JSON.
     */
    PortalStub.Reply playChannel(Map<String, String> q) {
        portal.requireClient(q);
        String stream = "https://localhost:" + portal.port + "/streams/" + channel(q)[0] + ".m3u8";
        if (PortalStub.param(q, "links").startsWith("1")) {
            return new PortalStub.Reply(200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2000000\n" + stream + "\n");
        }
        return PortalStub.ok(PortalStub.object("url", stream));
    }

    PortalStub.Reply channelHit(Map<String, String> q) {
        portal.requireClient(q);
        return hit("iptv", channel(q)[0], q);
    }

    PortalStub.Reply vodHit(Map<String, String> q) {
        portal.requireClient(q);
        return hit("vod", contentId(q), q);
    }

    private PortalStub.Reply hit(String kind, String id, Map<String, String> q) {
        boolean start = "1".equals(PortalStub.param(q, "start"));
        boolean end = "1".equals(PortalStub.param(q, "end"));
        if (start == end) {
            throw new PortalStub.Refusal(41, "one of start and end must be 1");
        }
        hits.add(kind + " " + id + (start ? " start" : " end"));
        return PortalStub.ok(PortalStub.object("registered", true));
    }

    private static String contentId(Map<String, String> q) {
        String id = PortalStub.param(q, "contentID");
        if (!id.matches("\\d+")) {
            throw new PortalStub.Refusal(42, "unknown content: " + id);
        }
        return id;
    }

    /**
     * Verifies an on-demand item: the link to its play URLs, which with links=1 lists them. An item
     * whose rating the subscriber's parental control locks wants the parental code.
     */
    PortalStub.Reply verifyContent(Map<String, String> q) {
        String subscriber = portal.requireClient(q).id();
        String id = contentId(q);
        if (PortalStub.param(q, "links").equals("1")) {
            return PortalStub.ok(PortalStub.object("urls", List.of("https://localhost:" + portal.port + "/streams/vod/" + id + ".mp4")));
        }
        for (String[] row : portal.data("vod_content.csv", 16)) {
            if (row[0].equals(id) && !ParentalEndpoints.opens(portal, subscriber, row[4], PortalStub.param(q, "parentalControlCode"))) {
                throw new PortalStub.Refusal(33, "the item's rating is locked: the parental code is wanted");
            }
        }
        return PortalStub.ok(PortalStub.object("url", "/api/client/vodverifycontent.ashx?format=json&contentID=" + id + "&links=1" + auth(q)));
    }
}
