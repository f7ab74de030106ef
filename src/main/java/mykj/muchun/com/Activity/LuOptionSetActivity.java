/*
 * Shows a single-choice list of options passed in the launching intent and reports the tapped row
 * through a static callback before closing. onCreate reads the extras, then setupSubviews wires
 * the adapter and calls reloadData, which builds one check row per option plus an optional tip
 * row. The adapter calls back into createHolder and updateHolder for each row. Because mInterface
 * is static, setInterface must be called before the activity starts, and every instance shares
 * that one listener.
 */
package mykj.muchun.com.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mykj.muchun.com.Adapter.ListViewItems.LuCheckItemViewHolde;
import mykj.muchun.com.Adapter.ListViewItems.LuTipStringItemViewHolde;
import mykj.muchun.com.Adapter.LuSettingAdapter;
import mykj.muchun.com.Adapter.LuSettingItem;
import mykj.muchun.com.R;

public class LuOptionSetActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {

    /**
     * Receives the tapped row position and the identify string from the extras, so one listener
     * can tell apart several option screens.
     */
    public interface LuOptionSetActivityCallback {
        public boolean willChangeOption(int fromIndex,String identify);
    }

    public static int LuOptionSetActivityOKResult = 10010;

    private LuSettingAdapter mListAdapter = null;
    private ListView mListView = null;

    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String,String> mTitleMap = new HashMap<>();//标题
    private int mIndex = 0;
    private String mTipString = null;

    /**
     * Static, so it outlives this activity instance and holds whichever listener was last set.
     */
    public static LuOptionSetActivityCallback mInterface = null;
    private String mIdentify = null;

    private ArrayList<String> mDataSource = new ArrayList<>();

    private final int LuDialogType_modify_ok = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lu_root_setting);
        
        // Extras: "title" for the action bar, "index" for the row shown as checked, "tip" for an
        // optional footer text, "identify" to echo back, and "dataArr" for the option labels.
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title");
        mIndex = bundle.getInt("index");
        mTipString = bundle.getString("tip");
        mIdentify = bundle.getString("identify");
        mDataSource  =  bundle.getStringArrayList("dataArr");

        applayCustomActionBar(title);
        translucentStatusBar();
        setupSubviews();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        bindContentWindowInsets(1);

        mListView = (ListView) findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        initTitleMap();
        reloadData();

    }

    /**
     * Rows come out in the same order as mDataSource, so row position equals option index. For
     * example, dataArr ["A","B","C"] with a non-empty tip gives four rows: check rows 0 to 2 with
     * cellids "0" to "2", then the tip row at 3. Only the last check row has no bottom line.
     */
    public void reloadData() {
        mDataList.clear();
        for (int i = 0; i < mDataSource.size(); i++) {
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_check, String.valueOf(i), i<mDataSource.size() - 1));
        }

        // A null or empty tip adds no footer row.
        if (mTipString != null && mTipString.length() > 0) {
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_tip, "tip"));
        }

        mListAdapter.setDataList(mDataList);
    }

    public static void setInterface(LuOptionSetActivityCallback willChangeOptionInterface) {
        mInterface = willChangeOptionInterface;
    }

    public void initTitleMap() {

    }

    @Override
    public Object createHolder(int position, View item) {
        LuSettingItem settingItem = mDataList.get(position);
        // The holder class follows the row type, so updateHolder's casts match what is created
        // here.
        if (settingItem.celltype == LuSettingItem.LuSettingItemType_check) {
            return new LuCheckItemViewHolde(item);
        } else if (settingItem.celltype == LuSettingItem.LuSettingItemType_tip) {
            return new LuTipStringItemViewHolde(item);
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null) return;
        LuSettingItem item = mDataList.get(position);
        if (item == null) return;

        // Check rows occupy positions below mDataSource.size() and the tip row comes after them,
        // so the position alone tells which holder type this is.
        if (position < mDataSource.size()) {
            LuCheckItemViewHolde checkItemHolder = (LuCheckItemViewHolde) holder;
            checkItemHolder.titleTextView.setText(mDataSource.get(position));
            // Only the row whose position equals the "index" extra is drawn as checked. With index
            // 1, row "B" is checked.
            checkItemHolder.setChecked(position == mIndex);
            checkItemHolder.showBottomLint(item.bHasBottomLine);
        }
        else {
            LuTipStringItemViewHolde tipHolder = (LuTipStringItemViewHolde) holder;
            tipHolder.titleTextView.setText(mTipString);
        }
    }

    /**
     * The callback gets the row position, which for a check row is the option index. The activity
     * then closes whether or not a listener is set.
     */
    public void itemClickedAction(int position) {
        LuSettingItem item = mDataList.get(position);
        if (item == null) return;
        if (mInterface != null) {
            mInterface.willChangeOption(position,mIdentify);
        }
        finish();
    }

    @Override
    public void onLuDialogTimeOut(int identify) {
        super.onLuDialogTimeOut(identify);
        // Closes only when the timed-out dialog has the modify-ok identifier; other dialog
        // timeouts just go to the base handling.
        if (identify == LuDialogType_modify_ok) {
            finish();
        }
    }
}
