/*
 * Returns Glide's request manager for a context, cast to the app's AppRequestManager type.
 */
package app.card;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideProvider {
    public static @NonNull AppRequestManager getRequestManager(@NonNull Context context){
        return (AppRequestManager) Glide.with(context);
    }
}
