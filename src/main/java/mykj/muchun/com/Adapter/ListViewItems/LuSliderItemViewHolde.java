/*
 * Caches a row holding a title, a seek bar and a bottom divider. The seek bar's range is fixed at
 * 0 to 100 when the holder is built.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuSliderItemViewHolde {

	public TextView titleTextView;
	public SeekBar seekbar;
	public View bottomLine;
	
	public LuSliderItemViewHolde(View convertView) {
		titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
		seekbar = (SeekBar) convertView.findViewById(R.id.seekbar);
		// Progress the adapter supplies is on a 0 to 100 scale. SeekBar clamps larger values, so
		// 150 shows as 100.
		seekbar.setMax(100);
		
		bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
	}
	
	public void showBottomLint(boolean isShow) {
		bottomLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
