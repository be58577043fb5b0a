package com.pridalor.nm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): `mvn -B test -Dtest=StartApp` starts the backend stand-in, launches the app from
 * StartupActivity, prints the screen it reached and writes a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        waitUntil("first screen", () -> currentFragment() != null);
        // Let its form and images arrive from the stand-in.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) waitUntil("idle", () -> true);
        Fragment screen = currentFragment();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // target/ holds test-classes/com/android/tools/test_config.properties (the build's Robolectric settings).
        File config = new File(getClass().getClassLoader().getResource("com/android/tools/test_config.properties").toURI());
        File out = new File(config.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(), "start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("StartApp: the app started against " + server.baseUrl() + " and reached "
                + screen.getClass().getSimpleName() + "; picture: " + out.getAbsolutePath());
    }
}
