/*
 * Robolectric tests that open PageViewActivity against the simulated phone in Phone and check what
 * the lock screen shows and does: date, clock, colours and wallpaper, the battery gauge's bands,
 * the swipe that unlocks, the newest notification with its privacy and off switches, the second
 * page's launch, and the music panel with its keys and scrubber. Each test starts from a freshly
 * bound NLService, and preferences are written before the lock screen opens because it reads them
 * when created.
 */
package zaldavan.testswipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Runs before each test, so the lock screen's bind for BIND_RC_CONTROL_SERVICE resolves to a
     * service created for that test.
     */
    @Before
    public void bindListener() {
        Phone.listener();
    }

    /**
     * Returns the text as a String, so assertEquals compares content rather than CharSequence
     * types.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDateClockColoursAndWallpaper() {
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putInt("text_colorkey", Color.RED)
                .putInt("calendar_colorkey", Color.GREEN).putInt("tileAlpha", 40).commit();
        Activity activity = Phone.lockScreen();

        // The pattern gives the full weekday, the month name and the day of month, formatted in
        // the default locale at the moment the test runs.
        assertEquals(new SimpleDateFormat("EEEE LLLL d").format(new Date()), text(activity, R.id.dateView2));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.dateView2)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.clock)).getCurrentTextColor());
        View tile = activity.findViewById(R.id.tileR);
        assertEquals(Color.GREEN, ((ColorDrawable) tile.getBackground()).getColor());
        // The stored tileAlpha is a percentage: 40 gives an alpha of 0.4.
        assertEquals(0.4f, tile.getAlpha(), 0.001f);
        // Drawables are compared by identity here, so the image view must hold the very drawable
        // Phone.state put in ShadowWallpaperManager.
        assertEquals(ShadowWallpaperManager.wallpaper,
                ((ImageView) activity.findViewById(R.id.mainWallpaper2)).getDrawable());
        BitmapDrawable blurred = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.blurredWallpaper)).getDrawable();
        // The wallpaper from Phone.state is 1×1, so this width shows the blurred copy is scaled to
        // 250 pixels wide rather than sized from its source.
        assertEquals(250, blurred.getBitmap().getWidth());
    }

    @Test
    public void batteryGaugeShowsTheLevelsBand() {
        MyFragment fragment = Phone.myFragment(Phone.lockScreen());
        // Each band is checked at both edges: 80 and up is full, 50 to 79 the 75 icon, 25 to 49
        // the 50 icon, 15 to 24 the 25 icon, and 14 or less low.
        int[][] levelsAndIcons = {{80, R.drawable.kg_slider_bat_full},
                {79, R.drawable.kg_slider_bat_75}, {50, R.drawable.kg_slider_bat_75},
                {49, R.drawable.kg_slider_bat_50}, {25, R.drawable.kg_slider_bat_50},
                {24, R.drawable.kg_slider_bat_25}, {15, R.drawable.kg_slider_bat_25},
                {14, R.drawable.kg_slider_bat_low}};
        for (int[] levelAndIcon : levelsAndIcons) {
            // Scale is 100, so each level is the percentage itself; setBatteryLevel is then called
            // directly rather than waiting on a receiver.
            Phone.state(levelAndIcon[0]);
            fragment.setBatteryLevel();
            assertEquals("level " + levelAndIcon[0], levelAndIcon[1],
                    shadowOf(fragment.battery.getDrawable()).getCreatedFromResId());
            assertEquals(levelAndIcon[0] + "%", fragment.batteryP.getText().toString());
        }
        // An unknown level counts as half full.
        Phone.state(-1);
        // Hence -1 shows 50% and the 75 icon, since 50 is the lowest level of that band.
        fragment.setBatteryLevel();
        assertEquals(R.drawable.kg_slider_bat_75, shadowOf(fragment.battery.getDrawable()).getCreatedFromResId());
        assertEquals("50%", fragment.batteryP.getText().toString());
    }

    @Test
    public void swipingOpenVibratesAndUnlocks() {
        // Vibration is expected only while this preference is on.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("vibrate", true).commit();
        Activity activity = Phone.lockScreen();
        SwipeLayout swipe = (SwipeLayout) activity.findViewById(R.id.sample);
        long t = SystemClock.uptimeMillis();
        // A vertical drag at x = 100 from y = 20 down to y = 380 in 40-pixel steps, with event
        // times 40 ms apart, far enough for the surface to open.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 380; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 380, 0));
        // The frames that settle the released surface.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        swipe.computeScroll();
        // An open swipe both finishes the lock screen and buzzes for 50 ms.
        assertTrue(activity.isFinishing());
        assertEquals(50, shadowOf((Vibrator) Phone.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void tappingTheNotificationOpensItsApp() {
        // Installed with a launcher activity so the notification's package resolves to something
        // that can be started.
        Phone.install("com.example.mail", "Mail");
        Activity activity = Phone.lockScreen();
        Phone.post("com.example.mail", "New mail", "From Ann");
        // A tap on the collapsed notification starts its app's launch intent and closes the lock
        // screen.
        activity.findViewById(R.id.notification_unexpanded).performClick();
        assertEquals("com.example.mail", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSecondPageOpensTheChosenApp() {
        Phone.install("com.example.camera", "Camera");
        Phone.app().getSharedPreferences("zaldavan.testswipe", Context.MODE_PRIVATE).edit()
                .putString("CameraPac", "com.example.camera").commit();
        Activity activity = Phone.lockScreen();
        ((ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).setCurrentItem(1);
        assertEquals("com.example.camera", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsPostedNotificationUnlessPrivateOrOff() {
        Activity activity = Phone.lockScreen();
        Phone.post("com.example.mail", "New mail", "From Ann");
        assertEquals("New mail", text(activity, R.id.title));
        assertEquals("From Ann", text(activity, R.id.desc));

        // Preferences carry over between the three lock screens: privatePref hides the text but
        // keeps the title.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("privatePref", true).commit();
        activity = Phone.lockScreen();
        Phone.post("com.example.mail", "New mail", "From Ann");
        assertEquals("New mail", text(activity, R.id.title));
        assertEquals("", text(activity, R.id.desc));

        // privatePref is still on, but notifications set to false hides the title too.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("notifications", false).commit();
        activity = Phone.lockScreen();
        Phone.post("com.example.mail", "New mail", "From Ann");
        assertEquals("", text(activity, R.id.title));
    }

    @Test
    public void startListsNotificationsAlreadyThere() {
        // Added before the lock screen opens and never posted, so it can show only if the
        // notifications already present are fetched when the lock screen starts.
        shadowOf(Phone.service).addActiveNotification(Phone.notification("com.example.chat", "Hi", "From Bo"));
        Activity activity = Phone.lockScreen();
        assertEquals("Hi", text(activity, R.id.title));
        // The shown notification's package is also kept in PageViewActivity's static pac.
        assertEquals("com.example.chat", PageViewActivity.pac);
    }

    @Test
    public void musicPanelShowsThePlayerAndControlsIt() {
        // The controller's shadow sets the player's state and records the keys it receives: paused
        // at 0 ms, able to seek and toggle, with a 200000 ms track.
        MediaController player = new MediaSession(Phone.app(), "player").getController();
        ShadowMediaController playerShadow = Shadow.extract(player);
        playerShadow.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1)
                .setActions(PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_PLAY_PAUSE).build());
        playerShadow.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer").putString(MediaMetadata.METADATA_KEY_ALBUM, "Album")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200000).build());
        // Registered with the session manager before the lock screen opens, so the panel has a
        // player from the start.
        shadowOf((MediaSessionManager) Phone.app().getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        Phone.state(42);
        // Kept as a controller, rather than opened through Phone.lockScreen, so the test can pause
        // and resume the activity later; hence Phone.state is called by hand.
        ActivityController<PageViewActivity> lockScreen = Robolectric.buildActivity(PageViewActivity.class).setup();
        Activity activity = lockScreen.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.music).getVisibility());
        assertEquals("Song", text(activity, R.id.title_text));
        assertEquals("Singer", text(activity, R.id.artist_text));
        assertEquals("Album", text(activity, R.id.album_text));
        for (int button : new int[] {R.id.play_pause_button, R.id.next_button, R.id.prev_button}) {
            activity.findViewById(button).performClick();
        }
        // Each press arrives twice, down then up, as NLService.sendKey sends them; play_pause
        // sends PLAY because the player is paused.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS), playerShadow.keys);

        SeekBar scrubber = activity.findViewById(R.id.track_scrubber);
        scrubber.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Multiplied in long before dividing: progress / max in int arithmetic would be 0 for any
        // progress short of the end.
        assertEquals(200000L * scrubber.getProgress() / scrubber.getMax(),
                shadowOf(player.getTransportControls()).getSeekToPositionMs());

        // The scrubber follows the playing track, but not while the lock screen is paused.
        play(playerShadow, 50000);
        // 50000 of 200000 ms is a quarter of the track, giving progress 25.
        assertEquals(25, scrubber.getProgress());
        lockScreen.pause();
        // Pausing removes the pending position updates, so none is left queued on the handler.
        assertFalse(Phone.myFragment(activity).mHandler.hasMessagesOrCallbacks());
        // Changed while paused and without the callback, so the next value can come only from a
        // fresh read at resume.
        playerShadow.setPlaybackState(playing(100000));
        lockScreen.resume();
        Phone.idle();
        // 100000 of 200000 ms gives 50.
        assertEquals(50, scrubber.getProgress());

        // A live stream has no duration.
        playerShadow.executeOnMetadataChanged(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Radio")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 0).build());
        // With a duration of 0 the panel must still take the new title.
        play(playerShadow, 0);
        assertEquals("Radio", text(activity, R.id.title_text));
    }

    /**
     * A playing state at the given position and normal speed, allowing only seeking.
     */
    static PlaybackState playing(long position) {
        return new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, position, 1)
                .setActions(PlaybackState.ACTION_SEEK_TO).build();
    }

    /**
     * Sets the state for later reads and fires the callback, then lets a second of queued updates
     * run so the scrubber moves.
     */
    static void play(ShadowMediaController player, long position) {
        player.setPlaybackState(playing(position));
        player.executeOnPlaybackStateChanged(playing(position));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
