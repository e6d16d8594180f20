// Stand-in for the portal's home-screen endpoints: the banners of a time window (advertisements), where a tapped
// banner leads (redirect), and the on-demand subscription check; banners from stubs/data/ads.csv, plans from bundles.csv.
package portal;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static portal.PortalStub.object;
import static portal.PortalStub.ok;
import static portal.PortalStub.param;

final class HomeEndpoints {
    /** The bundle that holds the on-demand service the subscription check asks about. */
    private static final String ON_DEMAND_BUNDLE = "b-movies";

    private HomeEndpoints() {
    }

    /** The banners running at some time in [startTime, endTime] (seconds), as data.iptv.urls.banners. */
    static PortalStub.Reply advertisements(PortalStub stub, Map<String, String> q) {
        stub.requireClient(q);
        long from = PortalStub.number(q, "startTime");
        long to = PortalStub.number(q, "endTime");
        if (to < from) {
            throw new IllegalArgumentException("endTime before startTime");
        }
        List<Map<String, Object>> banners = new ArrayList<>();
        for (String[] ad : stub.data("ads.csv", 9)) {
            long start = today() + Long.parseLong(ad[3]);
            long end = today() + Long.parseLong(ad[4]);
            if (start <= to && end >= from) {
                banners.add(object("parameter", ad[1], "iptvID", Integer.parseInt(ad[2]), "id", Integer.parseInt(ad[0]),
                        "start", start, "images", List.of(object("url", "https://localhost:" + stub.port + "/images/" + ad[5]))));
            }
        }
        return ok(object("iptv", object("urls", object("banners", banners))));
    }

    /** Where the banner named by its parameter (e.g. bannerID=2) leads: data.api and data.settings<api>. */
    static PortalStub.Reply redirect(PortalStub stub, Map<String, String> q) {
        stub.requireClient(q);
        for (String[] ad : stub.data("ads.csv", 9)) {
            if (ad[0].equals(param(q, ad[1]))) {
                int api = Integer.parseInt(ad[6]);
                Map<String, Object> settings = api == 0
                        ? object("url", ad[8], "method", Integer.parseInt(ad[7]))
                        : object("id", ad[8]);
                return ok(object("api", api, "settings" + api, settings));
            }
        }
        throw new PortalStub.Refusal(40, "unknown banner");
    }

    /** Whether the subscriber's plan holds the on-demand bundle: data.subscribed. */
    static PortalStub.Reply subscribed(PortalStub stub, Map<String, String> q) {
        PortalStub.Subscriber subscriber = stub.requireClient(q);
        boolean subscribed = stub.bundlesByPlan.getOrDefault(subscriber.planId(), List.of()).stream()
                .anyMatch(bundle -> bundle.id().equals(ON_DEMAND_BUNDLE));
        return ok(object("subscribed", subscribed));
    }

    /** The current UTC day's midnight, in seconds. */
    private static long today() {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }
}
