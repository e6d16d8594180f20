// Stand-in for the operator's portal server, for tests and local runs: sign-in, tokens and subscriber data over HTTPS.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class PortalStub {
    static final String JSON = "application/json; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Integer, PortalStub> RUNNING = new HashMap<>();

    record Subscriber(String msisdn, String id, String password, String planId) {}
    record Bundle(String id, String name) {}
    private record Splash(String subscriber, String title, String message) {}
    private record Token(String msisdn, long issuedMillis) {}
    record Reply(int httpCode, String contentType, byte[] bytes) {
        Reply(int httpCode, String contentType, String body) {
            this(httpCode, contentType, body.getBytes(UTF_8));
        }
    }

    /** A request that the portal refuses with the given status code. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final String provider;
    private final long expiresInSeconds;
    private final int trialDays;
    private final String privacyText;
    private final String policyText;
    final Map<String, List<Bundle>> bundlesByPlan = new LinkedHashMap<>();
    private final List<Splash> splashes = new ArrayList<>();
    private final JsonElement ui;
    private final long settingsVersion;

    private final Map<String, Subscriber> subscribers = new ConcurrentHashMap<>(); // by msisdn
    private final AtomicInteger nextSubscriberNumber = new AtomicInteger(1001);
    private final Map<String, String> signInCodes = new ConcurrentHashMap<>(); // code -> msisdn
    private final Map<String, String> accessCodes = new ConcurrentHashMap<>(); // code -> msisdn
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // refresh -> msisdn

    final int port;
    final File dataDir;
    public final LiveTvEndpoints liveTv = new LiveTvEndpoints(this);

    private PortalStub(int port, File keystore, char[] password, File dataDir)
            throws IOException, GeneralSecurityException {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(new File(dataDir, "portal.properties").toPath(), UTF_8)) {
            props.load(in);
        }
        this.dataDir = dataDir;
        provider = props.getProperty("provider", "").trim();
        expiresInSeconds = Long.parseLong(props.getProperty("expires_in", "3600").trim());
        trialDays = Integer.parseInt(props.getProperty("trial_days", "7").trim());
        privacyText = props.getProperty("privacy", "");
        policyText = props.getProperty("policy", "");

        for (String[] row : readCsv(new File(dataDir, "subscribers.csv"), 4)) {
            subscribers.put(row[0], new Subscriber(row[0], row[1], row[2], row[3]));
            if (row[1].matches("sub-\\d+")) {
                int number = Integer.parseInt(row[1].substring(4));
                nextSubscriberNumber.accumulateAndGet(number + 1, Math::max);
            }
        }
        for (String[] row : readCsv(new File(dataDir, "bundles.csv"), 3)) {
            bundlesByPlan.computeIfAbsent(row[0], plan -> new ArrayList<>()).add(new Bundle(row[1], row[2]));
        }
        for (String[] row : readCsv(new File(dataDir, "splash.csv"), 3)) {
            splashes.add(new Splash(row[0], row[1], row[2]));
        }
        File settings = new File(dataDir, "player_settings.json");
        try (Reader in = Files.newBufferedReader(settings.toPath(), UTF_8)) {
            ui = JsonParser.parseReader(in).getAsJsonObject().get("ui");
        }
        settingsVersion = settings.lastModified() / 1000;

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore.toPath())) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        // the JDK's own TLS, even where Android's security providers come first
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);

        AtomicInteger threadCount = new AtomicInteger();
        ExecutorService executor = Executors.newFixedThreadPool(8, task -> {
            Thread thread = new Thread(task, "portal-stub-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public static synchronized PortalStub start(int port, File keystore, char[] password, File dataDir) {
        try {
            PortalStub stub = new PortalStub(port, keystore, password, dataDir);
            RUNNING.put(stub.port, stub);
            return stub;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot start the portal stand-in on port " + port, e);
        }
    }

    public static synchronized PortalStub startDefault() {
        int port = 48443; // where portalHostname and hostname point
        PortalStub running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        File keystore = new File(System.getProperty("portal.keystore", "target/portal-stub.p12"));
        char[] password = "changeit".toCharArray();
        File dataDir = new File(System.getProperty("portal.data", "stubs/data"));
        return start(port, keystore, password, dataDir);
    }

    /** Test hook: every access token issued so far counts as expired from now on. */
    public void expireAccessTokens() {
        // Back-dated far enough that any expires_in has passed, without overflowing "now - issued".
        accessTokens.replaceAll((token, issued) -> new Token(issued.msisdn(), Long.MIN_VALUE / 2));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                // a form's fields, as the app's HttpClient and web views post them
                parseQuery(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).forEach(query::putIfAbsent);
            }
            reply = route(exchange.getRequestURI().getPath(), query);
        } catch (Refusal refusal) {
            reply = json(object("status", refusal.status, "message", refusal.getMessage(), "data", Map.of()));
        } catch (IllegalArgumentException e) {
            reply = new Reply(400, TEXT, "Bad request: " + e.getMessage() + "\n");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, TEXT, "Internal error\n");
        }
        byte[] bytes = reply.bytes();
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.httpCode(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private Reply route(String path, Map<String, String> q) {
        return switch (path) {
            case "/api/v4/auth_login.ashx" -> signInPage(q);
            case "/api/v4/auth_code.ashx" -> signInCode(q);
            case "/api/v4/authorization.ashx" -> authorization(q);
            case "/api/v4/access.ashx" -> access(q);
            case "/api/v4/profile.ashx" -> profile(q);
            case "/api/v4/trials.ashx" -> trials(q);
            case "/api/v4/player_settings.ashx" -> playerSettings(q);
            case "/api/v4/refresh.ashx" -> refresh(q);
            case "/api/v4/bundles.ashx" -> bundles(q);
            case "/api/v4/subscribed_bundles.ashx" -> subscribedBundles(q);
            case "/api/v4/register.ashx" -> registerPage(q);
            case "/api/v4/register_submit.ashx" -> registerSubmit(q);
            case "/api/client/getsubscribersplashscreens.ashx" -> splashScreens(q);
            case "/api/client/parental.ashx" -> ParentalEndpoints.page(this, q);
            case "/api/client/subscriberparentalcontrolsettings.ashx" -> ParentalEndpoints.settings(this, q);
            case "/api/client/vodratinglist.ashx" -> ParentalEndpoints.ratingList(this, q);
            case "/api/client/subscribermessagelist.ashx" -> ParentalEndpoints.messages(this, q);
            case "/api/client/advertisements.ashx" -> HomeEndpoints.advertisements(this, q);
            case "/api/client/redirect.ashx" -> HomeEndpoints.redirect(this, q);
            case "/api/supertv/subscribed.ashx" -> HomeEndpoints.subscribed(this, q);
            case "/trial.ashx" -> trialPage(q, false);
            case "/trial_terms.ashx" -> trialPage(q, true);
            case "/privacy" -> page("Privacy", "<p>" + escape(privacyText) + "</p>\n");
            case "/policy" -> page("Policy", "<p>" + escape(policyText) + "</p>\n");
            case "/api/client/iptvchannels.ashx" -> liveTv.channelList(q);
            case "/api/client/iptvverifychannel.ashx" -> liveTv.verifyChannel(q);
            case "/api/client/iptvplaychannel.ashx" -> liveTv.playChannel(q);
            case "/api/client/iptvchannelregisterhit.ashx" -> liveTv.channelHit(q);
            case "/api/client/vodregisterhit.ashx" -> liveTv.vodHit(q);
            case "/api/client/vodverifycontent.ashx" -> liveTv.verifyContent(q);
            case "/api/client/vodnewreleases.ashx" -> new VodEndpoints(this).list(q, "new");
            case "/api/client/vodrecommendedcontentlist.ashx" -> new VodEndpoints(this).list(q, "recommended");
            case "/api/client/vodmostviewed.ashx" -> new VodEndpoints(this).list(q, "mostviewed");
            case "/api/client/vodtvshowlist.ashx" -> new VodEndpoints(this).list(q, "tvshow");
            case "/api/client/vodcategorylist.ashx" -> new VodEndpoints(this).categories(q);
            case "/api/client/vodcontentlist.ashx" -> new VodEndpoints(this).contentList(q);
            case "/api/client/vodsearchcontentlist.ashx" -> new VodEndpoints(this).search(q);
            case "/api/client/iptvshowtimelist.ashx" -> GuideEndpoints.showTimes(this, q);
            case "/api/epg/isplogo.ashx" -> GuideEndpoints.ispLogo(this, q);
            default -> path.startsWith("/images/") ? image(path) : new Reply(404, TEXT, "Not found: " + path + "\n");
        };
    }

    /** The placeholder pictures in the data's images folder: channel icons, banners, posters, logos. */
    private Reply image(String path) {
        File file = new File(new File(dataDir, "images"), new File(path).getName());
        if (!file.isFile()) {
            return new Reply(404, TEXT, "Not found: " + path + "\n");
        }
        try {
            return new Reply(200, "image/png", Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply signInPage(Map<String, String> q) {
        requireProvider(q);
        return page("Sign in", form("/api/v4/auth_code.ashx", "Sign in",
                "<label>Phone number <input type=\"text\" name=\"msisdn\"></label>\n"));
    }

    private Reply signInCode(Map<String, String> q) {
        requireProvider(q);
        String msisdn = param(q, "msisdn");
        if (msisdn.isEmpty()) {
            throw new Refusal(3, "unknown subscriber");
        }
        String code = randomToken();
        signInCodes.put(code, msisdn);
        return ok(object("code", code));
    }

    private Reply authorization(Map<String, String> q) {
        requireProvider(q);
        String msisdn = signInCodes.remove(param(q, "code"));
        if (msisdn == null) {
            throw new Refusal(2, "unknown or already used code");
        }
        String code = randomToken();
        accessCodes.put(code, msisdn);
        return ok(object("code", code));
    }

    private Reply access(Map<String, String> q) {
        requireProvider(q);
        String msisdn = accessCodes.remove(param(q, "code"));
        if (msisdn == null) {
            throw new Refusal(2, "unknown or already used code");
        }
        String refresh = randomToken();
        refreshTokens.put(refresh, msisdn);
        return ok(tokenData(issueAccessToken(msisdn), refresh));
    }

    private Reply refresh(Map<String, String> q) {
        requireProvider(q);
        String refresh = param(q, "refresh");
        String msisdn = refreshTokens.get(refresh);
        if (msisdn == null) {
            throw new Refusal(19, "refresh token not issued here");
        }
        return ok(tokenData(issueAccessToken(msisdn), refresh));
    }

    private Reply profile(Map<String, String> q) {
        requireProvider(q);
        Subscriber subscriber = subscribers.get(requireToken(q).msisdn());
        if (subscriber == null) {
            throw new Refusal(3, "unknown subscriber");
        }
        return ok(object("subscriber", subscriber.id(), "password", subscriber.password(),
                "msisdn", subscriber.msisdn()));
    }

    private Reply trials(Map<String, String> q) {
        Subscriber subscriber = requireSubscriber(q);
        String trialPage = "https://localhost:" + port + "/trial.ashx?" + trialQuery(subscriber.id());
        return ok(object("showTrialPage", true, "trialPage", trialPage));
    }

    private Reply playerSettings(Map<String, String> q) {
        requireSubscriber(q);
        return json(object("status", 0, "message", "OK", "version", settingsVersion,
                "timestamp", System.currentTimeMillis() / 1000, "data", object("ui", ui)));
    }

    private Reply bundles(Map<String, String> q) {
        Subscriber subscriber = requireSubscriber(q);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bundle bundle : bundlesByPlan.getOrDefault(subscriber.planId(), List.of())) {
            list.add(object("id", bundle.id(), "name", bundle.name()));
        }
        return ok(object("plan_id", subscriber.planId(), "bundles", list));
    }

    private Reply subscribedBundles(Map<String, String> q) {
        Subscriber subscriber = requireSubscriber(q);
        if (!subscriber.password().equals(param(q, "password"))) {
            throw new Refusal(4, "wrong subscriber password");
        }
        return ok(object("plan_id", subscriber.planId()));
    }

    private Reply registerPage(Map<String, String> q) {
        requireProvider(q);
        return page("Register", form("/api/v4/register_submit.ashx", "Register",
                "<label>Phone number <input type=\"text\" name=\"msisdn\"></label>\n"
                + "<label>Password <input type=\"text\" name=\"password\"></label>\n"));
    }

    private Reply registerSubmit(Map<String, String> q) {
        requireProvider(q);
        String msisdn = param(q, "msisdn");
        String password = param(q, "password");
        if (msisdn.isEmpty() || password.isEmpty()) {
            throw new Refusal(3, "msisdn and password are required");
        }
        String plan = bundlesByPlan.keySet().stream().findFirst().orElse("");
        Subscriber subscriber = subscribers.computeIfAbsent(msisdn, m ->
                new Subscriber(m, "sub-" + nextSubscriberNumber.getAndIncrement(), password, plan));
        return ok(object("subscriber", subscriber.id()));
    }

    private Reply splashScreens(Map<String, String> q) {
        if (!provider.equals(param(q, "provider"))) {
            throw new Refusal(31, "invalid provider");
        }
        Subscriber subscriber = findById(param(q, "subscriber"));
        if (subscriber == null) {
            throw new Refusal(32, "unknown subscriber");
        }
        if (!subscriber.password().equals(param(q, "password"))) {
            throw new Refusal(33, "wrong password");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Splash splash : splashes) {
            if (splash.subscriber().equals("*") || splash.subscriber().equals(subscriber.id())) {
                list.add(object("title", splash.title(), "message", splash.message()));
            }
        }
        return ok(list);
    }

    private Reply trialPage(Map<String, String> q, boolean terms) {
        if (!provider.equals(param(q, "provider"))) {
            return page("Unknown provider", "<p>This portal does not know that provider.</p>\n");
        }
        Subscriber subscriber = findById(param(q, "subscriber"));
        if (subscriber == null) {
            return page("Unknown subscriber", "<p>This portal does not know that subscriber.</p>\n");
        }
        String query = trialQuery(subscriber.id());
        if (terms) {
            return page("Trial terms", "<p>The free trial lasts " + trialDays + " days for subscriber "
                    + escape(subscriber.id()) + ".</p>\n"
                    + "<p>No payment is asked for or taken, during the trial or after it.</p>\n"
                    + "<p><a href=\"/trial.ashx?" + query + "\">Back to the trial page</a></p>\n");
        }
        return page("Free trial", "<p>Subscriber: " + escape(subscriber.id()) + "</p>\n"
                + "<p>Your free trial lasts " + trialDays + " days.</p>\n"
                + "<p>This page takes no payment.</p>\n"
                + "<p><a href=\"/trial_terms.ashx?" + query + "\">Terms</a></p>\n");
    }

    private void requireProvider(Map<String, String> q) {
        if (!provider.equals(param(q, "provider"))) {
            throw new Refusal(1, "unknown provider");
        }
    }

    private Token requireToken(Map<String, String> q) {
        Token token = accessTokens.get(param(q, "access"));
        long ageMillis = token == null ? 0 : System.currentTimeMillis() - token.issuedMillis();
        if (token == null || ageMillis >= expiresInSeconds * 1000) {
            throw new Refusal(11, "access token not issued here, or expired");
        }
        return token;
    }

    /** Checks provider, then token, then that the subscriber parameter is the token's subscriber. */
    private Subscriber requireSubscriber(Map<String, String> q) {
        requireProvider(q);
        Subscriber subscriber = subscribers.get(requireToken(q).msisdn());
        if (subscriber == null || !subscriber.id().equals(param(q, "subscriber"))) {
            throw new Refusal(3, "unknown subscriber");
        }
        return subscriber;
    }

    /** The client API's own check: provider, then the subscriber by id and its password. */
    Subscriber requireClient(Map<String, String> q) {
        requireProvider(q);
        Subscriber subscriber = findById(param(q, "subscriber"));
        if (subscriber == null || !subscriber.password().equals(param(q, "password"))) {
            throw new Refusal(3, "unknown subscriber or wrong password");
        }
        return subscriber;
    }

    /** A new access token; those issued before stay good until they expire. */
    private String issueAccessToken(String msisdn) {
        String token = randomToken();
        accessTokens.put(token, new Token(msisdn, System.currentTimeMillis()));
        return token;
    }

    private Map<String, Object> tokenData(String accessToken, String refresh) {
        return object("access_token", accessToken, "refresh_token", refresh, "expires_in", expiresInSeconds);
    }

    private Subscriber findById(String id) {
        return subscribers.values().stream().filter(s -> s.id().equals(id)).findFirst().orElse(null);
    }

    private String trialQuery(String subscriberId) {
        return "subscriber=" + URLEncoder.encode(subscriberId, UTF_8)
                + "&provider=" + URLEncoder.encode(provider, UTF_8);
    }

    static Reply ok(Object data) {
        return json(object("status", 0, "data", data));
    }

    static Reply json(Map<String, Object> body) {
        return new Reply(200, JSON, GSON.toJson(body));
    }

    /** An ordered JSON object from alternating names and values. */
    static Map<String, Object> object(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private String form(String action, String button, String fields) {
        return "<form method=\"get\" action=\"" + action + "\">\n"
                + "<input type=\"hidden\" name=\"provider\" value=\"" + escape(provider) + "\">\n"
                + fields + "<button type=\"submit\">" + button + "</button>\n</form>\n";
    }

    static Reply page(String title, String body) {
        return new Reply(200, HTML, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body>\n<h1>" + escape(title) + "</h1>\n" + body + "</body></html>\n");
    }

    static String param(Map<String, String> q, String name) {
        return q.getOrDefault(name, "");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String part : raw.replaceFirst("^\\?+", "").split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), UTF_8);
            query.putIfAbsent(key, value);
        }
        return query;
    }

    /** Reads a CSV file with a header line, skipping blank and '#' lines; the last column may hold commas. */
    /** One of the data folder's CSV files, for the endpoint files that read it per request. */
    List<String[]> data(String file, int columns) {
        try {
            return readCsv(new File(dataDir, file), columns);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A query parameter that must be a whole number. */
    static long number(Map<String, String> q, String name) {
        try {
            return Long.parseLong(param(q, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number");
        }
    }

    static List<String[]> readCsv(File file, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        boolean header = true;
        for (String line : Files.readAllLines(file.toPath(), UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            if (header) {
                header = false;
                continue;
            }
            String[] cells = line.split(",", columns);
            if (cells.length != columns) {
                throw new IOException(file + ": expected " + columns + " columns in: " + line);
            }
            for (int i = 0; i < columns; i++) {
                cells[i] = cells[i].trim();
            }
            rows.add(cells);
        }
        return rows;
    }

    private static String randomToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
