/*
 * Caches the views of a title-and-detail row that can also show an icon, an arrow and a bottom
 * divider. The constructor hides the icon, so it appears only after the adapter makes it visible
 * again.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuGeneralItemViewHolde {

	public TextView titleTextView;
	public TextView detailTextView;
	public ImageView iconImageView;
	public ImageView arrowImageView;
	public View bottomLine;
	
	public LuGeneralItemViewHolde(View convertView) {
		titleTextView = (TextView)convertView.findViewById(R.id.title_textview);
		detailTextView = (TextView)convertView.findViewById(R.id.detail_textview);
		
		iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
		// Every new holder starts with the icon GONE. Callers that want it must set VISIBLE after
		// construction.
		iconImageView.setVisibility(View.GONE);
		
		bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
		arrowImageView = (ImageView) convertView.findViewById(R.id.arrow_imageview);
	}
	
	public void showBottomLint(boolean isShow) {
		bottomLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
