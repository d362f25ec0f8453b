/*
 * Shows the account's e-mail as title and the uid extra as detail, in the shared info layout.
 */
package com.synera.cards.client;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.lek.R;

import app.card.AppUtil;

/**
 * The user's e-mail and the uid that it is handed.
 */
public class ProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        ((TextView) findViewById(R.id.info_title)).setText(AppUtil.getUserEmail(this));
        ((TextView) findViewById(R.id.info_detail)).setText(getIntent().getStringExtra("uid"));
        // The result is set at once, so a caller that started this screen for a result gets
        // RESULT_OK whenever it closes.
        setResult(RESULT_OK);
    }
}
