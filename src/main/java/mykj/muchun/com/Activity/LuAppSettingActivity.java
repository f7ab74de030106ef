/*
 * Shows the app settings screen as a list with a stream type row, a split row and an about row.
 * onCreate fills the stream type options and wires the list, and onResume rebuilds the rows each
 * time. The adapter calls back into createHolder and updateHolder, which take each title from
 * mTitleMap and each detail from the stored stream type or the app version. Tapping the stream
 * type row opens LuOptionSetActivity with the current index and the options. Its willChangeOption
 * callback saves the chosen index, and the next onResume shows the new value.
 */
package mykj.muchun.com.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mykj.muchun.com.Adapter.ListViewItems.LuGeneralItemViewHolde;
import mykj.muchun.com.Adapter.LuSettingAdapter;
import mykj.muchun.com.Adapter.LuSettingItem;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuDefaultSetting;
import mykj.muchun.com.Tools.LuScreenUtil;
import mykj.muchun.com.Tools.LuUtils;

//应用设置进入页面
public class LuAppSettingActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuOptionSetActivity.LuOptionSetActivityCallback {

    //码流类型
    private final String g_stream_type_cell = "g_stream_type_cell";
    //关于
    private final String g_about_cell = "g_about_cell";
    //检查更新
    private final String g_check_update_cell = "g_check_update_cell";
    //分割线
    private final String g_general_split_cell = "g_general_split_cell";
    
    /**
     * Set up in setupSubviews with this activity as its interface, so the adapter asks
     * createHolder and updateHolder to build and fill each row.
     */
    private LuSettingAdapter mListAdapter=null;
    private ListView mListView=null;
    private List<LuSettingItem> mDataList=new ArrayList<>();
    /**
     * Maps a cell id to its display title; initTitleMap fills it and updateHolder and the stream
     * type click read it. The check-update id has a title even though reloadData adds no row for
     * it.
     */
    private Map<String,String> mTitleMap=new HashMap<>();
    //预览图质量设置可选项
    private ArrayList<String> mStreamTypeArr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        this.applayCustomActionBar(getString(R.string.main_about));
        this.translucentStatusBar();
        //可选项
        mStreamTypeArr.add(getString(R.string.lu_stream_type_hd));
        // The order matters because the stored stream type is used directly as an index here: 0 is
        // HD, 1 is SD and 2 is LD, so a stored value must stay within 0..2.
        mStreamTypeArr.add(getString(R.string.lu_stream_type_sd));
        mStreamTypeArr.add(getString(R.string.lu_stream_type_ld));

        // Must run before onResume, because reloadData calls mListAdapter, which is created here.
        this.setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume lets the stream type detail pick up a value that was saved
        // while LuOptionSetActivity was open.
        this.reloadData();
    }

    @Override
    public void setupSubviews() {
        View decorView = getWindow().getDecorView();
        // The margins are reapplied on every insets dispatch, and requestApplyInsets below forces
        // the first pass.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                applyContentInsets(insets);
                return insets;
            }
        });
        ViewCompat.requestApplyInsets(decorView);

        mListView = (ListView)findViewById(R.id.listview);
        mListAdapter=new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes mDataList directly, so the order built in reloadData must
                // match the adapter's rows.
                LuSettingItem item = mDataList.get(position);
                if ( item.cellid.equals(g_about_cell) )
                {
                    LuUtils.gotoActivity(m_context, LuAboutActivity.class,null);
                }
                else if ( item.cellid.equals(g_stream_type_cell))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mTitleMap.get(item.cellid) );
                    // The saved stream type is passed as the option screen's current index.
                    bundle.putInt("index",LuDefaultSetting.getStreamtype(m_context));
                    bundle.putString("identify",item.cellid);
                    bundle.putStringArrayList("dataArr",mStreamTypeArr);
                    Intent intent = new Intent();
                    // The callback is registered statically before the start, so willChangeOption
                    // reaches this instance.
                    LuOptionSetActivity.setInterface(LuAppSettingActivity.this);
                    intent.setClass(m_context, LuOptionSetActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, LuOptionSetActivity.LuOptionSetActivityOKResult );
                }
                else if ( item.cellid.equals(g_check_update_cell))
                {

                }
            }});
        // Titles are filled here, in onCreate, so they are ready before onResume first supplies
        // rows to the adapter.
        this.initTitleMap();
    }

    private void applyContentInsets(WindowInsetsCompat insets) {
        int left = insets.getSystemWindowInsetLeft();
        int right = insets.getSystemWindowInsetRight();
        int bottom = insets.getSystemWindowInsetBottom();

        ConstraintLayout cl_root=(ConstraintLayout)this.findViewById(R.id.cl_root);

        // The top margin comes from LuScreenUtil's navigation height rather than the insets; only
        // the bottom margin follows the system inset. The cast requires cl_root's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) cl_root.getLayoutParams();
        layoutParams.setMargins(0, LuScreenUtil.getNavigationHeight(m_context,0), 0, bottom );
        cl_root.setLayoutParams(layoutParams);
    }

    public  void reloadData()
    {
        // The list is cleared and refilled under its own lock, so the adapter is handed one
        // complete set of rows.
        synchronized (mDataList) {
            mDataList.clear();

            // This order fixes the positions at stream type 0, split 1 and about 2, and the click
            // handler and the holder methods depend on them.
            mDataList.add( new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_stream_type_cell,false) );
            mDataList.add( new LuSettingItem(LuSettingItem.LuSettingItemType_split,g_general_split_cell,false));
            mDataList.add( new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_about_cell,false));

            mListAdapter.setDataList(mDataList);
        }
    }

    public  void initTitleMap()
    {
        mTitleMap.put(g_stream_type_cell,getString(R.string.lu_stream_type));
        mTitleMap.put(g_about_cell,getString(R.string.main_about_title));
        mTitleMap.put(g_check_update_cell,getString(R.string.check_update));
    }

    @Override
    public Object createHolder(int position, View view) {
        Object res=null;
        // Only general rows get a holder; split rows return null, and updateHolder skips a null
        // holder.
        if ( mDataList.get(position).celltype == LuSettingItem.LuSettingItemType_general )
        {
            res =new LuGeneralItemViewHolde(view);
        }

        return  res;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if ( holder ==null) return;
        LuSettingItem item = mDataList.get(position);
        if ( item ==null) return;

        if ( item.celltype == LuSettingItem.LuSettingItemType_general )
        {
            LuGeneralItemViewHolde holde =(LuGeneralItemViewHolde)holder;
            holde.titleTextView.setText( mTitleMap.get(item.cellid));
            holde.showBottomLint(item.bHasBottomLine);
            // The detail is cleared first because holders are reused, so a row without its own
            // detail cannot keep an old one.
            holde.detailTextView.setText("");
            if ( item.cellid.equals(g_stream_type_cell))
            {
                int index =LuDefaultSetting.getStreamtype(m_context);
                // For example, a stored value of 1 shows the second option, the SD string.
                holde.detailTextView.setText(mStreamTypeArr.get(index));
            }
            else if ( item.cellid.equals(g_about_cell))
            {
                holde.detailTextView.setText(LuUtils.getAppVersion(m_context));
            }
        }
    }

    //用户是否需要改变设置,需要的话可以在这进行数据变更
    @Override
    public boolean willChangeOption(int index, String key) {

        // Only the stream type key is stored. Returning true accepts every change, whatever the
        // key.
        if ( key.equals(g_stream_type_cell))
        {
            LuDefaultSetting.setStreamtype(m_context,index);
        }

        return true;
    }
}
