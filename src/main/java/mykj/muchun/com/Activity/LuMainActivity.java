/*
 * Home screen with four navigation tiles and a connection banner that follows the device link
 * through three sources: a connect attempt, a check on resume and app broadcasts. On the first
 * resume it tries a silent connect. On later resumes it re-syncs the link in the background unless
 * a USB device is active. A connect runs on a worker thread that shows a loading dialog, calls
 * connectDevice and then returns to the UI thread to update the banner and, depending on its two
 * flags, open live view or the access-point guide. isCanceled, set in onDestroy, keeps late
 * results from touching views.
 */
package mykj.muchun.com.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;

import mykj.muchun.com.DataCenter.LuDataCenter;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuBasicApplication;
import mykj.muchun.com.Tools.LuScreenUtil;
import mykj.muchun.com.Tools.LuUtils;
import mykj.muchun.com.View.LuMainConnectView;
import mykj.muchun.com.View.LuMainPartView;

import permissions.dispatcher.PermissionRequest;

public class LuMainActivity extends LuBasicActivity implements LuMainConnectView.LuMainConnectViewListener, LuMainPartView.customClickListener {
    private LuMainPartView mLiveviewLayout ;
    private LuMainPartView mCustomerLayout ;
    private LuMainPartView mFilesLayout;
    private LuMainPartView mAboutLayout;
    private LuMainConnectView mConnectView;
    /**
     * A dialog commit with this type opens the app's own system settings page.
     */
    public static final int LuDialogType_permission = 1;
    /**
     * True between a first back press and either the reset message or a second press.
     */
    private boolean mWillBack = false;
    /**
     * Set in onDestroy. The background callbacks check it before touching any view.
     */
    private boolean isCanceled = false;
    private LuGlobalIntentReceiver mGlobalReceiver = null;
    /**
     * Message code that clears mWillBack when the two-second window ends.
     */
    private final int g_reset_exit_msg = 1;
    /**
     * Created during construction with the no-argument Handler constructor, so its messages are
     * handled on the main thread.
     */
    private final LuHandler mHandler = new LuHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.hideActionBar(true);
        this.translucentStatusBar(true);

        Log.d(TAG, "onCreate ....LuBasicApplication ");

        this.setupSubviews();
        // The result comes back through permissionSucceed, permissionShowRationable,
        // permissionDenied or permissionAskAgain.
        LuMainActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
        checkAppVerstion();

        // Listens for three app-defined actions. It is unregistered in onDestroy, so registering
        // and unregistering must stay paired.
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("g_usbDeviceNotification");
        intentFilter.addAction("g_deviceDisconnectedNotification");
        intentFilter.addAction("g_deviceConnectionChangedNotification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_context.registerReceiver(mGlobalReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            m_context.registerReceiver(mGlobalReceiver,intentFilter);
        }

