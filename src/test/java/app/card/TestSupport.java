/*
 * Shared helpers for the Robolectric tests. reset nulls static singletons by reflection, so each
 * test's fresh application gets a new database and authenticator. idleUntil pumps the main looper
 * while background work finishes, and startServer starts the local CardServer.
 */
package app.card;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synera.cards.client.services.AccountAuthenticatorService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.CardServer;
import util.AppHelper;

/** Clears the app's static state that outlives a Robolectric test's application. */
public final class TestSupport {
    public static void reset() throws Exception {
        // The old database is closed after its field is cleared, so the next access opens a new
        // instance on this test's file.
        CardDatabase open = (CardDatabase) clear(CardDatabase.class, "instance");
        if (open != null) {
            open.close();
        }
        // The authenticator is cleared without being closed.
        clear(AccountAuthenticatorService.class, "authenticator");
        AppHelper.clearSession();
    }

    /**
     * Returns the field's old value after setting it to null. getDeclaredField throws if the name
     * is absent, so renaming either field breaks every reset.
     */
    private static Object clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    /** Runs the main looper until done holds, while other threads work, for up to ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of idle plus a 25 ms sleep make the ten seconds. On timeout it returns
        // quietly, so callers assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The stand-in server, on the port that the app's server settings name. */
    public static CardServer startServer() throws IOException {
        return new CardServer("stubs/users.tsv").start(CardServer.PORT);
    }
}
