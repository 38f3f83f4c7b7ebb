package zaldavan.testswipe;

import android.app.Activity;

/**
 * Named by FirstFragment3's second PendingIntent, which nothing posts.
 */
public class buy extends Activity {
}
