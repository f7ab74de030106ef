/*
 * Looks up the confirm button of a button row once, so the adapter can configure it without
 * searching the row again.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.view.View;
import android.widget.Button;

import mykj.muchun.com.R;

public class LuCornerButtonItemViewHolde {

	public Button confirmButton;
	
	public LuCornerButtonItemViewHolde(View convertView) {
		confirmButton = (Button)convertView.findViewById(R.id.confirm_button);
	}
	
}
