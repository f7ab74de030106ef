/*
 * Base activity that each screen extends. It registers itself with the application on create and
 * removes itself on destroy, and keeps the screen on while the activity is resumed. Every back
 * press goes through onDispatchBackPressed and then willReturnBack, which finishes the activity.
 * It offers helpers for a custom action bar, a transparent status bar, root margins from window
 * insets, hiding the keyboard and a single toast. A Handler-based repeating timer calls
 * timerAction. Subclasses override setupSubviews, handleMessage and timerAction, and the dialog
 * callbacks close the shared dialog.
 */
package mykj.muchun.com.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Map;

import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuBasicApplication;
import mykj.muchun.com.Tools.LuScreenUtil;
import mykj.muchun.com.Tools.LuUtils;
import mykj.muchun.com.View.LuActionBar;
import mykj.muchun.com.View.LuDialog;

public class LuBasicActivity extends AppCompatActivity implements LuDialog.LuDialogCallback, LuActionBar.LuActionBarCallback {
    /**
     * Starts as the full class name and is shortened to the simple name in onCreate.
     */
    public String TAG = getClass().getName();
    public Context m_context = null;

    /**
     * Shared instance taken from LuDialog.getInstance and closed by the dialog callbacks below.
     */
    public LuDialog mDialog = LuDialog.getInstance();
    //一个activity最多一个actionbar,且父空间为Toolbar
    public FrameLayout mActionBar = null;
    public boolean mIsFirstAppear = true;
    //消息处理
    public UIHandler mUIHandler = null;
    /**
     * Timer state: the handler and the runnable exist only between startTimer and stopTimer,
     * mTimerMSecond is the period, and mTimerCount counts ticks.
     */
    private Handler mTimerHandler = null;
    private boolean isStartTimer = false;
    private TimerRunnable mRunnable = null;
    private int mTimerMSecond = 0;
    public int mTimerCount = 0;
    private Toast mToast =null;
    private boolean m_bEnableHideKeyboard=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LuBasicApplication.shareInstance().addActivity(this);

        String name = getClass().getName();
        // For example, "mykj.muchun.com.Activity.LuAppSettingActivity" becomes
        // "LuAppSettingActivity"; a name without a dot keeps its full value.
        if ( name.lastIndexOf(".") > 0) {
            TAG = name.substring( name.lastIndexOf(".")  + 1 );
        }

