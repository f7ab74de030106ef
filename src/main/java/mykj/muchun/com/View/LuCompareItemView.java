/*
 * Shows the still images of one check record as swipeable pages and picks each page's scale from
 * screen orientation, device type and image shape. setCheckInfoModel shows a placeholder image
 * when there is no record, and otherwise loads the record's non-video file paths into the inner
 * ImagePagerAdapter. A page change, an orientation change or a new record recomputes the scale and
 * pushes it into every live page through resetScaleType. isLandscape and mCurIndex are the shared
 * state those paths read. Tapping the tool button or the placeholder asks the callback to bind a
 * record to this view.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuDataCenter;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuUtils;

public class LuCompareItemView extends LuBasicView implements ViewPager.OnPageChangeListener {

    /**
     * Called with this view, so the owner knows which compare slot to fill.
     */
    public interface  LuCompareItemViewCallback
    {
        void willBindCheckInfo(View bindView);
    }

    private Context m_context = null;

    private LuCompareItemViewCallback mInterface = null;

    public void setInterface(LuCompareItemViewCallback callback){

        mInterface = callback;
    }

    public List<LuLocalFileModel> fileList;
    /**
     * Index into the adapter's image list, not into the model's file list, because videos are
     * dropped from the former.
     */
    public int mCurIndex = 0;
    public LuCheckInfoModel mCheckModel = null;
    ViewPager mViewPager = null;
    ImagePagerAdapter mPagerAdapter = null;

    private ImageView mDefaultImageView;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private boolean isLandscape = false;

    public LuCompareItemView(Context context) {

        super(context);

        Init(context);
    }

    public LuCompareItemView(Context context, AttributeSet attrs) {
        super(context,attrs);

        Init(context);
    }

    public LuCompareItemView(Context context, AttributeSet attrs, int defStyle) {

        super(context,attrs,defStyle);

        Init(context);
    }

    /**
     * Shared by all constructors: it inflates the layout into this view, attaches the pager and
     * click listeners, then takes the starting orientation from the current configuration.
     */
    private void Init(Context context)
    {
        m_context = context;

        LayoutInflater inflater = LayoutInflater.from(m_context);
        inflater.inflate(R.layout.view_lu_compare_view, this, true);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mPagerAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        View toolBtn = findViewById(R.id.delete_btn);
        toolBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mInterface!=null){
                    mInterface.willBindCheckInfo(LuCompareItemView.this);
                }
            }
        });

        mDefaultImageView = (ImageView)findViewById(R.id.default_imageview);
        mDefaultImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface!=null){
                    mInterface.willBindCheckInfo(LuCompareItemView.this);
                }
            }
        });

        // 监测手机横竖屏状态， 竖屏时候图片显示居中，横屏会显示铺满全屏
        Configuration configuration = getResources().getConfiguration();
        int ori = configuration.orientation;
        if(ori == Configuration.ORIENTATION_LANDSCAPE)//横屏
        {
            // Portrait needs no call, because isLandscape already starts false.
            checkScreenOrigination(true);
        }

        if(mCheckModel!=null){
            setCheckInfoModel(mCheckModel);
        }
    }

    /**
     * Shows or hides the same button whose tap requests a record; GONE also removes it from the
     * layout.
     */
    public void hideToolBtns(boolean bHide){

        View toolBtn = findViewById(R.id.delete_btn);
        toolBtn.setVisibility(bHide?View.GONE:View.VISIBLE);
    }

    /**
     * Always returns to the first page. With a null model only the placeholder is shown, and the
     * adapter keeps its previous list.
     */
    public void setCheckInfoModel(LuCheckInfoModel model){

        mCheckModel=model;
        mCurIndex = 0;

        if(mDefaultImageView==null){
            return;
        }

        if(mCheckModel==null){

            mDefaultImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            mDefaultImageView.setVisibility(View.GONE);
            mPagerAdapter.setDataList(mCheckModel.fileList);
            mViewPager.setCurrentItem(mCurIndex);
        }

        // Recomputed after the new list is loaded, so the scale reflects the record's first image.
        mScaleType = resolveScaleType();
        if(mPagerAdapter!=null){
            mPagerAdapter.resetScaleType();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        // 检查目前手机是横竖屏显示，为了让竖屏图片居中 横屏铺满
        boolean bIsLandscape = false;
        int ori = newConfig.orientation;
        if(ori == Configuration.ORIENTATION_LANDSCAPE)//横屏
        {
            bIsLandscape = true;
        }

        checkScreenOrigination(bIsLandscape);
    }

    /**
     * Records the orientation and restyles the existing pages at once; pages created later read
     * isLandscape in instantiateItem.
     */
    public void checkScreenOrigination(boolean bIsLandscape){

        if(!bIsLandscape)//竖屏
        {
            Log.d(TAG,"default is landscape false");
            isLandscape = false;
        }
        else{
            Log.d(TAG,"default is landscape true");
            isLandscape = true;
        }

        mScaleType = resolveScaleType();
        if(mPagerAdapter!=null){
            mPagerAdapter.resetScaleType();
        }
    }

    /**
     * Portrait always fits the image whole. Landscape stretches it to fill the view, except for a
     * GoPlus camera or a square image. Example: in landscape, a 1920x1080 photo gets FIT_XY
     * and a 1080x1080 photo gets FIT_CENTER.
     */
    private ImageView.ScaleType resolveScaleTypeForPath(String path) {

        if (!isLandscape) {
            return ImageView.ScaleType.FIT_CENTER;
        }
        if (LuDataCenter.getInstance().devType == LuDataCenter.LuDevType_GoPlus) {
            return ImageView.ScaleType.FIT_CENTER;
        }
        if (isImageSquare(path)) {
            return ImageView.ScaleType.FIT_CENTER;
        }
        return ImageView.ScaleType.FIT_XY;
    }

    /**
     * Picks the scale for the current page. With no images it falls back on orientation alone. An
     * out-of-range mCurIndex, such as 3 after a two-image record is loaded, is treated as 0.
     */
    private ImageView.ScaleType resolveScaleType() {

        if (mPagerAdapter == null || mPagerAdapter.mDatalist == null || mPagerAdapter.mDatalist.isEmpty()) {
            return isLandscape ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER;
        }

        int index = mCurIndex;
        if (index < 0 || index >= mPagerAdapter.mDatalist.size()) {
            index = 0;
        }

        return resolveScaleTypeForPath(mPagerAdapter.mDatalist.get(index));
    }

    /**
     * Reads only the header: inJustDecodeBounds makes decodeFile fill outWidth and outHeight
     * without allocating pixels. A missing or undecodable file leaves the width non-positive and
     * counts as not square, so it gets FIT_XY in landscape.
     */
    private boolean isImageSquare(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outWidth == options.outHeight;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored before recomputing, because resolveScaleType reads mCurIndex.
        mCurIndex = position;
        Log.i("pageActivity","position:" + mCurIndex);

        mScaleType = resolveScaleType();
        if(mPagerAdapter!=null){
            mPagerAdapter.resetScaleType();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds pages on demand from a list of file paths; mViews tracks the pages currently
     * attached, so their scale can change without rebuilding them.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        //创建两个集合，一个是内容集合，一个是页卡集合

        List<String> mDatalist = new ArrayList<String>();
        private SparseArray<View> mViews =new SparseArray<>();

        public ImagePagerAdapter() {

                Log.d(TAG,"ImagePagerAdapter");
        }

        /**
         * Videos are skipped, so a record of image, video, image gives two pages at positions 0
         * and 1.
         */
        public void setDataList(List<LuLocalFileModel> dataList) {

            mDatalist.clear();

            for(Iterator<LuLocalFileModel> it = dataList.iterator();it.hasNext();){
                LuLocalFileModel model = it.next();
                if(model.isVideo)
                {
                    continue;
                }

                mDatalist.add(model.filePath);
            }

            this.notifyDataSetChanged();

        }

        public void resetScaleType() {
            for (int i = 0; i < mViews.size(); i++) {
                int position = mViews.keyAt(i);
                View itemView = mViews.valueAt(i);
                // Skips entries whose position no longer exists in the list, for example after a
                // shorter record was loaded.
                if (itemView == null || position < 0 || position >= mDatalist.size()) {
                    continue;
                }

                ZoomImageView imageView = itemView.findViewById(R.id.zoom_image_view);
                if (imageView != null) {
                    imageView.setScaleType(resolveScaleTypeForPath(mDatalist.get(position)));
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //在这里删除了上一个集合页
            container.removeView((View) object);

            // Keeps mViews limited to attached pages, so resetScaleType never reaches a removed
            // view.
            mViews.remove(position);
        }

        @Override
        public int getCount() {//返回了数据的长度，也就是多少页，如果return 0，就代表没有页面，也就没有数据了
            //如果没有数据，返回0，这一步很关键，因为他关系到下面的代码是否会执行，页面不出现任何内容
            if(mDatalist==null){
                return 0;
            }
            return mDatalist.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Reporting every page as gone makes the pager destroy and rebuild all pages on
            // notifyDataSetChanged, which is how a new record replaces the old images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Pages are their own keys, because instantiateItem returns the inflated view itself.
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without attaching, so it can be added explicitly below and recorded in
            // mViews by position.
            View itemView = LayoutInflater.from(m_context).inflate(R.layout.item_pager_image, container, false);
            ZoomImageView imageView = itemView.findViewById(R.id.zoom_image_view);
            String path = mDatalist.get(position);
            // Each page's scale comes from its own path, so a square image and a wide one can
            // differ in the same orientation.
            imageView.setScaleType(resolveScaleTypeForPath(path));
            imageView.setImageURI(LuUtils.getFileUriForPath(m_context, path));

            container.addView(itemView, 0);//添加页卡
            mViews.put(position, itemView);
            return itemView;
        }
    }
}
