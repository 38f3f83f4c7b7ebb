/*
 * Robolectric tests of the settings side: the launcher's example button, the prefs screen, the
 * wallpaper picker and ChooseCamera. Each checks its effect through what the stored preferences or
 * a fresh lock screen from Phone.lockScreen later show. Rows are clicked by position, which
 * follows the order in R.xml.prefs, so adding or moving a preference there shifts these positions.
 */
package zaldavan.testswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The lock screens opened in these tests bind to NLService, so it is created fresh before each
     * test.
     */
    @Before
    public void bindListener() {
        Phone.listener();
    }

    @Test
    public void exampleButtonPostsNotificationAndOpensLockScreen() {
        Activity launcher = Robolectric.setupActivity(MainActivity.class);
        // The button lives in FirstFragment3, which MainActivity shows in its content view.
        launcher.findViewById(R.id.securityButton).performClick();

        // The first notification posted; its content intent should open prefs, and the button
        // should also start the lock screen.
        Notification posted = shadowOf((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("This is an example notification", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(prefs.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(PageViewActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tickAndColourAreWhatTheLockScreenReads() {
        prefs settings = Robolectric.setupActivity(prefs.class);
        ListView list = settings.getListView();
        list.performItemClick(null, 1, 0); // privatePref
        list.performItemClick(null, 6, 0); // calendar_colorkey
        // Lets the colour dialog appear before its list is used.
        Phone.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0); // Red
        Phone.idle();

        // A fresh lock screen reads the stored values: the tick as a boolean and the colour as the
        // int that saveInt wrote.
        MyFragment lockScreen = Phone.myFragment(Phone.lockScreen());
        assertTrue(lockScreen.privateNotifications);
        assertEquals(Color.RED, lockScreen.colorTile);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageBecomesTheCustomWallpaper() {
        prefs settings = Robolectric.setupActivity(prefs.class);
        // customWall is ticked before the wallpaper row, which opens the picker with request code
        // 0.
        settings.getListView().performItemClick(null, 3, 0); // customWall
        settings.getListView().performItemClick(null, 4, 0); // wallpaper
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3×2 image, so the shown bitmap's size proves the lock screen decoded this copy rather
        // than the 1×1 wallpaper from Phone.state.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://gallery/1");
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK to onActivityResult, which copies the stream into files/wallpaper and
        // saves that path.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Activity lockScreen = Phone.lockScreen();
        Bitmap shown = ((BitmapDrawable) ((ImageView) lockScreen.findViewById(R.id.mainWallpaper2)).getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());

        // The picked image is gone: the lock screen still opens.
        new File(settings.getFilesDir(), "wallpaper").delete();
        // The saved path now names a missing file, and the image view is expected to be empty.
        assertEquals(null, ((ImageView) Phone.lockScreen().findViewById(R.id.mainWallpaper2)).getDrawable());
    }

    @Test
    public void chooseCameraListsAppsAndSavesTheTappedOne() {
        Phone.install("com.example.zeta", "Zeta");
        Phone.install("com.example.alpha", "Alpha");
        // The app's own package is listed too, so it needs an icon for the not-null check below.
        shadowOf(Phone.app().getPackageManager()).setApplicationIcon("zaldavan.testswipe", new ColorDrawable(Color.BLUE));
        ChooseCamera picker = Robolectric.setupActivity(ChooseCamera.class);
        ListView list = picker.getListView();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
            rows.append(((TextView) row.findViewById(R.id.title)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.desc)).getText()).append(';');
        }
        // Sorted by label, not by install order: zeta was installed before alpha.
        assertEquals("Alpha com.example.alpha;TestSwipe zaldavan.testswipe;Zeta com.example.zeta;", rows.toString());

        // Position 2 is Zeta in that order; the tap saves its package, shows a toast with its
        // label, returns to MainActivity and finishes.
        list.performItemClick(null, 2, 0);
        assertEquals("com.example.zeta", picker.getSharedPreferences("zaldavan.testswipe", Context.MODE_PRIVATE)
                .getString("CameraPac", null));
        assertEquals("LockScreen Swipe set to: Zeta", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }
}
