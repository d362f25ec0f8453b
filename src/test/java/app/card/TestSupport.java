package app.card;

import java.lang.reflect.Field;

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
    }
}
