/*
 * Shows the local photos or videos selected by fileType as a grid, reading pages of rows from
 * LuLocalFileSQLiteOpenHelper. reloadData drops invalid entries and resets to page 1, then calls
 * doLoadData, which appends each page to an unfiltered list and to a name-filtered list that the
 * adapter shows. Pull-down refresh and pull-up load-more use the same loader. In edit mode a tap
 * toggles selection; otherwise a tap and a long press are passed to the callback. fileType and
 * isSelectMode are read when the view is built, so set them before then.
 */
package mykj.muchun.com.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import mykj.muchun.com.Activity.LuCheckInfoDetailActivity;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuLog;
import mykj.muchun.com.View.GirdView.LuAlbumGridView.LuGridAdapter;
import mykj.muchun.com.View.GirdView.sghGridLib.sghGridView;
import mykj.muchun.com.View.LuEmptyView;

/*
 *@Desc 相册表格视图
 */
public class LuAlbumFragment extends LuBasicFragment {

    // 0 = 图片, 1 = 视频
    public int             fileType = LuLocalFileModel.LuLocalFileType_photo;
    /**
     * In doLoadData this makes queryAll's first argument "-1" instead of null, and it turns on
     * pre-marking of already added files.
     */
    public boolean         isSelectMode    = false;
    private Activity               mAct = null;
    public sghGridView mGridView = null;
    private LuGridAdapter mGridAdp = null;
    private LuEmptyView mEmptyView = null;
    /**
     * Every row loaded so far, whatever the filter; filtCustomWithName rebuilds the shown list
     * from this without querying again.
     */
    private List<LuLocalFileModel> mTotalFilelist = new ArrayList<LuLocalFileModel>();
    /**
     * The rows handed to the adapter; grid positions index into this list.
     */
    private List<LuLocalFileModel> mFilelist = new ArrayList<LuLocalFileModel>();

    /**
     * Null or empty means no filter; otherwise only rows whose customName equals it exactly are
     * kept.
     */
    private String           filtCustomName = null;
    private LuAlbumFragmentCallback mInterface = null;

