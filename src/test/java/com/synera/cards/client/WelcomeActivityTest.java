/*
 * Checks the launcher in both states, signed out and signed in with one card in the provider. The
 * signed-out test passes a dialog extra and expects the version check service to start, the
 * upgrade dialog to show, the sign-in control to be visible and the drawer's sign-out item to be
 * absent. The signed-in test follows a card from the list to CardHomeActivity and on to
 * PhotoCardEdit, checking the card id handed along at each step.
 */
package com.synera.cards.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.services.CheckVersionService;
import com.synera.cards.lek.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.card.TestSupport;

/** The launcher and the card screens. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void signedOutOffersSignInAndShowsTheUpgradeDialog() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class).putExtra("dialog", "ddd")).setup().get();
        // The version check service is started while the screen is set up.
        assertEquals(CheckVersionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.upgrade_needed), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_sign_in).getVisibility());
        // A null lookup shows there is no sign-out item while no account exists.
        assertEquals(null, activity.findViewById(R.id.drawer_item_logout));
    }

    @Test
    public void signedInListsTheCardsAndOpensAPhotoCardForEditing() {
        Account account = new Account("anna@example.com", "com.synera.cards.lek.account");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        ContentValues v = new ContentValues();
        v.put("card_id", "c9");
        v.put("name", "Photo card");
        v.put("card_type", 1);
        // The card is inserted before the activity is built, so the list's first load already
        // holds it.
        app.getContentResolver().insert(CardProvider.cardsUri, v);

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.welcome_cards);
        // populateItems makes the ListView create its rows, which performItemClick needs before it
        // can click position 0.
        shadowOf(list).populateItems();
        assertEquals("Photo card", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), card.getComponent().getClassName());

        // The intent that the list started is used to build the home screen, so the card it shows
        // comes from that intent.
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, card).setup().get();
        assertEquals("Photo card", ((TextView) home.findViewById(R.id.card_name)).getText().toString());
        home.findViewById(R.id.card_edit_photo).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoCardEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("c9", edit.getStringExtra(CardHomeActivity.CARD_ID));
        // The static viewing card id is c9 as well by the time the edit screen starts.
        assertEquals("c9", CardHomeActivity.getViewingCardId());
    }
}
