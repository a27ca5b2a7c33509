/*
 * Starts the app from its launch screen under Robolectric and follows it screen by screen. While
 * holdsWithin sees a pending activity start within 5000 ms, the started intent is taken and its
 * activity is built and set up from that intent, so its extras arrive. The last screen reached is
 * printed with its class name and visible texts, and its decor view is drawn into an ARGB_8888
 * bitmap saved as a PNG under target.
 */
package in.bririlix.ray.ray_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import in.bririlix.ray.ray_mobile.activities.SplashScreenActivity;

/** The app's start, as its host does it: the broker stand-in, the launcher screen, then each screen the app opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // initialized is static, so it keeps its value between tests run in one JVM; it is cleared
        // before the launch screen is built.
        SplashScreenActivity.initialized = false;
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        while (holdsWithin(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000)) {
            // getNextStartedActivity removes the intent it returns, so the loop ends once no new
            // start follows.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + visibleTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + screen.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/" + screen.getClass().getSimpleName() + ".png");
    }
}
