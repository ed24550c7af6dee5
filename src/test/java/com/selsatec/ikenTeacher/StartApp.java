package com.selsatec.ikenTeacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.selsatec.ikenTeacher.ui.login.SplashActivity;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (the host's part only): SplashActivity against the stub
 * server, then the screen it starts. What that screen shows goes to target/start-screen.txt, and
 * a picture of it to target/start-screen.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity splash = start(SplashActivity.class);
        Activity screen = next(splash);
        idleFor(500);
        StringBuilder report = new StringBuilder("stub server: " + server.url() + "\n"
                + "started: " + splash.getClass().getSimpleName() + " -> " + screen.getClass().getSimpleName() + "\n");
        for (String text : texts(screen)) report.append("  ").append(text).append('\n');
        Files.createDirectories(Paths.get("target"));
        try (PrintWriter out = new PrintWriter("target/start-screen.txt")) {
            out.print(report);
        }
        System.out.print(report);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
