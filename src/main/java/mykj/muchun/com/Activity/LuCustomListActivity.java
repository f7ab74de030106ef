/*
 * Shows the customer records from the local SQLite helper as a list, reloading all of them on each
 * resume and replacing them with search results whenever the query text changes. reloadData builds
 * one LuSettingItem row per customer, while createHolder and updateHolder read the customer itself
 * from mCustomList at the same position, so the two lists must stay in the same order and length.
 * In select mode a tap hands the chosen customer to LuLiveviewActivity and closes the screen;
 * otherwise it opens LuAddCustomtActivity to edit that customer. Leaving select mode with back
 * first asks for confirmation.
 */
package mykj.muchun.com.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mykj.muchun.com.Adapter.ListViewItems.LuCustomListItemViewHolde;
import mykj.muchun.com.Adapter.LuSettingAdapter;
import mykj.muchun.com.Adapter.LuSettingItem;
import mykj.muchun.com.DataCenter.LuCustomInfoModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuScreenUtil;
import mykj.muchun.com.Tools.LuUtils;

public class LuCustomListActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {

    private SearchView mSearchView = null;
    private TextView mTotalInfoTextview = null;
    private LuSettingAdapter mListAdapter = null;
    private ListView mListView = null;
    /**
     * Row items handed to the adapter; row i always stands for mCustomList entry i.
     */
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();

