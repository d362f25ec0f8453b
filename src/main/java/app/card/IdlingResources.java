/*
 * Creates a counting idling resource named GLOBAL_TASK once, at class initialization.
 */
package app.card;

import androidx.test.espresso.idling.CountingIdlingResource;

public final class IdlingResources {
    static {
        new CountingIdlingResource("GLOBAL_TASK");
    }
}
