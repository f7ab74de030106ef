/*
 * Drives a ListView of settings rows whose layout is chosen by each LuSettingItem's celltype.
 * getView inflates a layout for a new view and asks the callback for a holder, which is stored as
 * the view's tag. Every display, new or recycled, is then passed to updateHolder. setDataList
 * copies the given list, so later changes to the caller's list are not seen until it is called
 * again.
 */
package mykj.muchun.com.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import mykj.muchun.com.R;

public class LuSettingAdapter extends BaseAdapter {
    public final String TAG = this.getClass().getName();
    public Context m_context = null;
    private LayoutInflater mInflater = null;
    private final List<LuSettingItem> mDataList = new ArrayList<>();
    private LuSettingAdapterCallback mInterface = null;

    public interface LuSettingAdapterCallback {
        /**
         * Called once per newly inflated row view. The returned object is kept as the view's tag
         * for reuse.
         */
        public Object createHolder(int position, View item);
        /**
         * Called on every getView. The holder may be null if createHolder returned null or no
         * callback was set when the view was inflated.
         */
        public void updateHolder(int position, Object holder);
    }

    public LuSettingAdapter(Context context) {
        super();
        // With a null context mInflater stays null, so rows must not be drawn from this adapter.
        if (context == null)
            return;
        m_context = context;
        mInflater = LayoutInflater.from(m_context);
    }

    @Override
    public int getViewTypeCount() {
        // celltype doubles as the view type, and ListView needs it below this count, so types 0 to
        // 13 fit LuSettingItemType_max.
        return LuSettingItem.LuSettingItemType_max;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= mDataList.size())
            return null;
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        LuSettingItem item = mDataList.get(position);
        return item.celltype;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LuSettingItem item = mDataList.get(position);
        View view = convertView;
        Object holder = null;
        // A recycled convertView always has the same view type as this row, so its stored holder
        // matches the row's celltype.
        if (view == null) {
            // Passing a null parent to inflate means the layout root's own layout parameters are
            // not applied.
            if (item.celltype == LuSettingItem.LuSettingItemType_general)
                view = mInflater.inflate(R.layout.view_lu_general_listview_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_split)
                view = mInflater.inflate(R.layout.view_lu_listview_split_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_righttext)
                view = mInflater.inflate(R.layout.view_lu_right_edittext_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_button)
                view = mInflater.inflate(R.layout.view_lu_corner_button_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_switch)
                view = mInflater.inflate(R.layout.view_lu_switcher_listview_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_check)//选择项
                view = mInflater.inflate(R.layout.view_lu_checker_listview_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_tip)//分组提示语句
                view = mInflater.inflate(R.layout.view_lu_tip_string_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_slider)
                view = mInflater.inflate(R.layout.view_lu_slider_listview_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_center_text)
                view = mInflater.inflate(R.layout.view_lu_center_text_listview_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_custom) //自定义
                view = mInflater.inflate(R.layout.view_lu_cstom_list_listview_item, null);
            else if (item.celltype == LuSettingItem.LuSettingItemType_check_info)
                view = mInflater.inflate(R.layout.view_lu_check_info_item, null);
            if (view != null && mInterface != null) {
                holder = mInterface.createHolder(position, view);
                if (holder != null)
                    view.setTag(holder);
            }
        } else {
            // Reuses the holder stored when this view was first inflated, which avoids another
            // createHolder call.
            holder = view.getTag();
        }

        if (mInterface != null) {
            mInterface.updateHolder(position, holder);
        }
        return view;
    }

    public void setDataList(List<LuSettingItem> dataList) {
        // Clears and refills the adapter's own list, then notifies, so the ListView redraws all
        // rows from the new copy.
        mDataList.clear();

        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void setInterface(LuSettingAdapterCallback callback) {
        mInterface = callback;
    }
}
