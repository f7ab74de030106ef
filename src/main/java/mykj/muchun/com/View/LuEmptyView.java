/*
 * Compound view for an empty state that shows an image above a text label. Every constructor
 * inflates the layout into this view, looks up both children, and tints the image with the theme
 * color. Callers then set the text, either as a resource or as a string, together with the image
 * through setEmptyInfo. The callback interface declares no methods; setInterface only stores it.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mykj.muchun.com.R;

public class LuEmptyView extends LuBasicView {

    private Context m_context = null;
    private ImageView mImageView = null;
    private TextView  mTextView  = null;

    public LuEmptyView(Context context) {
        super(context);
        Init(context);
    }

    public LuEmptyView(Context context,AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    public interface LuEmptyViewCallback {}
    private LuEmptyViewCallback mInterface = null;
    public  void setInterface(LuEmptyViewCallback callback){
        mInterface = callback;
    }

    /**
     * Must run before setEmptyInfo, which uses the two views looked up here. The tint is applied
     * once, so every image set later is drawn in the theme color.
     */
    private void Init(Context context){
        m_context = context;
        LayoutInflater.from(context).inflate(R.layout.view_lu_empty_view, this, true);
        mImageView = findViewById(R.id.imageview);
        mImageView.setColorFilter(ContextCompat.getColor(m_context, R.color.theamColor));
        mTextView = findViewById(R.id.title_textview);
    }

    public void setEmptyInfo(int textResid,int imageResid){
        mTextView.setText(textResid);
        mImageView.setImageResource(imageResid);
    }

    /**
     * Same as the resource overload, but takes literal text.
     */
    public void setEmptyInfo(String text,int imageResid){
        mTextView.setText(text);
        mImageView.setImageResource(imageResid);
    }
}
