/*
 * Provides two adapters that share one cell layout through bindCell. LuGridAdapter feeds
 * sghGridView with items grouped by header id, and switches edit and selection state when the
 * album's edit and select-all broadcasts arrive. LuCheckDetailGridAdapter fills a plain
 * four-column GridView with square cells. In edit mode it puts an add cell first and lets each
 * file cell be removed, recording the change in LuCheckInfoDetailActivity's static added and
 * deleted lists.
 */
package mykj.muchun.com.View.GirdView;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mykj.muchun.com.Activity.LuCheckInfoDetailActivity;
import mykj.muchun.com.Activity.LuLocalAlbumActivity;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.R;
import mykj.muchun.com.View.GirdView.sghGridLib.sghGridView;

/**
 * The album's grid adapters: the album's cells grouped by day, and the cells of a check's files.
 */
public class LuAlbumGridView {
    /**
     * Column count of the check detail grid, also used for its height and its cell size.
     */
    private static final int COLUMNS = 4;

    // 一格: 缩略图, 视频标志, 选择标志, 删除按钮
    private static View bindCell(Context context, View convertView, ViewGroup parent, LuLocalFileModel model) {
        // Reuses the recycled view if there is one; bindCell leaves the select and delete marks as
        // they were, and the caller sets them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_lu_album_gird_item, parent, false);
        }
        ImageView preview = convertView.findViewById(R.id.preview_imageview);
        if (model == null) {
            // Clearing cancels any load still bound to a recycled view, so that load cannot later
            // replace the add icon.
            Glide.with(context).clear(preview);
            preview.setImageResource(R.mipmap.icon_add);
        } else {
            // The placeholder shows until the preview file has loaded.
            Glide.with(context).load(model.previewPath).placeholder(R.mipmap.album_default_img).into(preview);
        }
        convertView.findViewById(R.id.video_flag_imageview).setVisibility(model != null && model.isVideo ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * The album page's cells, grouped under a header per day; in edit mode a tap selects a cell.
     */
    public static class LuGridAdapter extends BaseAdapter implements sghGridView.HeadersAdapter {
        /**
         * Set by the edit broadcast and read by getView to show or hide the select marks.
         */
        public boolean mIsEdit = false;
        private final Activity mActivity;
        private List<LuLocalFileModel> mList = new ArrayList<LuLocalFileModel>();
        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The edit action sets the mode and, when leaving it, clears every selection; any
                // other action, here select-all, sets all selections to value.
                boolean value = intent.getBooleanExtra("value", false);
                if (LuLocalAlbumActivity.g_albumEnterEditIntent.equals(intent.getAction())) {
                    mIsEdit = value;
                    if (!value) {
                        selectAll(false);
                    }
                } else {
                    selectAll(value);
                }
                notifyDataSetChanged();
            }
        };

        public LuGridAdapter(Activity activity, sghGridView gridView) {
            mActivity = activity;
            IntentFilter filter = new IntentFilter();
            filter.addAction(LuLocalAlbumActivity.g_albumEnterEditIntent);
            filter.addAction(LuLocalAlbumActivity.g_albumSelectAllIntent);
            // Not exported, so only this app's broadcasts reach it. It is removed only by
            // removeReceivers, which the owner has to call once before the activity goes, since a
            // second unregister throws IllegalArgumentException.
            ContextCompat.registerReceiver(activity, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        public void setList(List<LuLocalFileModel> list) {
            // The list is copied, but the models are shared, so the isSelected flags live on the
            // caller's objects.
            mList = new ArrayList<LuLocalFileModel>(list);
            notifyDataSetChanged();
        }

        public void removeReceivers() {
            mActivity.unregisterReceiver(mReceiver);
        }

        private void selectAll(boolean select) {
            for (LuLocalFileModel model : mList) {
                model.isSelected = select;
            }
        }

        public int getSelectCount() {
            // Builds the selected list each time just to count it.
            return getSelectFiles().size();
        }

        public List<LuLocalFileModel> getSelectFiles() {
            List<LuLocalFileModel> list = new ArrayList<LuLocalFileModel>();
            for (LuLocalFileModel model : mList) {
                if (model.isSelected) {
                    list.add(model);
                }
            }
            return list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LuLocalFileModel model = mList.get(position);
            convertView = bindCell(mActivity, convertView, parent, model);
            ImageView select = convertView.findViewById(R.id.select_imageview);
            select.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
            select.setImageResource(model.isSelected ? R.mipmap.xuan_pressed : R.mipmap.btn_xuan);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // sghGridView starts a new header whenever this id differs from the previous item's.
            // The list must therefore keep each day's items next to each other, or that day
            // appears under several headers.
            return mList.get(position).getHeaderID();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_lu_album_gird_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.filetime_textview)).setText(mList.get(position).getFileDate());
            return convertView;
        }
    }

    /**
     * A check's files; in edit mode the first cell adds files and each file cell can be removed
     * (into LuCheckInfoDetailActivity.mDeletedList).
     */
    public static class LuCheckDetailGridAdapter extends BaseAdapter {
        private final Context mContext;
        private List<LuLocalFileModel> mList = new ArrayList<LuLocalFileModel>();
        private boolean mIsEdit = false;

        public LuCheckDetailGridAdapter(Context context, GridView gridView) {
            mContext = context;
            // The column count is fixed here rather than left to the layout XML.
            gridView.setNumColumns(COLUMNS);
        }

        public void setList(List<LuLocalFileModel> list) {
            mList = new ArrayList<LuLocalFileModel>(list);
            notifyDataSetChanged();
        }

        public void setEdit(boolean edit) {
            mIsEdit = edit;
            notifyDataSetChanged();
        }

        // 正方形格子, 每行 COLUMNS 格
        public int getGridviewHeight(int screenWidth) {
            // Rounds the cell count up to whole rows and makes each row as tall as a cell is wide.
            // Example: 10 files in edit mode give 11 cells and (11+3)/4 = 3 rows; a width of 1080
            // then gives 3 x 270 = 810.
            int rows = (getCount() + COLUMNS - 1) / COLUMNS;
            return rows * (screenWidth / COLUMNS);
        }

        @Override
        public int getCount() {
            // Edit mode adds one cell in front for adding files.
            return mList.size() + (mIsEdit ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // In edit mode, position 0 is the add cell (null) and the files are shifted by one.
            return mIsEdit ? (position == 0 ? null : mList.get(position - 1)) : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LuLocalFileModel model = (LuLocalFileModel) getItem(position);
            convertView = bindCell(mContext, convertView, parent, model);
            // The height is a quarter of the grid's width, so cells come out square when the grid
            // has no padding or spacing.
            convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, parent.getWidth() / COLUMNS));
            View delete = convertView.findViewById(R.id.delete_imageview);
            delete.setVisibility(mIsEdit && model != null ? View.VISIBLE : View.GONE);
            // The listener is set on every bind, so a recycled view always deletes the model it
            // now shows.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A file added in this edit session is simply dropped from mAddedList; any
                    // other file is recorded in mDeletedList. Either way it leaves this adapter's
                    // list at once.
                    if (LuCheckInfoDetailActivity.mAddedList.contains(model)) {
                        LuCheckInfoDetailActivity.mAddedList.remove(model);
                    } else {
                        LuCheckInfoDetailActivity.mDeletedList.add(model);
                    }
                    mList.remove(model);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
