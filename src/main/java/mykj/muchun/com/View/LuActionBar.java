/*
 * A title bar view that switches between a normal layout (back button, title, optional expand
 * arrow, right icon or text button) and an edit layout (cancel, title, select-all button). It
 * inflates its layout into itself and wires each button to a method that forwards the tap to a
 * LuActionBarCallback. A tap never changes the bar's own mode: the callback owner decides, then
 * calls setEdit or setSelectAll to update the bar. The isEdit and isSelectall flags mirror what is
 * shown, and leaving edit mode always resets select-all.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mykj.muchun.com.R;

public class LuActionBar extends FrameLayout {

    /**
     * Kept from construction so setSelectAll and setWhiteBackground can resolve strings and
     * colors.
     */
    private Context m_context = null;

    /**
     * Starts empty, so Init writes an empty title into both title views until setTitle is called.
     */
    private String mTitle = "";

    /**
     * Receives every button tap. It is null until setInterface, and each action method checks for
     * null, so taps before then are ignored.
     */
    private LuActionBarCallback mInterface = null;

    private View mNormalNavigateView = null;

    private ImageButton mBackBtn = null;

    private ImageButton mEditBtn = null;

    private Button mRightTextBtn = null;

    public TextView mNormalTitleView = null;

    private ImageView mExpandImgView = null;

    private View mEditlNavigateView = null;

    private Button mCancelBtn = null;

    private Button mSelectBtn = null;

    private TextView mEditTitleView = null;

    private boolean isEdit = false;

    /**
     * Mirrors the select button label; selectBtnAction reads it to ask for the opposite state.
     */
    private boolean isSelectall = false;
    /**
     * Image ids that enableEdit uses for the icon edit button; both are 0 until
     * setNormalRightBtnSrc stores real ids.
     */
    private int mRightNormalSrc = 0;
    private int mRightDisableSrc = 0;

    public LuActionBar(Context context) {
        super(context);
        Init(context);
    }

    public LuActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context)
    {
        this.m_context = context;

        // Attaching to this view (third argument true) places the layout's views inside the bar,
        // which is why findViewById on this works right after.
        LayoutInflater.from(context).inflate(R.layout.view_lu_action_bar, this, true);

        mNormalNavigateView = findViewById(R.id.normal_title_layout);
        mBackBtn = findViewById(R.id.back_button);
        mEditBtn = findViewById(R.id.edit_button);
        mRightTextBtn = findViewById(R.id.right_text_button);

        mNormalTitleView = findViewById(R.id.title_textview);
        mExpandImgView = findViewById(R.id.expand_imageview);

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
        // The text variant of the right button sends the same request as the icon edit button, so
        // either one can start edit mode.
        mRightTextBtn.setOnClickListener(new OnClickListener() {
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

        // mTitle is never null at this point, so this always pushes the initial empty title.
        if (mTitle != null)
        {
            setTitle(mTitle);
        }

        // Starts in normal mode, which also sets the select button label to the select-all string.
        setEdit(false);
    }

    /**
     * Both layouts share one title, so switching modes keeps the same title text.
     */
    public void setTitle(String title)
    {
        this.mTitle = title;

        if (mNormalTitleView != null)
        {
            mNormalTitleView.setText(title);
            mEditTitleView.setText(title);
        }
    }

    /**
     * Gives the whole normal title area and the expand arrow the same listener and reveals the
     * arrow, which otherwise keeps its layout-defined visibility.
     */
    public void setExpandOnclickListener(OnClickListener listener)
    {
        mNormalNavigateView.setOnClickListener(listener);
        mExpandImgView.setOnClickListener(listener);
        mExpandImgView.setVisibility(VISIBLE);
    }

    /**
     * Showing the icon button hides the text button, so only one right control appears; hiding the
     * icon leaves the text button as it was.
     */
    public void showNormalRightBtn(boolean isShow)
    {
        if(isShow)
            mRightTextBtn.setVisibility(GONE);
        mEditBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showNormalLeftBtn(boolean isShow)
    {
        mBackBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Swaps the icon between the stored normal and disabled ids along with the enabled state; with
     * the one-argument setter both ids are the same, so only clickability changes.
     */
    public void enableEdit(boolean enable)
    {
        mEditBtn.setEnabled(enable);
        mEditBtn.setImageResource(enable ? mRightNormalSrc : mRightDisableSrc);
    }

    public void setNormalRightBtnSrc(int normalSrcID, int disableSrcID)
    {
        mRightDisableSrc = disableSrcID;
        mRightNormalSrc = normalSrcID;

        mEditBtn.setImageResource(normalSrcID);
        showNormalRightBtn(true);
    }

    public void setNormalRightBtnSrc(int srcID)
    {
        setNormalRightBtnSrc(srcID, srcID);
    }

    /**
     * Switches the right side to a text button and hides the icon button.
     */
    public void setNormalRightBtnText(String text){
        mEditBtn.setVisibility(GONE);
        mRightTextBtn.setVisibility(VISIBLE);
        mRightTextBtn.setText(text);
    }

    public void setEditRightBtnText(String text)
    {
        mSelectBtn.setText(text);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only one of the two layouts is visible at a time. Example: setEdit(true) hides the normal
     * layout and shows the edit one; setEdit(false) reverses that and calls setSelectAll(false).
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
     * Stores the state and sets the label to the action the next tap would take: when all items
     * are selected, the label offers un-select.
     */
    public void setSelectAll(boolean selectall) {
        isSelectall = selectall;
        if (selectall)
            mSelectBtn.setText(m_context.getString(R.string.lu_album_un_select_all));
        else
            mSelectBtn.setText(m_context.getString(R.string.lu_album_select_all));
    }

    public void setInterface(LuActionBarCallback anInterface) {
        mInterface = anInterface;
    }

    public void backBtnAction(View view)
    {
        if (mInterface != null)
        {
            mInterface.willReturnBack();
        }
    }

    /**
     * Only asks the callback to enter edit mode; the bar stays as it is until setEdit(true) is
     * called.
     */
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
     * Requests the opposite of the current state without changing it. Example: with isSelectall
     * false the callback gets true, and the label changes only once setSelectAll(true) is called.
     */
    public void selectBtnAction(View view)
    {
        if (mInterface != null)
        {
            mInterface.willSelectAll(!isSelectall);
        }
    }

    /**
     * Recolors the bar background, the normal title text and the back icon tint; the edit layout
     * colors are left unchanged.
     */
    public void setWhiteBackground() {
        this.setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorWhite));

        mNormalTitleView.setTextColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        mBackBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.generalTextColor));
    }


    /**
     * Implemented by the screen that hosts the bar. Each method is a request, and the implementer
     * updates the bar through setEdit or setSelectAll.
     */
    public interface LuActionBarCallback
    {
        void willReturnBack();
        void willEnterEditMode(boolean edit);
        void willSelectAll(boolean select);
    }
}
