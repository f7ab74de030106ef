/*
 * Guides the user onto a device's Wi-Fi network. The connect button opens the system Wi-Fi
 * settings and sets a flag; when the user comes back, onResume sees the flag and starts a
 * background connection through LuDataCenter. On success the page closes, opening the live view
 * first if the toLiveview extra was true; on failure it shows a prompt. The insets override places
 * the title bar, page padding and confirm button for the current orientation.
 */
package mykj.muchun.com.Activity;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;

import mykj.muchun.com.DataCenter.LuDataCenter;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuBasicApplication;
import mykj.muchun.com.Tools.LuScreenUtil;
import mykj.muchun.com.Tools.LuUtils;

/**
 * wifi连接引导
 */
public class LuConnectAPGuideActivity extends LuBasicActivity {

    /**
     * Set by connectBtnAction and cleared on the next onResume, so only a return from Wi-Fi
     * settings starts a connection.
     */
    private boolean didGotoConnectWiFi  = false;
    private boolean toLiveview          = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* set views */
        setContentView(R.layout.activity_connect_ap_guide);
        hideActionBar(true);
        translucentStatusBar(true);
        toLiveview = getIntent().getBooleanExtra("toLiveview", false);

        Log.d(TAG, "onCreate ....LuBasicApplication ");

        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (didGotoConnectWiFi) {
            didGotoConnectWiFi = false;
            LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = false;
            doConnectDevice();
        }
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        bindContentWindowInsets(0);

        ((TextView)findViewById(R.id.title_textview)).setText(R.string.lu_connect_guide_title);
    }

    @Override
    protected void applyClRootInsets(WindowInsetsCompat currentInsets, int top) {
        RelativeLayout titleLayout = findViewById(R.id.title_layout);

        // The title bar is pushed down by the status bar height in both orientations, because the
        // translucent status bar lets content draw under it.
        int statusBarHeight = LuScreenUtil.getStatusBarHeight();
        int marginRight = currentInsets.getSystemWindowInsetRight();
        int marginBottom = currentInsets.getSystemWindowInsetBottom();
        int buttonMarginBottom = (int)this.getResources().getDimension(R.dimen.general_margin_30);
        int buttonMarginSide = (int)this.getResources().getDimension(R.dimen.general_margin_40);

        // 横版状态
        boolean isLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        ViewGroup contentLayout = (ViewGroup) findViewById(android.R.id.content);
        View page = contentLayout.getChildAt(0);
        if (page != null) {

            // Portrait resets the padding to zero so a landscape value does not stay after
            // rotating back; in portrait the bottom inset goes to the button margin instead.
            if (isLandscape) {
                page.setPadding(0, 0, marginRight, marginBottom);
            } else {
                page.setPadding(0, 0, 0, 0);
            }
        }

        if (titleLayout != null) {

            ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams)titleLayout.getLayoutParams();
            cl.setMargins(0, statusBarHeight, 0, 0);
            titleLayout.setLayoutParams(cl);
        }

        // button margin
        Button confirmButton = findViewById(R.id.confirm_button);
        if (confirmButton != null) {
            ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams) confirmButton.getLayoutParams();
            // In landscape only a bottom margin is set. In portrait buttonMarginSide is used for
            // the left and right margins, and the bottom one adds the inset, e.g. 90 + 126 = 216
            // px.
            if (isLandscape) {
                cl.setMargins(0,0, 0, buttonMarginBottom);
            } else {
                cl.setMargins(buttonMarginSide, 0, buttonMarginSide, buttonMarginBottom + marginBottom);
            }
            confirmButton.setLayoutParams(cl);
        }
    }

    /**
     * 退出引导页面
     */
    public void backBtnAction(View v) {
        willReturnBack();
    }

    /**
     * 发起连接设备的请求
     */
    private void doConnectDevice() {

        new AsyncTask<Void,Void,Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // 显示加载
                mDialog.showLoad(m_context, null, 0, 3000000L, null);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // The returned code is not used; onPostExecute reads the connection state again
                // instead.
                return LuDataCenter.getInstance().connectDevice() ? 0 : -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Decides from the live connection state, so a successful connect call is only
                // trusted if isConnected agrees.
                if(LuDataCenter.getInstance().isConnected()) {
                    mDialog.close();
                    showMessage(m_context, getString(R.string.lu_main_connect_succeed_tip));

                    if (toLiveview) {
                        LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, null);
                    }

                    // Finishes after starting the live view, so going back from there does not
                    // return to this guide.
                    finish();
                }
                else {
                    mDialog.showPromptOk(m_context, LuConnectAPGuideActivity.this,  0, getString(R.string.lu_main_connect_failed_tip));
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                mDialog.close();
            }

        }.execute();
    }

    public void connectBtnAction(View v) {
        didGotoConnectWiFi = true;
        // Stops the app from exiting by itself while the user is in Wi-Fi settings; onResume
        // clears it when the user returns.
        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = true;
        LuUtils.gotoWiFiSetting(m_context);
    }
}
