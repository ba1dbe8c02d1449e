/*
 * Stand-in for the news site's feed/search/calendar/comment/login server. It serves, on the
 * loopback address, the URLs the app's strings build: section feeds, single items and their
 * comments, article, places and business searches, calendar category feeds and calendar search,
 * comment posting, premium login, plain web pages and placeholder images. Answers are computed
 * from the data files in stubs/feedserver/data (read relative to the working directory); item and
 * event times there are offsets from the moment the server starts. Posted comments are kept in
 * memory. Login is a plain sign-in stand-in: any non-empty e-mail and password is a valid account,
 * but it has no subscription unless a test calls setSubscribed.
 */
package feedserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FeedServer {

    public static final int DEFAULT_PORT = 8089;
    private static final Path DATA = Paths.get("stubs", "feedserver", "data");
    private static final String PREMIUM_SECTION = "insider";
    private static final String DATA_BASE_URL = "http://localhost:8089/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    /** Articles, links, videos, galleries and offers. */
    private final JsonArray content;
    private final JsonArray events;
    private final JsonArray businesses;
    /** content, then events, then businesses. */
    private final JsonArray allItems = new JsonArray();
    /** Item id -> its comments; requests are served on one thread, tests only call setSubscribed. */
    private final JsonObject comments;
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private final String baseUrl;

    public static FeedServer start(int port) {
        try {
            return new FeedServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private FeedServer(int port) throws IOException {
        baseUrl = "http://localhost:" + port + "/";
        content = readJson("content.json").getAsJsonArray();
        events = readJson("events.json").getAsJsonArray();
        businesses = readJson("businesses.json").getAsJsonArray();
        comments = readJson("comments.json").getAsJsonObject();
        for (JsonElement e : content) setAge(e.getAsJsonObject());
        for (JsonElement e : businesses) setAge(e.getAsJsonObject());
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            long start = startSeconds + event.remove("start_offset_hours").getAsLong() * 3600;
            long duration = event.remove("duration_hours").getAsLong() * 3600;
            event.addProperty("starttime", start);
            event.addProperty("endtime", start + duration);
            event.addProperty("duration", duration);
        }
        allItems.addAll(content);
        allItems.addAll(events);
        allItems.addAll(businesses);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Marks an account as holding a premium subscription, so its login answers code 100. */
    public void setSubscribed(String email, boolean isSubscribed) {
        if (isSubscribed) {
            subscribed.add(email);
        } else {
            subscribed.remove(email);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Feed server at http://localhost:" + port + "/");
    }

    private JsonElement readJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace(DATA_BASE_URL, baseUrl));
    }

    private void setAge(JsonObject item) {
        item.addProperty("starttime", startSeconds - item.remove("age_minutes").getAsLong() * 60);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            if (path.startsWith("/feeder/")) {
                String rest = path.substring("/feeder/".length());
                if (rest.endsWith("/index.json")) {
                    sendJson(exchange, sectionFeed(rest.substring(0, rest.length() - "/index.json".length())));
                } else if (rest.equals("search.json")) {
                    sendJson(exchange, search(params.get("q")));
                } else if (rest.equals("places.json")) {
                    sendJson(exchange, places(params.get("zip"), params.get("category"), params.get("q")));
                } else if (rest.endsWith(".json")) {
                    sendJson(exchange, item(allItems, rest.substring(0, rest.length() - 5), params.get("mode")));
                } else {
                    sendJson(exchange, null);
                }
            } else if (path.startsWith("/calendar/")) {
                String rest = path.substring("/calendar/".length());
                if (rest.equals("search.json")) {
                    sendJson(exchange, calendarSearch(params));
                } else if (rest.endsWith(".json")) {
                    sendJson(exchange, item(events, rest.substring(0, rest.length() - 5), params.get("mode")));
                } else {
                    sendJson(exchange, null);
                }
            } else if (path.equals("/api/ugc/v1/comment.json")) {
                sendJson(exchange, postComment(params));
            } else if (path.equals("/auth/login.json")) {
                sendJson(exchange, login(params.get("username"), params.get("password")));
            } else if (path.matches("/web/[\\w-]+\\.html")) {
                sendFile(exchange, DATA.resolve(path.substring(1)), "text/html; charset=utf-8");
            } else if (path.matches("/images/[\\w-]+\\.png")) {
                sendFile(exchange, DATA.resolve(path.substring(1)), "image/png");
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** Items whose sections name the path, in store order; happening-now lists events running now. */
    private JsonArray sectionFeed(String section) {
        JsonArray feed = new JsonArray();
        if (section.equals("happening-now")) {
            long now = System.currentTimeMillis() / 1000;
            for (JsonElement e : events) {
                JsonObject event = e.getAsJsonObject();
                if (event.get("starttime").getAsLong() <= now && now < event.get("endtime").getAsLong()) {
                    feed.add(withCommentCount(event));
                }
            }
            return feed;
        }
        for (JsonElement e : allItems) {
            if (sectionNames(e.getAsJsonObject()).contains(section)) {
                feed.add(withCommentCount(e.getAsJsonObject()));
            }
        }
        return feed.size() > 0 ? feed : null;
    }

    /** Leaves out the premium section, whose items the app shows only to subscribers. */
    private JsonArray search(String term) {
        JsonArray found = new JsonArray();
        for (JsonElement e : content) {
            if (matches(e.getAsJsonObject(), term, "title", "body")
                    && !sectionNames(e.getAsJsonObject()).contains(PREMIUM_SECTION)) {
                found.add(withCommentCount(e.getAsJsonObject()));
            }
        }
        return found;
    }

    private JsonArray places(String zip, String category, String term) {
        JsonArray found = new JsonArray();
        for (JsonElement e : businesses) {
            JsonObject business = e.getAsJsonObject();
            if ((isEmpty(zip) || zip.equals(business.get("zipCode").getAsString()))
                    && (isEmpty(category) || category.equals(business.get("category").getAsString()))
                    && matches(business, term, "title", "description", "category")) {
                found.add(business);
            }
        }
        return found;
    }

    /**
     * Events overlapping the days d1..d2 (MM/dd/yyyy, either may be absent), in a section starting
     * with one of the c= names (each ends in "*"), whose title or body holds q.
     */
    private JsonArray calendarSearch(Map<String, String> params) {
        long from = isEmpty(params.get("d1")) ? Long.MIN_VALUE : dayStart(params.get("d1"), 0);
        long to = isEmpty(params.get("d2")) ? Long.MAX_VALUE : dayStart(params.get("d2"), 1);
        String c = params.get("c");
        JsonArray found = new JsonArray();
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            boolean inSections = isEmpty(c);
            for (String prefix : isEmpty(c) ? new String[0] : c.split(",")) {
                for (String name : sectionNames(event)) {
                    inSections |= name.startsWith(prefix.replace("*", "").trim());
                }
            }
            if (event.get("endtime").getAsLong() > from && event.get("starttime").getAsLong() < to
                    && inSections && matches(event, params.get("q"), "title", "body")) {
                found.add(event);
            }
        }
        return found;
    }

    /** Start of the given day plus extraDays, in seconds, in this JVM's time zone. */
    private static long dayStart(String date, int extraDays) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        try {
            return format.parse(date).getTime() / 1000 + extraDays * 86400L;
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + date, e);
        }
    }

    private JsonElement item(JsonArray items, String id, String mode) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("id").getAsString().equals(id)) {
                if ("comments".equals(mode)) {
                    JsonObject answer = new JsonObject();
                    answer.add("comments", commentsOf(id));
                    return answer;
                }
                return withCommentCount(item);
            }
        }
        return null;
    }

    private JsonObject postComment(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        JsonArray errors = new JsonArray();
        if (isEmpty(params.get("username")) || isEmpty(params.get("password"))) {
            errors.add("Please sign in with your e-mail and password to comment.");
        }
        if (isEmpty(params.get("assetID")) || isEmpty(params.get("commentBody"))) {
            errors.add("The comment is empty.");
        }
        if (errors.size() > 0) {
            answer.add("errors", errors);
            return answer;
        }
        JsonObject user = new JsonObject();
        user.addProperty("name", params.get("username"));
        user.addProperty("avatar", baseUrl + "images/avatar.png");
        JsonObject comment = new JsonObject();
        comment.addProperty("body", params.get("commentBody"));
        comment.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        comment.add("user", user);
        if (!comments.has(params.get("assetID"))) {
            comments.add(params.get("assetID"), new JsonArray());
        }
        comments.getAsJsonArray(params.get("assetID")).add(comment);
        answer.addProperty("result", "1");
        return answer;
    }

    /** 100: subscribed, -101: valid account without subscription, -100: no such account. */
    private JsonObject login(String email, String password) {
        JsonObject answer = new JsonObject();
        if (isEmpty(email) || isEmpty(password)) {
            answer.addProperty("code", -100);
        } else {
            answer.addProperty("code", subscribed.contains(email) ? 100 : -101);
        }
        return answer;
    }

    private JsonArray commentsOf(String id) {
        return comments.has(id) ? comments.getAsJsonArray(id) : new JsonArray();
    }

    private JsonObject withCommentCount(JsonObject item) {
        if (item.has("supportsComments")) {
            item.addProperty("commentCount", commentsOf(item.get("id").getAsString()).size());
        }
        return item;
    }

    /** Every value of every object in the item's sections array. */
    private static Set<String> sectionNames(JsonObject item) {
        Set<String> names = new HashSet<>();
        if (item.has("sections")) {
            for (JsonElement section : item.getAsJsonArray("sections")) {
                for (Map.Entry<String, JsonElement> entry : section.getAsJsonObject().entrySet()) {
                    names.add(entry.getValue().getAsString());
                }
            }
        }
        return names;
    }

    /** True when term is empty or one of the fields holds it, ignoring case. */
    private static boolean matches(JsonObject item, String term, String... fields) {
        if (isEmpty(term)) {
            return true;
        }
        for (String field : fields) {
            if (item.has(field) && item.get(field).getAsString().toLowerCase(Locale.US)
                    .contains(term.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Query parameters and, for a form post, the body's fields (charset from Content-Type, else UTF-8). */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(params, exchange.getRequestURI().getRawQuery(), "UTF-8");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            String charset = type.contains("charset=") ? type.replaceAll(".*charset=([^;\\s]+).*", "$1") : "UTF-8";
            addParams(params, new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1), charset);
        }
        return params;
    }

    private static void addParams(Map<String, String> params, String query, String charset) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), charset),
                        URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A null answer means the path names nothing in the store: 404. */
    private static void sendJson(HttpExchange exchange, JsonElement answer) throws IOException {
        if (answer == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendFile(HttpExchange exchange, Path file, String type) throws IOException {
        if (Files.isRegularFile(file)) {
            send(exchange, 200, type, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
