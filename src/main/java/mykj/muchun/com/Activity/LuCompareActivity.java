/*
 * Shows four LuCompareItemView cells for comparing check records, lets each cell pick its record
 * through LuAddCustomtActivity, and can save the cell area as a JPEG and share it. Input arrives
 * through the static mCustomModel and mDefaultCheckModel fields: the first gives the title and the
 * customer ID for the picker, and the second fills the first cell on the first resume. Orientation
 * changes go through checkScreenOrigination, which switches fullscreen, the action bar and the
 * background. It then rebuilds the content margins in applyContentInsets from the insets cached by
 * the window insets listener, and passes the new orientation to each cell.
 */
package mykj.muchun.com.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuCustomInfoModel;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuBasicApplication;
import mykj.muchun.com.Tools.LuFileManager;
import mykj.muchun.com.Tools.LuScreenUtil;
import mykj.muchun.com.Tools.LuUtils;
import mykj.muchun.com.View.LuActionBar;
import mykj.muchun.com.View.LuCompareItemView;

public class LuCompareActivity extends LuBasicActivity implements LuCompareItemView.LuCompareItemViewCallback {

    /**
     * Dialog type that onLuDialogCommit answers by opening this app's page in system settings.
     */
    public static final int LuDialogType_permission     = 2;

    /**
     * Static, so shared by every instance; willBindCheckInfo reads customID from mCustomModel
     * without a null check, so it has to be set before a cell asks to bind a record.
     */
    public static LuCustomInfoModel mCustomModel        = null;
    public static LuCheckInfoModel  mDefaultCheckModel        = null;

    /**
     * Message code that mUIHandler answers by handing rotation back to the sensor; willReturnBack
     * removes any pending copy.
     */
    private static final int g_reset_screen_sensor_msg  = 1;

    public LuCompareItemView mItemView1;
    public LuCompareItemView mItemView2;
    public LuCompareItemView mItemView3;
    public LuCompareItemView mItemView4;

    /**
     * Set in willReturnBack so that a sensor-reset message arriving afterwards does nothing.
     */
    private boolean isDestroyed = false;
    /**
     * Last system window insets seen by the listener in setupSubviews; applyContentInsets reads
     * them again on every orientation change, so margins can be rebuilt without a new inset pass.
     */
    private int insetLeft = 0;
    private int insetRight = 0;
    private int insetBottom = 0;
    private boolean isLandscape = false; // 当前设置是横版的时候

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* set views */
        setContentView(R.layout.activity_compare);

