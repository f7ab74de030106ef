/*
 * An album title bar with two modes: a normal layout with back button, edit icon and picture/video
 * segment buttons, and an edit layout with cancel, title and select-all. Taps on any control are
 * forwarded to a LuAlbumActionBarCallback, including the index of the tapped segment. The bar
 * never changes mode, selection or segment on its own, so the owner must call setEdit,
 * setSelectAll or setSegmentIndex to reflect the choice. The picture segment starts selected and
 * the bar starts in normal mode.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mykj.muchun.com.R;

public class LuAlbumActionBar extends FrameLayout {

    private Context m_context = null;

    /**
     * Null until setInterface; every forwarding path checks it, so taps before then do nothing.
     */
    private LuAlbumActionBarCallback mInterface = null;

    private View mNormalNavigateView = null;

    private ImageButton mBackBtn = null;

    private ImageButton mEditBtn = null;

    private LuAlbumSegmentBtn mPictureSegmentBtn = null;
    private LuAlbumSegmentBtn mVideoSegmentBtn = null;

    private View mEditlNavigateView = null;

    private Button mCancelBtn = null;
    private Button mSelectBtn = null;
    private TextView mEditTitleView = null;

    private boolean isEdit = false;
    /**
     * Mirrors the select button label and decides which state selectBtnAction requests.
     */
    private boolean isSelectall = false;

    /**
     * Segment indices passed to the callback and accepted by setSegmentIndex; setSegmentIndex
     * ignores any other value.
     */
    public static final int g_pictureSegmentIndex = 0;
    public static final int g_videoSegmentIndex = 1;

    public LuAlbumActionBar(Context context) {
        super(context);
        Init(context);
    }

    public LuAlbumActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuAlbumActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context)
    {
        this.m_context = context;

        LayoutInflater.from(context).inflate(R.layout.view_lu_album_action_bar, this, true);

        mNormalNavigateView = findViewById(R.id.normal_title_layout);
        mBackBtn = findViewById(R.id.back_button);
        mEditBtn = findViewById(R.id.edit_button);

        mPictureSegmentBtn = findViewById(R.id.picture_segment_btn);
        mPictureSegmentBtn.setTitleText(R.string.lu_album_picture_unit);
        // The initial highlight matches index 0, so a new bar shows pictures as the chosen
        // segment.
        mPictureSegmentBtn.setSelected(true);
        mPictureSegmentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the tap; the highlight moves when the owner calls setSegmentIndex.
                if(mInterface!=null)
                    mInterface.willSelectSegmentIndex(g_pictureSegmentIndex);
            }
        });
        mVideoSegmentBtn = findViewById(R.id.video_segment_btn);
        mVideoSegmentBtn.setTitleText(R.string.lu_album_video_unit);
        mVideoSegmentBtn.setSelected(false);
        mVideoSegmentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface!=null)
                    mInterface.willSelectSegmentIndex(g_videoSegmentIndex);
            }
        });

        mEditlNavigateView = findViewById(R.id.edit_title_layout);
        mCancelBtn = findViewById(R.id.cancel_button);
        mSelectBtn = findViewById(R.id.select_button);
        mEditTitleView = findViewById(R.id.edit_title_textview);

        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnAction(v);
            }
        });

        mEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editBtnAction(v);
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelBtnAction(v);
            }
        });

        mSelectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBtnAction(v);
            }
        });


        // Also resets the select button label through setSelectAll(false).
        setEdit(false);
    }

    public void showNormalRightBtn(boolean isShow)
    {
        mEditBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showNormalLeftBtn(boolean isShow)
    {
        mBackBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Dims the edit icon with a color filter instead of a second image, using the disabled color
     * when the button is not enabled.
     */
    public void enableEdit(boolean enable)
    {
        mEditBtn.setEnabled(enable);
        int fillterColor = (enable ? ContextCompat.getColor(m_context, R.color.generalTextColor) : ContextCompat.getColor(m_context, R.color.disableStateColor));
        mEditBtn.setColorFilter(fillterColor);
    }

    /**
     * Setting an image also makes the edit icon visible.
     */
    public void setNormalRightBtnSrc(int normalSrcID)
    {
        mEditBtn.setImageResource(normalSrcID);
        showNormalRightBtn(true);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Exactly one layout is visible. Returning to normal mode clears select-all, so the next edit
     * session starts unselected.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;

        if (isEdit)
        {
            mNormalNavigateView.setVisibility(GONE);
            mEditlNavigateView.setVisibility(VISIBLE);
        }
        else
        {
            mNormalNavigateView.setVisibility(VISIBLE);
            mEditlNavigateView.setVisibility(GONE);

            setSelectAll(false);
        }
    }

    /**
     * The label names the next action: selectall true shows the un-select string, false shows the
     * select-all string.
     */
    public void setSelectAll(boolean selectall) {
        isSelectall = selectall;
        if (selectall)
            mSelectBtn.setText(m_context.getString(R.string.lu_album_un_select_all));
        else
            mSelectBtn.setText(m_context.getString(R.string.lu_album_select_all));
    }

    /**
     * Sets the select button label directly; a later setSelectAll or setEdit(false) replaces it
     * with one of the select-all strings.
     */
    public void setRightEditBtnText(String text)
    {
        mSelectBtn.setText(text);
    }

    public void setInterface(LuAlbumActionBarCallback anInterface) {
        mInterface = anInterface;
    }

    /**
     * Highlights exactly one segment for index 0 or 1; any other index leaves both segments as
     * they were.
     */
    public void setSegmentIndex(int index)
    {
        if (index == g_pictureSegmentIndex)
        {
            mPictureSegmentBtn.setSelected(true);
            mVideoSegmentBtn.setSelected(false);
        }
        else if (index == g_videoSegmentIndex)
        {
            mPictureSegmentBtn.setSelected(false);
            mVideoSegmentBtn.setSelected(true);
        }
    }

    /**
     * Enables or disables both segments together, which LuAlbumSegmentBtn shows by changing its
     * title color; the edit and back buttons are not affected.
     */
    public void setEnable(boolean enable)
    {
        mPictureSegmentBtn.setEnabled(enable);
        mVideoSegmentBtn.setEnabled(enable);
    }

    public void backBtnAction(View view)
    {
        if (mInterface != null)
        {
            mInterface.willReturnBack();
        }
    }

    public void editBtnAction(View view)
    {
        if (mInterface != null)
        {
            mInterface.willEnterEditMode(true);
        }
    }

    public void cancelBtnAction(View view)
    {
        if (mInterface != null)
        {
            mInterface.willEnterEditMode(false);
        }
    }

    /**
     * Requests the opposite of isSelectall without changing it; the label updates only after the
     * owner calls setSelectAll.
     */
    public void selectBtnAction(View view)
    {
        if (mInterface != null)
        {
            mInterface.willSelectAll(!isSelectall);
        }
    }


    /**
     * Requests sent by the bar; willSelectSegmentIndex receives g_pictureSegmentIndex or
     * g_videoSegmentIndex.
     */
    public interface LuAlbumActionBarCallback
    {
        void willReturnBack();
        void willEnterEditMode(boolean edit);
        void willSelectAll(boolean select);
        void willSelectSegmentIndex(int index);
    }
}
