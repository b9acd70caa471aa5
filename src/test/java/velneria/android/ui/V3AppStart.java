/*
 * Starts the app's splash activity under Robolectric, lets the first page settle, prints every
 * text found in its window and renders the whole decor view into a PNG under target. Native
 * graphics mode makes Robolectric draw real pixels, so the image is usable. Nothing is asserted,
 * so the test fails only when starting, drawing or writing the file throws.
 */
package velneria.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/**
 * v3's start (README): SplashScreenActivity under VelneriaApplication on Robolectric against the
 * stand-in server. Prints the texts of the first rubric page and writes target/v3-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = VelneriaApplication.class)
public class V3AppStart {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void start() throws Exception {
        SplashScreenActivity activity = v3.start();
        Thread.sleep(1000); // the list's pictures
        v3.await(() -> true);
        View screen = activity.getWindow().getDecorView();
        System.out.println(String.join("\n", V3Rule.texts(screen)));
        // The bitmap takes the decor view's laid-out width and height, and ARGB_8888 keeps full
        // colour with alpha. The quality value 100 has no effect on PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/v3-app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
