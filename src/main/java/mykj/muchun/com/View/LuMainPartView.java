/*
 * Compound view for a tile with a title, an icon and a clickable text, all inflated into itself.
 * Setters change the title text, the icon resource and whether the title and icon are visible.
 * Taps on the text go through this class's own onClick to a custom listener.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mykj.muchun.com.R;

public class LuMainPartView extends FrameLayout implements View.OnClickListener{
    private Context m_context=null;

    public interface customClickListener {
        void onClick(View v);
    }
    /**
     * This field is public, so it can be assigned directly as well as through
     * setCustomClickListener. While it is null, taps are ignored.
     */
    public customClickListener mOnClickListener;

    public LuMainPartView(Context context) {
        super(context);
        Init(context);
    }

    public LuMainPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuMainPartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private TextView m_titleView;
    private ImageView m_iconImgView;
    private TextView m_clickTextView;
    /**
     * All constructors call this. The text view's click listener is this instance, so clicks pass
     * through onClick below before they reach callers.
     */
    private void Init(Context context)
    {
        m_context = context;
        View mainView = LayoutInflater.from(context).inflate(R.layout.main_part_view, this, true);
        m_titleView = mainView.findViewById(R.id.titleTextView);
        m_iconImgView = mainView.findViewById(R.id.iconImageView);
        m_clickTextView = mainView.findViewById(R.id.clickTextView);
        m_clickTextView.setOnClickListener(this);
    }

    public void setTitle(String title)
    {
        m_titleView.setText(title);
    }
    public void setImage(int imgResid)
    {
        // imgResid must be a drawable resource id, because it goes straight to setImageResource.
        m_iconImgView.setImageResource(imgResid);
    }
    public void setCustomClickListener(customClickListener listener)
    {
        mOnClickListener = listener;
    }

    public void setImageVisible(boolean isImgVisible)
    {
        // GONE is used instead of INVISIBLE, so a hidden icon gives up its space in the layout.
        // The title setter below works the same way.
        m_iconImgView.setVisibility(isImgVisible?VISIBLE:GONE);
    }
    public void setTitleVisible(boolean isTitleVisible)
    {
        m_titleView.setVisibility(isTitleVisible?VISIBLE:GONE);
    }

    @Override
    public void onClick(View v) {
        // The listener receives this whole tile, not the tapped text view, so callers compare
        // against the tile. A tap before setCustomClickListener does nothing.
        if (mOnClickListener != null) mOnClickListener.onClick(this);
    }
}
