/*
 * Wraps a labelled input row whose right-hand button toggles masking of the entered text. The
 * constructor wires the button to call setSecret with the opposite of the stored flag. It then
 * moves the cursor to the end so typing continues after the last character. showRightBtn hides the
 * toggle for ordinary fields, and showBottomLint controls the divider.
 */
package mykj.muchun.com.Adapter.ListViewItems;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuTextEditItemViewHolde {

	/**
	 * Starts false, yet the field keeps the layout's own display until setSecret is first called.
	 */
	private boolean mIsSecret = false;

	public View convertView;
	public ImageView iconImageView;
	public TextView titleTextView;
	public EditText editTextView;
	public ImageButton mRightBtn;
	public View bottomLine;
	
	public LuTextEditItemViewHolde(View view) {
		
		convertView = view;
		iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageview);
		titleTextView = (TextView) convertView.findViewById(R.id.title_textview);
		editTextView = (EditText) convertView.findViewById(R.id.edittext_view);
		bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
		mRightBtn = (ImageButton)view.findViewById(R.id.show_pwd_btn);
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles from the stored flag, not from the field's current transformation, so
				// the two must only change through setSecret.
				setSecret(!mIsSecret);
				CharSequence charSequence = editTextView.getText();
		        // An EditText's text is normally Spannable; the check only guards the cast. For a
		        // six-character entry the cursor lands at index 6.
		        if (charSequence instanceof Spannable) {
		            Spannable spanText = (Spannable) charSequence;
		            Selection.setSelection(spanText, charSequence.length());
		        }
			}
		});
	}

	public void showRightBtn(boolean isShown) {
		mRightBtn.setVisibility(isShown ? View.VISIBLE : View.GONE);
	}

	public void setSecret(boolean isSecret) {
		mIsSecret = isSecret;
		if(isSecret) {
			editTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// The icon is changed together with the transformation method, so the button image
			// always matches the current mode.
			mRightBtn.setImageResource(R.mipmap.login_eye_open);
		}
		else {
			editTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mRightBtn.setImageResource(R.mipmap.login_eye_off);
		}
	}
	
	public void showBottomLint(boolean isShow) {
		bottomLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
}
