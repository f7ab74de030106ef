/*
 * Holds a row with a title, an optional icon and an image-button switch. setOn stores the state
 * and swaps the button image between the on and off drawables, and getOn returns the stored flag.
 * Clicks are not handled here, so whoever listens on switcherButton must call setOn to change the
 * state.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuSwitcherItemViewHolde {

	/**
	 * Defaults to off, but the button keeps its layout image until setOn is first called.
	 */
	private boolean isOn = false;
	public ImageView iconImageView;
	public TextView titleTextView;
	public ImageButton switcherButton;
	public View bottomLine;
	
	public LuSwitcherItemViewHolde(View convertView) {
		titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
		switcherButton = (ImageButton)convertView.findViewById(R.id.switcher_button);
		iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
		iconImageView.setVisibility(View.GONE);
		bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
	}
	
	public void setOn(boolean on) {
		isOn = on;
		// The drawable is the only visible sign of the state, so it is set in the same call as the
		// flag.
		switcherButton.setImageResource(on == true ? R.mipmap.switcher_kai : R.mipmap.switcher_guan);
	}
	
	public boolean getOn() {
		return isOn;
	}
	
	public void showBottomLint(boolean isShow) {
		bottomLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
