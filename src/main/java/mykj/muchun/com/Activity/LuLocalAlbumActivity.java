/*
 * Hosts the photo and video album fragments in a pager, with a custom action bar and a bottom tool
 * view for deleting and sharing. Entering edit mode and select-all are pushed to the fragments as
 * broadcasts, and the fragments report back through updateSelectCount and willPlayFile. In select
 * mode, opened with the "isSelectMode" extra, the bar starts in edit state, and the select-all
 * action copies the selections of both fragments into LuCheckInfoDetailActivity.mAddedList and
 * finishes. The static removedFileIDList queues file IDs that onStart removes from the current
 * page on later starts.
 */
package mykj.muchun.com.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import mykj.muchun.com.Adapter.LuFragmentPagerAdapter;
import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.Fragment.LuAlbumFragment;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuBasicApplication;
import mykj.muchun.com.Tools.LuUtils;
import mykj.muchun.com.View.LuAlbumActionBar;
import mykj.muchun.com.View.LuAlbumToolView;
import mykj.muchun.com.ViewPager.LuViewPager;

/**
 * Two album pages backed by fragments for photos and videos. Sharing treats page 0 as images and
 * page 1 as videos.
 */
public class LuLocalAlbumActivity extends LuBasicActivity implements LuAlbumActionBar.LuAlbumActionBarCallback, ViewPager.OnPageChangeListener,
        LuFragmentPagerAdapter.LuFragmentPagerAdapterCallback,
        LuAlbumToolView.LuAlbumToolViewCallback,LuAlbumFragment.LuAlbumFragmentCallback{

	private LuAlbumActionBar mAlbumActionBar = null;
    private SearchView mSearchView = null;
	private LuViewPager mPager=null;  
    private LuFragmentPagerAdapter mPagerAdapter = null;
    private List<LuAlbumFragment> mFragmentList = new ArrayList<LuAlbumFragment>();
	private LuAlbumToolView mToolview=null;  
    /**
     * Broadcast action names; the boolean state travels in the "value" extra of each broadcast
     * sent here.
     */
    public static final String g_albumEnterEditIntent = "g_albumEnterEditIntent";
    public static final String g_albumSelectIntent = "g_albumSelectIntent";
    public static final String g_albumSelectAllIntent = "g_albumSelectAllIntent";
    
    /**
     * Dialog type id for the delete confirmation, matched in onLuDialogCommit.
     */
    private static final int LuDialog_deleteFiles = 1;
    public static LuCheckInfoModel mCheckInfoModel = null;

    /**
     * Static, so it lives beyond this instance; onStart removes these IDs from the current page
     * and then clears the list.
     */
    public static List<String> removedFileIDList =  new ArrayList<String>();

    private boolean isSelectMode = false;// 是否选择模式（选择文件）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lu_local_album);
		
		isSelectMode=getIntent().getBooleanExtra("isSelectMode",false);
		
		applayCustomActionBar();
		translucentStatusBar();
		bindContentWindowInsets(1);
		
		mToolview = findViewById(R.id.toolview);  
        mToolview.setVisibility(View.GONE);
        mToolview.setInterface(this);  

        LuAlbumFragment fragment0 = new LuAlbumFragment();
        // Fragment order fixes the page indexes: 0 is photos and 1 is videos, which the segment
        // index and willShareFiles depend on.
        fragment0.fileType = LuLocalFileModel.LuLocalFileType_photo;
        fragment0.isSelectMode=isSelectMode;
        fragment0.setInterface(this);
        mFragmentList.add(fragment0);  
          
        LuAlbumFragment fragment1 = new LuAlbumFragment();
        fragment1.fileType = LuLocalFileModel.LuLocalFileType_video;
        fragment1.isSelectMode=isSelectMode;
        fragment1.setInterface(this);
        mFragmentList.add(fragment1);  
        
        FragmentManager fm = getSupportFragmentManager();
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment is moved to
        // the resumed state, and the other stays at started.
        mPagerAdapter = new LuFragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPagerAdapter.setInterface(this);
        mPager = findViewById(R.id.album_viewpager);
        mPager.setAdapter(mPagerAdapter); 
        mPager.setCurrentItem(0);
        mPager.addOnPageChangeListener(this);  
        setupSubviews();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag that willPlayFile and willShareFiles set before handing control to
        // another app.
        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = false;
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Queued removals are applied only on later starts; the list is cleared on every start,
        // including the first.
        if(mIsFirstAppear == false){
            if(removedFileIDList.size() > 0){
                LuAlbumFragment fragment = getCurrentAlbumFragment();
                int refreshedData = fragment.removeFilesByID(removedFileIDList);
                // When removeFilesByID returns a count under 40, the fragment is reloaded in full.
                if(refreshedData < 40){
                    fragment.reloadData();
                }
            }
        }

        removedFileIDList.clear();

        mIsFirstAppear = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping leaves edit mode; in select mode, willEnterEditMode(false) goes through
        // willReturnBack instead.
        willEnterEditMode(false);
    }

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
    
	public void applayCustomActionBar(){
		final ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			mActionBar = new LuAlbumActionBar(m_context);
			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionbar.setCustomView(mActionBar, layoutParams);
            ((Toolbar)mActionBar.getParent()).setContentInsetsAbsolute(0,0);
            actionbar.setElevation(0.0f);
		}
        mAlbumActionBar = (LuAlbumActionBar)mActionBar;
        mAlbumActionBar.setInterface(this);
        mAlbumActionBar.showNormalRightBtn(true);
    }  

    @Override
    public void setupSubviews(){
        super.setupSubviews();
        if(isSelectMode==true){
            // Select mode starts in edit state, with the right button relabelled as save.
            mAlbumActionBar.setEdit(true);
            mAlbumActionBar.setRightEditBtnText(getString(R.string.global_save));
        }
    }

	public void autoEnableEdit(){
        int fileCount = getCurrentAlbumFragment().getFileCount();
        // Editing is enabled only when the current page holds at least one file.
        mAlbumActionBar.enableEdit(fileCount > 0);
    }

    public void bindSelectedFiles(){
        List<LuLocalFileModel> fileList = new ArrayList<LuLocalFileModel>();

        // Gathers the selections of both pages, photos first and then videos.
        for(LuAlbumFragment fragment : mFragmentList){
            List<LuLocalFileModel> selectedFiles = fragment.getselectFiles();
            if(selectedFiles.size() > 0){
                fileList.addAll(selectedFiles);
            }
        }

        // Replaces the contents of LuCheckInfoDetailActivity's static list, leaving it empty when
        // nothing was selected, and sets its isUpdatedData flag.
        List<LuLocalFileModel> list = LuCheckInfoDetailActivity.mAddedList;
		list.clear();
		if(fileList.size() > 0)
		{
			list.addAll(fileList);
		}
        LuCheckInfoDetailActivity.isUpdatedData = true;

        finish();
    }
    
    @Override
    public void willEnterEditMode(boolean isEdit) {
        // In select mode, leaving edit state means leaving the screen.
        if(isSelectMode==true&& isEdit==false){
            willReturnBack();
            return;
        }

    	// Does nothing when the bar is already in the requested state, so repeated calls such as
    	// the one from onStop send no broadcast.
    	if(isEdit==mAlbumActionBar.isEdit()){
    		return;
    	}
    	Intent intent = new Intent();
    	intent.setAction(g_albumEnterEditIntent);
    	intent.putExtra("value", isEdit);
    	m_context.sendBroadcast(intent);
    	
    	// While editing, the bar's other controls and pager swiping are turned off, so the
    	// selection stays on one page; the tool view appears but stays disabled.
    	mAlbumActionBar.setEdit(isEdit);  
    	mAlbumActionBar.setEnable(!isEdit); 
    	mPager.setScroll(!isEdit);  
		mToolview.setVisibility(isEdit?View.VISIBLE:View.GONE);
    	mToolview.setEnabled(false); 
    }
    
	@Override
	public void updateSelectCount(boolean isAll,boolean isEnable) {
        if(isSelectMode==true){//选择模式，不能修改选择数量
            return;
        }

		mAlbumActionBar.setSelectAll(isAll); 
    	mToolview.setEnabled(!isEnable); 
	}

	@Override
	public int willGetCount() {
		// Fixed at 2 to match the two fragments in mFragmentList.
		return 2;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The segment and the edit button are updated on every scroll callback, not only when a
		// page is selected.
		mAlbumActionBar.setSegmentIndex(position);
		autoEnableEdit();
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public Fragment willGetItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public void willInstantiateItem(Object object, int position) {
	}

	@Override
	public void willPlayFile(LuLocalFileModel fileModel) {
		if(fileModel.isVideo){

            // Videos open in the system player; the flag is reset in onResume.
            LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
			LuUtils.playVideoBySystem(fileModel.filePath, m_context);
		}
		else{
			LuAlbumFragment fragment = getCurrentAlbumFragment();
			List<LuLocalFileModel> fileList = fragment.getFiles();
			// Builds path and ID lists of the page's photos only, leaving out videos, for the
			// preview screen.
			ArrayList<String> dataList = new ArrayList<String>();
            ArrayList<String> fileIDList = new ArrayList<String>();
			int showIndex = 0;
			for(int i = 0;i < fileList.size(); i++){
				LuLocalFileModel model = fileList.get(i);
				if(!model.isVideo){
					if(model.fileID == fileModel.fileID){
						showIndex = i;
					}
					dataList.add(model.filePath);
                    fileIDList.add(String.valueOf(model.fileID));
				}
			}

			Bundle bl=new Bundle();
			bl.putInt("index", showIndex);//开始显示的位置
			bl.putStringArrayList("dataArray", dataList);//图片信息
            bl.putStringArrayList("fileidArray", fileIDList);//图片ID

			LuUtils.gotoActivity(m_context, LuLocalImagePreviewActivity.class, bl);
		}
	}

	@Override
	public void willDownloadFiles() {
		
	}

	@Override
	public void willDeleteFiles() {
        LuAlbumFragment fragment = getCurrentAlbumFragment();
        int selectCount = fragment.getSelectCount();
        if(selectCount == 0){
            showMessage(m_context, getString(R.string.lu_album_need_select_file));
            return;
        }
        // Nothing is deleted here; the files are removed in onLuDialogCommit after the user
        // confirms.
        mDialog.showPrompt(m_context, this, LuDialog_deleteFiles, getString(R.string.lu_album_delete_all_confirm));
	}

	@Override
	public void willShareFiles() {
        LuAlbumFragment fragment = getCurrentAlbumFragment();
        int selectCount = fragment.getSelectCount();
        if(selectCount == 0){
            showMessage(m_context, getString(R.string.lu_album_need_select_file));
            return;
        }

        List<LuLocalFileModel> selectFiles = fragment.getselectFiles();
        ArrayList<String> filePathList = new ArrayList<String>();
        for(int i = 0; i < selectFiles.size();++i){
            filePathList.add(selectFiles.get(i).filePath);
        }

        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
        if(mPager.getCurrentItem() == 0){
            LuUtils.shareImages(m_context, filePathList, getString(R.string.lu_album_share));
        }
        else{
            LuUtils.shareVideos(m_context, filePathList, getString(R.string.lu_album_share));
        }
	}

    @Override
    public void willSelectAll(boolean isAll) {
        if(isSelectMode==true){
            // In select mode, the select-all action saves the selection and closes the screen.
            bindSelectedFiles();
            return;
        }
        // Otherwise select-all is broadcast to the fragments, and the tool view is enabled only
        // when all files are selected.
        Intent intent = new Intent();
        intent.setAction(g_albumSelectAllIntent);
        intent.putExtra("value", isAll);
        m_context.sendBroadcast(intent);

        mAlbumActionBar.setSelectAll(isAll);
        mToolview.setEnabled(isAll);
    }

    @Override
    public void willSelectSegmentIndex(int index){
        mAlbumActionBar.setSegmentIndex(index);
        mPager.setCurrentItem(index);
    }

    public LuAlbumFragment getCurrentAlbumFragment(){
        int index = mPager.getCurrentItem();
        return mFragmentList.get(index);
    }

    @Override
    public void onLuDialogCommit(int dialogType) {
        Log.d(TAG, "onLuDialogCommit");
        if(dialogType == LuDialog_deleteFiles){
            LuAlbumFragment fragment = getCurrentAlbumFragment();
            List<LuLocalFileModel> selectFiles = fragment.getselectFiles();
            // Database rows are deleted before the files leave the fragment; if the resulting
            // count is 0, edit mode ends and the edit button is refreshed for the now empty page.
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).deleteFiles(selectFiles);
            int refreshedCount = fragment.removeFiles(selectFiles);
            if(refreshedCount < 40){
                refreshedCount = fragment.reloadData();
            }

            if(refreshedCount == 0){
                willEnterEditMode(false);
                autoEnableEdit();
            }

            showMessage(m_context, getString(R.string.lu_album_delete_file_succeed));
        }
        // The dialog is closed for every dialog type, including types not handled here.
        mDialog.close(); 
    }
}
