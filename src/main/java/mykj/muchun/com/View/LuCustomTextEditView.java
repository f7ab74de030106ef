/*
 * A text field with optional left and right icons and a side button, all from one inflated layout.
 * init binds the EditText, both icons and the button, then hides the button; callers configure
 * icons, hint, text and button through the setters. setSecret switches the field between masked
 * and plain text and swaps the right icon to match. showPwdAction flips that state, so passing a
 * listener that calls it to setRightViewClickedListen turns the right icon into a visibility
 * toggle.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mykj.muchun.com.R;

public class LuCustomTextEditView extends FrameLayout {

    public interface  LuCustomTextEditViewCallback {

    }

    private Context m_context = null;

    private LuCustomTextEditViewCallback mInterface = null;

    private EditText mEditText = null;
    private ImageView mLeftImageView = null;
    private ImageView mRightImageView = null;
    private Button mCodeBtn = null;
    /**
     * Starts false, but no transformation is applied until setSecret runs, so the first
     * showPwdAction masks the text.
     */
    private boolean mIsSecret = false;
    private boolean mIsSSIDMode = false;//wifi ssid编辑模式

    public LuCustomTextEditView(Context context) {

        super(context);

        init(context, null, 0);
    }

    public LuCustomTextEditView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context, attrs, 0);
    }

    public LuCustomTextEditView(Context context, AttributeSet attrs, int defStyle) {

        super(context,attrs,defStyle);

        init(context, attrs, defStyle);
    }

    /**
     * All three constructors end here, so the child views exist before any setter runs; the button
     * stays hidden until showCodeButton(true).
     */
    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        m_context = context;

        LayoutInflater inflater = LayoutInflater.from(m_context);
        View view = inflater.inflate(R.layout.view_lu_config_wifi_textedit, this, true);

        mEditText = (EditText)view.findViewById(R.id.ssid_edittext);
        mLeftImageView = (ImageView)view.findViewById(R.id.lefticon_imageview);
        mRightImageView = (ImageView)view.findViewById(R.id.righticon_imageview);
        mCodeBtn = (Button)view.findViewById(R.id.code_button);
        showCodeButton(false);
    }

    public void setFocous(boolean isFocus)
    {
        if(isFocus){

            mEditText.requestFocus();
        }
        else
        {
            mEditText.clearFocus();
        }
    }

    /**
     * Masked text shows login_eye_open and plain text shows login_eye_off.
     */
    public void setSecret(boolean isSecret) {
        mIsSecret = isSecret;
        if (!isSecret) {
            mEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mRightImageView.setImageResource(R.mipmap.login_eye_off);
        } else {
            mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mRightImageView.setImageResource(R.mipmap.login_eye_open);
        }
        // Places the cursor at the end of the text after the display mode changes.
        CharSequence text = mEditText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    public void setInterface(LuCustomTextEditViewCallback callback){

        mInterface = callback;
    }

    public void setLeftIcon(int resId)
    {
        mLeftImageView.setImageResource(resId);
    }

    public void setRightIcon(int resId)
    {
        mRightImageView.setImageResource(resId);
    }

    public void showLeftIcon(boolean bShow)
    {
        mLeftImageView.setVisibility(bShow?View.VISIBLE:View.GONE);
    }

    public void showRightIcon(boolean bShow)
    {
        mRightImageView.setVisibility(bShow?View.VISIBLE:View.GONE);
    }

    public void showCodeButton(boolean bShow)
    {
        mCodeBtn.setVisibility(bShow?View.VISIBLE:View.GONE);
    }

    public void setCodeButtonClickedListen(OnClickListener clickedlistener)
    {
        mCodeBtn.setOnClickListener(clickedlistener);
    }

    /**
     * Changes the label and the enabled state together in one call.
     */
    public void setCodeButtonText(String title,boolean enable)
    {
        mCodeBtn.setText(title);
        mCodeBtn.setEnabled(enable);
    }

    public void setRightViewClickedListen(OnClickListener clickedlistener)
    {
        mRightImageView.setOnClickListener(clickedlistener);
    }

    /**
     * A null value clears the field instead of being passed on; setHint treats null the same way.
     */
    public void setText(String text)
    {
        if(text==null) {
            mEditText.setText("");
            return;
        }

        mEditText.setText(text);
    }

    public String getText()
    {
        // Returns the typed text as a new String each call.
        return mEditText.getText().toString();
    }

    public void setHint(String text)
    {
        if(text==null) {
            mEditText.setHint("");
            return;
        }

        mEditText.setHint(text);
    }

    /**
     * Flips the stored flag, not the EditText's current transformation, so an earlier setSecret
     * call decides the result.
     */
    public void showPwdAction()
    {
        setSecret(!mIsSecret);
    }
}
