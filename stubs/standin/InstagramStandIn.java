/*
 * Stands in for Instagram's web (www.instagram.com) and API (i.instagram.com/api/v1) servers,
 * since there is no network here. Used by the tests and the README's demo run. It binds
 * 127.0.0.1 on an ephemeral port and computes every reply from the data given to it.
 *
 * The app reaches it unchanged: set InstagramClient.baseUrl = apiBaseUrl(), and call
 * useAsHttpProxy() so http://www.instagram.com/... links arrive here as proxy requests
 * (absolute URI in the request line; routing uses its path). 127.* stays direct by the JDK's
 * default http.nonProxyHosts. Only http:// links work this way (no CONNECT/TLS).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.GZIPOutputStream;

public class InstagramStandIn {
    /** A photo or video file: its name under /media/ and its bytes. */
    public static final class Media {
        public final String name;
        public final boolean video;
        final byte[] bytes;

        private Media(String name, byte[] bytes, boolean video) {
            if (!name.matches("[A-Za-z0-9._-]+")) throw new IllegalArgumentException("media name: " + name);
            this.name = name; this.bytes = bytes.clone(); this.video = video;
        }
    }

    public static Media photo(String name, byte[] bytes) { return new Media(name, bytes, false); }
    public static Media video(String name, byte[] bytes) { return new Media(name, bytes, true); }

    /** A post, a story or a highlight: its owner and media. */
    private final class Entry {
        final String username, caption;
        final boolean htmlOnly;
        final List<Media> media = new ArrayList<>();

        Entry(String username, String caption, boolean htmlOnly, Media... added) {
            if (!idByName.containsKey(username)) throw new IllegalArgumentException("addUser first: " + username);
            this.username = username; this.caption = caption; this.htmlOnly = htmlOnly;
            add(added);
        }

        Entry add(Media... added) {
            for (Media m : added) files.put(m.name, m.bytes);
            media.addAll(Arrays.asList(added));
            return this;
        }
    }

    private final Map<String, String> idByName = new LinkedHashMap<>(), nameById = new HashMap<>();
    private final Map<String, Entry> posts = new HashMap<>(), stories = new HashMap<>(), highlights = new HashMap<>();
    private final Map<String, String> shareCodes = new HashMap<>(); // /s/<code> -> highlight id
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private String sessionUserId, sessionId;
    private HttpServer server;
    private ExecutorService executor;
    private Matcher m; // of the last at(), used under the lock

    // ---- data ----

    /** Adds a user; its profile picture is served as media "profile_<id>.jpg". */
    public synchronized InstagramStandIn addUser(String id, String username) {
        if (!id.matches("[A-Za-z0-9_-]+")) throw new IllegalArgumentException("user id: " + id);
        idByName.put(username, id);
        nameById.put(id, username);
        files.put(profilePic(username), ("profile picture of @" + username).getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** The one session (cookie ds_user_id / sessionid) the followers endpoint accepts. */
    public synchronized InstagramStandIn setSession(String userId, String sessionId) {
        this.sessionUserId = userId;
        this.sessionId = sessionId;
        return this;
    }

    /**
     * One media makes a single post, several a carousel, none a restricted post (its graphql object
     * has no shortcode_media). htmlOnly: "?__a=1" gets a 403 login page.
     */
    public synchronized InstagramStandIn addPost(String shortcode, String username, String caption, boolean htmlOnly, Media... media) {
        if (!shortcode.matches("[A-Za-z0-9_-]+")) throw new IllegalArgumentException("post " + shortcode);
        posts.put(shortcode, new Entry(username, caption, htmlOnly, media));
        return this;
    }

    /** Appends items to the user's story. */
    public synchronized InstagramStandIn addStory(String username, Media... media) {
        if (stories.containsKey(username)) stories.get(username).add(media);
        else stories.put(username, new Entry(username, null, false, media));
        return this;
    }

    /** A highlight shared as /s/<code>, which redirects to /stories/highlights/<highlightId>/. */
    public synchronized InstagramStandIn addHighlight(String code, String highlightId, String username, Media... media) {
        if (highlightId.contains("/")) throw new IllegalArgumentException("highlight id: " + highlightId);
        highlights.put(highlightId, new Entry(username, null, false, media));
        shareCodes.put(code, highlightId);
        return this;
    }

    /** Makes /media/<name> answer 404. */
    public synchronized InstagramStandIn failMedia(String name) {
        failing.add(name);
        return this;
    }

    // ---- server ----

    public synchronized InstagramStandIn start() throws IOException {
        if (server != null) return this;
        executor = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        return this;
    }

    /** Stops the server, and clears the proxy properties if they point here. */
    public synchronized void stop() {
        if (server == null) return;
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) clearHttpProxy();
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public synchronized int port() {
        if (server == null) throw new IllegalStateException("not started");
        return server.getAddress().getPort();
    }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public String apiBaseUrl() { return baseUrl() + "api/v1/"; }
    public String mediaUrl(String name) { return baseUrl() + "media/" + name; }
    public synchronized String profilePicUrl(String username) { return mediaUrl(profilePic(username)); }

    /** Sends plain-http requests (the www.instagram.com links) through this server. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public static void clearHttpProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    // ---- requests ----

    private static final class Reply {
        final int status;
        final String type, location;
        final byte[] body;

        Reply(int status, String type, String location, Object body) {
            this.status = status; this.type = type; this.location = location;
            this.body = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply r;
            try {
                synchronized (this) { r = route(ex); }
            } catch (RuntimeException e) {
                r = text(500, e.toString());
            }
            byte[] body = r.body;
            String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
            // API JSON is gzipped when the client asks (InstagramClient.readResponse reads only gzip bodies)
            if (r.type.startsWith("application/json") && accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) { gz.write(body); }
                body = bytes.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
            ex.sendResponseHeaders(r.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) {
        if (!"GET".equals(ex.getRequestMethod())) return text(405, "method not allowed");
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = pairs(ex.getRequestURI().getRawQuery(), "&");
        boolean a1 = "1".equals(query.get("__a"));
        if (at("/media/([^/]+)", path)) {
            byte[] bytes = files.get(m.group(1));
            if (bytes == null || failing.contains(m.group(1))) return text(404, "no such media");
            return new Reply(200, contentType(m.group(1)), null, bytes);
        }
        if (at("/(?:p|tv|reel)/([^/]+)/?", path) && posts.containsKey(m.group(1))) {
            Entry p = posts.get(m.group(1));
            if (p.media.isEmpty()) return json(200, j("{'graphql':{}}"));
            if (!a1) return html(200, "@" + p.username + " on Instagram", "<script type=\"text/javascript\">"
                    + "window.__additionalDataLoaded('/p/" + m.group(1) + "/'," + postJson(m.group(1), p) + ");</script>");
            if (p.htmlOnly) return html(403, "Login \u2022 Instagram", "<form action=\"/accounts/login/\"></form>");
            return json(200, postJson(m.group(1), p));
        }
        if (at("/stories/highlights/([^/]+)/?", path) && highlights.containsKey(m.group(1)))
            return html(200, "Stories \u2022 Instagram", "<p>Highlight of @" + highlights.get(m.group(1)).username + "</p>");
        if (at("/stories/([^/]+)(/.*)?", path) && a1 && idByName.containsKey(m.group(1)))
            return json(200, j("{'user':{'id':%s,'username':%s}}", q(idByName.get(m.group(1))), q(m.group(1))));
        if (at("/s/([^/]+)/?", path) && shareCodes.containsKey(m.group(1)))
            return new Reply(302, "text/plain", "http://www.instagram.com/stories/highlights/" + shareCodes.get(m.group(1)) + "/", "");
        if (at("/api/v1/feed/user/([^/]+)/reel_media/?", path) && nameById.containsKey(m.group(1))) {
            String name = nameById.get(m.group(1));
            Entry story = stories.containsKey(name) ? stories.get(name) : new Entry(name, null, false);
            return json(200, j("{'id':%s,'user':%s,'items':%s,'status':'ok'}", q(m.group(1)), userJson(name), itemsJson(story)));
        }
        if ("/api/v1/feed/reels_media".equals(path)) {
            String key = URLDecoder.decode(query.getOrDefault("user_ids", ""), StandardCharsets.UTF_8);
            Entry h = key.startsWith("highlight:") ? highlights.get(key.substring(10)) : null;
            if (h == null) return json(404, j("{'message':'not found','status':'fail'}"));
            return json(200, j("{'reels':{%s:{'id':%1$s,'user':%s,'items':%s}},'status':'ok'}", q(key), userJson(h.username), itemsJson(h)));
        }
        if (at("/api/v1/friendships/([^/]+)/followers/?", path)) {
            Map<String, String> c = pairs(ex.getRequestHeaders().getFirst("Cookie"), ";");
            if (sessionId == null || !sessionUserId.equals(c.get("ds_user_id")) || !sessionId.equals(c.get("sessionid")))
                return json(403, j("{'message':'login_required','status':'fail'}"));
            StringJoiner users = new StringJoiner(",");
            for (String name : idByName.keySet())
                if (!idByName.get(name).equals(m.group(1))) users.add(userJson(name)); // everyone else follows
            return json(200, j("{'users':[%s],'status':'ok'}", users));
        }
        return text(404, "not found: " + path);
    }

    private boolean at(String regex, String path) { return (m = Pattern.compile(regex).matcher(path)).matches(); }

    // ---- JSON ----

    /** {"graphql":{"shortcode_media":{...,"owner":{...}}}}: owner last, so it ends in exactly "}}}}". */
    private String postJson(String shortcode, Entry p) {
        StringJoiner children = new StringJoiner(",");
        for (Media child : p.media) children.add(j("{'node':{%s}}", mediaFields(child)));
        return j("{'graphql':{'shortcode_media':{'id':%s,'shortcode':%s,%s,'edge_media_to_caption':{'edges':[%s]}%s,"
                        + "'owner':{'id':%s,'username':%s,'profile_pic_url':%s}}}}",
                q(shortcodeId(shortcode)), q(shortcode), mediaFields(p.media.get(0)),
                p.caption == null ? "" : j("{'node':{'text':%s}}", q(p.caption)),
                p.media.size() > 1 ? j(",'edge_sidecar_to_children':{'edges':[%s]}", children) : "",
                q(idByName.get(p.username)), q(p.username), q(mediaUrl(profilePic(p.username))));
    }

    /** Videos get video_url only (there is no thumbnail), photos display_url only. */
    private String mediaFields(Media m) {
        return j("'is_video':%s,'%s':%s", m.video, m.video ? "video_url" : "display_url", q(mediaUrl(m.name)));
    }

    /** Story/highlight items; an item's pk is a stable number from its file name. */
    private String itemsJson(Entry e) {
        StringJoiner items = new StringJoiner(",", "[", "]");
        for (Media m : e.media)
            items.add(j(m.video ? "{'pk':%d,'video_versions':[{'url':%s}]}" : "{'pk':%d,'image_versions2':{'candidates':[{'url':%s}]}}",
                    Integer.toUnsignedLong(m.name.hashCode()), q(mediaUrl(m.name))));
        return items.toString();
    }

    private String userJson(String username) {
        return j("{'pk':%s,'username':%s,'profile_pic_url':%s}", q(idByName.get(username)), q(username), q(mediaUrl(profilePic(username))));
    }

    /** Fills a JSON template written with ' for " (the args are inserted as they are). */
    private static String j(String template, Object... args) { return String.format(Locale.ROOT, template.replace('\'', '"'), args); }

    /** JSON string; non-printable/non-ASCII and <>&{} as \\uXXXX (safe inside HTML and for the "}}}});" cut). */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e || "<>&{}".indexOf(c) >= 0) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    // ---- helpers ----

    /** The media id a shortcode encodes (base 64, URL-safe alphabet), as Instagram's do. */
    static String shortcodeId(String shortcode) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        BigInteger v = BigInteger.ZERO;
        for (char c : shortcode.toCharArray()) v = v.shiftLeft(6).add(BigInteger.valueOf(alphabet.indexOf(c)));
        return v.toString();
    }

    private String profilePic(String username) {
        if (!idByName.containsKey(username)) throw new IllegalArgumentException("unknown user: " + username);
        return "profile_" + idByName.get(username) + ".jpg";
    }

    /** "a=1&b=2" (query, undecoded) or "a=1; b=2" (cookie) as a map. */
    private static Map<String, String> pairs(String s, String separator) {
        Map<String, String> map = new HashMap<>();
        if (s != null) for (String part : s.split(separator)) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) map.put(kv[0].trim(), kv[1].trim());
        }
        return map;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return ext.matches("jpe?g") ? "image/jpeg" : ext.matches("png|gif|webp") ? "image/" + ext
                : ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static Reply text(int status, String s) { return new Reply(status, "text/plain; charset=utf-8", null, s); }
    private static Reply json(int status, String s) { return new Reply(status, "application/json; charset=utf-8", null, s); }

    private static Reply html(int status, String title, String body) {
        return new Reply(status, "text/html; charset=utf-8", null,
                "<!DOCTYPE html>\n<html><head><title>" + title + "</title></head><body>" + body + "</body></html>\n");
    }
}
