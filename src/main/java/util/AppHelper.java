/*
 * Wraps the default SharedPreferences for the token, user id, sign-in mode and last sync time,
 * holds the server session in a static field shared with ApiClient, and sends in-app broadcasts
 * and toasts. Every setter uses commit, which writes to disk before returning and so blocks the
 * calling thread. The session lives only in memory: it is lost when the process ends and reset by
 * clearSession.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * The user's session and settings, kept in the default preferences, and the app's own events.
 */
public final class AppHelper {
    /**
     * Preference keys; renaming one leaves values stored under the old key unread.
     */
    public static final String TOKEN = "token";
    public static final String USER_ID = "user_id";
    public static final String LOGGED_IN_WITH_TOKEN = "logged_in_with_token";
    public static final String LAST_SYNC = "last_sync";
    /** The extra that carries an event's body. */
    public static final String BODY = "body";

    /** The server session that ApiClient.connect opened, or null. */
    static String session;

    /**
     * The same default preferences file that AppUtil writes FORCE_REFRESH to.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives false.
        return info != null && info.isConnected();
    }

    /** The signed-in user's id, or -1 when there is none. */
    public static int getUserId(Context context) {
        // -1 stands for no user, since no id was ever stored.
        return prefs(context).getInt(USER_ID, -1);
    }

    public static void setUserId(Context context, int userId) {
        // LoginActivity stores here the id the server returned on a successful login.
        prefs(context).edit().putInt(USER_ID, userId).commit();
    }

    public static boolean isLoggedInWithToken(Context context) {
        // Defaults to false when never set.
        return prefs(context).getBoolean(LOGGED_IN_WITH_TOKEN, false);
    }

    public static void setLoggedIn(Context context, boolean withToken) {
        prefs(context).edit().putBoolean(LOGGED_IN_WITH_TOKEN, withToken).commit();
    }

    public static String getToken(Context context) {
        // Null when no token is stored; ApiClient then sends no Token header.
        return prefs(context).getString(TOKEN, null);
    }

    /** Stores the sign-in token; null removes it. */
    public static void setToken(Context context, String token) {
        prefs(context).edit().putString(TOKEN, token).commit();
    }

    public static void clearSession() {
        // Later calls go out without a Session header until connect runs again.
        session = null;
    }

    public static void saveLastSync(long time, Context context) {
        // time is stored as given, with no unit check.
        prefs(context).edit().putLong(LAST_SYNC, time).commit();
    }

    /** Broadcasts the event inside the app. */
    public static void sendEvent(Context context, String event) {
        // setPackage limits delivery to receivers in this app.
        context.sendBroadcast(new Intent(event).setPackage(context.getPackageName()));
    }

    /** Broadcasts the event inside the app, with body as its BODY extra. */
    public static void sendEventWithBody(Context context, String event, String body) {
        // Receivers read the body from the BODY extra.
        context.sendBroadcast(new Intent(event).setPackage(context.getPackageName())
                .putExtra(BODY, body));
    }

    public static void showNotice(Context context, String message) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
