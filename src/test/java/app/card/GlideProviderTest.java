/*
 * Checks that the request manager from GlideProvider decodes an in-memory PNG and sets it on an
 * ImageView. The load finishes off the main thread, so the test pumps the main looper until the
 * drawable appears. tearDown resets Glide's singleton, so the next test does not reuse this one's
 * engine or caches.
 */
package app.card;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** J9: the app's Glide request manager loads an image into a view. */
@RunWith(RobolectricTestRunner.class)
public class GlideProviderTest {
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void requestManagerLoadsImageIntoView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG encoded to bytes, so the load needs no file or network.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ImageView view = new ImageView(app);
        // Giving the view a size lets Glide settle the target size without waiting for a layout
        // pass.
        view.layout(0, 0, 100, 100);

        AppRequestManager manager = GlideProvider.getRequestManager(app);
        manager.load(png.toByteArray()).into(view);
        TestSupport.idleUntil(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
    }
}
