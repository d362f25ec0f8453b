package push;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the push service's registration (Google's servers can't be had here): hands out a
 * new registration id for the sender.
 */
public final class PushRegistration {
    public static String register(Context context, String senderId) {
        return senderId + ":" + context.getPackageName() + ":" + UUID.randomUUID();
    }
}
