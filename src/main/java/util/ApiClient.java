/*
 * Talks to one server, picked by Servers, through call, which every request method uses: it opens
 * an HTTP connection to the base address plus a path, adds the Token and Session headers when they
 * exist, sends an optional JSON body and parses the reply as a JSON object. The token comes from
 * AppHelper's preferences and the session from AppHelper's static field, which connect fills, so
 * connect has to run before calls that need a session. Failures never throw: they come back as
 * code -1 with an empty body, which each method turns into its own result.
 */
package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.synera.cards.client.models.ResultResponse;
import com.synera.cards.client.providers.CardProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import config.Servers;

/**
 * The client of one of the app's servers: JSON over HTTP, with the stored token in the Token
 * header and the session that connect opened in the Session header.
 */
public class ApiClient {
    private final Context context;
    private final String url;

    public ApiClient(Context context, Servers server) {
        this.context = context;
        // The address is read once, here, so a client keeps the base address it was made with.
        this.url = server.getUrl(context);
    }

    /** The stored sign-in token, or null. */
    public static String loadToken(Context context) {
        return AppHelper.getToken(context);
    }

    public boolean hasAccount() {
        // Checks only that a token is stored, not that the server accepts it.
        return loadToken(context) != null;
    }

    /** Opens a session on the server. */
    public void connect() {
        Response response = call("POST", "connect", new JSONObject());
        // On any other code the previous session, if any, is kept.
        if (response.code == 200) {
            AppHelper.session = response.body.optString("session", null);
        }
    }

    public ResultResponse login(String token) {
        Response response = call("POST", "login", put(new JSONObject(), "token", token));
        // id is null when the body lacks it, including after code -1.
        return new ResultResponse(response.code, response.body.optString("id", null));
    }

    public void beginSync() {
        call("POST", "sync/begin", new JSONObject());
    }

    public void recordSync(int type, long from, long to, String id) {
        JSONObject record = new JSONObject();
        put(record, "type", type);
        put(record, "from", from);
        put(record, "to", to);
        put(record, "id", id);
        // The server's answer is not examined; the sync calls report nothing back.
        call("POST", "sync/record", record);
    }

    public void finishSync() {
        call("POST", "sync/finish", new JSONObject());
    }

    /**
     * Sends the cards changed on this device and marks them sent. True when the server took them.
     */
    public boolean pushChanges() {
        JSONArray cards = new JSONArray();
        // With a null projection every column of the matching cards rows comes back.
        Cursor cur = context.getContentResolver().query(CardProvider.cardsUri, null,
                "changed <> 0", null, null);
        try {
            while (cur.moveToNext()) {
                JSONObject card = new JSONObject();
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    // Blob columns are skipped, so no binary data goes into this request.
                    if (cur.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                        // Every other value is sent as a string, e.g. changed 1 becomes "1", while
                        // SQL NULL becomes JSON null.
                        put(card, cur.getColumnName(i), cur.isNull(i) ? JSONObject.NULL : cur.getString(i));
                    }
                }
                cards.put(card);
            }
        } finally {
            cur.close();
        }
        // The request goes out even when no card changed, with an empty cards array.
        Response response = call("POST", "cards", put(new JSONObject(), "cards", cards));
        if (response.code != 200) {
            return false;
        }
        // Example: two changed cards give one request with two objects, then two updates setting
        // changed to 0 by their card_id.
        ContentValues sent = new ContentValues();
        sent.put("changed", 0);
        for (int i = 0; i < cards.length(); i++) {
            context.getContentResolver().update(CardProvider.cardsUri, sent, "card_id = ?",
                    new String[] { cards.optJSONObject(i).optString("card_id") });
        }
        return true;
    }

    /** The user's data: "status" tells whether the server gave it, "uid" is the user's uid. */
    public Bundle fetchUserData() {
        Response response = call("GET", "user", null);
        Bundle result = new Bundle();
        // status needs both a 200 and a uid field; code -1 gives false with a null uid.
        result.putBoolean("status", response.code == 200 && response.body.has("uid"));
        result.putString("uid", response.body.optString("uid", null));
        return result;
    }

    /** The server's flags: 0x01 asks for an upgrade, 0x10 says the server is offline. 0 when unknown. */
    public int getFlags() {
        // Any failure, or a body without flags, gives 0.
        return call("GET", "flags", null).body.optInt("flags", 0);
    }

    /** Hands the device's push registration id to the server. True when it took it. */
    public boolean sendRegistrationId(String registrationId) {
        return call("POST", "push", put(new JSONObject(), "registration_id", registrationId)).code == 200;
    }

    /**
     * Returns the same object so calls can be nested; JSONObject.put throws for a null name or a
     * non-finite number, turned here into an unchecked exception.
     */
    static JSONObject put(JSONObject object, String name, Object value) {
        try {
            return object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The server's answer: the HTTP status (-1 when the server could not be reached) and body. */
    static final class Response {
        final int code;
        final JSONObject body;

        Response(int code, JSONObject body) {
            this.code = code;
            this.body = body;
        }
    }

    /** Sends body (none when null) to path under this server's address. */
    Response call(String method, String path, JSONObject body) {
        try {
            // url ends in a slash, so a path like "login" is simply appended.
            HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
            connection.setRequestMethod(method);
            // Connecting waits up to 10 seconds and each read up to 30; a timeout is an
            // IOException and ends as code -1.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            String token = loadToken(context);
            // Without a stored token the header is left out rather than sent empty.
            if (token != null) {
                connection.setRequestProperty("Token", token);
            }
            if (AppHelper.session != null) {
                connection.setRequestProperty("Session", AppHelper.session);
            }
            // Only a non-null body makes this an output connection; GET calls pass null.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and waits for the status.
            int code = connection.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, which may be null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            connection.disconnect();
            // An empty body becomes an empty object, so callers read fields without null checks; a
            // body that is not a JSON object throws JSONException and ends as -1 even though the
            // server answered.
            return new Response(code, text.isEmpty() ? new JSONObject() : new JSONObject(text));
        } catch (IOException | JSONException e) {
            // Logged with the method and path, then mapped to code -1 with an empty body.
            Log.w("ApiClient", method + " " + path + ": " + e);
            return new Response(-1, new JSONObject());
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until the stream ends.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only after all are read, so a multi-byte character
            // split across chunks stays whole.
            return out.toString("UTF-8");
        }
    }
}
