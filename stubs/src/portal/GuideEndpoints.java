// Stand-in for the portal's TV guide: the show times of each channel from stubs/data/guide_schedule.csv (a daily schedule, repeated on every day asked for) and the operator's logo.
package portal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

final class GuideEndpoints {
    private static final long DAY = 24 * 60 * 60;

    private GuideEndpoints() {
    }

    /** iptvshowtimelist: every show whose time overlaps [startTime, endTime) (epoch seconds), by channel. */
    static PortalStub.Reply showTimes(PortalStub stub, Map<String, String> q) {
        stub.requireClient(q);
        long start = PortalStub.number(q, "startTime");
        long end = PortalStub.number(q, "endTime");
        if (end < start) {
            throw new IllegalArgumentException("endTime before startTime");
        }
        List<String[]> rows = stub.data("guide_schedule.csv", 7);
        Map<String, List<Object>> channels = new LinkedHashMap<>();
        for (long day = Math.floorDiv(start, DAY) - 1; day <= Math.floorDiv(end, DAY); day++) {
            for (int i = 0; i < rows.size(); i++) {
                String[] row = rows.get(i);
                String[] hm = row[1].split(":");
                long from = day * DAY + Long.parseLong(hm[0]) * 3600 + Long.parseLong(hm[1]) * 60;
                long to = from + Long.parseLong(row[2]) * 60;
                List<Object> shows = channels.computeIfAbsent(row[0], id -> new ArrayList<>());
                if (from < end && to > start) {
                    List<Object> images = new ArrayList<>();
                    for (String name : row[4].split(";")) {
                        int[] size = pngSize(new File(new File(stub.dataDir, "images"), name));
                        images.add(PortalStub.object("url", "/images/" + name, "width", size[0], "height", size[1]));
                    }
                    // one schedule id per row and day, so the same showing keeps its id in every answer
                    shows.add(PortalStub.object("programId", Long.parseLong(row[3]), "scheduleId", day * 1000 + i,
                            "startTime", from, "endTime", to, "showName", row[5], "synopsis", row[6], "images", images));
                }
            }
        }
        List<Object> list = new ArrayList<>();
        channels.forEach((id, shows) -> list.add(PortalStub.object("id", Long.parseLong(id), "showTimes", shows)));
        return PortalStub.ok(PortalStub.object("channels", list));
    }

    /** isplogo: the operator's logo (images/logo.png) for the provider named by userID. */
    static PortalStub.Reply ispLogo(PortalStub stub, Map<String, String> q) {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(new File(stub.dataDir, "portal.properties").toPath(), UTF_8)) {
            props.load(in);
            if (!props.getProperty("provider", "").trim().equals(PortalStub.param(q, "userID"))) {
                throw new PortalStub.Refusal(1, "unknown provider");
            }
            return new PortalStub.Reply(200, "image/png", Files.readAllBytes(new File(new File(stub.dataDir, "images"), "logo.png").toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Width and height from a PNG's header. */
    private static int[] pngSize(File png) {
        try (InputStream in = Files.newInputStream(png.toPath())) {
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(24));
            return new int[] {header.getInt(16), header.getInt(20)};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
