/*
 * Drives a swipe-away screen that shows the wallpaper under a blurred copy, the date, a clock, the
 * battery level, the latest notification and media controls for the active player. onResume
 * registers a NotificationReceiver and binds to NLService. Once bound, the fragment gives the
 * service its RemoteController listener, which pushes playback state, position and metadata back
 * into the music views, while the buttons and seek bar send keys and seeks to the service. Every
 * service call is guarded by mBound, which onPause clears after unbinding. Dragging the
 * SwipeLayout down fades the blurred layer, and opening it fully finishes the host activity.
 */
package zaldavan.testswipe;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DigitalClock;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyFragment extends Fragment {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    TextView dateView;
    DigitalClock clock;
    protected ImageButton mPrevButton;
    protected ImageButton mPlayPauseButton;
    protected ImageButton mNextButton;
    protected ImageButton mClose;
    /**
     * Set to true only in onServiceConnected and back to false in onPause or
     * onServiceDisconnected; every call on mRCService is guarded by it, because mRCService is
     * assigned only once the binder arrives.
     */
    protected boolean mBound = false;
    protected TextView mTitleText;
    protected TextView mAlbumText;
    protected TextView mArtistText;
    protected ImageView mArtwork;
    protected SeekBar mScrubBar;
    ImageView mainWallpaper;
    ImageView blurredWallpaper;
    TextView batteryP;
    private NotificationReceiver nReceiver;
    TextView txtDesc;
    TextView txtTime;
    TextView txtTitle;
    ImageView imageView;
    ImageView imageView2;
    ImageView battery;
    int tileAlpha;
    int colorTile;
    int colorText;
    RelativeLayout music;
    RelativeLayout tile;
    RelativeLayout notificationView;
    Bitmap wallpaperBitmap;
    Drawable wallpaperDrawable;
    SharedPreferences prefs;
    /**
     * Boxed flags read from the default preferences in onCreateView; NotificationReceiver unboxes
     * them, so they must be set before onResume registers the receiver.
     */
    Boolean notificationsEnabled;
    Boolean privateNotifications;
    protected NLService mRCService;
    protected Vibrator vibrator;
    /**
     * Main-thread handler that carries the once-a-second mUpdateSeekBar loop; every path stops
     * that loop by calling removeCallbacks on it.
     */
    protected Handler mHandler = new Handler();
    /**
     * Kept current by the client update listener and read by the play/pause button to choose
     * between a pause key and a play key.
     */
    protected boolean mIsPlaying = false;
    protected long mSongDuration = 1; // can't divide by 0
    protected String listenerClassName = "RemoteController.OnClientUpdateListener";
    public static final String START_REMOTE_CONTROLLER_ACTION =
            "zaldavan.testswipe.START_REMOTE_CONTROLLER";

    /**
     * Receives RemoteController callbacks once onServiceConnected has passed it to NLService, and
     * mirrors them into the scrub bar, the play/pause icon and the track text.
     */
    public RemoteController.OnClientUpdateListener mClientUpdateListener
            = new RemoteController.OnClientUpdateListener () {
        // Remembered from the latest transport-flag update, so the playback-state callbacks start
        // seek bar polling only when the player reports position updates.
        private boolean mScrubbingSupported = false;

        private boolean isScrubbingSupported(int transportFlags) {
            // Scrubbing counts as supported exactly when the FLAG_KEY_MEDIA_POSITION_UPDATE bit is
            // set in the player's transport flags.
            return ((transportFlags & RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE) != 0);
        }

        @Override
        public void onClientTransportControlUpdate(int transportControlFlags) {
            mScrubbingSupported = isScrubbingSupported(transportControlFlags);
            // Enabling the bar also starts polling; disabling it removes pending polls so the bar
            // stops moving.
            if (mScrubbingSupported) {
                mScrubBar.setEnabled(true);
                mHandler.post(mUpdateSeekBar);
            } else {
                mScrubBar.setEnabled(false);
                mHandler.removeCallbacks(mUpdateSeekBar);
            }
        }

        @Override
        public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
                                                long currentPosMs, float speed) {
            // Only PLAYSTATE_PLAYING counts as playing; error, paused, stopped and any other state
            // fall to the default branch, which stops polling and shows the play icon.
            switch (state) {
                case RemoteControlClient.PLAYSTATE_PLAYING:
                    if (mScrubbingSupported) {
                        mHandler.post(mUpdateSeekBar);
                    }
                    mIsPlaying = true;
                    mPlayPauseButton.setImageResource(
                            android.R.drawable.ic_media_pause);
                    break;
                case RemoteControlClient.PLAYSTATE_ERROR:
                case RemoteControlClient.PLAYSTATE_PAUSED:
                case RemoteControlClient.PLAYSTATE_STOPPED:
                default:
                    mHandler.removeCallbacks(mUpdateSeekBar);
                    mIsPlaying = false;
                    mPlayPauseButton.setImageResource(
                            android.R.drawable.ic_media_play);
            }
            // Maps the reported position onto the bar's range: with a max of 100, a position of
            // 30000 ms and a duration of 120000 ms, the progress is 100 * 30000 / 120000 = 25. The
            // product is computed in long arithmetic because currentPosMs is a long.
            mScrubBar.setProgress((int) (mScrubBar.getMax() * currentPosMs / mSongDuration));
        }

        @Override
        public void onClientPlaybackStateUpdate(int state) {
            // Same as above, but without position information.
            switch (state) {
                case RemoteControlClient.PLAYSTATE_PLAYING:
                    if (mScrubbingSupported) {
                        mHandler.post(mUpdateSeekBar);
                    }
                    mIsPlaying = true;
                    mPlayPauseButton.setImageResource(
                            android.R.drawable.ic_media_pause);
                    break;
                case RemoteControlClient.PLAYSTATE_ERROR:
                case RemoteControlClient.PLAYSTATE_PAUSED:
                case RemoteControlClient.PLAYSTATE_STOPPED:
                default:
                    mHandler.removeCallbacks(mUpdateSeekBar);
                    mIsPlaying = false;
                    mPlayPauseButton.setImageResource(
                            android.R.drawable.ic_media_play);
            }
        }

        @Override
        public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
            // Artist falls back to the album artist and then to the unknown string, through the
            // default argument of each nested getString call.
            mArtistText.setText( metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                    metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
                            getString(R.string.unknown))));
            mTitleText.setText( metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                    getString(R.string.unknown)));
            mAlbumText.setText( metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                    getString(R.string.unknown)));
            // A missing duration defaults to 1 and any value below 1 is raised to 1, which keeps
            // the seek bar divisions away from zero.
            mSongDuration = Math.max(1, metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 1));
            // The NullPointerException is swallowed, so a failed artwork lookup leaves the
            // previous image in place and lets the rest of the update finish.
            try {
                mArtwork.setImageBitmap(metadataEditor.getBitmap(
                        RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null));

            } catch (NullPointerException e) {
            }
            // The music panel is shown only while the service is bound and hidden otherwise.
            if (mBound) {
                music.setVisibility(View.VISIBLE);
            }
            if (!mBound) {
                music.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClientChange(boolean clearing) {

        }
    };


    /**
     * Fragment factory: the message travels in the arguments bundle under EXTRA_MESSAGE, so it is
     * kept when the framework re-creates the fragment.
     */
    public static final MyFragment newInstance(String message) {
        MyFragment f = new MyFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, caches the views that the callbacks use, applies the color and
        // transparency preferences, loads the wallpaper, and wires the buttons, seek bar,
        // notification tile and swipe gestures.
        View v = inflater.inflate(R.layout.myfragment_layout, container, false);
        mainWallpaper = (ImageView) v.findViewById(R.id.mainWallpaper2);
        dateView = (TextView) v.findViewById(R.id.dateView2);
        blurredWallpaper = (ImageView) v.findViewById(R.id.blurredWallpaper);
        // The pattern gives the full weekday name, the standalone full month name and the day of
        // month in the default locale; the text is computed once here and is not refreshed while
        // the view lives.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE LLLL d");
        String currentDateandTime = sdf.format(new Date());
        music = (RelativeLayout) v.findViewById(R.id.music);
        tile = (RelativeLayout) v.findViewById(R.id.tileR);
        // The music panel starts hidden; the metadata callback, the play button and a swipe close
        // show it later while the service is bound.
        music.setVisibility(View.GONE);
        notificationView = (RelativeLayout) v.findViewById(R.id.notification_unexpanded);


        // Default preferences hold the appearance and behaviour switches, while prefs, a separate
        // private file, holds the custom wallpaper path read by setCustomWallpaper; prefs must be
        // assigned before that call.
        final SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity().getBaseContext());

        tileAlpha = getPrefs.getInt("tileAlpha", 100);
        prefs = getActivity().getSharedPreferences("zaldavan.testswipe", Context.MODE_PRIVATE);
        if (getPrefs.getBoolean("customWall", false)) {
            setCustomWallpaper();
        } else {
            setWallpaperDefault();
        }
        clock = (DigitalClock) v.findViewById(R.id.clock);

        // Both colors default to 0, which as an ARGB int is fully transparent black.
        colorTile = getPrefs.getInt("calendar_colorkey", 0);
        colorText = getPrefs.getInt("text_colorkey", 0);
        tile.setBackgroundColor(colorTile);
        // The preference is a percentage, so 60 becomes an alpha of 0.6 and the default of 100
        // leaves the tile opaque.
        Float tileAlphaF = (float) tileAlpha / 100;
        tile.setAlpha(tileAlphaF);
        Log.i("tileAlpha", "  " + tileAlphaF + "  " + tileAlpha);

        clock.setTextColor(colorText);
        // Created here but registered only in onResume and unregistered in onPause.
        nReceiver = new NotificationReceiver();

        dateView.setText(currentDateandTime);
        dateView.setTextColor(colorText);
        mPrevButton = (ImageButton) v.findViewById(R.id.prev_button);
        mPlayPauseButton = (ImageButton) v.findViewById(R.id.play_pause_button);
        mNextButton = (ImageButton) v.findViewById(R.id.next_button);
        notificationsEnabled = getPrefs.getBoolean("notifications", true);
        privateNotifications = getPrefs.getBoolean("privatePref", false);


        mTitleText = (TextView) v.findViewById(R.id.title_text);
        mAlbumText = (TextView) v.findViewById(R.id.album_text);
        mArtistText = (TextView) v.findViewById(R.id.artist_text);
        battery = (ImageView) v.findViewById(R.id.battery);
        batteryP = (TextView) v.findViewById(R.id.batteryPercentage);
        // battery and batteryP must be looked up before this call, because it writes to both.
        setBatteryLevel();
        mArtwork = (ImageView) v.findViewById(R.id.album_art);
        mScrubBar = (SeekBar) v.findViewById(R.id.track_scrubber);

        mPrevButton.setOnClickListener(mClickListener);
        mNextButton.setOnClickListener(mClickListener);
        mPlayPauseButton.setOnClickListener(mClickListener);
        // Opens the app whose package the latest notification broadcast stored in
        // PageViewActivity.pac, then finishes the host activity; any exception from the lookup or
        // the launch is swallowed, and the screen stays as it is.
        notificationView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Log.i("Pack name", "" + PageViewActivity.pac);
                            Intent LaunchIntent = getActivity().getPackageManager()
                                    .getLaunchIntentForPackage(PageViewActivity.pac);
                            startActivity(LaunchIntent);
                            getActivity().finish();
                        } catch (Exception e) {
                        }
                    }
                });

        mScrubBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean isUser) {
                if (mBound && isUser) {
                    mRCService.seekTo(mSongDuration * i / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops while the finger is down so timed updates don't pull the thumb
                // away, and it resumes on release.
                mHandler.removeCallbacks(mUpdateSeekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.post(mUpdateSeekBar);
            }
        });
        txtDesc = (TextView) v.findViewById(R.id.desc);
        txtTitle = (TextView) v.findViewById(R.id.title);
        imageView = (ImageView) v.findViewById(R.id.icon);
        imageView2 = (ImageView) v.findViewById(R.id.icon2);
        txtTitle.setTextColor(colorText);
        txtDesc.setTextColor(colorText);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(R.id.sample);
        // The top panel lies under the content and is revealed by dragging down from the top edge.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Top);
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onClose(SwipeLayout layout) {
                // The panel comes back on close only when the service is bound and the title is
                // not the literal text unknown.
                if (mBound && !mTitleText.getText().toString().equals("unknown")) {
                    music.setVisibility(View.VISIBLE);
                    Log.i("mbound", "  " + mBound);
                }

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Any drag movement hides the music panel.
                music.setVisibility(View.GONE);
                if (topOffset > 0) {

                    // The blurred layer fades as the panel is pulled down: a top offset of 100 px
                    // gives alpha 155. From 255 px on the update is skipped, and the alpha keeps
                    // the last positive value set.
                    int alpha = (255 - topOffset);
                    if (alpha > 0) {
                        blurredWallpaper.setImageAlpha(alpha);
                    }


                }


            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // A 50 ms vibration fires first when the vibrate preference is on; then the
                // activity finishes with fade_in as the enter animation.
                if (getPrefs.getBoolean("vibrate", false)) {
                    Log.i("vibrate", "vibrate on open");
                    vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                }
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, 0);


            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }


        });
        setBatteryLevel();
        return v;
    }
    /**
     * Undoes onResume: it unregisters the receiver, disables the remote controller when bound,
     * unbinds, clears mBound and stops polling. unregisterReceiver and unbindService each need the
     * matching call made in onResume, so the two methods must stay paired.
     */
    public void onPause(){
        super.onPause();
        getActivity().unregisterReceiver(nReceiver);
        if (mBound){
            mRCService.setRemoteControllerDisabled();
        }
        getActivity().unbindService(mConnection);
        mBound = false;
        mHandler.removeCallbacks(mUpdateSeekBar);
    }
    public void onResume(){
        super.onResume();
        //register notification listener
        getActivity().registerReceiver(nReceiver,new IntentFilter("zaldavan.testswipe.NOTIFICATION_LISTENER_EXAMPLE"));

        // Setting the package makes the intent explicit, which bindService requires on newer
        // platform versions; the result arrives later in mConnection.onServiceConnected.
        Intent bindIntent = new Intent("zaldavan.testswipe.BIND_RC_CONTROL_SERVICE");
        bindIntent.setPackage(getActivity().getPackageName());
        getActivity().bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
    }
    public void onStart()
    {try{
        // Broadcasts a list command on the listener service action; the catch covers getActivity()
        // returning null.
        Intent intent = new Intent("zaldavan.testswipe.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        intent.putExtra("command","list");
        getActivity().sendBroadcast(intent);}
    catch (NullPointerException e){
        return;
    }
        super.onStart();
    }

    public void setBatteryLevel() {
        // Reads the sticky ACTION_BATTERY_CHANGED intent; passing a null receiver registers
        // nothing and just returns the last broadcast.
        Intent batteryIntent = getActivity()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        // The percentage is level / scale * 100, so a level of 45 on a scale of 100 gives 45.
        Float b = (float) level / scale;
        b = b * 100;
        // Fall back to half when the battery state is unknown
        if (level == -1 || scale == -1) {
            b = 50.0f;
        }
        int bInt = b.intValue();
        battery.setVisibility(View.VISIBLE);
        Log.i("battery", "float" + bInt);
        // Bands: 80 and up shows full, 50 to 79 shows the 75 icon, 25 to 49 the 50 icon, 15 to 24
        // the 25 icon, and below 15 low. The outer tests use the float and the middle two use the
        // truncated int, so 45 picks the 50 icon and the text shows 45%.
        if (b >= 80) {
            battery.setImageResource(R.drawable.kg_slider_bat_full);
        }
        if (bInt >= 50 && bInt < 80) {
            battery.setImageResource(R.drawable.kg_slider_bat_75);
        }
        if (bInt >= 25 && bInt < 50) {
            battery.setImageResource(R.drawable.kg_slider_bat_50);
            Log.i("setBattery", "25-50");
        }
        if (b >= 15 && b < 25) {
            battery.setImageResource(R.drawable.kg_slider_bat_25);
        }
        if (b < 15) {
            battery.setImageResource(R.drawable.kg_slider_bat_low);
        }
        batteryP.setText(b.intValue() + "%");
        batteryP.setTextColor(colorText);
    }

    /**
     * Shows the system wallpaper on the main view with a blurred copy on top at full opacity, and
     * keeps the drawable in wallpaperDrawable for setBlurAlpha.
     */
    private void setWallpaperDefault() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
        wallpaperDrawable = wallpaperManager.getFastDrawable();
        // A null wallpaper drawable makes the conversion throw NullPointerException here; it is
        // swallowed, so the views keep their layout images.
        try {
            mainWallpaper.setImageDrawable(wallpaperDrawable);
            blurredWallpaper.setImageBitmap(blur(drawableToBitmap(wallpaperDrawable)));
        } catch (NullPointerException e) {
        }
        wallpaperBitmap = drawableToBitmap(wallpaperDrawable);
        blurredWallpaper.setVisibility(View.VISIBLE);
        blurredWallpaper.setImageAlpha(255);
    }

    /**
     * Loads the bitmap from the path stored under wallpaperFile in prefs. When decoding yields no
     * bitmap, the image views are left untouched, but the blurred layer is still made visible at
     * full alpha.
     */
    private void setCustomWallpaper() {
        String wallpaperFile = prefs.getString("wallpaperFile", null);
        Log.i("wallpaperFile", "" + wallpaperFile);
        BitmapDrawable ob = new BitmapDrawable(BitmapFactory.decodeFile(wallpaperFile));
        if (ob.getBitmap() != null) {
            mainWallpaper.setImageDrawable(ob);
            blurredWallpaper.setImageBitmap(blur(drawableToBitmap(ob)));
        }
        blurredWallpaper.setVisibility(View.VISIBLE);
        blurredWallpaper.setImageAlpha(255);
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly, so the result shares pixels with the
     * drawable. Any other drawable is drawn once onto a new ARGB_8888 bitmap at its intrinsic
     * size, which must be positive for createBitmap to succeed.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Render any other drawable onto a fresh bitmap
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public Bitmap blur(Bitmap blurTemplate) {
        // Downscales to a fixed 250 x 250 regardless of aspect ratio, which keeps the blur cheap;
        // a radius of 8 lies within the 0 to 25 range that ScriptIntrinsicBlur accepts.
        Bitmap bitmap = Bitmap.createScaledBitmap(blurTemplate, 250, 250, true);
        RenderScript rs = RenderScript.create(getActivity());
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(8f);
        script.setInput(input);
        script.forEach(output);
        // The blurred output overwrites the scaled copy, and all RenderScript objects are
        // destroyed before returning.
        output.copyTo(bitmap);
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
        return bitmap;
    }

    public Bitmap blur2(Bitmap blurTemplate, float blurRadius) {
        // Same pipeline as blur but at 500 x 500 with a caller-chosen radius, which
        // ScriptIntrinsicBlur limits to above 0 and at most 25.
        Bitmap bitmap = Bitmap.createScaledBitmap(blurTemplate, 500, 500, true);
        RenderScript rs = RenderScript.create(getActivity());
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(blurRadius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
        return bitmap;
    }

    /**
     * Expects slideOffset in 0..255 as an image alpha. When mainWallpaper is hidden, it first
     * replaces its image with a blur of wallpaperDrawable, which only setWallpaperDefault assigns.
     */
    private void setBlurAlpha(int slideOffset) {
        if (mainWallpaper.getVisibility() != View.VISIBLE) {
            mainWallpaper.setImageBitmap(blur(drawableToBitmap(wallpaperDrawable)));
        }
        mainWallpaper.setImageAlpha(slideOffset);
    }

    /**
     * Hides the blurred layer and drops its bitmap reference.
     */
    public void clearBlurImage() {
        blurredWallpaper.setVisibility(View.GONE);
        blurredWallpaper.setImageBitmap(null);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on view id; each key is sent only while the service is bound.
            switch (v.getId()) {
                case R.id.next_button:
                    if (mBound) mRCService.sendNextKey();
                    break;
                case R.id.play_pause_button:
                    Log.i("play", "unbound");
                    if (mBound) {
                        music.setVisibility(View.VISIBLE);
                        // mIsPlaying comes from the last playback-state callback, so the key sent
                        // follows the player's reported state.
                        if (mIsPlaying) {
                            Log.i("play", "bound");
                            mRCService.sendPauseKey();

                        } else {
                            mRCService.sendPlayKey();
                        }
                    }
                    if (!mBound){
                        music.setVisibility(View.GONE);
                    }
                    break;
                case R.id.prev_button:
                    if (mBound) mRCService.sendPreviousKey();
                    break;
            }
        }
    };

    /**
     * Polls the service's estimated position every 1000 ms and rescales it the same way the
     * playback callback does. The loop ends on its own once mBound is false, or when
     * removeCallbacks drops the pending post.
     */
    private Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            if (mBound) {
                mScrubBar.setProgress((int)
                        (mRCService.getEstimatedPosition() * mScrubBar.getMax() / mSongDuration));
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast assumes the bound service is NLService in this process, whose binder is an
            // NLService.RCBinder.
            NLService.RCBinder binder = (NLService.RCBinder) service;
            mRCService = binder.getService();
            mRCService.setRemoteControllerEnabled();

            // RemoteController and its listener exist only from API 19 (KITKAT), so older devices
            // bind without receiving callbacks.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mRCService.setClientUpdateListener(mClientUpdateListener);
            }
            // mBound is set only after the service is enabled and the listener attached; polling
            // then restarts if playback was already known to be running with scrubbing enabled.
            mBound = true;
            if (mIsPlaying && mScrubBar.isEnabled()) {
                mHandler.post(mUpdateSeekBar);
            }
        }

        // Called when the service connection is lost; clearing mBound ends the polling loop on its
        // next run and blocks further key sends.
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
    /**
     * Fills the notification tile from broadcasts on the action registered in onResume, and
     * records the package, tag and id in PageViewActivity's static fields; the tile click reads
     * pac back from there.
     */
    class NotificationReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context c, Intent i) {
            // Nothing is read when notifications are disabled in preferences, so the static fields
            // keep their previous values.
            if (i!=null && notificationsEnabled) {
                PageViewActivity.pac = i.getStringExtra("package");
                long time= i.getLongExtra("time", 0);
                String description = i.getStringExtra("ticker");
                String title = i.getStringExtra("title");
                int priority = i.getIntExtra("priority", 0);
                PageViewActivity.tag = i.getStringExtra("tag");
                PageViewActivity.id = i.getIntExtra("id", 0);

                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm a");
                String notificationTime = dateFormat.format(new Date(time));
                txtTitle.setText(title);
                // In private mode only the title changes, and the description keeps whatever it
                // showed before.
                if (!privateNotifications) txtDesc.setText(description);
            }
        }



    }
}
