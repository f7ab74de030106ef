/*
 * Compound button that shows a title and an icon on either the left or the right, inflated from
 * its own layout in every constructor. It starts in mode 1, with only the left icon visible.
 * setEnabled tints the title and both icons with the theme color or the disabled color.
 * setImageResource records two image resources and displays the first in the left icon.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mykj.muchun.com.R;

public class LuLinearLayoutButton extends LuBasicView {

    private Context m_context = null;
    private TextView mTitleTextView = null;
    private ImageView mLeftImageView = null;
    private ImageView mRightImageView = null;

    public LuLinearLayoutButton(Context context) {
        super(context);
        Init(context);
    }

    public LuLinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuLinearLayoutButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context){
        m_context = context;
        LayoutInflater.from(context).inflate(R.layout.view_lu_linearlayout_button, this, true);
        mTitleTextView = findViewById(R.id.title_textview);
        mLeftImageView  = findViewById(R.id.left_imageview);
        mRightImageView = findViewById(R.id.right_imageview);
        // Mode 1 is the default, so a new button shows only its left icon.
        setContentMode(1);
    }

    /**
     * Mode 1 shows the left icon; any other value shows the right icon instead. Exactly one of the
     * two icons is visible after each call.
     */
    public void setContentMode(int mode){
        if (mode==1) {
            mRightImageView.setVisibility(GONE);
            mLeftImageView.setVisibility(VISIBLE);
        }
        else {
            mRightImageView.setVisibility(VISIBLE);
            mLeftImageView.setVisibility(GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Both icons are tinted, including the hidden one, so switching modes later keeps the
        // color matching the enabled state.
        int colors = enabled? ContextCompat.getColor(m_context, R.color.theamColor):ContextCompat.getColor(m_context, R.color.disableStateColor);
        mTitleTextView.setTextColor(colors);
        mLeftImageView.setColorFilter(colors);
        mRightImageView.setColorFilter(colors);
    }

    private int mNormalResid = 0,mDisableResid = 0;

    public void setTitleText(int resid){
        mTitleTextView.setText(resid);
    }

    /**
     * Only the left icon receives the normal image; the right icon's image is not set here.
     */
    public void setImageResource(int normalResid,int disableResid) {
        mNormalResid = normalResid;
        mDisableResid = disableResid;
        mLeftImageView.setImageResource(mNormalResid);
    }
}
