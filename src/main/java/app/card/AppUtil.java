/*
 * Small helpers over the default preferences, AccountManager and resources: the force-refresh
 * flag, the signed-in e-mail (the account's name) and string lookups.
 */
package app.card;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.synera.cards.lek.R;

public final class AppUtil {
    /** The preference that asks the next sync to fetch every card again. */
    public static final String FORCE_REFRESH = "force_refresh";

    public static void setForceRefresh(Context context, boolean force) {
        // commit writes synchronously, so the flag is stored before this returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(FORCE_REFRESH, force).commit();
    }

    /** The e-mail that names the app's account, or "" when there is none. */
    public static String getUserEmail(Context context) {
        Account[] accounts = AccountManager.get(context)
                .getAccountsByType(context.getString(R.string.account_type));
        // Only the first account of the type counts; WelcomeActivity treats the empty string as
        // signed out.
        return accounts.length > 0 ? accounts[0].name : "";
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
