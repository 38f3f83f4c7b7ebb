/*
 * Builds a two-page ViewPager as the whole screen. Page 0 is a frame holding MyFragment; page 1 is
 * an empty frame, and selecting it launches the app whose package is stored under CameraPac, then
 * closes the lock screen.
 */
package zaldavan.testswipe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The lock screen: MyFragment, and beside it a page that opens the app chosen in ChooseCamera.
 */
public class PageViewActivity extends Activity {
	// The newest notification's package, id and tag, set by MyFragment.
	public static String pac;
	public static int id;
	public static String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager pager = new ViewPager(this);
		setContentView(pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				FrameLayout page = new FrameLayout(PageViewActivity.this);
				// A fragment container needs a nonzero id, hence position + 1: page 0 gets id 1
				// and page 1 gets id 2.
				page.setId(position + 1);
				// Added to the pager before the fragment, so the activity's view tree holds a view
				// with that id when the transaction runs.
				container.addView(page);
				if (position == 0) {
					// MyFragment is a framework Fragment.
					getFragmentManager().beginTransaction()
							.add(page.getId(), MyFragment.newInstance("")).commit();
				}
				return page;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Read at each selection, so a choice made in ChooseCamera takes effect without
				// recreating this activity; with none saved, page 1 just stays blank.
				String app = getSharedPreferences("zaldavan.testswipe", Context.MODE_PRIVATE)
						.getString("CameraPac", null);
				if (position == 1 && app != null) {
					startActivity(getPackageManager().getLaunchIntentForPackage(app));
					finish();
				}
			}
		});
	}
}
