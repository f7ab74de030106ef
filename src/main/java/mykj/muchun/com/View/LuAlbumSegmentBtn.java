/*
 * One tab of a segmented control: a title text with a bottom line beneath it, inflated into this
 * view. The selected state is drawn as a bold title with the line shown. The enabled state is
 * drawn with the general text color, the disabled state with the disabled color.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mykj.muchun.com.R;

public class LuAlbumSegmentBtn extends LuBasicView {

    private Context m_context = null;
    private TextView mTitleTextView = null;

    private View mLineView = null;

    public LuAlbumSegmentBtn(Context context) {
        super(context);
        Init(context);
    }

    public LuAlbumSegmentBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuAlbumSegmentBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context)
    {
        this.m_context = context;

        // Attaching to this view lets the two child lookups below succeed immediately.
        LayoutInflater.from(context).inflate(R.layout.view_lu_album_segment_btn, this, true);
        mTitleTextView = findViewById(R.id.title_textview);
        mLineView = findViewById(R.id.bottom_line_view);
    }

    /**
     * Selection here only restyles the title and toggles the line; the owner drives it, as
     * setSegmentIndex of the album bar does.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected)
        {
            mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            showBottomLine(true);
        }
        else
        {
            mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            showBottomLine(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Calling super keeps tap handling in step with the color, so a disabled segment both
        // looks dimmed and performs no click.
        super.setEnabled(enabled);
        if (enabled)
        {
            mTitleTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        }
        else
        {
            mTitleTextView.setTextColor(ContextCompat.getColor(m_context, R.color.disableStateColor));
        }
    }

    /**
     * GONE takes the line out of layout rather than only hiding it.
     */
    public void showBottomLine(boolean show)
    {
        mLineView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setTitleText(int stringID)
    {
        mTitleTextView.setText(stringID);
    }

}
