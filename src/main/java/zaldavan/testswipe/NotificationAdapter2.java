/*
 * Binds RowItem2 values to rows of a layout given at construction, which must contain views with
 * the ids icon, title and desc. getView reuses the recycled row when the list offers one and
 * inflates a new one only otherwise.
 */
package zaldavan.testswipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Fills each row of the given layout with a RowItem2's icon, title and desc.
 */
public class NotificationAdapter2 extends ArrayAdapter<RowItem2> {
	private int resource;

	public NotificationAdapter2(Context context, int resource, List<RowItem2> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated without attaching, since the list view adds the row to the parent itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		RowItem2 item = getItem(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.desc)).setText(item.getDesc());
		return convertView;
	}
}
