/*
 * Maps each server to the string resource that holds its base address.
 */
package config;

import android.content.Context;

import com.synera.cards.lek.R;

/**
 * The app's servers. Their addresses are string resources, so that a build points them where it
 * needs.
 */
public enum Servers {
    MAIN(R.string.server_main),
    BACKUP(R.string.server_backup);

    private final int address;

    Servers(int address) {
        this.address = address;
    }

    /** The base address, ending in a slash. */
    public String getUrl(Context context) {
        // ApiClient appends a path such as "login" directly, so the trailing slash is what
        // separates the two.
        return context.getString(address);
    }
}
