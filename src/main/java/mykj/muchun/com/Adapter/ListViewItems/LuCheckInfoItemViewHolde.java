/*
 * Binds one check-record row. The constructor looks up every child view once and fills the four
 * title labels from string resources with a trailing colon. It leaves the date, preview image and
 * detail fields for the adapter to fill on each bind. setSelectMode is called afterwards to strip
 * the detail and arrow views when the list is used for picking.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuCheckInfoItemViewHolde {

	/**
	 * Kept so setSelectMode can look up further child views after construction.
	 */
	public View convertView;

	public TextView datetimeTextView;
	public ImageView previewImageView;

	public TextView medicineTitleTextView;
	public TextView medicineDetailTextView;

	public TextView doctorTitleTextView;
	public TextView doctorDetailTextView;

	public TextView resultTitleTextView;
	public TextView resultDetailTextView;

	public TextView suggestTitleTextView;
	public TextView suggestDetailTextView;
	
	public LuCheckInfoItemViewHolde(Context context, View view) {
		convertView = view;
		previewImageView = (ImageView)convertView.findViewById(R.id.preview_imageview);
		datetimeTextView = (TextView)convertView.findViewById(R.id.datetime_textview);

		medicineTitleTextView = (TextView)convertView.findViewById(R.id.title_medicine_textview);
		// Titles are set once here because they are the same for every record; only the detail
		// views change when a row is reused.
		medicineTitleTextView.setText(context.getString(R.string.check_medicine) + ":");

		resultTitleTextView = (TextView)convertView.findViewById(R.id.title_result_textview);
		resultTitleTextView.setText(context.getString(R.string.check_result) + ":");

		doctorTitleTextView = (TextView)convertView.findViewById(R.id.title_doctor_textview);
		doctorTitleTextView.setText(context.getString(R.string.check_doctor) + ":");

		suggestTitleTextView = (TextView)convertView.findViewById(R.id.title_suggest_textview);
		suggestTitleTextView.setText(context.getString(R.string.check_suggest) + ":");
			
		medicineDetailTextView = (TextView)convertView.findViewById(R.id.detail_medicine_textview);
		resultDetailTextView = (TextView)convertView.findViewById(R.id.detail_result_textview);
		doctorDetailTextView = (TextView)convertView.findViewById(R.id.detail_doctor_textview);
		suggestDetailTextView = (TextView)convertView.findViewById(R.id.detail_suggest_textview);
	}

	public void setSelectMode(boolean isSelectMode) {
		// Only ever hides. A false argument leaves both views as the row last had them.
		if(isSelectMode) {
			convertView.findViewById(R.id.detail_textview).setVisibility(View.GONE);
			convertView.findViewById(R.id.arrow_imageview).setVisibility(View.GONE);
		}
	}
}
