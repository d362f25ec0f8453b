/*
 * On each create it starts CheckVersionService, shows an upgrade dialog when started with a dialog
 * extra, then branches on whether an account e-mail exists. Signed out, the sign-in button asks
 * AccountManager to add an account of the app's type and onCreate returns early, leaving drawer
 * null. Signed in, it lists the cards from CardProvider by name, opens CardHomeActivity on a tap
 * and sets up DrawerController; the later lifecycle and menu methods reach the drawer only when it
 * was built.
 */
package com.synera.cards.client;

import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.services.CheckVersionService;
import com.synera.cards.lek.R;

import java.util.ArrayList;
import java.util.List;

import app.card.AppUtil;
import app.card.DrawerController;

/**
 * The launcher. Signed out, it offers the sign-in; signed in, it lists the cards and hosts the
 * navigation drawer.
 */
public class WelcomeActivity extends AppCompatActivity {
    /**
     * Null on the signed-out screen; every use checks for that.
     */
    private DrawerController drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, CheckVersionService.class));
        setContentView(R.layout.welcome);
        // Only the extra's presence counts, not its value.
        if (getIntent().hasExtra("dialog")) {
            new AlertDialog.Builder(this).setMessage(R.string.upgrade_needed)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        ListView list = findViewById(R.id.welcome_cards);
        if (AppUtil.getUserEmail(this).isEmpty()) {
            // Passing the activity lets AccountManager start the authenticator's sign-in screen
            // itself; with null callbacks no result comes back here.
            findViewById(R.id.welcome_sign_in).setOnClickListener(v -> AccountManager.get(this)
                    .addAccount(getString(R.string.account_type), null, null, null, this, null, null));
            return;
        }
        findViewById(R.id.welcome_sign_in).setVisibility(View.GONE);
        // ids and names are filled in the same order, so a list position indexes both; cards come
        // sorted by name.
        final List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        try (Cursor cur = getContentResolver().query(CardProvider.cardsUri,
                new String[] { "card_id", "name" }, null, null, "name")) {
            while (cur.moveToNext()) {
                ids.add(cur.getString(0));
                names.add(cur.getString(1));
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, CardHomeActivity.class).putExtra(CardHomeActivity.CARD_ID, ids.get(position))));

        drawer = new DrawerController(this);
        drawer.setUpDrawer(getLayoutInflater());
        // Shows the home button, whose presses reach DrawerController through
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawer != null) {
            // Runs after the activity's own post-create setup rather than in onCreate.
            drawer.syncToggle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer gets the item first; when it does not handle it, the default handling runs.
        return (drawer != null && drawer.handleOptionsItem(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 refreshes the drawer, and only when it exists.
        if (requestCode == 100 && drawer != null) {
            drawer.refresh();
        }
    }
}
