/*
 * Builds a centered modal dialog that collects medicine, result, doctor and suggestion text for a
 * LuCheckInfoModel and saves it. The Builder inflates the layout and wires two buttons. Cancel
 * only notifies the callback and closes. Confirm copies the four fields into the model, writes it
 * through LuLocalFileSQLiteOpenHelper.updateCheckInfo, then notifies and closes. The dialog
 * ignores back presses and outside taps, so the buttons are the only way out, and
 * willDismissDialog runs before either dismiss.
 */
package mykj.muchun.com.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.R;

public class LuCheckResultDialog extends Dialog {

    /**
     * Lets the owner react just before the dialog closes, whether the user saved or cancelled.
     */
    public interface  LuCheckResultDialogCallback
    {
        public void willDismissDialog();
    }

    /**
     * Right gravity set here is replaced by the CENTER gravity that Builder.create applies to the
     * window.
     */
    public LuCheckResultDialog(Context context) {
        super(context);
        Window dialogWindow = this.getWindow();
        dialogWindow.getAttributes().gravity = Gravity.RIGHT;
    }

    public LuCheckResultDialog(Context context, int theme) {
        super(context, theme);
        Window dialogWindow = this.getWindow();
        dialogWindow.getAttributes().gravity = Gravity.RIGHT;
    }

    public static class Builder {
        private Context m_context = null;
        private LuCheckInfoModel checkModel;
        private LuCheckResultDialogCallback mInterface = null;
        private EditText mMedicineEditText = null;
        private EditText mResultEditText = null ;
        private EditText mDoctorEditText = null;
        private EditText mSuggessEditText = null;

        public Builder(Context context) {

            m_context = context;
        }

        /**
         * Confirm writes into the model given here, so use this constructor when the dialog is
         * meant to save; the callback may be null.
         */
        public Builder(Context context, LuCheckInfoModel model, LuCheckResultDialogCallback callback) {
            m_context = context;
            checkModel = model;
            mInterface = callback;
        }

        /**
         * Each call inflates a new layout and rebinds the four EditText fields, so the Builder's
         * field references point at the most recently created dialog.
         */
        public LuCheckResultDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LuCheckResultDialog dialog = new LuCheckResultDialog(m_context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.view_lu_check_result_dialog_view, null);

            mMedicineEditText = (EditText) layout.findViewById(R.id.medicine_edittext);
            mResultEditText = (EditText) layout.findViewById(R.id.result_edittext);
            mDoctorEditText = (EditText) layout.findViewById(R.id.doctor_edittext);
            mSuggessEditText = (EditText) layout.findViewById(R.id.suggess_edittext);

            ((Button) layout.findViewById(R.id.cancel_button))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(mInterface!=null)
                            {
                                mInterface.willDismissDialog();
                            }
                            dialog.dismiss();
                        }
                    });

            ((Button) layout.findViewById(R.id.confirm_button))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fields are not prefilled from the model, so these four
                            // assignments replace its values with whatever was typed, empty
                            // strings included.
                            checkModel.medicine = mMedicineEditText.getText().toString();
                            checkModel.result = mResultEditText.getText().toString();
                            checkModel.doctor = mDoctorEditText.getText().toString();
                            checkModel.suggest = mSuggessEditText.getText().toString();

                            // The update call is made before the callback, so the owner is
                            // notified only after it returns.
                            LuLocalFileSQLiteOpenHelper.getInstance(m_context).updateCheckInfo(checkModel);

                            if(mInterface!=null)
                            {
                                mInterface.willDismissDialog();
                            }
                            dialog.dismiss();
                        }
                    });

            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            // With both flags off, back presses and outside taps do nothing, so every user exit
            // goes through a button and fires the callback.
            dialog.setCanceledOnTouchOutside(false);

            dialog.setCancelable(false);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Centers the window, overriding the RIGHT gravity set in the constructor.
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);

            return dialog;
        }

        public Builder setContentView(View v) {

            return this;
        }

    }

}
