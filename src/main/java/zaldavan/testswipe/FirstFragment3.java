/*
 * Shows a page whose button posts a sample notification and then opens PageViewActivity. onCreate
 * runs before onCreateView in the fragment lifecycle, so pendingIntent is already built when the
 * button can be pressed. Tapping the notification opens the prefs activity through that
 * PendingIntent.
 */
package zaldavan.testswipe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class FirstFragment3 extends Fragment {

	/**
	 * Arguments key under which newInstance stores the message and onCreateView reads it.
	 */
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	PendingIntent pendingIntent;
	PendingIntent pendingIntent2;

	/**
	 * Passing the message through setArguments instead of a constructor lets it survive when the
	 * system recreates the fragment.
	 */
	public static final FirstFragment3 newInstance(String message) {
		FirstFragment3 f = new FirstFragment3();
		Bundle bdl = new Bundle(1);
		bdl.putString(EXTRA_MESSAGE, message);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String message = getArguments().getString(EXTRA_MESSAGE);
		View v = inflater
				.inflate(R.layout.fragment_first_fragment3, container, false);

		Button openSettings = (Button) v.findViewById(R.id.securityButton);
		openSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				NotificationManager nManager = (NotificationManager) getActivity()
						.getSystemService(getActivity().NOTIFICATION_SERVICE);
				Notification.Builder ncomp = new Notification.Builder(
						getActivity());
				ncomp.setContentTitle("This is an example notification");
				ncomp.setContentText("Click me to open settings");
				ncomp.setTicker("Click me to open settings");
				ncomp.setSmallIcon(R.drawable.ic_launcher);
				ncomp.setContentIntent(pendingIntent);
				ncomp.setAutoCancel(true);
				// Casting the millisecond clock to int gives a different ID for each tap a
				// millisecond apart, so every tap posts a separate notification rather than
				// replacing the last one.
				nManager.notify((int) System.currentTimeMillis(),
						ncomp.build());

				Intent intent = new Intent(getActivity(), PageViewActivity.class);
				startActivity(intent);
			}
		});

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(getActivity(), prefs.class);
		// A time-based action makes the intent differ from ones built at other moments, so
		// PendingIntent matching does not treat them as the same intent.
		intent.setAction(Long.toString(System.currentTimeMillis()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and creates a new one
		// with this intent.
		pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Intent buyIntent = new Intent(getActivity(), buy.class);
		buyIntent.setAction(Long.toString(System.currentTimeMillis()));
		buyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		pendingIntent2 = PendingIntent.getActivity(getActivity(), 0, buyIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

}
