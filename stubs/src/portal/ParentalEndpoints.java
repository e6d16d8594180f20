// Stand-in for the portal's parental control and messages: the parental page (parental.ashx) that the app
// posts its forms to, the client API's parental settings and rating list, and the subscriber's messages.
// Each subscriber's parental state starts from stubs/data/parental.csv and is kept in memory.
package portal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import static portal.PortalStub.escape;
import static portal.PortalStub.object;
import static portal.PortalStub.ok;
import static portal.PortalStub.param;

final class ParentalEndpoints {
    private static final Map<PortalStub, ParentalEndpoints> BY_PORTAL = new ConcurrentHashMap<>();

    private record Rating(int id, int level, String name) {}
    private record Channel(int id, String number, String title, String icon) {}
    private record Message(String id, String subscriber, String subject, String body) {}

    /** One subscriber's parental control: on or off, its code, the locked channels, the chosen rating (0: none). */
    private static final class State {
        boolean enabled;
        String code;
        final Set<Integer> lockedChannels = new TreeSet<>();
        int ratingId;
    }

    private final PortalStub portal;
    private final List<Rating> ratings = new ArrayList<>();
    private final List<Channel> channels = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, State> states = new ConcurrentHashMap<>(); // by subscriber id

    private ParentalEndpoints(PortalStub portal) {
        this.portal = portal;
        for (String[] row : portal.data("parental_ratings.csv", 3)) {
            ratings.add(new Rating(Integer.parseInt(row[0]), Integer.parseInt(row[1]), row[2]));
        }
        // the live TV area's list: id, number, name, icon, banner, preview, watermark
        for (String[] row : portal.data("channels.csv", 7)) {
            channels.add(new Channel(Integer.parseInt(row[0]), row[1], row[2], row[3]));
        }
        for (String[] row : portal.data("parental.csv", 5)) {
            State state = new State();
            state.enabled = row[1].equals("1");
            state.code = row[2];
            for (String id : row[3].split(" ")) {
                if (!id.isEmpty()) {
                    state.lockedChannels.add(Integer.parseInt(id));
                }
            }
            state.ratingId = row[4].isEmpty() ? 0 : Integer.parseInt(row[4]);
            states.put(row[0], state);
        }
        for (String[] row : portal.data("messages.csv", 4)) {
            messages.add(new Message(row[0], row[1], row[2], row[3]));
        }
    }

    private static ParentalEndpoints of(PortalStub portal) {
        return BY_PORTAL.computeIfAbsent(portal, ParentalEndpoints::new);
    }

    /** The parental page: one form action per post, answered in the small XML the app reads. */
    static PortalStub.Reply page(PortalStub portal, Map<String, String> q) {
        ParentalEndpoints p = of(portal);
        // the page names the client API's provider, subscriber and password ispID, subscriberID and password
        Map<String, String> client = new HashMap<>(q);
        client.put("provider", param(q, "ispID"));
        client.put("subscriber", param(q, "subscriberID"));
        State state = p.state(portal.requireClient(client).id());
        String code = param(q, "parentalPassword");
        synchronized (state) {
            switch (param(q, "action")) {
                case "getParentalControlStatus":
                    return xml("<parentalControl><parentalControlsEnabled>" + bit(state.enabled)
                            + "</parentalControlsEnabled>"
                            + (q.containsKey("parentalPassword") ? "<parentalCodeValid>" + bit(state.code.equals(code))
                            + "</parentalCodeValid>" : "") + "</parentalControl>");
                case "enableParentalControl":
                    if (!validCode(param(q, "newPassword"))) {
                        return result(false);
                    }
                    state.enabled = true;
                    state.code = param(q, "newPassword");
                    return result(true);
                case "disableParentalControl":
                    if (!state.code.equals(code)) {
                        return result(false);
                    }
                    state.enabled = false;
                    return result(true);
                case "setParentalControlCode":
                    if (!state.code.equals(code) || !validCode(param(q, "newPassword"))) {
                        return result(false);
                    }
                    state.code = param(q, "newPassword");
                    return result(true);
                case "setIptvChannelLocks": {
                    List<Integer> lock = p.channelIds(param(q, "parentalControlChannelLock"));
                    List<Integer> unlock = p.channelIds(param(q, "parentalControlChannelUnLock"));
                    if (!state.code.equals(code) || lock == null || unlock == null) {
                        return result(false);
                    }
                    state.lockedChannels.addAll(lock);
                    state.lockedChannels.removeAll(unlock);
                    return result(true);
                }
                case "setVodRating": {
                    int ratingId = parseInt(param(q, "parentalControlVodRating"));
                    if (!state.code.equals(code) || (ratingId != 0 && p.rating(ratingId) == null)) {
                        return result(false);
                    }
                    state.ratingId = ratingId;
                    return result(true);
                }
                case "getIptvChannelLocks": {
                    StringBuilder out = new StringBuilder("<iptvChannels>");
                    for (Channel c : p.channels) {
                        out.append("<channel id=\"").append(c.id()).append("\"><number>").append(escape(c.number()))
                                .append("</number><title>").append(escape(c.title())).append("</title><thumbnail>").append(escape(c.icon()))
                                .append("</thumbnail><parental>").append(bit(state.lockedChannels.contains(c.id())))
                                .append("</parental></channel>");
                    }
                    return xml(out.append("</iptvChannels>").toString());
                }
                case "getVodRatings": {
                    StringBuilder out = new StringBuilder("<ratings>");
                    for (Rating r : p.ratings) {
                        out.append("<rating id=\"").append(r.id()).append("\"><level>").append(r.level())
                                .append("</level><name>").append(escape(r.name())).append("</name><parental>")
                                .append(bit(r.id() == state.ratingId)).append("</parental></rating>");
                    }
                    return xml(out.append("</ratings>").toString());
                }
                default:
                    throw new IllegalArgumentException("unknown action " + param(q, "action"));
            }
        }
    }

