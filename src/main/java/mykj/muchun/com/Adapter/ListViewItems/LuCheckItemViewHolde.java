/*
 * Holds a checkable row's views and its checked flag. setChecked keeps the flag and the check
 * mark's visibility in step, and getChecked reads the flag back, not the view.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuCheckItemViewHolde {

	/**
	 * Starts false, while the check mark keeps its layout visibility until setChecked is first
	 * called.
	 */
	private boolean isChecked = false;
	public TextView titleTextView;
	public ImageView checkImageView;
	public View bottomLine;
	
	public LuCheckItemViewHolde(View convertView) {
		titleTextView = (TextView)convertView.findViewById(R.id.title_textview);
		checkImageView = (ImageView) convertView.findViewById(R.id.check_imageview);
		bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
	}
	
	public void setChecked(boolean checked) {
		isChecked = checked;
		checkImageView.setVisibility(checked ? View.VISIBLE : View.GONE);
	}
	
	public boolean getChecked() {
		return isChecked;
	}
	
	public void showBottomLint(boolean isShow) {
		bottomLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
