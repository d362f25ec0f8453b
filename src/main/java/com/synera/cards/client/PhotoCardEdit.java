/*
 * Opens a card in the same layout CardHomeActivity uses, filled by its showCard, and tracks in a
 * static field which card is being edited while this screen is in the foreground.
 */
package com.synera.cards.client;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.lek.R;

/**
 * The photo card being edited.
 */
public class PhotoCardEdit extends AppCompatActivity {
    private static String editingCardId;

    /** The card open for editing in the foreground, or null. */
    public static String getEditingCardId() {
        return editingCardId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card);
        // The card type that showCard returns is not used here.
        CardHomeActivity.showCard(this, getIntent().getStringExtra(CardHomeActivity.CARD_ID));
    }

    @Override
    protected void onResume() {
        super.onResume();
        editingCardId = getIntent().getStringExtra(CardHomeActivity.CARD_ID);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the card stops counting as edited once the screen
        // leaves the foreground.
        editingCardId = null;
        super.onPause();
    }
}
