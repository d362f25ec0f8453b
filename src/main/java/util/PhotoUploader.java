/*
 * Reads every image row of one card from CardProvider's images URI in img_order and posts each as
 * its own JSON request to the photos path of the chosen server, with the blob Base64-encoded. The
 * calls block on the network, so upload must run off the main thread.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.synera.cards.client.providers.CardProvider;

import org.json.JSONObject;

import config.Servers;

/**
 * Sends the images of one card, from the image table, to a server.
 */
public class PhotoUploader {
    private final Context context;
    private final ApiClient client;
    private final String cardId;

    public PhotoUploader(Context context, Servers server, String cardId) {
        this.context = context;
        // A client of its own, so each request carries the stored token and the current session.
        this.client = new ApiClient(context, server);
        this.cardId = cardId;
    }

    /** Sends each stored image of the card. */
    public void upload() {
        Cursor cur = context.getContentResolver().query(CardProvider.imagesRealUri,
                new String[] { "image_id", "fid", "img_url", "img", "img_order" }, "card_id = ?",
                new String[] { cardId }, "img_order");
        try {
            while (cur.moveToNext()) {
                JSONObject photo = new JSONObject();
                ApiClient.put(photo, "card_id", cardId);
                ApiClient.put(photo, "image_id", cur.getString(0));
                ApiClient.put(photo, "fid", cur.getString(1));
                ApiClient.put(photo, "img_url", cur.getString(2));
                byte[] img = cur.getBlob(3);
                // NO_WRAP keeps the text on one line; a null blob is sent as an empty string, so
                // the server still gets the row's other fields.
                ApiClient.put(photo, "img", img == null ? "" : Base64.encodeToString(img, Base64.NO_WRAP));
                ApiClient.put(photo, "img_order", cur.getInt(4));
                // The answer is not checked, so a failed image does not stop the rest; three rows
                // make three requests.
                client.call("POST", "photos", photo);
            }
        } finally {
            // The cursor is closed even if building a request throws.
            cur.close();
        }
    }
}
