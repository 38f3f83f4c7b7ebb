/*
 * Sets up the simulated phone the tests run against: battery and wallpaper, the NLService bound as
 * the lock screen expects, installed apps and posted notifications. listener must run before
 * lockScreen, since opening the lock screen binds to the service kept in the static service field,
 * and post hands notifications to that same instance. service is reassigned on each call to
 * listener, so every test gets its own.
 */
package zaldavan.testswipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The phone's part that the app reads, supplied as a phone would. */
class Phone {
    static NLService service;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The battery state and the wallpaper that the lock screen reads. */
    static void state(int batteryLevel) {
        // Sent sticky so a receiver registered later still gets it at once; scale 100 makes the
        // level a percentage, so 42 reads as 42%.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", batteryLevel).putExtra("scale", 100));
        // A new 1×1 blue bitmap on every call, so tests can compare the shown drawable by
        // identity.
        ShadowWallpaperManager.wallpaper = new BitmapDrawable(app().getResources(),
                Bitmap.createBitmap(new int[] {Color.BLUE}, 1, 1, Bitmap.Config.ARGB_8888));
    }

    /** The notification listener, created and bound for the lock screen as the system does. */
    static void listener() {
        service = Robolectric.setupService(NLService.class);
        // With the package set, an equal intent passed to bindService is answered with this
        // component and binder; onBind returns RCBinder because the action matches.
        Intent bind = new Intent("zaldavan.testswipe.BIND_RC_CONTROL_SERVICE").setPackage(app().getPackageName());
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), NLService.class), service.onBind(bind));
    }

    /** Opens the lock screen as FirstFragment3 does, with a battery at 42%. */
    static Activity lockScreen() {
        state(42);
        Activity activity = Robolectric.setupActivity(PageViewActivity.class);
        // Runs queued main-looper work, such as the fragment's commit and the broadcasts that
        // follow.
        idle();
        return activity;
    }

    static MyFragment myFragment(Activity lockScreen) {
        // PageViewActivity adds only MyFragment, so it is the first fragment.
        return (MyFragment) lockScreen.getFragmentManager().getFragments().get(0);
    }

    /** An installed app with a launcher activity and an icon. */
    static void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // A launcher filter on pkg.Main lets getLaunchIntentForPackage resolve to that activity.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
    }

    static StatusBarNotification notification(String pkg, String title, String ticker) {
        Notification n = new Notification.Builder(app()).setContentTitle(title).setTicker(ticker)
                .setSmallIcon(R.drawable.ic_launcher).build();
        // Id 7, tag "tag" and post time 0; the uid, pid and score are 0.
        return new StatusBarNotification(pkg, pkg, 7, "tag", 0, 0, 0, n, Process.myUserHandle(), 0);
    }

    /** The system hands the listener a newly posted notification. */
    static void post(String pkg, String title, String ticker) {
        // Calls the listener directly, as the system would; idle then delivers the broadcast it
        // sends.
        service.onNotificationPosted(notification(pkg, title, ticker));
        idle();
    }
}
