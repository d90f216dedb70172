/*
 * Answers HTTP calls: handle merges the query and body parameters into one map, with body values
 * winning on a shared name, and sends /demo/ paths to the tone maker. Every other call is handled
 * under the server's lock by answer, which switches on the method plus the path after /api/v1/. A
 * Failure thrown on the way becomes a JSON error object with its status, and any other runtime
 * exception, such as a missing or non-numeric parameter, becomes 400 bad_request. Calls for a user
 * pass the token parameter through user(), which needs a session from account() that has not yet
 * passed tokenLifetime.
 */
package com.raldara.tonebridge.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the app's server (shared/specs/api.md), run on this machine: start() serves the
 * API on 127.0.0.1 and a free port, under url(). Accounts, tokens, favorites, pedalboards and
 * ratings live in memory; presets, artists, featured collections and tabs come from
 * stubs/server/catalog.json (read from the working directory). There, page_size sizes every page,
 * a preset's demo is a path this server answers with a short WAV tone, and rating_reason holds the
 * rule of the rating call: max_stars or fewer without one of its reasons' ids answers 428 with the
 * reasons. Run alone: main prints the URL to point the app at (system property
 * tonebridge.api.base_url).
 */
public class ApiServer {

    private static final String API = "/api/v1/";

    private final HttpServer http;
    private final JsonObject catalog;
    private final Map<Integer, JsonObject> presets = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private volatile int failing;
    private long tokenLifetime = 3_600_000;
    private volatile boolean reachable = true;
    private long nextId = 1;

    private static class User {
        long id;
        String username, email, password, provider, refreshToken;
        final Map<Integer, Long> favorites = new LinkedHashMap<>();
        final Map<Integer, Integer> ratings = new HashMap<>();
        final List<Board> boards = new ArrayList<>();
    }

    private static class Board {
        long id, date;
        String name;
        final List<Integer> presets = new ArrayList<>();
    }

    private static class Session {
        User user;
        long expiresAt;
    }

    private static class Failure extends RuntimeException {
        final int status;
        final JsonElement message;

        Failure(int status, JsonElement message) {
            this.status = status;
            this.message = message;
        }

        Failure(int status, String message) {
            this(status, new JsonPrimitive(message));
        }
    }

