/*
 * Stand-in for the forum server that the app's ForumManager talks to, which this machine lacks: a
 * small HTTP server on the JDK alone. It answers from the plain data file beside it
 * (forum.properties) and from the sessions it hands out at sign-in.
 * Run from the project's root: java stubs/server/forum/ForumServer.java [port]   (port 8089 by default)
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    private final Properties data = new Properties();
    /** Session token to member id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    private ForumServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/forum/forum.properties"))) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ForumServer start(int port) throws IOException {
        return new ForumServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in forum listening on localhost");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        try (Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            form.putAll(parse(body.hasNext() ? body.next() : null));
        }
        String session = null;
        for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String pair : cookie.split(";")) {
                if (pair.trim().startsWith("session=")) {
                    session = pair.trim().substring("session=".length());
                }
            }
        }
        String me = session == null ? null : sessions.get(session);
        String member = member(form.get("name"), form.get("id"));
        String json;
        switch (exchange.getRequestURI().getPath()) {
            case "/config":
                json = ok("{\"registrationEnabled\":" + quote(data.getProperty("registrationEnabled"))
                        + ",\"publicMemberList\":" + quote(data.getProperty("publicMemberList")) + "}");
                break;
            case "/login":
                String id = member(form.get("login"), null);
                if (id == null || !get(id, "password").equals(form.get("password"))) {
                    json = fail("Wrong login or password");
                    break;
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, id);
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                json = "{\"success\":true,\"session\":" + quote(token) + "}";
                break;
            case "/user":
                json = me == null ? fail("Not signed in") : ok("{\"userName\":" + quote(get(me, "name"))
                        + ",\"userId\":" + quote(me) + optional(me, "avatar", "avatarUrl", true) + "}");
                break;
            case "/logout":
                json = session != null && sessions.remove(session) != null ? ok("{}") : fail("Not signed in");
                break;
            case "/profile":
                json = member == null ? fail("No such member") : ok(profile(member));
                break;
            case "/statistics":
                json = ok(statistics());
                break;
            case "/posts":
                member = member == null ? me : member;
                json = member == null ? fail("No such member") : ok(posts(member, form.get("mode")));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String profile(String id) {
        StringBuilder fields = new StringBuilder();
        String prefix = "member." + id + ".field.";
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            if (key.startsWith(prefix)) {
                fields.append(fields.length() == 0 ? "" : ",").append("{\"label\":")
                        .append(quote(key.substring(prefix.length()))).append(",\"value\":")
                        .append(quote(data.getProperty(key))).append("}");
            }
        }
        int followers = 0;
        for (String other : list("members")) {
            followers += list("member." + other + ".follows").contains(id) ? 1 : 0;
        }
        String follows = get(id, "follows");
        return "{\"displayName\":" + quote(get(id, "name")) + optional(id, "avatar", "avatarUrl", true)
                + ",\"isOnline\":" + sessions.containsValue(id)
                + optional(id, "lastActivity", "lastActivity", false)
                + optional(id, "registered", "registerDate", false)
                + ",\"postCount\":" + (authored("threads", id).size() + authored("posts", id).size())
                + (follows == null ? "" : ",\"followingCount\":" + list("member." + id + ".follows").size())
                + ",\"followerCount\":" + followers + ",\"customFields\":[" + fields + "]}";
    }

    private String statistics() {
        int active = 0;
        for (String id : list("members")) {
            active += authored("threads", id).size() + authored("posts", id).size() > 0 ? 1 : 0;
        }
        return "{\"totalThreads\":" + list("threads").size()
                + ",\"totalPosts\":" + (list("threads").size() + list("posts").size())
                + ",\"totalMembers\":" + list("members").size() + ",\"activeMembers\":" + active
                + ",\"totalOnline\":" + new HashSet<>(sessions.values()).size() + "}";
    }

    /** The threads the member started, or with mode RepliedBy the member's replies: title and date. */
    private String posts(String id, String mode) {
        boolean replies = "RepliedBy".equals(mode);
        StringBuilder rows = new StringBuilder();
        for (String post : authored(replies ? "posts" : "threads", id)) {
            String key = (replies ? "post." : "thread.") + post;
            String thread = replies ? data.getProperty(key + ".thread") : post;
            rows.append(rows.length() == 0 ? "" : ",").append("{\"title\":")
                    .append(quote(data.getProperty("thread." + thread + ".title"))).append(",\"date\":")
                    .append(Instant.parse(data.getProperty(key + ".date")).toEpochMilli()).append("}");
        }
        return "[" + rows + "]";
    }

    /** The ids of the threads or posts that the member wrote. */
    private List<String> authored(String what, String id) {
        List<String> ids = new ArrayList<>();
        for (String item : list(what)) {
            if (id.equals(data.getProperty(what.substring(0, what.length() - 1) + "." + item + ".author"))) {
                ids.add(item);
            }
        }
        return ids;
    }

    /** The member's id by name, or else by id; null when neither names a member. */
    private String member(String name, String id) {
        for (String member : list("members")) {
            if (get(member, "name").equals(name) || member.equals(id)) {
                return member;
            }
        }
        return null;
    }

    private String get(String id, String field) {
        return data.getProperty("member." + id + "." + field);
    }

    private List<String> list(String key) {
        List<String> ids = new ArrayList<>();
        for (String id : data.getProperty(key, "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** A member's field as a JSON member, a string or an instant's milliseconds; empty when absent. */
    private String optional(String id, String field, String name, boolean text) {
        String value = get(id, field);
        return value == null ? "" : ",\"" + name + "\":" + (text ? quote(value) : Instant.parse(value).toEpochMilli());
    }

    private static String ok(String data) {
        return "{\"success\":true,\"data\":" + data + "}";
    }

    private static String fail(String message) {
        return "{\"success\":false,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && eq < pair.length() - 1) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
