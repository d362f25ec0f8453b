package app.card;

import java.io.IOException;
import java.lang.reflect.Field;

import server.CardServer;
import util.AppHelper;

/** Clears the app's static state that outlives a Robolectric test's application. */
public final class TestSupport {
    public static void reset() throws Exception {
        Field instance = CardDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        CardDatabase open = (CardDatabase) instance.get(null);
        if (open != null) {
            open.close();
            instance.set(null, null);
        }
        AppHelper.clearSession();
    }

    /** The stand-in server, on the port that the app's server settings name. */
    public static CardServer startServer() throws IOException {
        return new CardServer("stubs/users.tsv").start(CardServer.PORT);
    }
}
