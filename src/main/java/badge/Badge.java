/*
 * Publishes a count for the launcher icon through a broadcast that names this package and, when it
 * has one, its launch activity.
 */
package badge;

import android.content.Context;
import android.content.Intent;

/**
 * The count on the app's launcher icon.
 */
public final class Badge {
    public static final String ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    /** Asks the launcher, by its badge-count broadcast, to show count on the app's icon. */
    public static void setCount(Context context, int count) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The class name is added only when a launch intent with a component exists; without it
        // the broadcast still goes out with the count and package.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }
}
