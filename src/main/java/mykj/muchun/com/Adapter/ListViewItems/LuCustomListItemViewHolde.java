/*
 * Caches the name, age, count and date text views of a list row, plus the row itself, so an
 * adapter can rebind recycled rows without repeated lookups.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.view.View;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuCustomListItemViewHolde {
	
	/**
	 * Public reference to the row this holder was built from.
	 */
	public View convertView;
	
	public TextView nameTextView;
	public TextView ageTextView;
	public TextView countTextView;
	public TextView datetimeTextView;
	
	public LuCustomListItemViewHolde(View view) {
		convertView = view;
		nameTextView = (TextView)convertView.findViewById(R.id.name_textview);
		ageTextView = (TextView)convertView.findViewById(R.id.age_textview);
		countTextView = (TextView)convertView.findViewById(R.id.count_textview);
		datetimeTextView = (TextView)convertView.findViewById(R.id.datetime_textview);
	}
}
