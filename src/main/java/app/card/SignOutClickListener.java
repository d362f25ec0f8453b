/*
 * Signs the user out from a dialog's confirm button: every account of the app's type is removed,
 * then the welcome screen starts and the current activity finishes.
 */
package app.card;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.synera.cards.client.WelcomeActivity;
import com.synera.cards.lek.R;

/**
 * The drawer's Sign out, answered yes: removes the app's account, which runs the authenticator's
 * removal, and returns to the welcome screen.
 */
public final class SignOutClickListener implements DialogInterface.OnClickListener {
    private final DrawerController drawer;

    public SignOutClickListener(DrawerController drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity comes from the DrawerController given at construction and serves both as
        // context and as the activity AccountManager may use for the removal.
        Activity activity = drawer.activity;
        AccountManager manager = AccountManager.get(activity);
        for (Account account : manager.getAccountsByType(activity.getString(R.string.account_type))) {
            // removeAccount returns at once without waiting; with a null callback and handler no
            // result is observed here.
            manager.removeAccount(account, activity, null, null);
        }
        Intent welcome = new Intent(activity, WelcomeActivity.class);
        // CLEAR_TOP closes the activities above an existing WelcomeActivity in the task, and
        // finish then closes this one.
        welcome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(welcome);
        activity.finish();
    }
}
