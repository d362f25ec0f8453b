/*
 * Renders the launcher screen to a PNG instead of asserting anything. It starts the CardServer,
 * builds WelcomeActivity from the package's launch intent, draws the window's decor view into a
 * bitmap and writes target/welcome.png. The server is stopped in finally, so a failed render does
 * not leave its port taken.
 */
package com.synera.cards.client;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.card.TestSupport;
import server.CardServer;

/**
 * The app's start as a user meets it: the launcher screen, with the stand-in server running,
 * drawn to target/welcome.png. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        CardServer server = TestSupport.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Using the package's launch intent starts the screen the way the home screen would.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // visible() attaches the window, so the decor view is laid out at the configured 360
            // by 640 dp xhdpi screen, 720 by 1280 pixels, before its size is read.
            View screen = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().visible().get()
                    .getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // FileOutputStream does not create directories, so target must already exist.
            try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
