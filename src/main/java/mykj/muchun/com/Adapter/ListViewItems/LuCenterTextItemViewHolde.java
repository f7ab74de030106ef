/*
 * Caches the title text view and bottom divider of an inflated row, so an adapter can refill a
 * reused row without searching its views again.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.view.View;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuCenterTextItemViewHolde {

	public TextView titleTextView;
	public View bottomLine;
	
	public LuCenterTextItemViewHolde(View convertView) {
		titleTextView = (TextView)convertView.findViewById(R.id.title_textview);
		bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
	}
	
	/**
	 * GONE removes the divider from layout as well as from sight, so the row shrinks by its
	 * height.
	 */
	public void showBottomLint(boolean isShow) {
		bottomLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
