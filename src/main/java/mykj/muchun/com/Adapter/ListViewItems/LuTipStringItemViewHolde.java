/*
 * Caches the single text view of a tip row so an adapter can set its text when the row is reused.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.view.View;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuTipStringItemViewHolde {

	public TextView titleTextView;
	
	public LuTipStringItemViewHolde(View view) {
		titleTextView = (TextView)view.findViewById(R.id.title_textview);
	}
}
