package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's own server, which can't be had here: a small working replacement on the
 * JDK's HTTP server. Its users (token, user id, uid, e-mail) come from stubs/users.tsv; it keeps
 * the sessions, sync records, cards, photos and push registrations that the app sends, and answers
 * from that state. The MAIN server's calls are under /main/, the BACKUP server's under /backup/.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.CardServer -Dexec.classpathScope=compile
 */
public final class CardServer {
    /** The port that the app's server settings (res/values/strings.xml) point at. */
    public static final int PORT = 18765;

    private final Map<String, JSONObject> usersByToken = new LinkedHashMap<>();
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private final JSONObject photos = new JSONObject();
    private final List<JSONObject> registrations = new ArrayList<>();
    private int flags;
    private HttpServer http;

    public CardServer(String usersFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(usersFile))) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 4) {
                continue;
            }
            JSONObject user = new JSONObject();
            put(user, "id", Integer.parseInt(f[1]));
            put(user, "uid", f[2]);
            put(user, "email", f[3]);
            put(user, "cards", new JSONObject());
            usersByToken.put(f[0], user);
        }
    }

    public CardServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Sets the flags that /main/flags reports: 0x01 asks for an upgrade, 0x10 says offline. */
    public synchronized void setFlags(int flags) {
        this.flags = flags;
    }

    /** The user with that token: id, uid, email and the cards it was sent, or null. */
    public synchronized JSONObject user(String token) {
        return usersByToken.get(token);
    }

    /** Each session opened: user (id, once logged in or known by token), begun, records, finished. */
    public synchronized List<JSONObject> sessions() {
        return new ArrayList<>(sessions.values());
    }

    /** The photos received for a card, or null. */
    public synchronized JSONArray photos(String cardId) {
        return photos.optJSONArray(cardId);
    }

    /** The push registrations received: registration_id and user (-1 when none was known). */
    public synchronized List<JSONObject> registrations() {
        return new ArrayList<>(registrations);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code;
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = readBody(exchange.getRequestBody());
            JSONObject user = usersByToken.get(exchange.getRequestHeaders().getFirst("Token"));
            JSONObject session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("Session")));
            code = route(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                    body, user, session, answer);
        } catch (JSONException e) {
            code = 400;
            put(answer, "error", e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int route(String request, JSONObject body, JSONObject user, JSONObject session,
                      JSONObject answer) throws JSONException {
        switch (request) {
            case "POST /main/connect":
                String id = UUID.randomUUID().toString();
                JSONObject opened = new JSONObject().put("user", user == null ? -1 : user.getInt("id"))
                        .put("begun", false).put("records", new JSONArray()).put("finished", false);
                sessions.put(id, opened);
                answer.put("session", id);
                return 200;
            case "POST /main/login":
                JSONObject known = usersByToken.get(body.optString("token"));
                if (known == null) {
                    answer.put("error", "unknown token");
                    return 401;
                }
                if (session != null) {
                    session.put("user", known.getInt("id"));
                }
                answer.put("id", String.valueOf(known.getInt("id")));
                return 200;
            case "GET /main/flags":
                answer.put("flags", flags);
                return 200;
            case "POST /main/push":
                registrations.add(new JSONObject().put("registration_id", body.getString("registration_id"))
                        .put("user", user == null ? -1 : user.getInt("id")));
                return 200;
        }
        if (user == null) {
            answer.put("error", "unknown token");
            return 401;
        }
        switch (request) {
            case "GET /main/user":
                answer.put("uid", user.getString("uid")).put("email", user.getString("email"));
                return 200;
            case "POST /main/cards":
                JSONArray cards = body.getJSONArray("cards");
                for (int i = 0; i < cards.length(); i++) {
                    JSONObject card = cards.getJSONObject(i);
                    user.getJSONObject("cards").put(card.getString("card_id"), card);
                }
                answer.put("count", cards.length());
                return 200;
            case "POST /backup/photos":
                JSONArray list = photos.optJSONArray(body.getString("card_id"));
                if (list == null) {
                    photos.put(body.getString("card_id"), list = new JSONArray());
                }
                list.put(body);
                return 200;
        }
        if (session == null) {
            answer.put("error", "no session");
            return 400;
        }
        switch (request) {
            case "POST /main/sync/begin":
                session.put("begun", true);
                return 200;
            case "POST /main/sync/record":
                session.getJSONArray("records").put(body);
                return 200;
            case "POST /main/sync/finish":
                session.put("finished", true);
                return 200;
        }
        answer.put("error", "not found");
        return 404;
    }

    private static JSONObject readBody(InputStream in) throws IOException, JSONException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new CardServer(args.length > 1 ? args[1] : "stubs/users.tsv").start(port);
        System.out.println("CardServer on http://localhost:" + port + "/");
    }
}
