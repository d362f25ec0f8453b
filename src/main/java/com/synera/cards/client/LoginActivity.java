/*
 * Runs sign-in in three steps: onClick checks both fields, then a background thread calls the main
 * server's login and, on status 200, stores the token and user id and fetches the user data;
 * signedIn then runs on the UI thread. There it adds the account named by the e-mail, stores its
 * uid and answers the authenticator response from the intent if one came with it. A null user
 * bundle is the only failure signal passed from the thread to signedIn.
 */
package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.client.models.ResultResponse;
import com.synera.cards.lek.R;

import config.Servers;
import util.ApiClient;
import util.AppHelper;

/**
 * The sign-in screen that the authenticator hands back: signs in with the user's e-mail and
 * sign-in token, then stores the token, the user id and the app's account with its uid.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViewById(R.id.login_sign_in).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String email = ((EditText) findViewById(R.id.login_email)).getText().toString().trim();
        final String token = ((EditText) findViewById(R.id.login_token)).getText().toString().trim();
        // Both fields are trimmed first, so whitespace-only input counts as empty and no request
        // is made.
        if (email.isEmpty() || token.isEmpty()) {
            ((TextView) findViewById(R.id.login_message)).setText(R.string.fill_in_fields);
            return;
        }
        // The button stays disabled until signedIn reports failure, so a second request cannot
        // start while one is running.
        v.setEnabled(false);
        // Network calls cannot run on the main thread, so the request runs here and hands its
        // result back through runOnUiThread.
        new Thread(() -> {
            ApiClient client = new ApiClient(this, Servers.MAIN);
            ResultResponse response = client.login(token);
            Bundle userData = null;
            if (response.code == 200) {
                // The token is stored before fetchUserData, so that call's Token header already
                // carries it.
                AppHelper.setToken(this, token);
                AppHelper.setUserId(this, Integer.parseInt(response.id));
                // fetchUserData always returns a bundle, so any 200 from login reaches the
                // account-adding path even when the user data call fails.
                userData = client.fetchUserData();
            }
            // A final copy is needed for the lambda to capture.
            final Bundle user = userData;
            runOnUiThread(() -> signedIn(email, user));
        }).start();
    }

    /** Adds the account and finishes, or, when the sign-in failed (user null), keeps the form. */
    private void signedIn(String email, Bundle user) {
        if (user == null) {
            findViewById(R.id.login_sign_in).setEnabled(true);
            ((TextView) findViewById(R.id.login_message)).setText(R.string.sign_in_failed);
            return;
        }
        Account account = new Account(email, getString(R.string.account_type));
        AccountManager manager = AccountManager.get(this);
        // No password and no user data are set here; the uid is added afterwards.
        manager.addAccountExplicitly(account, null, null);
        // When status is false the account exists without a uid, and AccountInfo.getUserInfo
        // returns null for it.
        if (user.getBoolean("status")) {
            manager.setUserData(account, "uid", user.getString("uid"));
        }
        AccountAuthenticatorResponse response =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // Present only when the authenticator started this screen; the bundle tells
        // AccountManager's caller which account was added.
        if (response != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            response.onResult(result);
        }
        setResult(RESULT_OK);
        finish();
    }
}
