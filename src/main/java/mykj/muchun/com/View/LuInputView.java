/*
 * Inflates the lg_input_view layout into itself and wires its clear button to empty the edit text.
 * setType sets the text and the hint, and getText returns the current text as a String.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import mykj.muchun.com.R;

/**
 * One input field of LuDialog's input dialog: the text, its hint, and a button that clears it.
 */
public class LuInputView extends LinearLayout {
    public enum Type {
        LuInputViewType_text,
    }

    private EditText mEditText = null;

    public LuInputView(Context context) {
        super(context);
        init(context);
    }

    public LuInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true puts the layout's views under this LinearLayout, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.lg_input_view, this, true);
        mEditText = findViewById(R.id.lgInputViewEdit);
        findViewById(R.id.lgInputViewCroImg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text, so the hint shows again.
                mEditText.setText("");
            }
        });
    }

    public void setType(Type type, String text, String hint) {
        // type is not read: every type gets plain text input, and the enum has only that one
        // value.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setText(text);
        mEditText.setHint(hint);
    }

    public String getText() {
        return mEditText.getText().toString();
    }
}
