/*
 * Shows a titled, centered modal list of strings and reports the tapped row back with a
 * caller-chosen tag. The Builder creates the dialog and a LuSettingAdapter, and it acts as that
 * adapter's callback for building and binding cells. setDataList turns each string into a
 * centered-text LuSettingItem, createHolder builds a LuCenterTextItemViewHolde for that type, and
 * updateHolder fills it with the string and a divider. Call create before setDataList. Set the tag
 * and interface on the returned dialog before the user taps a row, because the row listener reads
 * both from the dialog at tap time.
 */
package mykj.muchun.com.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mykj.muchun.com.Adapter.ListViewItems.LuCenterTextItemViewHolde;
import mykj.muchun.com.Adapter.LuSettingAdapter;
import mykj.muchun.com.Adapter.LuSettingItem;
import mykj.muchun.com.R;

public class LuChoiseItemDialog extends Dialog  {

    /**
     * Receives the dialog's tag along with the row index, so one callback can serve several
     * dialogs.
     */
    public interface LuChoiseItemDialogCallback
    {
        void didSelectItem(int tag,int index);
    }

    private LuChoiseItemDialogCallback mInterface = null;

    public void setInterface(LuChoiseItemDialogCallback callback){

        mInterface = callback;
    }

    /**
     * Echoed unchanged in didSelectItem; it stays 0 unless setTag is called.
     */
    private int tag = 0;
    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Right gravity set here is overridden by Builder.create, which centers the window.
     */
    public LuChoiseItemDialog(Context context) {

        super(context);
        Window dialogWindow = this.getWindow();
        dialogWindow.getAttributes().gravity = Gravity.RIGHT;
    }

    public LuChoiseItemDialog(Context context, int theme) {

        super(context, theme);
        Window dialogWindow = this.getWindow();
        dialogWindow.getAttributes().gravity = Gravity.RIGHT;
    }

    // listview部分
    public static class Builder implements LuSettingAdapter.LuSettingAdapterCallback {
        private Context m_context = null;

        private ListView mListView = null;
        private LuSettingAdapter mListAdapter = null;
        private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
        private List<String> mTextList = new ArrayList<String>();

        private String mTitle="";

        public Builder(Context context) {
            m_context = context;
        }

        public Builder(Context context,String title) {
            m_context = context;
            mTitle = title;
        }

        /**
         * Builds a fresh adapter on each call and registers this Builder as its callback, so the
         * Builder's list and adapter fields belong to the latest dialog.
         */
        public LuChoiseItemDialog create() {

            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LuChoiseItemDialog dialog = new LuChoiseItemDialog(m_context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.view_lu_choise_item_dialog_view, null);

            mListView = (ListView)layout.findViewById(R.id.listview);
            mListAdapter = new LuSettingAdapter(m_context);
            mListAdapter.setInterface(this);
            mListView.setAdapter(mListAdapter);

            ((TextView)layout.findViewById(R.id.title_textview)).setText(mTitle);

            ((TextView) layout
                    .findViewById(R.id.cancel_textview))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel closes without calling the callback, so the owner gets no
                            // selection.
                            dialog.dismiss();
                        }
                    });

            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);

            dialog.setCanceledOnTouchOutside(false);
            // With both flags off, only the cancel label or a row tap closes the dialog.
            dialog.setCancelable(false);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With no callback set, a tap neither reports nor closes, and the dialog stays
                    // open.
                    if(dialog.mInterface!=null)
                    {
                        // position is the row's index in the list given to setDataList; for
                        // example, tapping the third string reports 2.
                        dialog.mInterface.didSelectItem(dialog.tag,position);
                        dialog.dismiss();
                    }
                }
            });

            return dialog;
        }

        public Builder setContentView(View v) {

            return this;
        }

        /**
         * Needs create to have run first, because it pushes the list into the adapter that create
         * builds. The given list is stored as is and read by position in updateHolder, so it must
         * keep the same size as mDataList.
         */
        public void setDataList(List<String> dataList) {

            mTextList = dataList;
            mDataList.clear();
            for(int i=0;i<mTextList.size();i++)
            {
                // The centered-text cell type is the one createHolder matches to build its holder.
                // The text shown comes from mTextList, not from this item.
                LuSettingItem item = new LuSettingItem(LuSettingItem.LuSettingItemType_center_text,String.valueOf(i),true);
                mDataList.add(item);
            }

            mListAdapter.setDataList(mDataList);
        }

        /**
         * Returns a holder only for centered-text items, which is the type of every item
         * setDataList makes; any other type yields null, which updateHolder ignores.
         */
        @Override
        public Object createHolder(int position, View view) {

            LuSettingItem item = mDataList.get(position);
            if(item.celltype==LuSettingItem.LuSettingItemType_center_text)
            {
                return new LuCenterTextItemViewHolde(view);
            }

            return null;
        }

        @Override
        public void updateHolder(int position, Object holder) {
            if(holder==null)
            {
                return;
            }

            LuSettingItem item = mDataList.get(position);
            if(item==null)
            {
                return;
            }

            // The cast relies on createHolder having built this holder type for the row.
            LuCenterTextItemViewHolde textHolder = (LuCenterTextItemViewHolde)holder;

            String text = mTextList.get(position);
            textHolder.titleTextView.setText(text);

            // 底部线显示
            boolean bNeedBlottomLine = false;
            // Every row but the last gets a divider: with three strings, positions 0 and 1 show it
            // and position 2 does not.
            if(item.bHasBottomLine)
            {
                int listSum = mDataList.size();
                if(position<listSum-1)
                {
                    bNeedBlottomLine = true;
                }
            }

            textHolder.showBottomLint(bNeedBlottomLine);
        }
    }
}
