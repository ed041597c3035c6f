package com.dorsanex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start for anyone trying it (README): boots the app from its launcher intent, as a phone
 * would, prints what the first screen shows and writes a screenshot to target/screenshots/. Then
 * the new user goes through the first-run wizard to the calendar, whose launch report reaches the
 * maker's web servers' stand-in, which answers from and records into target/maker-store/.
 * Run with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Rule
    public final Offline offline = new Offline(new File("target/maker-store"));

    @Test
    public void start() throws Exception {
        Activity launcher = AppDriver.open(AppDriver.launcherIntent()).get();
        // A new user's launcher screen hands over to the first-run wizard.
        Activity screen = launcher.isFinishing() ? AppDriver.next(launcher).get() : launcher;
        System.out.println("=== " + screen.getClass().getSimpleName() + " shows:\n" + AppDriver.texts(screen));

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + file.getAbsolutePath());

        Activity main = AppDriver.firstRun().get();
        File reports = new File("target/maker-store/launch-log.example/reports");
        System.out.println("=== " + main.getClass().getSimpleName() + "'s launch report, as the stand-in recorded it in "
                + reports.getAbsolutePath() + ":\n" + offline.read("launch-log.example/reports/" + reports.list().length + ".txt"));
    }
}
