/*
 * Relays notifications and music control between the system and the lock screen. Each posted
 * notification becomes a NOTIFICATION_LISTENER_EXAMPLE broadcast built by notificationIntent, and
 * a NOTIFICATION_LISTENER_SERVICE_EXAMPLE broadcast whose command is "list" replays every active
 * notification the same way. Clients that bind with the BIND_RC_CONTROL_SERVICE action get an
 * RCBinder and call the service directly: they set their update listener, register the controller,
 * then send keys or seeks. Every RemoteController callback goes straight to that listener, so
 * setClientUpdateListener has to be called before setRemoteControllerEnabled.
 */
package zaldavan.testswipe;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

/**
 * Hands the lock screen each notification, as a broadcast, and the music player's state and
 * controls, through RCBinder. It is its RemoteController's listener, since the controller looks
 * for the enabled notification listener by that listener's class, and passes each update on.
 */
public class NLService extends NotificationListenerService
		implements RemoteController.OnClientUpdateListener {
	private final IBinder mBinder = new RCBinder();
	private RemoteController mRemoteController;
	/**
	 * Receives every forwarded controller update; null until setClientUpdateListener is called.
	 */
	private RemoteController.OnClientUpdateListener mClientUpdateListener;
	private NLServiceReceiver nlServiceReceiver;

	/**
	 * Returned only for the BIND_RC_CONTROL_SERVICE action; getService hands back the enclosing
	 * service, so a client in the same process calls its methods directly.
	 */
	public class RCBinder extends Binder {
		public NLService getService() {
			return NLService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service is both the context and the listener, so the controller's updates arrive in
		// the onClient methods below.
		mRemoteController = new RemoteController(this, this);
		nlServiceReceiver = new NLServiceReceiver();
		// Registered here and unregistered in onDestroy, so the list command is answered for as
		// long as the service lives.
		registerReceiver(nlServiceReceiver,
				new IntentFilter("zaldavan.testswipe.NOTIFICATION_LISTENER_SERVICE_EXAMPLE"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(nlServiceReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Any other action gets the parent's binder, so the listener role and the control role
		// share one service instance.
		if ("zaldavan.testswipe.BIND_RC_CONTROL_SERVICE".equals(intent.getAction())) {
			return mBinder;
		}
		return super.onBind(intent);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		sendBroadcast(notificationIntent(sbn));
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	/**
	 * Flattens a notification into plain extras; ticker and title may be null and stay null, while
	 * tag and id identify the notification within its package.
	 */
	private Intent notificationIntent(StatusBarNotification sbn) {
		Notification notification = sbn.getNotification();
		Intent i = new Intent("zaldavan.testswipe.NOTIFICATION_LISTENER_EXAMPLE");
		i.putExtra("ticker", text(notification.tickerText));
		i.putExtra("package", sbn.getPackageName());
		i.putExtra("time", sbn.getPostTime());
		i.putExtra("title", text(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		i.putExtra("priority", notification.priority);
		i.putExtra("tag", sbn.getTag());
		i.putExtra("id", sbn.getId());
		return i;
	}

	/**
	 * Turns the CharSequence into a String so the extra holds a plain String; null passes through
	 * untouched.
	 */
	private static String text(CharSequence text) {
		return text == null ? null : text.toString();
	}

	class NLServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other command, or none, is ignored.
			if ("list".equals(intent.getStringExtra("command"))) {
				for (StatusBarNotification sbn : getActiveNotifications()) {
					sendBroadcast(notificationIntent(sbn));
				}
			}
		}
	}

	public void setRemoteControllerEnabled() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).registerRemoteController(mRemoteController);
	}

	public void setRemoteControllerDisabled() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterRemoteController(mRemoteController);
	}

	public void setClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
		mClientUpdateListener = listener;
	}

	public void seekTo(long ms) {
		mRemoteController.seekTo(ms);
	}

	public long getEstimatedPosition() {
		return mRemoteController.getEstimatedMediaPosition();
	}

	public void sendPlayKey() {
		sendKey(KeyEvent.KEYCODE_MEDIA_PLAY);
	}

	public void sendPauseKey() {
		sendKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
	}

	public void sendNextKey() {
		sendKey(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	public void sendPreviousKey() {
		sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	/**
	 * A down then an up, so the player sees one full press: sendPlayKey, for instance, delivers
	 * KEYCODE_MEDIA_PLAY twice, first with ACTION_DOWN.
	 */
	private void sendKey(int keyCode) {
		mRemoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		mRemoteController.sendMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * This and the callbacks below pass their arguments on unchanged.
	 */
	@Override
	public void onClientChange(boolean clearing) {
		mClientUpdateListener.onClientChange(clearing);
	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {
		mClientUpdateListener.onClientPlaybackStateUpdate(state);
	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs,
			float speed) {
		mClientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs,
				speed);
	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {
		mClientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
	}

	@Override
	public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
		mClientUpdateListener.onClientMetadataUpdate(metadataEditor);
	}
}
