// Stand-in for the portal's on-demand endpoints: lists, categories, paged content and search from stubs/data/vod_content.csv and vod_categories.csv.
package portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the portal's on-demand client API (vodnewreleases, vodrecommendedcontentlist,
 * vodmostviewed, vodtvshowlist, vodcategorylist, vodcontentlist, vodsearchcontentlist). Every answer
 * is computed from the request and stubs/data/vod_content.csv and vod_categories.csv; each request
 * must carry a known subscriber and its password (requireClient).
 */
final class VodEndpoints {

    /** The item pictures: 1280x720 (main picture), 480x720 (poster) and 320x180 (small). */
    private static final Object[][] IMAGES = {{1280, 720, "/images/banner.png"}, {480, 720, "/images/poster.png"},
            {320, 180, "/images/channel.png"}};

    private final PortalStub stub;

    VodEndpoints(PortalStub stub) {
        this.stub = stub;
    }

    private record Item(String id, String name, List<String> categories, List<String> lists, String rating,
                        String year, String runTime, String tokens, String subscriptionTime, String hasTrailer,
                        String season, String episode, String episodeTitle, String directors, String actors,
                        String synopsis) {
    }

    /** The items of one list (new, recommended, mostviewed, tvshow), paged. */
    PortalStub.Reply list(Map<String, String> q, String list) {
        stub.requireClient(q);
        List<Item> items = new ArrayList<>();
        for (Item item : items(q)) {
            if (item.lists().contains(list)) {
                items.add(item);
            }
        }
        if (!PortalStub.param(q, "count").isEmpty()) {
            items = items.subList(0, Math.min(items.size(), Integer.parseInt(PortalStub.param(q, "count"))));
        }
        return paged(q, items);
    }

    /** One item by contentID, or a category's items by categoryID, paged. */
    PortalStub.Reply contentList(Map<String, String> q) {
        stub.requireClient(q);
        String contentId = PortalStub.param(q, "contentID");
        String categoryId = PortalStub.param(q, "categoryID");
        List<Item> items = new ArrayList<>();
        for (Item item : items(q)) {
            if (contentId.isEmpty() ? categoryId.isEmpty() || item.categories().contains(categoryId)
                    : item.id().equals(contentId)) {
                items.add(item);
            }
        }
        if (!contentId.isEmpty() && items.isEmpty()) {
            throw new PortalStub.Refusal(42, "no such content: " + contentId);
        }
        return paged(q, items);
    }

    /** The items whose name, synopsis, actors, directors or episode title hold the search text; status 206 when none. */
    PortalStub.Reply search(Map<String, String> q) {
        stub.requireClient(q);
        String text = PortalStub.param(q, "search").trim().toLowerCase(Locale.ROOT);
        List<Item> found = new ArrayList<>();
        for (Item item : items(q)) {
            String all = String.join(" ", item.name(), item.synopsis(), item.actors(), item.directors(),
                    item.episodeTitle()).toLowerCase(Locale.ROOT);
            if (!text.isEmpty() && all.contains(text)) {
                found.add(item);
            }
        }
        if (found.isEmpty()) {
            return PortalStub.json(PortalStub.object("status", 206, "message", "no result", "data", Map.of()));
        }
        return PortalStub.ok(PortalStub.object("maxPage", 1, "contentList", found.stream().map(this::json).toList()));
    }

    /** The categories, each with its first item's pictures. */
    PortalStub.Reply categories(Map<String, String> q) {
        stub.requireClient(q);
        List<Item> items = items(q);
        List<Object> categories = new ArrayList<>();
        for (String[] row : stub.data("vod_categories.csv", 2)) {
            Item first = items.stream().filter(i -> i.categories().contains(row[0])).findFirst().orElse(null);
            categories.add(PortalStub.object("id", row[0], "name", row[1],
                    "contentThumbnail", first == null ? "" : "/images/poster.png",
                    "images", first == null ? List.of() : images()));
        }
        return PortalStub.ok(PortalStub.object("categories", categories));
    }

    /** A page of the items (page from 1, pageSize 10 unless given) with the page count. */
    private PortalStub.Reply paged(Map<String, String> q, List<Item> items) {
        int page = number(q, "page", 1);
        int pageSize = number(q, "pageSize", 10);
        if (page < 1 || pageSize < 1) {
            throw new IllegalArgumentException("page and pageSize start at 1");
        }
        int maxPage = Math.max(1, (items.size() + pageSize - 1) / pageSize);
        int from = Math.min(items.size(), (page - 1) * pageSize);
        List<Map<String, Object>> contentList = items.subList(from, Math.min(items.size(), from + pageSize)).stream()
                .map(this::json).toList();
        return PortalStub.ok(PortalStub.object("page", page, "maxPage", maxPage, "contentList", contentList));
    }

    private static int number(Map<String, String> q, String name, int otherwise) {
        String value = PortalStub.param(q, name);
        return value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private Map<String, Object> json(Item item) {
        return PortalStub.object("id", item.id(), "name", item.name(), "synopsis", item.synopsis(),
                "directors", item.directors(), "actors", item.actors(), "runTime", item.runTime(),
                "releaseYear", item.year(), "tokens", item.tokens(), "subscriptionTime", item.subscriptionTime(),
                "rating", item.rating(), "rated", item.rating(), "hasTrailer", item.hasTrailer(), "locked", "0",
                "season", item.season(), "episode", item.episode(), "episodeTitle", item.episodeTitle(),
                "intro", item.synopsis(), "categoryIds", item.categories(), "images", images());
    }

    private static List<Object> images() {
        List<Object> images = new ArrayList<>();
        for (Object[] image : IMAGES) {
            images.add(PortalStub.object("width", image[0], "height", image[1], "path", image[2]));
        }
        return images;
    }

    /** The items; shows=0 leaves out the TV shows' episodes. */
    private List<Item> items(Map<String, String> q) {
        boolean shows = !"0".equals(PortalStub.param(q, "shows"));
        List<Item> items = new ArrayList<>();
        for (String[] r : stub.data("vod_content.csv", 16)) {
            Item item = new Item(r[0], r[1], words(r[2]), words(r[3]), r[4], r[5], r[6], r[7], r[8], r[9], r[10],
                    r[11], r[12], r[13], r[14], r[15]);
            if (shows || "0".equals(item.episode())) {
                items.add(item);
            }
        }
        return items;
    }

    private static List<String> words(String cell) {
        return cell.isEmpty() ? List.of() : Arrays.asList(cell.split(" +"));
    }
}