    SmartRefreshLayout refreshLayout;
    /**
     * curPage is 1-based and is sent to queryAll together with pageNumber.
     */
    int                curPage    = 1;
    int                pageNumber = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept because onCreateView builds the adapter with this activity.
        mAct = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lu_album, container, false);

        mGridView = (sghGridView) view.findViewById(R.id.girdview);
        mEmptyView = (LuEmptyView) view.findViewById(R.id.emptyview);

        // Only photos and videos set empty text. Any other fileType keeps the view's default.
        if(fileType == LuLocalFileModel.LuLocalFileType_photo) {
            mEmptyView.setEmptyInfo(R.string.lu_album_null_pic_text,R.mipmap.blank_file_bg);
        }
        else if(fileType == LuLocalFileModel.LuLocalFileType_video) {
            mEmptyView.setEmptyInfo(R.string.lu_album_null_video_text, R.mipmap.blank_file_bg);
        }

        mGridAdp = new LuGridAdapter(mAct, mGridView);
        // The click listener reads the adapter's flag, not isSelectMode, so changing mIsEdit later
        // changes what a tap does.
        mGridAdp.mIsEdit = isSelectMode;
        mGridView.setEmptyView(mEmptyView);
        mGridView.setAdapter(mGridAdp);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick " + position);
                if(mGridAdp.mIsEdit) {
                    // The position is valid only because mFilelist is the same list last passed to
                    // setList.
                    mFilelist.get(position).isSelected = !mFilelist.get(position).isSelected;
                    if(mInterface != null) {
                        int selcount = getSelectCount();
                        // The count comes from the adapter. For example, 3 selected of 3 gives
                        // (true, false) and 0 selected gives (false, true).
                        mInterface.updateSelectCount(selcount == mFilelist.size(),selcount == 0);
                    }
                    mGridAdp.notifyDataSetChanged();
                }
                else {
                    if(mInterface != null) {
                        mInterface.willPlayFile(mFilelist.get(position));
                    }
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemLongClick " + position);
                if(mInterface != null) {
                    mInterface.willEnterEditMode(true);
                }
                // Returns false, so the long press is not reported as handled.
                return false;
            }
        });

        //绑定下拉刷新控件
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.refresh_pulldown_to_refresh);//"下拉刷新"
        // These are static library fields, so they change the text of every header and footer made
        // later, including the two built below.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refresh_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE =getString(R.string.refresh_release_to_refresh);
        ClassicsFooter.REFRESH_FOOTER_PULLING =getString(R.string.refresh_pull_up);//"上拉加载更多"
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.refresh_release_to_refresh);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.refresh_loading);

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        //禁用滑到底部自动加载
        refreshLayout.setEnableAutoLoadMore(false);
        ClassicsHeader header = new ClassicsHeader(m_context);
        header.setEnableLastTime(false);
        // A zero finish duration closes the header as soon as refreshing ends.
        header.setFinishDuration(0);
        header.setAccentColor(ContextCompat.getColor(m_context,R.color.generalTextColor));
        refreshLayout.setRefreshHeader(header);
        //底部刷新控件
        ClassicsFooter footer = new ClassicsFooter(m_context);
        footer.setFinishDuration(0);
        refreshLayout.setRefreshFooter(footer);
        //刷新时间监听回调
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The page number is reset and the shown list cleared here; doLoadData clears the
                // total list itself on page 1. Unlike reloadData, this skips checkInvalidFiles.
                curPage = 1;
                mFilelist.clear();
                doLoadData();
                // doLoadData runs synchronously, so the refresh can be finished right away.
                refreshLayout.finishRefresh();
            }
        });
        //刷新加载时间监听回调
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number goes up before loading, so the new page is appended after the
                // rows already shown.
                curPage++;//页码加1
                doLoadData();
                refreshLayout.finishLoadMore();
            }
        });

        // This must come after refreshLayout is assigned, because doLoadData calls
        // setEnableLoadMore on it.
        reloadData();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This needs onCreateView to have run, since mGridAdp is created there.
        mGridAdp.removeReceivers();
    }

    public void setInterface(LuAlbumFragmentCallback l) {
        mInterface = l;
    }

    /**
     * Matching uses LuLocalFileModel.equals, and rows are removed from both lists so that a later
     * filter change cannot bring them back. Returns the number of rows still shown.
     */
    public int removeFiles(List<LuLocalFileModel> rmFileList) {
        mFilelist.removeAll(rmFileList);
        mTotalFilelist.removeAll(rmFileList);
        if(mGridAdp != null) {
            mGridAdp.setList(mFilelist);
        }
        return mFilelist.size();
    }
    /**
     * IDs are compared as strings built with "" + fileID, so a fileID of 42 matches "42" but not
     * "042". Only shown rows are searched, so hidden rows that match stay in mTotalFilelist.
     */
    public int removeFilesByID(List<String> rmFileID) {
        List<LuLocalFileModel> removeList = new ArrayList<LuLocalFileModel>();
        for(LuLocalFileModel f:mFilelist) {
            LuLog.d(TAG, "model.fileID " + f.fileID + " list " + (rmFileID.isEmpty() ? "" : rmFileID.get(0)));
            if(rmFileID.contains("" + f.fileID) ){
                removeList.add(f);
            }
        }

        mFilelist.removeAll(removeList);
        mTotalFilelist.removeAll(removeList);
        LuLog.d(TAG, "removeList " + removeList.size() + " mFilelist " + mFilelist.size());
        if(mGridAdp != null) {
            mGridAdp.setList(mFilelist);
        }
        return mFilelist.size();
    }

    /**
     * Invalid files for this fileType are checked first, then the first page is loaded again.
     */
    public int reloadData() {
        LuLocalFileSQLiteOpenHelper.getInstance(m_context).checkInvalidFiles(fileType);
        mFilelist.clear();
        curPage = 1;
        return doLoadData();
    }

    public int doLoadData() {


        // Only one page is read per call, and its size is pageNumber.
        List<LuLocalFileModel> lst = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryAll(isSelectMode ? "-1":null, fileType, curPage, pageNumber);
        // Every loaded row is kept unfiltered, for filtCustomWithName to choose from.
        if (curPage == 1) {
            mTotalFilelist.clear();
        }
        mTotalFilelist.addAll(lst);

        // The name filter is applied to this page only; earlier pages were filtered when they were
        // loaded.
        List<LuLocalFileModel> filist = new ArrayList<LuLocalFileModel>();
        if(filtCustomName != null && filtCustomName.length() > 0) {
            for(LuLocalFileModel model : lst) {
                if(model.customName != null && model.customName.equals(filtCustomName)){
                    filist.add(model);
                }
            }
        }
        else {
            filist.addAll(lst);
        }
        if(curPage == 1 || lst.size() == 0){
            // Load more is turned off once a page comes back empty, and on again when the first
            // page is loaded anew with rows.
            refreshLayout.setEnableLoadMore(lst.size()>0);//停用加载更多
        }
        // Files already in LuCheckInfoDetailActivity.mAddedList are pre-marked by fileID on this page.
        if(isSelectMode) {
            // The fileIDs are collected first so each row is checked with contains. Marks are only
            // ever set to true here, never cleared.
            List<Integer> ids = new ArrayList<Integer>();
            for(LuLocalFileModel model : LuCheckInfoDetailActivity.mAddedList) {
                ids.add(model.fileID);
            }
            for(LuLocalFileModel model : filist) {
                if(ids.contains(model.fileID)){
                    model.isSelected = true;
                }
            }
        }

        if(filist.size() > 0) {
            mFilelist.addAll(filist);
        }
        if(mGridAdp != null) {
            // The same mFilelist instance is passed each time, after the new rows have been added.
            mGridAdp.setList(mFilelist);
        }
        return mFilelist.size();
    }

    /**
     * Works only on rows already loaded and needs the view to exist, because mGridAdp is used. The
     * same model objects are reused, so their selection flags carry over.
     */
    public void filtCustomWithName(String name) {
        // Logs the previous filter value, since it is set on the next line.
        Log.d(TAG, "filtCustomName = " + filtCustomName);
        filtCustomName = name;
        mFilelist.clear();
        if(filtCustomName != null && filtCustomName.length() > 0) {
            for(LuLocalFileModel model : mTotalFilelist) {
                if(model.customName != null && model.customName.equals(filtCustomName)){
                    mFilelist.add(model);
                }
            }
        }
        else {
            mFilelist.addAll(mTotalFilelist);
        }
        mGridAdp.setList(mFilelist);
    }

    public int getFileCount() {
        return mFilelist.size();
    }
    /**
     * Taken from the adapter, not counted from mFilelist.
     */
    public int getSelectCount() {
        return mGridAdp.getSelectCount();
    }
    public List<LuLocalFileModel> getFiles() {
        // Returns the live list, not a copy, so changes to it also change the grid's data.
        return mFilelist;
    }
    public List<LuLocalFileModel> getselectFiles() {
        return mGridAdp.getSelectFiles();
    }

    /**
     * Called from the grid's click and long-press handlers, and each call is skipped when no
     * callback is set.
     */
    public interface LuAlbumFragmentCallback {
        public void willEnterEditMode(boolean isEdit);
        public void updateSelectCount(boolean isSelectAll, boolean isNoSelect);
        public void willPlayFile(LuLocalFileModel file);
    }
}