        applayCustomActionBar(getString(R.string.liveview_not_bind_custom));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.icon_quan);
        translucentStatusBar();

        setupSubviews();


        // onConfigurationChanged is not called for the starting orientation, so a landscape start
        // is applied here; portrait is left as the layout defines it.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            checkScreenOrigination(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = false;

        // The default record is bound only on the first resume, so later resumes do not overwrite
        // a cell the user has rebound.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            if (mDefaultCheckModel != null) {
                mItemView1.setCheckInfoModel(mDefaultCheckModel);
            }
        }

        if (mCustomModel != null) {
            ((LuActionBar) mActionBar).setTitle(mCustomModel.name);
        }
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        View root = this.getWindow().getDecorView();
        // The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat oldInsets) {
                /* 存储系统窗口的左、右、底部边距 */
                insetLeft = oldInsets.getSystemWindowInsetLeft();
                insetRight = oldInsets.getSystemWindowInsetRight();
                insetBottom = oldInsets.getSystemWindowInsetBottom();

                applyContentInsets();

                return oldInsets;
            }
        });
        // Asks for an inset pass so the listener runs and fills insetLeft, insetRight and
        // insetBottom.
        ViewCompat.requestApplyInsets(root);

        mItemView1 = findViewById(R.id.itemview0);
        mItemView1.setInterface(this);

        mItemView2 = findViewById(R.id.itemview1);
        mItemView2.setInterface(this);

        mItemView3 = findViewById(R.id.itemview2);
        mItemView3.setInterface(this);

        mItemView4 = findViewById(R.id.itemview3);
        mItemView4.setInterface(this);

        // Called from onCreate before checkScreenOrigination, so isLandscape is still false here;
        // in a landscape start the cells are switched by that later call.
        mItemView1.checkScreenOrigination(isLandscape);
        mItemView2.checkScreenOrigination(isLandscape);
        mItemView3.checkScreenOrigination(isLandscape);
        mItemView4.checkScreenOrigination(isLandscape);
    }

    @Override
    public void willReturnBack() {
        isDestroyed = true;
        // Drops a pending sensor-reset message before the page goes back.
        mUIHandler.removeMessages(g_reset_screen_sensor_msg);

        super.willReturnBack();
    }

    /**
     * 监听屏幕方向变化，改变原则：
     * <p>横版，隐藏顶部导航栏、截屏按钮、状态栏；改变cell的布局样式
     * <p>竖版，显示顶部导航栏、截屏按钮、状态栏；改变cell的布局样式
     * @param newConfig 新的配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation  = newConfig.orientation;
        this.checkScreenOrigination(orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Each branch clears one window flag before adding the opposite one, so FLAG_FULLSCREEN and
     * FLAG_FORCE_NOT_FULLSCREEN are never both set; the null checks let this run before the cells
     * have been looked up.
     */
    public void checkScreenOrigination(boolean isLandscape) {
        // 竖版
        if (!isLandscape) {
            Log.d(TAG, "default is landscape false");
            this.isLandscape = false;
            getWindow().clearFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            hideActionBar(false);
            findViewById(R.id.ll_root).setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorWhite));
        }
        // 横版
        else {
            Log.d(TAG, "default is landscape true");
            this.isLandscape = true;
            getWindow().clearFlags (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            hideActionBar(true);
            findViewById(R.id.ll_root).setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorBlack));
        }
        // Must follow the update of this.isLandscape, because the margins are chosen from that
        // field.
        applyContentInsets();

        if (mItemView1 != null)             mItemView1.checkScreenOrigination(this.isLandscape);
        if (mItemView2 != null)             mItemView2.checkScreenOrigination(this.isLandscape);
        if (mItemView3 != null)             mItemView3.checkScreenOrigination(this.isLandscape);
        if (mItemView4 != null)             mItemView4.checkScreenOrigination(this.isLandscape);
    }

    /**
     * In landscape the margins come from the cached left, right and bottom insets with no top
     * margin, because fullscreen hides the status bar. In portrait the top margin is
     * LuScreenUtil.getNavigationHeight(m_context, 0) and the bottom one is the bottom inset. The
     * cast assumes cl_root sits in a LinearLayout.
     */
    private void applyContentInsets() {
        ConstraintLayout contentLayout = findViewById(R.id.cl_root);
        if (contentLayout == null) return;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();

        if (isLandscape) {
            layoutParams.setMargins(insetLeft, 0, insetRight, insetBottom);
        } else {
            int navHeight = LuScreenUtil.getNavigationHeight(m_context, 0);
            layoutParams.setMargins(0, navHeight, 0, insetBottom);
        }

        // Setting the params again is what asks for a new layout pass; changing the margins on the
        // object alone does not.
        contentLayout.setLayoutParams(layoutParams);
    }
    
    /**
     * view.draw in viewShot renders the current state at once, so hiding the tool buttons just
     * before it keeps them out of the bitmap, and they are shown again straight after.
     */
    public void snapBtnAction(View v) {
        /* first hide the tool btn */
        mItemView1.hideToolBtns(true);
        mItemView2.hideToolBtns(true);
        mItemView3.hideToolBtns(true);
        mItemView4.hideToolBtns(true);

        // The file name is fixed, so each snapshot overwrites the one before.
        String imgPath = LuFileManager.THUMB_FILE_PATH + "share.jpg";
        viewShot(findViewById(R.id.content_layout), imgPath);

        /* last recovery the tool btn */
        mItemView1.hideToolBtns(false);
        mItemView2.hideToolBtns(false);
        mItemView3.hideToolBtns(false);
        mItemView4.hideToolBtns(false);

        ArrayList<String> imgList = new ArrayList<>();
        imgList.add(imgPath);
        // Keeps the app from exiting by itself while the share sheet is in front; onResume sets it
        // back to false.
        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
        LuUtils.shareImages(m_context, imgList, "");
    }

    /**
     * 对指定屏幕区域进行截图
     * @param view 截图区域
     * @param imgPath 保存路径
     */
    public void viewShot(View view, String imgPath) {
        if (view == null) {
            Log.d(TAG, "view is null");
            return;
        }

        Log.d(TAG, "viewShot");
        // The bitmap takes the view's current laid-out size; Bitmap.createBitmap throws if the
        // width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);/*获取当前视图*/

        // 先填充白色背景
        int color = ContextCompat.getColor(this, R.color.colorWhite);
        // JPEG has no alpha channel, so every pixel is first set to white to make transparent
        // areas come out white instead of black.
        for (int x = 0; x < bitmap.getWidth() ; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                bitmap.setPixel(x, y, color);
            }
        }

        Canvas canvas = new Canvas(bitmap);  /*申明一个画布*/
        view.draw(canvas);/*将控件的内容画在画布上*/

        try {
            // A write failure is only logged, and snapBtnAction goes on to share the path all the
            // same.
            compressAndGenImage(bitmap, imgPath);
            Log.d(TAG, "--->截图保存地址：" + imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片压缩
     * @param bitmap 原始图片流
     * @param imgPath 压缩后的图片保存路径
     * @throws IOException
     */
    public void compressAndGenImage(Bitmap bitmap, String imgPath) throws IOException {
        // Encodes to memory at quality 70, then writes the whole byte array in one call; the
        // finally block closes the file even when the write throws, and baos.size() is the encoded
        // size in bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        FileOutputStream fos = new FileOutputStream(imgPath);
        try {
            fos.write(baos.toByteArray());

            Log.d(TAG, "compressAndGenImage--->文件大小：" + baos.size() + "，压缩比例：70");

            fos.flush();
        } finally {
            fos.close();
        }
    }

    @Override
    public void onLuDialogCommit(int type) {
        // Only the permission type opens settings; every type, this one included, then goes to the
        // base handler.
        if(LuDialogType_permission == type) {
            LuUtils.toSelfSetting(m_context);
        }

        super.onLuDialogCommit(type);
    }

    @Override
    public void willBindCheckInfo(View selectedView) {
        Log.d(TAG, "willBindCheckInfo");
        // The callback is stored in a static field of LuAddCustomtActivity and captures
        // selectedView, so the picked record lands in the cell that asked for it.
        LuAddCustomtActivity.mInterface = new LuAddCustomtActivity.LuAddCustomtActivityInterface() {
            @Override
            public void didSelectCheckInfo(LuCheckInfoModel model) {
                ((LuCompareItemView)selectedView).setCheckInfoModel(model);
            }

            @Override
            public boolean isValidCheckInfo(LuCheckInfoModel model) {
                // A record is valid only if no cell already holds one with the same checkID; for
                // example, cells holding IDs 5 and 7 reject a model with ID 7, and empty cells
                // never block.
                return !((mItemView1.mCheckModel != null) && (mItemView1.mCheckModel.checkID == model.checkID))
                    && !((mItemView2.mCheckModel != null) && (mItemView2.mCheckModel.checkID == model.checkID))
                    && !((mItemView3.mCheckModel != null) && (mItemView3.mCheckModel.checkID == model.checkID))
                    && !((mItemView4.mCheckModel != null) && (mItemView4.mCheckModel.checkID == model.checkID));
            }

            @Override
            public boolean didLoadFreePictures() {
                // True as soon as any cell holds a record marked isFreePictures.
                return ((mItemView1.mCheckModel != null) && (mItemView1.mCheckModel.isFreePictures))
                    || ((mItemView2.mCheckModel != null) && (mItemView2.mCheckModel.isFreePictures))
                    || ((mItemView3.mCheckModel != null) && (mItemView3.mCheckModel.isFreePictures))
                    || ((mItemView4.mCheckModel != null) && (mItemView4.mCheckModel.isFreePictures));
            }
        };

        Bundle bundle = new Bundle();
        // Opens LuAddCustomtActivity in select mode for the current customer.
        bundle.putInt("detailMode", LuAddCustomtActivity.g_custom_edit_mode_select);
        bundle.putInt("customID", mCustomModel.customID);

        Intent intent = new Intent(m_context, LuAddCustomtActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void willEnterEditMode(boolean isZoom) {
        Log.d(TAG, "will enter full screen...");
        // Locks the screen to landscape, either way round as the sensor decides.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 恢复按传感器旋转屏幕
     */
    Handler mUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false from the callback lets the Handler's own handleMessage run as well.
            switch (msg.what) {
                case g_reset_screen_sensor_msg: {
                    if (isDestroyed) return false;

                    // Gives rotation back to the sensor, which ends the landscape lock set in
                    // willEnterEditMode.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                }
            }
            return false;
        }
    });
}
