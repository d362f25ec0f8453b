/*
 * Shows one card from CardProvider, chosen by the card_id extra: showCard reads its name and type
 * from the cards URI and its first image from the images URI, loading that image through Glide. A
 * card whose type is not 0 also gets an edit button that opens PhotoCardEdit for the same card.
 * The static viewingCardId is set while this screen is resumed and cleared on pause, so other code
 * can ask which card is on screen.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.lek.R;

import app.card.GlideProvider;

/**
 * Shows one card: its name and image; a photo card can be opened for editing.
 */
public class CardHomeActivity extends AppCompatActivity {
    /** The intent extra that names the card shown. */
    public static final String CARD_ID = "card_id";
    /**
     * Static and shared by all instances; written only in onResume and onPause, on the main
     * thread.
     */
    private static String viewingCardId;

    /** The card shown in the foreground, or null. */
    public static String getViewingCardId() {
        return viewingCardId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card);
        final String cardId = getIntent().getStringExtra(CARD_ID);
        // A missing card also returns 0, so it never gets the edit button.
        if (showCard(this, cardId) != 0) {
            View edit = findViewById(R.id.card_edit_photo);
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(v -> startActivity(
                    new Intent(this, PhotoCardEdit.class).putExtra(CARD_ID, cardId)));
        }
    }

    /** Fills the card layout with the card's name and first image; returns its card_type. */
    static int showCard(Activity activity, String cardId) {
        // Stays 0 when no row matches card_id.
        int type = 0;
        try (Cursor cur = activity.getContentResolver().query(CardProvider.cardsUri,
                new String[] { "name", "card_type" }, "card_id = ?", new String[] { cardId }, null)) {
            // Only the first matching row is used.
            if (cur.moveToFirst()) {
                ((TextView) activity.findViewById(R.id.card_name)).setText(cur.getString(0));
                type = cur.getInt(1);
            }
        }
        try (Cursor cur = activity.getContentResolver().query(CardProvider.imagesRealUri,
                new String[] { "img" }, "card_id = ?", new String[] { cardId }, "img_order")) {
            // Rows come sorted by img_order, so this is the lowest-ordered image; a null img
            // leaves the ImageView as the layout set it.
            if (cur.moveToFirst() && cur.getBlob(0) != null) {
                GlideProvider.getRequestManager(activity).load(cur.getBlob(0))
                        .into((ImageView) activity.findViewById(R.id.card_image));
            }
        }
        return type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read from the intent each time, so it holds whatever card this instance was started for.
        viewingCardId = getIntent().getStringExtra(CARD_ID);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the card stops counting as viewed as soon as this
        // screen leaves the foreground.
        viewingCardId = null;
        super.onPause();
    }
}
