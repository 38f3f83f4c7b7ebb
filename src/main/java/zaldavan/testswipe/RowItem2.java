/*
 * A plain holder of one row's values, set once in the constructor; NotificationAdapter2 shows
 * icon, title and desc, and getPac gives the package to act on.
 */
package zaldavan.testswipe;

import android.graphics.drawable.Drawable;

/**
 * One row of ChooseCamera's list: an app's icon, label (title) and package (desc).
 */
public class RowItem2 {
	private Drawable icon;
	private String title;
	private String desc;
	private String pac;

	public RowItem2(Drawable icon, String title, String desc, String time, String pac, int id,
			String tag) {
		this.icon = icon;
		this.title = title;
		this.desc = desc;
		this.pac = pac;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getPac() {
		return pac;
	}
}
