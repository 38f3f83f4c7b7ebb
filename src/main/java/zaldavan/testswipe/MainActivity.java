/*
 * Puts FirstFragment3 into the window's content view when the activity first starts.
 */
package zaldavan.testswipe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher: shows FirstFragment3's page.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the fragment manager, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, FirstFragment3.newInstance("")).commit();
		}
	}
}
