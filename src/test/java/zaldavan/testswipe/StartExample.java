/*
 * Starts whichever activity the package manager gives as the app's launch intent, after setting
 * the battery and wallpaper with Phone.state, then walks its view tree to print every TextView's
 * text and draws the laid-out window into a PNG. Native graphics mode is what lets the drawing and
 * compression produce real pixels.
 */
package zaldavan.testswipe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, under Robolectric: opens the app as the phone's launcher does, prints the texts on
 * the screen and saves a picture of it as target/start.png. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Phone.state(42);
        Intent launch = Phone.app().getPackageManager().getLaunchIntentForPackage("zaldavan.testswipe");
        // The class is looked up by name from the launch intent, so the test follows the manifest
        // rather than naming MainActivity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the stream is closed even if
        // compression fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth first: a view's own text, then each child in order; the instanceof check in the loop
     * condition stops at leaves.
     */
    static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