    /**
     * Customers currently shown, either every customer or the latest search result; it is replaced
     * as a whole, never edited in place.
     */
    private List<LuCustomInfoModel> mCustomList = new ArrayList<LuCustomInfoModel>();
    /**
     * Read from the "isSelectMode" intent extra; it decides what a row tap and the back action do.
     */
    private boolean isSelectMode = false;
    /**
     * Dialog type id passed to showPrompt and matched again in onLuDialogCommit.
     */
    private static final int LuDialogType_cancel_bind_custom = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_list);
        hideActionBar(true);
        translucentStatusBar(true);

        isSelectMode=getIntent().getBooleanExtra("isSelectMode",false);

        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in onCreate, makes the list show customers added or
        // edited while another screen was in front.
        loadCustomList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSearchView.clearFocus();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        bindContentWindowInsets(0);

        mTotalInfoTextview = findViewById(R.id.totalinfo_textview);

        mSearchView = findViewById(R.id.search_view);

        // The platform's internal search text field is looked up by resource name so its text size
        // can be set to 14sp.
        int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = mSearchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Clear the search plate background via reflection
        try {
            // Reads SearchView's private mSearchPlate field; if this fails, the exception is only
            // logged and the default plate background stays.
            Field searchPlateField = mSearchView.getClass().getDeclaredField("mSearchPlate");
            searchPlateField.setAccessible(true);
            View view = (View) searchPlateField.get(mSearchView);
            view.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d(TAG, "onQueryTextSubmit " + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "onQueryTextChange " + newText);
                // Every text change, deletions included, runs a fresh database search and rebuilds
                // the rows; submit only logs and returns false, so the view's default submit
                // handling still runs.
                mCustomList = LuLocalFileSQLiteOpenHelper.getInstance(m_context).searchCustom(newText);
                Log.d(TAG, "search result size " + mCustomList.size());
                reloadData();


                return false;
            }
        });

        mListView = findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isSelectMode==true){
                    // The pick is handed back through a static field of LuLiveviewActivity rather
                    // than through a result intent.
                    LuLiveviewActivity.mCustomModel = mCustomList.get(position);
                    finish();
                }
                else{
                    Bundle bl = new Bundle();
                    // Edit mode together with customID makes LuAddCustomtActivity open an
                    // existing customer rather than a blank form.
                    bl.putInt("detailMode" ,LuAddCustomtActivity.g_custom_edit_mode_edit);
                    // position indexes mCustomList directly, which holds because reloadData adds
                    // exactly one row per customer in the same order.
                    bl.putInt("customID", mCustomList.get(position).customID);
                    Intent intent = new Intent(m_context, LuAddCustomtActivity.class);
                    intent.putExtras(bl);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void applyClRootInsets(WindowInsetsCompat insets, int top) {
        LinearLayout titleLayout = findViewById(R.id.title_layout);

        // The title bar gets a top margin equal to the status bar height, so it sits below the
        // translucent status bar set in onCreate.
        int topInset = LuScreenUtil.getStatusBarHeight();
        int bottomInset = insets.getSystemWindowInsetBottom();

        ConstraintLayout.LayoutParams barLp = (ConstraintLayout.LayoutParams)titleLayout.getLayoutParams();
        barLp.setMargins(0, topInset, 0, 0);
        titleLayout.setLayoutParams(barLp);
    }

    @Override
    public void willReturnBack(){
        if(isSelectMode==true){
            // In select mode back only shows the prompt; the screen is actually left in
            // onLuDialogCommit once the user confirms.
            mDialog.showPrompt(m_context, this, LuDialogType_cancel_bind_custom, getString(R.string.global_tip), getString(R.string.liveview_bind_custom_cancel_msg), getString(R.string.global_cancel), getString(R.string.global_ok));
        }
        else{
            super.willReturnBack();
        }
    }

    private void loadCustomList(){
        mCustomList = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryAllCustom();
        reloadData();
    }

    /**
     * Rebuilds the rows under the list's lock. The custom cell type is the only one createHolder
     * handles. The footer shows the customer count and the sum of checkCount; for example,
     * customers with 2, 0 and 5 checks give 3 and 7.
     */
    public void reloadData(){
        synchronized (mDataList){
            mDataList.clear();
            int totalCount = 0;

            for (LuCustomInfoModel model : mCustomList) {
                // The row text is the customer ID; the visible fields are filled later from
                // mCustomList in updateHolder.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_custom, String.valueOf(model.customID), false));
                totalCount += model.checkCount;
            }

            mListAdapter.setDataList(mDataList);

            mTotalInfoTextview.setText(String.format(getString(R.string.main_customer_total_info), mCustomList.size(), totalCount));
        }
    }

    @Override
    public Object createHolder(int position, View convertView) {
        // Only the custom cell type gets a holder; any other type returns null, which updateHolder
        // then skips.
        LuSettingItem item = mDataList.get(position);

        switch (item.celltype) {
            case LuSettingItem.LuSettingItemType_custom: {
                return new LuCustomListItemViewHolde(convertView);
            }
            default:
                break;
        }

        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if(holder == null){
            return;
        }

        LuSettingItem item = mDataList.get(position);
        if (item == null) {
            return;
        }

        // The customer is read by the same position as the row.
        LuCustomInfoModel model = mCustomList.get(position);

        LuCustomListItemViewHolde itemHolder = (LuCustomListItemViewHolde) holder;
        itemHolder.nameTextView.setText(model.name);
        itemHolder.ageTextView.setText(model.age + "");
        itemHolder.countTextView.setText(model.checkCount + "");

        // A customer with a checkCount of 0 shows the "no check" string instead of a check date.
        if (model.checkCount > 0) {
            itemHolder.datetimeTextView.setText(model.getCheckDateString());
        } else {
            itemHolder.datetimeTextView.setText(R.string.main_customer_no_check);
        }

        // Rows alternate by position: rows 0 and 2 are white, and row 1 uses
        // custom_list_bg_color1.
        int itemBgColorId = position%2 == 0 ? R.color.colorWhite : R.color.custom_list_bg_color1;
        itemHolder.convertView.setBackgroundColor(ContextCompat.getColor(m_context, itemBgColorId));
    }

    /**
     * The back button goes through willReturnBack, so select mode still asks before leaving.
     */
    public void backBtnAction(View view) {
        willReturnBack();
    }


    public void addBtnAction(View view) {
        // Opens the add screen with no extras; the new customer shows up when onResume reloads the
        // list.
        LuUtils.gotoActivity(m_context, LuAddCustomtActivity.class, null);
    }

    @Override
    public void onLuDialogCommit(int dialogType) {
        if(dialogType == LuDialogType_cancel_bind_custom){
            // Confirming the cancel-bind prompt runs the base handling and then leaves through the
            // base willReturnBack, which skips this class's override so the prompt is not shown
            // again.
            super.onLuDialogCommit(dialogType);
            super.willReturnBack();
            return;
        }
        super.onLuDialogCommit(dialogType);

    }
}