        m_context = this;
        mUIHandler = new UIHandler();
        // The callback is created enabled, so it takes every back press and routes it to
        // onDispatchBackPressed, which subclasses can override.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onDispatchBackPressed();
            }
        });
    }

    /**
     * The top argument picks where the top margin comes from; see applyClRootInsets.
     */
    protected void bindContentWindowInsets(int top) {
        View decorView = getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                applyClRootInsets(insets, top);
                return insets;
            }
        });
        ViewCompat.requestApplyInsets(decorView);
    }

    protected void applyClRootInsets(WindowInsetsCompat insets, int top) {
        ConstraintLayout clRoot = (ConstraintLayout) this.findViewById(R.id.cl_root);
        // Nothing happens on a layout without cl_root.
        if (clRoot == null) return;

        // When top is above 0 the navigation height is used, when it is 0 the status bar height is
        // used, and when it is negative the top margin stays 0. The bottom margin always comes
        // from the system inset.
        int androidTop = 0;
        if (top > 0) {
            androidTop = LuScreenUtil.getNavigationHeight(m_context, 0);
        } else if (top == 0) {
            androidTop = LuScreenUtil.getStatusBarHeight();
        }

        // MarginLayoutParams works with any parent that supports margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) clRoot.getLayoutParams();
        layoutParams.setMargins(0, androidTop, 0, insets.getSystemWindowInsetBottom());
        clRoot.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"............onResum" );
        // Screen-on is held only between onResume and onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"............onPause" );
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"............onStart" );
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG,"............onStop" );
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy...");
        // The timer is stopped first, so no tick can reach a destroyed activity.
        stopTimer();
        super.onDestroy();
        LuBasicApplication.shareInstance().removeActivity(this);
    }

    protected void onDispatchBackPressed() {
        willReturnBack();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Runs only when enabled through setEnableHideKeyboard and only on ACTION_DOWN; the event
        // is still passed on afterward.
        if ( m_bEnableHideKeyboard )
        {
            if ( ev.getAction() == MotionEvent.ACTION_DOWN )
            {
                View v = getCurrentFocus();
                //隐藏键盘
                if (LuUtils.isShouldHideSoftKeyBoard(v, ev) )
                {
                    LuUtils.hideSoftKeyBoard(m_context,v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hideActionBar(boolean hide) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (hide) {
                ab.hide();
            } else {
                ab.show();
            }
        }
    }

    public void applayCustomActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // DISPLAY_SHOW_CUSTOM shows only the custom view, with no title or home.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar = new LuActionBar(m_context);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(mActionBar, layoutParams);
            // AppCompat places the custom view inside a Toolbar, and zeroing its insets lets
            // LuActionBar span the full width.
            Toolbar toolbar = (Toolbar) mActionBar.getParent();
            //去掉左右内边距
            toolbar.setContentInsetsAbsolute(0, 0);
            actionBar.setElevation(0);
        }

        // The right button is hidden, and LuActionBar's callbacks such as willReturnBack come back
        // to this activity.
        LuActionBar luActionBar = (LuActionBar) mActionBar;
        luActionBar.showNormalRightBtn(false);
        luActionBar.setTitle(title);
        luActionBar.setInterface(this);
    }

    protected void translucentStatusBar() {
        translucentStatusBar(false);
    }

    protected void translucentStatusBar(boolean lightContent) {
        Window window = getWindow();

        // Content is laid out full screen under a transparent status bar. When lightContent is
        // false, the light-status-bar flag is added, which gives dark icons.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (!lightContent) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void setEnableHideKeyboard( boolean bEnableHideKeyboard ) {
        m_bEnableHideKeyboard=bEnableHideKeyboard;
    }

    public void hideKeyboard() {
        View v = getCurrentFocus();
        if ( v != null ) {
            LuUtils.hideSoftKeyBoard(m_context, v.getWindowToken());
        }
    }

    public void showMessage(Context ctt,String msg) {
        // A null context, a null message or an empty message is ignored.
        if ( ctt == null ||  msg == null || msg.equals("")) {
            return;
        }

        // Any earlier toast is cancelled so a quick series of messages does not queue up.
        if ( mToast != null ) {
            mToast.cancel();
            mToast = null;
        }

        mToast = Toast.makeText(ctt, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
    跳转到指定activity（主Activity）
     */
    public void gotoRootActivity(Class<?> c) {
        Intent intent = new Intent(m_context,c);
        //清除目标activity之上的activity,并复用已有实例
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        m_context.startActivity(intent);
    }

    /**
     * Forwards each message to the activity's handleMessage. It is created in onCreate, so it uses
     * the main thread's looper.
     */
    public class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LuBasicActivity.this.handleMessage(msg);
        }
    }

    public void handleMessage(Message msg) {
        Log.d(TAG,"neec extens by child activity...");
    }

    /**
     * Resets the count and sets the period. When a runnable already exists, nothing new is posted,
     * and the running loop continues and picks up the new period on its next post.
     */
    public void startTimer(int mSecond) {
        mTimerCount = 0;
        mTimerMSecond = mSecond;

        if ( mTimerHandler ==null ) {
            mTimerHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if ( isStartTimer ) {
                        timerAction();
                    }
                }
            };
        }

        if ( mRunnable == null ) {
            mRunnable = new TimerRunnable();
            // For example, with 1000 the first tick comes after about 1 second and then every
            // second after that.
            mTimerHandler.postDelayed(mRunnable,mTimerMSecond);
        }
    }

    public void stopTimer() {
        isStartTimer = false;
        Log.d(TAG,"stopTimer...");
        if ( mRunnable != null ) {
            Log.d(TAG,"stopTimer...22");
            // The pending tick is removed, and the handler and runnable are cleared, so the next
            // startTimer builds them again.
            mTimerHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mTimerHandler = null;
        }
    }

    /*
     *子类重写以处理定时事件
     */
    public void timerAction() {
        Log.d(TAG,"timer action...");
        // The count only rises when an override calls super.
        mTimerCount += 1;
    }

    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
                timerAction();
                // After stopTimer the handler is null and the loop ends.
                if ( mTimerHandler != null ) {
                    mTimerHandler.postDelayed(this, mTimerMSecond);
                }
        }
    }

    @Override
    public void onLuDialogDismiss(int key) {
        Log.d(TAG,"onLuDialogDismiss");
    }

    @Override
    public void onLuDialogTimeOut(int key) {
        Log.d(TAG,"onLuDialogTimeOut");
        // The timeout, cancel, commit and choose callbacks all close the shared dialog.
        mDialog.close();
    }

    @Override
    public void onLuDialogCancel(int key) {
        Log.d(TAG,"onLuDialogCancel");
        mDialog.close();
    }

    @Override
    public void onLuDialogCommit(int key) {
        Log.d(TAG,"onLuDialogCommit");
        mDialog.close();
    }

    @Override
    public void onLuDialogManuleCancel(int key) {

    }

    @Override
    public void onlxDialotChose(int key, Map.Entry<String, Integer> enry) {
        Log.d(TAG,"onlxDialotChose");
        mDialog.close();
    }

    @Override
    public void willReturnBack() {
        // Default back behavior for both the back dispatcher and the action bar: finish this
        // activity.
        finish();
    }

    @Override
    public void willEnterEditMode(boolean bEdit) {
    }

    @Override
    public void willSelectAll(boolean select) {
    }

    /**
     * Hook for subclasses to build their views; the base does nothing.
     */
    public void setupSubviews() {}
}
