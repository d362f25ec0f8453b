package app.card;

import androidx.test.espresso.idling.CountingIdlingResource;

public final class IdlingResources {
    public static final int NONE = 0;

    static {
        // Runs once, when this class is first used.
        new CountingIdlingResource("GLOBAL_TASK");
    }
}
