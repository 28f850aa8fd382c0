/*
 * Finds the launcher through the package manager, so the test follows whatever activity the
 * manifest declares and not a fixed class. Native graphics mode and a fixed 360×640 dp xhdpi
 * screen let the decor view lay out and draw into a real bitmap. Output lines are tagged SCREEN,
 * TEXT, HINT and SCREENSHOT so they can be picked out of the test log.
 */
package com.melretia.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android would (README: `mvn -B test -Dtest=StartApp`): with the stand-in server
 * running, launches the manifest's launcher activity, follows it to the first screen, prints the texts
 * that screen shows and writes a screenshot to target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cast is unchecked, which is what the SuppressWarnings covers; the launcher component
        // is assumed to name an Activity subclass.
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // The launcher activity must start another activity straight away; if it only shows
        // itself, assertNotNull fails the run.
        Intent next = nextStarted(first);
        assertNotNull(next);
        Class<? extends Activity> screenClass =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // visible() attaches the window so the decor view is laid out at the configured size.
        // Idling the main looper for one second then runs posted work due within that time before
        // the texts are read.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("SCREEN " + screenClass.getSimpleName());
        printTexts(screen.getWindow().getDecorView());

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's own size. At xhdpi, which is 2× density, 360×640 dp
        // comes to about 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // mkdirs creates target/screenshots when it is missing. Its result is ignored, so a
        // failure would only surface when the FileOutputStream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + file.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /**
     * Skips any view that is not VISIBLE along with its whole subtree. A TextView prints its text,
     * or its hint when the text is empty, so an untouched input field shows its hint.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            CharSequence hint = textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("TEXT " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("HINT " + hint);
            }
        }
        // This is not an else branch: a view is checked for both cases, and a container recurses
        // into its children in order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