        LuDataCenter.getInstance().initUSBCamera(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirstAppear is static, so only the first resume in the process makes the silent
        // connect. A recreated activity skips it.
        if(isFirstAppear) {
            isFirstAppear = false;
            Log.d(TAG, "onresume is first appear");
            // Silent attempt: no guide screen on failure and no live view on success.
            this.doConnectDevice(false, false);
        }
        else if (LuDataCenter.getInstance().devType != LuDataCenter.LuDevType_USB) {
            // Re-checks the link off the main thread. onPostExecute runs on the UI thread and
            // shows the SSID only when the link is up.
            new AsyncTask<Void, Void, Boolean>() {
                protected Boolean doInBackground(Void... params) {
                    return LuDataCenter.getInstance().syncConnectionByNetworkIP();
                }
                protected void onPostExecute(Boolean result) {
                    if (isCanceled)
                        return;
                    String connectInfo = LuDataCenter.getInstance().cachedWifiSSID;
                    // A null or empty SSID is shown as the "unknown SSID" label.
                    if (connectInfo == null || connectInfo.length() == 0) {
                        connectInfo = getString(R.string.lu_main_unknow_ssid);
                    }
                    mConnectView.setConnectInfo(result, result ? connectInfo : null);
                }
            }.execute();
        }

        Log.d(TAG,"......on resume....");

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"......onDestroy....");
        // Any exception from closing the dialog is ignored, so teardown still reaches the
        // unregister call below.
        try {
            this.mDialog.close();
        } catch (Exception e) {

        }
        isCanceled = true;
        // Must match the registration in onCreate, because Android throws when unregistering a
        // receiver that is not registered.
        m_context.unregisterReceiver(mGlobalReceiver);
        super.onDestroy();
    }

    // Back must be pressed twice within 2 seconds to exit the app.
    protected void onDispatchBackPressed() {
        // Second press inside the window: exit and cancel the pending reset so it cannot fire
        // afterwards.
        if(mWillBack) {
            LuBasicApplication.shareInstance().exit();
            mWillBack = false;
            mHandler.removeMessages(g_reset_exit_msg);
        }
        else {
            // First press: show the hint and schedule the reset after 2000 ms.
            mWillBack = true;
            this.showMessage(m_context, this.getString(R.string.global_exit_confirm));
            mHandler.sendEmptyMessageDelayed(g_reset_exit_msg,2000);
        }
    }

    /**
     * Calls the parent setup first, then wires each tile's icon, title and click listener to this
     * activity.
     */
    public void setupSubviews(){
        super.setupSubviews();
        this.bindContentWindowInsets(0);
        mLiveviewLayout = (LuMainPartView) this.findViewById(R.id.liveview_layout);
        mCustomerLayout = (LuMainPartView) this.findViewById(R.id.customer_layout);
        mFilesLayout = (LuMainPartView) this.findViewById(R.id.files_layout);
        mAboutLayout = (LuMainPartView) this.findViewById(R.id.about_layout);

        mLiveviewLayout.setImage(R.mipmap.icon_jian);
        mLiveviewLayout.setTitle(this.getString(R.string.main_check));
        mLiveviewLayout.setCustomClickListener(this);

        mCustomerLayout.setImage(R.mipmap.icon_ke);
        mCustomerLayout.setTitle(this.getString(R.string.main_customer));
        mCustomerLayout.setCustomClickListener(this);

        mFilesLayout.setImage(R.mipmap.icon_wen);
        mFilesLayout.setTitle(this.getString(R.string.main_files));
        mFilesLayout.setCustomClickListener(this);

        mAboutLayout.setImage(R.mipmap.icon_guan);
        mAboutLayout.setTitle(this.getString(R.string.main_about));
        mAboutLayout.setCustomClickListener(this);

        mConnectView = findViewById(R.id.guide_layout);
        mConnectView.setInterface(this);
        // The banner starts as disconnected until a connect attempt or a broadcast says otherwise.
        mConnectView.setConnectInfo(false, null);


    }

    @Override
    protected void applyClRootInsets(WindowInsetsCompat windowInsets, int top) {
        final TextView title = this.findViewById(R.id.title_textview);
        int statusHeight = LuScreenUtil.getStatusBarHeight();

        int margin_Right = windowInsets.getSystemWindowInsetRight();
        int margin_bottom = windowInsets.getSystemWindowInsetBottom();
        if (title != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) title.getLayoutParams();
            layoutParams.setMargins(0, statusHeight, 0, 0);
            title.setLayoutParams(layoutParams);
        }
        final View state = this.findViewById(R.id.state_layout);
        final View control = this.findViewById(R.id.control_layout);
        if (state != null) {
            ConstraintLayout.LayoutParams layoutParams_1 = (ConstraintLayout.LayoutParams) state.getLayoutParams();
            layoutParams_1.setMargins(0, 0, 0, margin_bottom);
            state.setLayoutParams(layoutParams_1);

            if (control != null) {
                ConstraintLayout.LayoutParams layoutParams_2 = (ConstraintLayout.LayoutParams) control.getLayoutParams();
                layoutParams_2.setMargins(0, 0, margin_Right, margin_bottom);
                control.setLayoutParams(layoutParams_2);
            }
        }
        else {
            if (control != null) {
                ConstraintLayout.LayoutParams layoutParams_2 = (ConstraintLayout.LayoutParams) control.getLayoutParams();
                layoutParams_2.setMargins(0, 0, margin_Right, margin_bottom);
                control.setLayoutParams(layoutParams_2);
            }
        }
    }


    private static boolean isFirstAppear = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.liveview_layout:
                // An unknown devType counts as not connected, as in the receiver below. Connect
                // first, and open the live view only if that succeeds.
                if (LuDataCenter.getInstance().devType == LuDataCenter.LuDevType_Unknown) {
                    // Shows the guide if the connect fails and opens live view if it succeeds.
                    this.doConnectDevice(true,true);

                }
                else {
                    this.gotoLiveview();
                }

                break;
            case R.id.customer_layout:
                LuUtils.gotoActivity(m_context, LuCustomListActivity.class, null);
                break;
            case R.id.files_layout:
                LuUtils.gotoActivity(m_context, LuLocalAlbumActivity.class, null);
                break;
            case R.id.about_layout:
                LuUtils.gotoActivity(m_context, LuAppSettingActivity.class, null);
                break;
        }
    }

    private void gotoLiveview() {
        LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, null);
    }

    private void doConnectDevice(boolean bTipFailed, boolean toLiveview) {
        // While a USB device is active, no Wi-Fi connect is tried.
        if(LuDataCenter.getInstance().devType == LuDataCenter.LuDevType_USB) {
            Log.d(TAG, "did connect usb device, ignore wifi device");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                LuDataCenter instance = LuDataCenter.getInstance();
                // Only for the silent attempt: when the phone has a Wi-Fi IP that
                // isDeviceNetworkIP rejects, stop quietly with no dialog. An empty IP still goes
                // on to connect.
                if(!bTipFailed && !toLiveview) {
                    String ip = instance.currentWifiIPAddress();
                    if (ip.length() > 0) {
                        if (!instance.isDeviceNetworkIP(ip))
                            return;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from showing the dialog is ignored.
                            mDialog.showLoad(m_context, null , 0, 3000000, null);

                        } catch (Exception e) {

                        }
                    }
                });
                // Blocks the worker thread. The SSID is read afterwards, so it reflects the result
                // of this attempt.
                final boolean bRet = instance.connectDevice();
                final String ssid = instance.cachedWifiSSID;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity was destroyed during the attempt, so its views are left
                        // alone.
                        if (isCanceled)
                            return;
                        String connectInfo = ssid;
                        if (connectInfo == null || connectInfo.length() == 0) {
                            connectInfo = getString(R.string.lu_main_unknow_ssid);
                        }
                        mConnectView.setConnectInfo(bRet, bRet ? connectInfo : null);
                        try {
                            mDialog.close();
                        } catch (Exception e) {

                        }
                        // Success with toLiveview opens live view. Failure with bTipFailed opens
                        // the access-point guide and passes toLiveview in the bundle. Any other
                        // case only updates the banner.
                        if(bRet) {
                            if(toLiveview)
                                gotoLiveview();
                        }
                        else {
                            if(bTipFailed) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("toLiveview",toLiveview);
                                LuUtils.gotoActivity(m_context, LuConnectAPGuideActivity.class, bundle);
                            }
                        }

                    }
                });


            }
        }).start();
    }

    @Override
    public void willConnectDevice() {
        // Triggered from the banner: on failure it shows the guide, and on success it stays on
        // this screen.
        this.doConnectDevice(true,false);
    }

    @Override
    public void onLuDialogCommit(int type) {
        super.onLuDialogCommit(type);
        if (type == LuDialogType_permission) {
           LuUtils.toSelfSetting(m_context);
        }
    }

    private void checkAppVerstion() {

    }

    private class LuHandler extends Handler {
        /**
         * Convenience overload that wraps a bare message code in a Message.
         */
        public void sendMessage(int whatVal) {
            Message msg = new Message();
            msg.what = whatVal;
            sendMessage(msg);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case g_reset_exit_msg:

                    mWillBack = false;
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * The permission callbacks below only log, apart from permissionShowRationable.
     */
    public void permissionSucceed() {
        Log.d(TAG, "permissionSucceed");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher route the result to permissionSucceed, permissionAskAgain or
        // permissionDenied.
        LuMainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void permissionShowRationable(PermissionRequest request) {
        Log.d(TAG, "permissionShowRationable ");
        // Proceeds at once, so the system request is repeated without any rationale UI.
        request.proceed();
    }

    public void permissionDenied() {
        Log.d(TAG, "permissionDenied");
    }

    public void permissionAskAgain() {
        Log.d(TAG, "permissionAskAgain");
    }


    /**
     * Registered without a Handler, so onReceive runs on the main thread and may update views
     * directly.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "LuGlobalIntentReceiver " + intent.getAction());
            String action = intent.getAction();
            if ("g_usbDeviceNotification".equals(action)) {
                Bundle bundle = intent.getExtras();
                // Intents without extras or without a "state" extra are ignored, and so are state
                // values other than the two below.
                if (bundle == null)
                    return;
                String state = bundle.getString("state");
                if (state == null)
                    return;
                switch (state) {
                    case "onAttached":
                        // A USB attach shows the fixed label "USB Device" in place of an SSID.
                        mConnectView.setConnectInfo(true, "USB Device");
                        break;
                    case "onDettachDev":
                        mConnectView.setConnectInfo(false, null);
                        break;

                }
            } else if ("g_deviceDisconnectedNotification".equals(action)) {
                mConnectView.setConnectInfo(false, null);
            }
            else if ("g_deviceConnectionChangedNotification".equals(action)) {
                // Any devType other than Unknown counts as connected.
                boolean toConnect = LuDataCenter.getInstance().devType != LuDataCenter.LuDevType_Unknown ;
                mConnectView.setConnectInfo(toConnect, toConnect ? LuDataCenter.getInstance().cachedWifiSSID : null);
            }
        }
    }

}
