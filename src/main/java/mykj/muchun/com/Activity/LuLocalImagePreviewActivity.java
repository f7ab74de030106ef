/*
 * Shows local images one per page in a swipeable pager, starting at the index passed in the
 * launching intent, with the title kept as "current/total". The intent supplies two parallel lists
 * of image sources and file IDs, and they must keep the same length and order because a delete
 * removes the same index from both. The tool view sends share and delete requests back here.
 * Delete first asks for confirmation, and its commit callback removes the database record, records
 * the ID for the album screen, and then either rebuilds the pager or closes the screen when no
 * image is left.
 */
package mykj.muchun.com.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuBasicApplication;
import mykj.muchun.com.Tools.LuUtils;
import mykj.muchun.com.View.LuActionBar;
import mykj.muchun.com.View.LuAlbumToolView;
import mykj.muchun.com.View.ZoomImageView;

public class LuLocalImagePreviewActivity extends LuBasicActivity implements  ViewPager.OnPageChangeListener,
        LuAlbumToolView.LuAlbumToolViewCallback{
    /**
     * Read from the intent extras and used with size() and get() without null checks, so the
     * caller must pass "dataArray".
     */
    ArrayList<String> mImageUrls = null;
    /**
     * Entry i is the file ID of the image at entry i of mImageUrls; the caller must pass
     * "fileidArray".
     */
    ArrayList<String> mFileIDArr = null;
    ViewPager mViewPager = null;
    ImagePagerAdapter mPagerAdapter = null;
    private LuAlbumToolView mToolview = null;
    /**
     * Index of the visible page. It is set from the intent, kept current by onPageSelected and
     * clamped after a delete, so share and delete always act on the shown image.
     */
    public int mCurIndex = 0;
    /**
     * Request code given to the dialog, so onLuDialogCommit can tell that the confirmed prompt was
     * the delete prompt.
     */
    private final static int LuDialog_deleteFiles = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image_preview);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mImageUrls = bundle.getStringArrayList("dataArray");
            mFileIDArr = bundle.getStringArrayList("fileidArray");
            mCurIndex = bundle.getInt("index", 0);
        }
        this.applayCustomActionBar("");
        this.translucentStatusBar();
        this.bindContentWindowInsets(1);
        // Reads mCurIndex and mImageUrls, so it must run after the extras are read.
        this.updateTitle();

        mViewPager = (ViewPager)this.findViewById(R.id.viewpager);

        mPagerAdapter = new ImagePagerAdapter(mImageUrls);
        mViewPager.setAdapter(mPagerAdapter);
        // Selects the start page after the adapter is set, because the pager needs the count. The
        // listener is added afterwards, so this first selection relies on the updateTitle call
        // above.
        mViewPager.setCurrentItem(mCurIndex);
        mViewPager.addOnPageChangeListener(this);
        this.mToolview = findViewById(R.id.toolview);
        this.mToolview.setInterface(this);
        this.mToolview.setEnabled(true);
        // The tool layout comes from the intent and falls back to the local album type.
        int type = intent.getIntExtra("tooltype", LuAlbumToolView.LuToolViewType_local_album);
        this.mToolview.setToolViewType(type);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the flag that willShareFiles sets before handing the image to the share call.
        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = false;
    }

    /**
     * The title is 1-based: mCurIndex 0 with 5 images reads "1/5".
     */
    public void updateTitle() {
        ((LuActionBar)mActionBar).setTitle(String.format("%d/%d" , mCurIndex + 1, mImageUrls.size()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurIndex = position;
        Log.i("pageActivity", "position:" + mCurIndex);
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Inflates one zoomable page per position, loads its image with Glide, and drops the page when
     * the pager destroys it.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        ArrayList<String> mDatalist = null;
        private SparseArray<View> mViews = new SparseArray<View>();

        ImagePagerAdapter(ArrayList<String> datalist) {
            this.mDatalist = datalist;
        }

        /**
         * Together with POSITION_NONE in getItemPosition, notifying makes the pager query the
         * count again and recreate every page from the new list.
         */
        public void setDataList (ArrayList<String> datalist) {
            this.mDatalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            mViews.remove(position);
        }

        @Override
        public int getCount() {
            Log.d(TAG,"get count = " + mDatalist.size());
            return mDatalist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
            ZoomImageView imageView = (ZoomImageView) itemView.findViewById(R.id.zoom_image_view);

            Glide.with(LuLocalImagePreviewActivity.this).load(mDatalist.get(position)).into(imageView);

            container.addView(itemView, 0);
            mViews.put(position, itemView);
            return itemView;
        }

        // Forces the pager to rebuild all pages after the data list changes.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void willDownloadFiles() {

    }

    @Override
    public void willDeleteFiles() {
        // The user's confirmation arrives in onLuDialogCommit with this request code.
        mDialog.showPrompt(m_context, this, LuDialog_deleteFiles, this.getString(R.string.lu_album_delete_sigle_picture));

    }

    @Override
    public void willShareFiles() {
        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
        // Shares only the current image, wrapped in a one-element list.
        LuUtils.shareImages(m_context, new ArrayList<>(Arrays.asList(mImageUrls.get(mCurIndex) )), this.getString(R.string.lu_album_share));
    }

    @Override
    public void onLuDialogCommit(int type) {
        Log.d(TAG,"onLuDialogCommit");

        if (type == LuDialog_deleteFiles) {
            // The ID is read before the removals below, which shift later entries down by one.
            String fileID = mFileIDArr.get(mCurIndex);
            LuLocalFileModel model = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryFileByFileID(fileID);
            // The list entries are removed even when no database record is found.
            if (model != null) {
                LuLocalFileSQLiteOpenHelper.getInstance(m_context).deleteFiles(new ArrayList<LuLocalFileModel> (Arrays.asList(model)));
            }
            mImageUrls.remove(mCurIndex);
            mFileIDArr.remove(mCurIndex);
            // Clamps the index after removing the last page: with 3 images at index 2, 2 remain
            // and the index becomes 1. Removing the only image leaves -1, but the screen then
            // finishes before the index is used.
            if (mCurIndex >= mImageUrls.size()) {
                mCurIndex = mImageUrls.size() - 1;
            }
            // A static list on the album screen, through which it learns which files were removed
            // here.
            LuLocalAlbumActivity.removedFileIDList.add(fileID);

            this.showMessage(m_context,getString(R.string.lu_album_delete_succeed_hint));

            if (mImageUrls.size() > 0) {
                mPagerAdapter.setDataList(mImageUrls);
                updateTitle();
            } else {
                finish();
            }
        }
        // The dialog is closed for any commit type, not only for the delete prompt.
        this.mDialog.close();

    }
}