    /** subscriberparentalcontrolsettings: on or off, the ratings at or above the chosen one, the locked channels. */
    static PortalStub.Reply settings(PortalStub portal, Map<String, String> q) {
        ParentalEndpoints p = of(portal);
        State state = p.state(portal.requireClient(q).id());
        synchronized (state) {
            Rating chosen = p.rating(state.ratingId);
            List<Object> ratingLocks = new ArrayList<>();
            for (Rating r : p.ratings) {
                if (chosen != null && r.level() >= chosen.level()) {
                    ratingLocks.add(object("rating", r.name(), "level", r.level()));
                }
            }
            List<Object> channelLocks = new ArrayList<>();
            for (int id : state.lockedChannels) {
                channelLocks.add(object("id", id));
            }
            return ok(object("enabled", state.enabled, "vodRatingLocks", ratingLocks, "iptvChannelLocks", channelLocks));
        }
    }

    /** Whether the subscriber may play an item of the rating with the code given: a locked rating wants the code. */
    static boolean opens(PortalStub portal, String subscriber, String rating, String code) {
        ParentalEndpoints p = of(portal);
        State state = p.state(subscriber);
        synchronized (state) {
            Rating chosen = p.rating(state.ratingId);
            boolean locked = state.enabled && chosen != null
                    && p.ratings.stream().anyMatch(r -> r.name().equals(rating) && r.level() >= chosen.level());
            return !locked || state.code.equals(code);
        }
    }

    /** vodratinglist: the one rating system, with each rating's level. */
    static PortalStub.Reply ratingList(PortalStub portal, Map<String, String> q) {
        ParentalEndpoints p = of(portal);
        portal.requireClient(q);
        List<Object> list = new ArrayList<>();
        for (Rating r : p.ratings) {
            list.add(object("id", r.id(), "name", r.name(), "level", r.level()));
        }
        return ok(object("ratingSystems", List.of(object("name", "MPAA", "ratings", list))));
    }

    /** subscribermessagelist: the messages for everybody and for this subscriber, subject and HTML body. */
    static PortalStub.Reply messages(PortalStub portal, Map<String, String> q) {
        ParentalEndpoints p = of(portal);
        String subscriber = portal.requireClient(q).id();
        List<Object> list = new ArrayList<>();
        for (Message m : p.messages) {
            if (m.subscriber().equals("*") || m.subscriber().equals(subscriber)) {
                list.add(object("id", m.id(), "subject", m.subject(), "message", m.body()));
            }
        }
        return ok(list);
    }

    private State state(String subscriber) {
        return states.computeIfAbsent(subscriber, s -> {
            State state = new State();
            state.code = "";
            return state;
        });
    }

    private Rating rating(int id) {
        return ratings.stream().filter(r -> r.id() == id).findFirst().orElse(null);
    }

    /** Comma-separated channel ids, all known; null when one is not. */
    private List<Integer> channelIds(String list) {
        List<Integer> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (id.isBlank()) {
                continue;
            }
            int channel = parseInt(id.trim());
            if (channels.stream().noneMatch(c -> c.id() == channel)) {
                return null;
            }
            ids.add(channel);
        }
        return ids;
    }

    private static boolean validCode(String code) {
        return code.matches("\\d{4}");
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String bit(boolean on) {
        return on ? "1" : "0";
    }

    private static PortalStub.Reply result(boolean done) {
        return xml("<response><result>" + bit(done) + "</result></response>");
    }

    private static PortalStub.Reply xml(String body) {
        return new PortalStub.Reply(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
    }
}