    private ApiServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/catalog.json"))) {
            catalog = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement preset : catalog.getAsJsonArray("presets")) {
            presets.put(preset.getAsJsonObject().get("id").getAsInt(), preset.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().url());
    }

    /** The base URL of the API, e.g. http://127.0.0.1:41234/api/v1/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    /** How long a token issued from now on stays valid; 0 issues tokens that have expired. */
    public synchronized void setTokenLifetime(long millis) {
        tokenLifetime = millis;
    }

    /** false drops every connection without an answer, as a server that can't be reached. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void stop() {
        http.stop(0);
    }

    /** A status other than 0 answers every call with that error, as a server in trouble; 0 answers again. */
    public void setFailing(int status) {
        this.failing = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!reachable) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body = new byte[0];
        try {
            Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
            p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (failing != 0) {
                fail(failing, "server_error");
            }
            if (path.startsWith("/demo/")) {
                body = demo(path.substring(1));
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            } else {
                JsonElement answer;
                synchronized (this) {
                    answer = path.startsWith(API) ? answer(exchange, exchange.getRequestMethod() + " " + path.substring(API.length()), p) : fail(404, "no_such_call");
                }
                if (answer != null) {
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            Failure f = e instanceof Failure ? (Failure) e : new Failure(400, "bad_request");
            JsonObject error = new JsonObject();
            error.addProperty("status", f.status);
            error.addProperty("name", f.status == 401 ? "Unauthorized" : f.status == 404 ? "Not Found" : "Error");
            error.add("message", f.message);
            error.addProperty("code", f.status);
            JsonObject wrapper = new JsonObject();
            wrapper.add("error", error);
            status = f.status;
            body = wrapper.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (!path.startsWith("/demo/")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement answer(HttpExchange exchange, String call, Map<String, String> p) {
        switch (call) {
            case "PUT auth/login":
                for (User user : users) {
                    if (user.provider == null && user.password.equals(p.get("password"))
                            && (p.get("username").equalsIgnoreCase(user.username) || p.get("username").equalsIgnoreCase(user.email))) {
                        return account(user);
                    }
                }
                return fail(401, "Wrong username or password");
            case "POST auth/login":
                return register(p);
            case "GET auth/password":
                for (User user : users) {
                    if (p.get("email").equalsIgnoreCase(user.email)) {
                        return null;
                    }
                }
                return fail(404, "Email not found");
            case "POST auth/oauth":
                return oauth(p);
            case "POST auth/refresh":
                for (User user : users) {
                    if (String.valueOf(user.id).equals(p.get("user_id")) && user.refreshToken.equals(p.get("refresh_token"))) {
                        return account(user);
                    }
                }
                return fail(401, "refresh_token_invalid");
            case "DELETE auth/login":
                User leaving = user(p);
                sessions.remove(p.get("token"));
                return account(leaving, null);
            case "GET common/hello":
                JsonObject hello = new JsonObject();
                hello.addProperty("timestamp", System.currentTimeMillis() / 1000);
                return hello;
            case "GET preset/featured":
                JsonArray featured = new JsonArray();
                for (JsonElement element : catalog.getAsJsonArray("collections")) {
                    JsonObject collection = element.getAsJsonObject().deepCopy();
                    collection.add("presets", presets(collection.getAsJsonArray("presets")));
                    JsonObject wrapper = new JsonObject();
                    wrapper.add("collection", collection);
                    featured.add(wrapper);
                }
                return featured;
            case "GET preset/artist/collection":
                List<JsonElement> artists = new ArrayList<>();
                for (JsonElement element : catalog.getAsJsonArray("artists")) {
                    JsonObject artist = element.getAsJsonObject().deepCopy();
                    artist.addProperty("id", artist.get("id").getAsString());
                    artist.addProperty("preset_count", String.valueOf(artistPresets(artist.get("id").getAsInt()).size()));
                    artists.add(artist);
                }
                return page(exchange, p, artists);
            case "GET preset/artist/preset":
                return page(exchange, p, artistPresets(Integer.parseInt(p.get("id"))));
            case "GET preset/search":
                List<JsonElement> found = new ArrayList<>();
                for (JsonObject preset : presets.values()) {
                    if (matches(preset.get("song").getAsString(), p.get("title"))) {
                        found.add(preset(preset.get("id").getAsInt()));
                    }
                }
                return page(exchange, p, found);
            case "GET preset/info":
                return preset(Integer.parseInt(p.get("preset_id")));
            case "GET tab/search":
                JsonArray tabs = new JsonArray();
                for (JsonElement element : catalog.getAsJsonArray("tabs")) {
                    JsonObject tab = element.getAsJsonObject().deepCopy();
                    String artistName = artist(tab.remove("artist").getAsInt()).get("artist_name").getAsString();
                    if (matches(artistName + " " + tab.get("song").getAsString(), p.get("title"))) {
                        tab.addProperty("artist_name", artistName);
                        tab.add("song_name", tab.remove("song"));
                        tabs.add(tab);
                    }
                }
                JsonObject results = new JsonObject();
                results.add("tabs", tabs);
                return results;
            case "GET list/preset/favorite":
                JsonArray favorites = new JsonArray();
                for (Map.Entry<Integer, Long> favorite : user(p).favorites.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.add("preset", preset(favorite.getKey()));
                    item.addProperty("date", favorite.getValue());
                    favorites.add(item);
                }
                return favorites;
            case "POST list/preset/favorite":
                user(p).favorites.putIfAbsent(presetId(p), System.currentTimeMillis() / 1000);
                return null;
            case "DELETE list/preset/favorite":
                user(p).favorites.remove(presetId(p));
                return null;
            case "GET preset/rating":
                Integer stars = user(p).ratings.get(Integer.parseInt(p.get("ids[]")));
                if (stars == null) {
                    return fail(404, "no_rating");
                }
                JsonObject rating = new JsonObject();
                rating.addProperty("id", p.get("ids[]"));
                rating.addProperty("rating", stars);
                JsonArray ratings = new JsonArray();
                ratings.add(rating);
                return ratings;
            case "POST preset/rating":
                return rate(user(p), p);
            case "GET list/preset/collection":
                JsonArray boards = new JsonArray();
                for (Board board : user(p).boards) {
                    boards.add(board(board));
                }
                return boards;
            case "POST list/preset/collection":
                User owner = user(p);
                Board board = new Board();
                board.id = nextId++;
                board.name = p.get("name");
                board.date = System.currentTimeMillis() / 1000;
                owner.boards.add(board);
                return board(board);
            case "PUT list/preset/collection":
                board(user(p), p.get("id")).name = p.get("name");
                return null;
            case "DELETE list/preset/collection":
                User user = user(p);
                user.boards.remove(board(user, p.get("id")));
                return null;
            case "POST list/preset/collection/item":
                List<Integer> list = board(user(p), p.get("collection_id")).presets;
                Integer added = presetId(p);
                if (!list.contains(added)) {
                    list.add(added);
                }
                return null;
            case "DELETE list/preset/collection/item":
                board(user(p), p.get("collection_id")).presets.remove(Integer.valueOf(presetId(p)));
                return null;
            case "PUT list/preset/collection/item":
                return reorder(board(user(p), p.get("collection_id")).presets, presetId(p), p);
            default:
                return fail(404, "no_such_call");
        }
    }

    private JsonElement register(Map<String, String> p) {
        String username = p.get("username"), email = p.get("email");
        if (!username.matches("[A-Za-z0-9_.-]+")) {
            return fail(422, "username_invalid_symbols");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(422, "email_invalid");
        }
        for (User user : users) {
            if (username.equalsIgnoreCase(user.username)) {
                return fail(422, "username_exist");
            }
            if (email.equalsIgnoreCase(user.email)) {
                return fail(422, "email_exist");
            }
        }
        User user = new User();
        user.username = username;
        user.email = email;
        user.password = p.get("password");
        return account(user);
    }

    /** The provider's access token stands for one account at that provider. */
    private JsonElement oauth(Map<String, String> p) {
        String provider = p.get("provider"), accessToken = p.get("access_token");
        if (!"google".equals(provider) && !"facebook".equals(provider) || accessToken == null || accessToken.isEmpty()) {
            return fail(422, "oauth_invalid");
        }
        for (User user : users) {
            if ((provider + ":" + accessToken).equals(user.provider)) {
                return account(user);
            }
        }
        User user = new User();
        user.provider = provider + ":" + accessToken;
        return account(user);
    }

    /** Adds a new user with its refresh token, then issues a fresh token to it. */
    private JsonObject account(User user) {
        if (user.id == 0) {
            user.id = nextId++;
            if (user.username == null) {
                user.username = user.provider.substring(0, user.provider.indexOf(':')) + "_" + user.id;
            }
            user.refreshToken = UUID.randomUUID().toString();
            users.add(user);
        }
        Session session = new Session();
        session.user = user;
        session.expiresAt = System.currentTimeMillis() + tokenLifetime;
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        return account(user, token);
    }

    private static JsonObject account(User user, String token) {
        JsonObject account = new JsonObject();
        account.addProperty("username", user.username);
        account.addProperty("user_id", user.id);
        account.addProperty("email", user.email);
        account.addProperty("token", token);
        account.addProperty("lang", "en");
        account.addProperty("refresh_token", user.refreshToken);
        return account;
    }

    private User user(Map<String, String> p) {
        Session session = sessions.get(p.get("token"));
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            throw new Failure(401, session == null ? "token_invalid" : "token_expired");
        }
        return session.user;
    }

    private JsonElement rate(User user, Map<String, String> p) {
        int presetId = presetId(p), stars = Integer.parseInt(p.get("rate"));
        if (stars < 1 || stars > 5) {
            return fail(422, "rate_invalid");
        }
        JsonObject rule = catalog.getAsJsonObject("rating_reason");
        if (stars <= rule.get("max_stars").getAsInt()) {
            boolean known = false;
            for (JsonElement reason : rule.getAsJsonArray("reasons")) {
                known |= String.valueOf(reason.getAsJsonObject().get("id").getAsInt()).equals(p.get("reason"));
            }
            if (!known) {
                throw new Failure(428, rule.getAsJsonArray("reasons"));
            }
        }
        user.ratings.put(presetId, stars);
        return null;
    }

    /** before_preset_id is the preset to sit just before the moved one, after_preset_id the one just after. */
    private JsonElement reorder(List<Integer> list, Integer moved, Map<String, String> p) {
        String before = p.get("before_preset_id"), after = p.get("after_preset_id");
        Integer next = before != null ? Integer.valueOf(before) : after != null ? Integer.valueOf(after) : null;
        if (!list.contains(moved) || next != null && !list.contains(next)) {
            return fail(404, "preset_not_in_collection");
        }
        list.remove(moved);
        list.add(next == null ? 0 : list.indexOf(next) + (before != null ? 1 : 0), moved);
        return null;
    }

    private Board board(User user, String id) {
        for (Board board : user.boards) {
            if (String.valueOf(board.id).equals(id)) {
                return board;
            }
        }
        throw new Failure(404, "collection_not_found");
    }

    private JsonObject board(Board board) {
        JsonObject json = new JsonObject();
        json.addProperty("id", board.id);
        json.addProperty("name", board.name);
        json.addProperty("date", board.date);
        json.addProperty("description", "");
        JsonArray ids = new JsonArray();
        board.presets.forEach(ids::add);
        json.add("presets", presets(ids));
        return json;
    }

    private int presetId(Map<String, String> p) {
        int id = Integer.parseInt(p.get("preset_id"));
        preset(id);
        return id;
    }

    private JsonObject artist(int id) {
        for (JsonElement artist : catalog.getAsJsonArray("artists")) {
            if (artist.getAsJsonObject().get("id").getAsInt() == id) {
                return artist.getAsJsonObject();
            }
        }
        throw new Failure(404, "artist_not_found");
    }

    private List<JsonElement> artistPresets(int artistId) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject preset : presets.values()) {
            if (preset.get("artist").getAsInt() == artistId) {
                list.add(preset(preset.get("id").getAsInt()));
            }
        }
        return list;
    }

    private JsonArray presets(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            list.add(preset(id.getAsInt()));
        }
        return list;
    }

    /** A preset as the app reads it: the data file's defaults, its own fields, song, components, demo URL and rating. */
    private JsonObject preset(int id) {
        JsonObject source = presets.get(id);
        if (source == null) {
            throw new Failure(404, "preset_not_found");
        }
        JsonObject preset = catalog.getAsJsonObject("defaults").deepCopy();
        source.entrySet().forEach(e -> preset.add(e.getKey(), e.getValue().deepCopy()));
        JsonObject artist = artist(preset.remove("artist").getAsInt());
        JsonObject song = new JsonObject();
        song.add("name", preset.get("song"));
        song.add("artistName", artist.get("artist_name"));
        song.add("artistId", artist.get("id"));
        preset.add("song", song);
        preset.add("components", catalog.getAsJsonObject("chains").get(preset.remove("chain").getAsString()).deepCopy());
        if (preset.has("demo")) {
            preset.addProperty("demo", url().replace(API, "/") + preset.get("demo").getAsString());
        }
        int votes = 0, sum = 0;
        for (User user : users) {
            Integer stars = user.ratings.get(id);
            if (stars != null) {
                votes++;
                sum += stars;
            }
        }
        preset.addProperty("votes", votes);
        preset.addProperty("rating", votes == 0 ? 0.0 : (double) sum / votes);
        return preset;
    }

    /** One page of page_size items, page counted from 1; an empty page answers 404. */
    private JsonElement page(HttpExchange exchange, Map<String, String> p, List<JsonElement> items) {
        int size = catalog.get("page_size").getAsInt();
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        int pageCount = Math.max(1, (items.size() + size - 1) / size);
        exchange.getResponseHeaders().set("X-PAGINATION-PAGE-COUNT", String.valueOf(pageCount));
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) {
            answer.add(items.get(i));
        }
        return answer.size() == 0 ? fail(404, "no_results") : answer;
    }

    /** Every word of the query appears in the text, ignoring case. */
    private static boolean matches(String text, String query) {
        for (String word : query.toLowerCase().trim().split("\\s+")) {
            if (!text.toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** A quarter second of a sine tone, pitched by the preset id, as 16-bit mono PCM WAV. */
    private byte[] demo(String path) {
        for (JsonObject preset : presets.values()) {
            if (preset.has("demo") && preset.get("demo").getAsString().equals(path)) {
                int rate = 8000, samples = rate / 4;
                double hz = 110 * (1 + preset.get("id").getAsInt() % 4);
                ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
                wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                        .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                        .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
                for (int i = 0; i < samples; i++) {
                    wav.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
                }
                return wav.array();
            }
        }
        throw new Failure(404, "demo_not_found");
    }

    private static JsonElement fail(int status, String message) {
        throw new Failure(status, message);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
