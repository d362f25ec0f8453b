/*
 * Looks up the app's account in AccountManager by the type named in the account_type resource and
 * reads the uid that sign-in stored on it.
 */
package account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.synera.cards.lek.R;

/**
 * Reads the app's account.
 */
public final class AccountInfo {

    /**
     * The user's info from the app's account: [0] is its "uid" user data. Null when there is no
     * account of the app's type, or when it has no uid yet.
     */
    public static String[] getUserInfo(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(context.getString(R.string.account_type));
        if (accounts.length == 0) {
            return null;
        }
        // Only the first account of the type is read; LoginActivity writes uid only when the
        // server's user data came with status true, so an account can exist without one.
        String uid = manager.getUserData(accounts[0], "uid");
        return uid == null ? null : new String[] { uid };
    }
}
