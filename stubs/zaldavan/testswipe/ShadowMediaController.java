package zaldavan.testswipe;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a music player, another app: under Robolectric a MediaController is tied to no
 * session, so this one says that it handles media buttons and transport controls, and keeps the
 * media keys sent to it. Its state and metadata are set as on Robolectric's own shadow.
 */
@Implements(MediaController.class)
public class ShadowMediaController extends org.robolectric.shadows.ShadowMediaController {
    public final List<Integer> keys = new ArrayList<Integer>();

    @Implementation
    protected long getFlags() {
        return MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
    }

    /**
     * Always returns true after recording the key code, while the real controller hands the event
     * to its session.
     */
    @Implementation
    protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
        keys.add(keyEvent.getKeyCode());
        return true;
    }
}
