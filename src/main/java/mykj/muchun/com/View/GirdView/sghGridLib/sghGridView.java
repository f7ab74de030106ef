/*
 * Wraps a HeadersAdapter in an inner adapter whose positions are the cells of a flat grid: items,
 * headers, and invisible fillers that pad rows. buildCells lays out mCells from the wrapped
 * adapter and the column count, and runs again whenever the wrapped adapter reports a change
 * through onChanged. Click and long-click listeners are wrapped so they fire only for item cells
 * and receive the wrapped adapter's position.
 */
package mykj.muchun.com.View.GirdView.sghGridLib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that groups its cells under headers: each header takes a whole row (its cell and
 * fillers), and the item listeners get the item's own position, headers not counted.
 */
public class sghGridView extends GridView {
    /**
     * An adapter of grouped items: items with the same header id stand in one group.
     */
    public interface HeadersAdapter extends ListAdapter {
        long getHeaderId(int position);

        View getHeaderView(int position, View convertView, ViewGroup parent);
    }

    private static final int KIND_ITEM = 0, KIND_HEADER = 1, KIND_FILLER = 2;
    private final List<int[]> mCells = new ArrayList<>();  // {kind, item position, kind of its row}
    private HeadersAdapter mAdapter = null;
    private final GroupedAdapter mGrouped = new GroupedAdapter();
    private int mColumns;  // set by the XML numColumns while GridView is constructed

    public sghGridView(Context context) {
        super(context);
    }

    public sghGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Expects a HeadersAdapter; any other adapter fails this cast with a ClassCastException.
        mAdapter = (HeadersAdapter) adapter;
        // Forwards each change of the wrapped adapter to the inner one, whose notifyDataSetChanged
        // rebuilds the cells.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mGrouped.notifyDataSetChanged();
            }
        });
        // The cells are built before GridView first asks the inner adapter for its count.
        buildCells();
        super.setAdapter(mGrouped);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // The cells are not rebuilt here; the new count takes effect at the next data change or
        // setAdapter.
        mColumns = numColumns;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] cell = mCells.get(position);
                if (cell[0] == KIND_ITEM) {
                    // id is the grid position, not the item's id.
                    listener.onItemClick(parent, view, cell[1], id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int[] cell = mCells.get(position);
                // Non-item cells return false, so the long press is not consumed.
                return cell[0] == KIND_ITEM && listener.onItemLongClick(parent, view, cell[1], id);
            }
        });
    }

    // 表头占一整行: 表头一格加补位, 每组最后一行也补齐
    private void buildCells() {
        mCells.clear();
        // Zero or negative counts, such as GridView.AUTO_FIT (-1), are treated as one column.
        int cols = Math.max(1, mColumns);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A new group starts at the first item and wherever the header id differs from the
            // previous item's; ids are compared only with that neighbour.
            if (i == 0 || mAdapter.getHeaderId(i) != mAdapter.getHeaderId(i - 1)) {
                // Pads the previous group's last row with fillers that copy its last item. This
                // happens only before a new header, so the last group's row is left short. Example
                // with 4 columns, a group of 3 then a group of 2: header and 3 fillers, items 0 to
                // 2, one filler, header and 3 fillers, then items 3 and 4, 14 cells in all.
                while (mCells.size() % cols != 0) {
                    mCells.add(new int[]{KIND_FILLER, i - 1, KIND_ITEM});
                }
                // The header cell and its fillers carry the row kind KIND_HEADER, so all of them
                // come from getHeaderView and share its view type.
                mCells.add(new int[]{KIND_HEADER, i, KIND_HEADER});
                for (int c = 1; c < cols; c++) {
                    mCells.add(new int[]{KIND_FILLER, i, KIND_HEADER});
                }
            }
            mCells.add(new int[]{KIND_ITEM, i, KIND_ITEM});
        }
    }

    private class GroupedAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            buildCells();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCells.size();
        }

        @Override
        public Object getItem(int position) {
            int[] cell = mCells.get(position);
            return cell[0] == KIND_ITEM ? mAdapter.getItem(cell[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return mCells.get(position)[0] == KIND_ITEM;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Headers and fillers are disabled, so they take no selection or click.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Adds one extra type for header rows, numbered after the wrapped adapter's own types,
            // so recycled header views never reach item cells.
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int[] cell = mCells.get(position);
            // Uses the row kind, so fillers in an item row recycle like items and fillers in a
            // header row recycle like headers.
            return cell[2] == KIND_ITEM ? mAdapter.getItemViewType(cell[1]) : mAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] cell = mCells.get(position);
            // Header rows call getHeaderView with the position of the group's first item.
            View view = cell[2] == KIND_ITEM ? mAdapter.getView(cell[1], convertView, parent)
                    : mAdapter.getHeaderView(cell[1], convertView, parent);
            // 补位格: 与同行的格子同样的视图, 同高, 不可见 (GridView 以行末一格定下一行的位置)
            view.setVisibility(cell[0] == KIND_FILLER ? INVISIBLE : VISIBLE);
            return view;
        }
    }
}
