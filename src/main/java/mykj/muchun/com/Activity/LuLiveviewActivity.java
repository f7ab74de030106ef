/*
 * Runs the live preview screen of an inspection session for three kinds of device, chosen once
 * from LuDataCenter.devType: a USB UVC camera drawn into a TextureView, a GoPlus stream played
 * over RTSP by LuDisplayManager, and an FH device drawn by a GL renderer. Lifecycle calls drive
 * the stream: onStart opens it (USB waits for its texture), while onStop and willReturnBack close
 * it. App-internal broadcasts trigger snapshots, the single-mode toggle, USB attach and detach,
 * and disconnect alerts. Each photo or recording is stored as a LuLocalFileModel tagged with the
 * current customer and check IDs and copied to the camera folder off the UI thread, and the three
 * newest photos feed the thumbnails. One Handler runs the delayed and repeating work, gated by
 * isDestroyed.
 */
package mykj.muchun.com.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.lorlalia.uvccamera.UVCCameraProxy;
import com.lorlalia.uvccamera.callback.PictureCallback;
import com.lorlalia.uvccamera.callback.PreviewCallback;
import com.research.GLRecorder.GLRecorder;

import java.io.File;
import java.util.Date;
import java.util.List;

import mykj.muchun.com.DataCenter.LuCheckInfoModel;
import mykj.muchun.com.DataCenter.LuCustomInfoModel;
import mykj.muchun.com.DataCenter.LuDataCenter;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.DisplayManager.LuDisplayManager;
import mykj.muchun.com.DisplayManager.LuMediaObject;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.DateUtil;
import mykj.muchun.com.Tools.DisplayUtil;
import mykj.muchun.com.Tools.LuDefaultSetting;
import mykj.muchun.com.Tools.LuFileManager;
import mykj.muchun.com.Tools.LuLog;
import mykj.muchun.com.Tools.LuScreenUtil;
import mykj.muchun.com.Tools.LuUtils;
import mykj.muchun.com.View.LuActionBar;

/**
 * Implements both the GL renderer and the display manager callback interfaces, so whichever device
 * path is active reports first frames, timestamps and the end of recording back to this screen.
 */
public class LuLiveviewActivity extends LuBasicActivity implements GLFrameRenderer.GLFrameRendererInterface, LuDisplayManager.LuDisplayManagerCallback {
    //dialog type define
    private final static int LuDialogType_bind_custom = 1;
    public final static int LuDialogType_permission = 2;

    /**
     * Static, so the value belongs to the class rather than to one screen. onCreate clears it, and
     * onResume only sets the title, starts a check and reloads thumbnails once it is non-null.
     */
    public static LuCustomInfoModel mCustomModel;
    /**
     * Thumbnail slots, with 1 the newest. Each new photo shifts them: new to 1, old 1 to 2, old 2
     * to 3, and old 3 is dropped. Being static, they are shared by every instance of this screen.
     */
    private static Bitmap mSnapBitmap1 = null, mSnapBitmap2 = null, mSnapBitmap3 = null; //最新的3张照片
    private GLFrameSurface glFrameSurface;	// Use to Preview video data
    public GLFrameRenderer mFrameRender;

    private LuDisplayManager mLuDispMan = null;
    private ImageButton mRecordBtn = null;
    private TextView led_state_textview = null;
    /**
     * Last LED level accepted by updateLedStateText, always 0 to 3. cycleUsbLedState steps from
     * this value rather than reading the camera again.
     */
    private int mCurrentLedState = 0;
    /**
     * Makes the first USB preview frame read the camera's current raw value once, before per-frame
     * values are used.
     */
    private boolean mUsbHueReadOnce = false;
    /**
     * elapsedRealtime deadline before which per-frame LED values are ignored. It is set one second
     * ahead after the first read and after each successful cycle, so the value just read or set
     * stays on screen for that second.
     */
    private long mLedPreviewIgnoreUntilMs = 0L;
    private ImageView mRecFlagImgView = null, mBatteryImgView = null;
    public ImageView mSnapImgView1, mSnapImgView2, mSnapImgView3,mPlayImgView, mPreviewImgView;
    FrameLayout mDisplayLayout = null;
    
    /**
     * isSigleMode starts false, but setupSubviews calls changeSigleMode, which flips it, so the
     * screen opens in single mode. isOpenedVideo guards startVideo and stopVideo, and isPlaying
     * marks that the first frame after opening has been seen.
     */
    private boolean isDestroyed = false, isSigleMode = false, isPlaying = false, isOpenedVideo = false ;
    /**
     * Used only by the GoPlus capture broadcast to alternate between taking a snapshot and
     * skipping one. Other devices use the static GLFrameRenderer.isPaused.
     */
    private boolean isPaused = false;
    private boolean isRecording = false;
    /**
     * Volatile because the GoPlus start thread reads it while the UI thread clears it in stopVideo
     * and willReturnBack. The start thread re-checks it after every blocking call so it can
     * abandon startup.
     */
    private volatile boolean videoSessionActive = false;
    /**
     * Never reset, so one screen instance shows at most one disconnect alert, however many
     * disconnect broadcasts arrive.
     */
    private boolean deviceDisconnectedAlertShown = false;
    
    private LuCheckInfoModel mCheckModel = null;
    private LuGlobalIntentReceiver mGlobalReceiver = null;

    /**
     * Captured once in onCreate before setupSubviews, which builds a different display view for
     * each type. All later branching in this screen uses this copy.
     */
    private int mDevType = LuDataCenter.LuDevType_Unknown;

    private TextureView mUVCTextureView;
    private boolean isTextureAvailable = false;
    private Surface mUVCSurface = null;
    /**
     * Size of the latest USB preview frame, filled from the preview callback.
     */
    private int mWidth = 0, mHeight = 0;
    /**
     * Holds a copy of the latest USB frame. It is allocated at the first frame's length and reused
     * for every later frame.
     */
    private byte[] mUSBPreviewYUV = null;
    /**
     * Set by onStart when the USB texture is not ready yet. onSurfaceTextureAvailable consumes it
     * and starts the video then.
     */
    private boolean bStartVideoWhenOnline = false;
    /**
     * System window insets captured by the insets listener. In landscape they become the content's
     * side and bottom margins.
     */
    private int insetLeft = 0, insetRight = 0, insetBottom = 0;
    private boolean isLandscape = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveview);
        // The title starts as the "not bound" text, and onResume replaces it with the customer
        // name once a customer is set.
        applayCustomActionBar(getResources().getString(R.string.liveview_not_bind_custom));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.icon_quan);
        translucentStatusBar();
        
        // Clearing both means each new screen starts without a customer and without a check record
        // until one is bound.
        mCustomModel = null;
        mCheckModel = null;
        
        mDevType = LuDataCenter.getInstance().devType;
        setupSubviews();
        
        // For FH, the static PlayInfo fields are set before FHSDK.setPlayInfo takes a new
        // instance, then device notifications are registered and the encode parameters applied
        // through the data center.
        if (mDevType == LuDataCenter.LuDevType_FH) {
            // Resets the shared flag that the capture broadcast toggles, so the first capture
            // broadcast on this screen takes a snapshot.
            GLFrameRenderer.isPaused = false;
            PlayInfo.decodeType = 1;
            PlayInfo.locateRecType = 2;
            PlayInfo.streamType = 1;
            FHSDK.setPlayInfo(new PlayInfo());
            FHSDK.registerDevNotifyFun();
            LuDataCenter.getInstance().setVideoEncodeParam();
        }
        LuDisplayManager.isWhiteBackground = true;

        // The receiver is registered as not exported, so it receives these action names only from
        // this app and not from other apps.
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("g_captureNotification");
        intentFilter.addAction("g_sigleModeNotification");
        intentFilter.addAction("g_usbDeviceNotification");
        intentFilter.addAction("g_deviceDisconnectedNotification");
        ContextCompat.registerReceiver(m_context, mGlobalReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // onConfigurationChanged only runs on a change, so a screen that starts in landscape needs
        // this explicit call. A portrait start keeps the default isLandscape false.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            checkScreenOrigination(true);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from unregistering is swallowed so that the rest of teardown always
            // runs.
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception ignored) {
        }
        // A screen closed without willReturnBack ends its self-repeating messages here.
        isDestroyed = true;
        // Even after this, a battery thread already running can still post messages. The handler
        // drops them because isDestroyed is now true.
        mUIHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unRigisterListener in onPause, so the GL surface only listens while the
        // screen is in front. The call is skipped for USB and GoPlus, which never create the
        // surface.
        if (glFrameSurface != null) glFrameSurface.rigisterListener();
        // The bind-customer prompt is shown only on the first resume of this instance. Confirming
        // it leads to onLuDialogCommit type 1.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            mDialog.showPrompt(m_context, this, LuDialogType_bind_custom, getResources().getString(R.string.global_tip), getResources().getString(R.string.liveview_bind_custom_msg), getResources().getString(R.string.global_cancel), getResources().getString(R.string.global_ok));
        }

        // A check record is created once per screen instance: mCheckModel survives later resumes
        // and is only cleared in onCreate.
        if (mCustomModel != null) {
            ((LuActionBar)mActionBar).setTitle(mCustomModel.name);

            // 每次启动一个新的巡检任务
            if (mCheckModel == null)
                mCheckModel = LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertCheckInfo(String.valueOf(mCustomModel.customID));

            //更新最新的照片信息
            initSnapBitmaps();
            // Thumbnails are re-queried for the bound customer on every resume, so photos taken
            // elsewhere show up when returning.
            loadSnapBitmaps();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glFrameSurface != null) glFrameSurface.unRigisterListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // USB preview needs the texture surface first. If it is not available yet, the start is
        // deferred to onSurfaceTextureAvailable through bStartVideoWhenOnline.
        if (mDevType == LuDataCenter.LuDevType_USB) {
            if (isTextureAvailable) {
                bStartVideoWhenOnline = false;
                startVideo();
            } else {
                bStartVideoWhenOnline = true;
            }
        } else {
            startVideo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mDevType == LuDataCenter.LuDevType_USB) {
            // The USB camera is closed on every stop. The next onStart reopens it through
            // startVideo, which requests permission for the attached device again.
            LuDataCenter.mUVCCamera.closeCamera();
        }
        stopVideo();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        View root = getWindow().getDecorView();
        // The listener only stores the left, right and bottom insets and re-applies the margins.
        // It returns the insets unchanged so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            insetLeft = insets.getSystemWindowInsetLeft();
            insetRight = insets.getSystemWindowInsetRight();
            insetBottom = insets.getSystemWindowInsetBottom();
            applyContentInsets();
            return insets;
        });
        // Requesting insets makes the listener run at least once, so the margins are set before
        // any rotation.
        ViewCompat.requestApplyInsets(root);

        mRecFlagImgView = findViewById(R.id.record_flag_imageview);
        mBatteryImgView = findViewById(R.id.battery_imageview);
        mDisplayLayout = findViewById(R.id.display_manager);
        mPreviewImgView = findViewById(R.id.preview_imageview);
        mSnapImgView1 = (ImageView)findViewById(R.id.snap_imageview_1);
        mSnapImgView2 = (ImageView)findViewById(R.id.snap_imageview_2);
        mSnapImgView3 = (ImageView)findViewById(R.id.snap_imageview_3);

        if (mDevType == LuDataCenter.LuDevType_USB) {
            // Automatic USB captures go to the same image folder as manual snapshots.
            UVCCameraProxy.autoCaptureFilepath = LuFileManager.IMAGE_FILE_PATH;
            mUVCTextureView = (TextureView)findViewById(R.id.uvccamera_textureview);
            // The USB path shows its own TextureView and hides the shared display layout and the
            // battery icon. The battery is only polled for FH and GoPlus.
            mUVCTextureView.setVisibility(View.VISIBLE);
            mDisplayLayout.setVisibility(View.GONE);
            mBatteryImgView.setVisibility(View.GONE);
            LuDataCenter.mUVCCamera.setPreviewTexture(mUVCTextureView);
            LuDataCenter.mUVCCamera.setPreviewCallback(new PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] bytes, int width, int height, int ledState) {
                    mWidth = width;
                    mHeight = height;
                    if (mUSBPreviewYUV == null) {
                        mUSBPreviewYUV = new byte[bytes.length];
                    }
                    System.arraycopy(bytes, 0, mUSBPreviewYUV, 0, bytes.length);
                    // The first frame after startVideo hides the placeholder image through the
                    // handler. isPlaying stops repeats until stopVideo clears it.
                    if (isOpenedVideo && !isPlaying) {
                        isPlaying = true;
                        mUIHandler.sendEmptyMessage(g_handler_opened_video);
                    }

                    // 首帧时读取一次当前灯光状态，之后1秒内忽略预览帧带来的状态
                    if (!mUsbHueReadOnce) {
                        // The raw value goes through updateLedStateText, which drops anything
                        // outside 0 to 3. For example, a raw 5 leaves the text unchanged, but the
                        // one-second hold still starts.
                        mUsbHueReadOnce = true;
                        int hueRaw = LuDataCenter.mUVCCamera.getHueRaw();
                        LuLog.d(TAG, "PU_HUE(0x06) GET_CUR raw=" + hueRaw);
                        updateLedStateText(hueRaw);
                        mLedPreviewIgnoreUntilMs = SystemClock.elapsedRealtime() + 1000;
                    }
                    // Once the hold has passed, every frame's ledState replaces the text whenever
                    // it is within 0 to 3.
                    if (SystemClock.elapsedRealtime() >= mLedPreviewIgnoreUntilMs) {
                        updateLedStateText(ledState);
                    }
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // The SurfaceTexture is wrapped in a Surface for the camera. The deferred
                    // start runs here unless willReturnBack has already marked the screen
                    // destroyed.
                    mUVCSurface = new Surface(surface);
                    LuDataCenter.mUVCCamera.setPreviewDisplay(mUVCSurface);
                    isTextureAvailable = true;
                    if (!isDestroyed && bStartVideoWhenOnline) {
                        bStartVideoWhenOnline = false;
                        startVideo();
                    }
                }

                @Override
                public void onSurfaceTextureDestroyed() {

                }
            });
            LuDataCenter.mUVCCamera.setPictureTakenCallback(new PictureCallback() {

                @Override
                public void onPictureTaken(final String picPath) {
                    // IDs stay -1 when no customer or check is bound, so the stored photo is not
                    // tied to either.
                    int customID = -1, checkID = -1;
                    if (mCustomModel != null) {
                        customID = mCustomModel.customID;
                    }
                    if (mCheckModel != null) {
                        checkID = mCheckModel.checkID;
                    }

                    // 拍照成功后本地数据持久化
                    LuLocalFileModel model = new LuLocalFileModel(m_context, picPath, customID, checkID, LuLocalFileModel.LuLocalFileType_photo);
                    LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);

                    // The copy to the camera folder runs on its own thread. The database row is
                    // inserted first, on the callback's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LuUtils.saveFileToDCIMCamera(m_context, new File(picPath));
                        }
                    }).start();

                    // The old slot values are read before slot 1 is replaced so the shift keeps
                    // them. A photo that fails to decode still shifts in, as a null slot.
                    Bitmap bmp1 = mSnapBitmap1;
                    Bitmap bmp2 = mSnapBitmap2;
                    mSnapBitmap1 = LuUtils.getLocalBitmap(picPath);
                    mSnapBitmap2 = bmp1;
                    mSnapBitmap3 = bmp2;
                    // The thumbnail refresh and the success toast run on the UI thread, because
                    // this callback may arrive on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUIHandler.sendEmptyMessage(g_handler_update_capture);
                            showMessage(m_context, getResources().getString(R.string.liveview_snap_succeed));
                        }
                    });
                }

                @Override
                public void didEndRecord(final int iRet, final String filepath) {

                    int customID = -1, checkID = -1;
                    if (mCustomModel != null) {
                        customID = mCustomModel.customID;
                    }
                    if (mCheckModel != null) {
                        checkID = mCheckModel.checkID;
                    }

                    // 录像成功后本地数据持久化
                    if (iRet >= 0 && filepath != null) {
                        LuLocalFileModel model = new LuLocalFileModel(m_context, filepath, customID, checkID, LuLocalFileModel.LuLocalFileType_video);
                        LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LuUtils.saveFileToDCIMCamera(m_context, new File(filepath));
                            }
                        }).start();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUIHandler.removeMessages(g_handler_rec_flag);
                            mRecFlagImgView.setVisibility(View.GONE);
                            showMessage(m_context, getResources().getString(R.string.lu_liveview_record_stoped));
                        }
                    });
                }
            });
        } else if (mDevType == LuDataCenter.LuDevType_GoPlus) {
            // GoPlus hides the placeholder at once and fills the display layout with a
            // LuDisplayManager, which reports frames back through this screen's callbacks.
            mPreviewImgView.setVisibility(View.GONE);
            mLuDispMan = new LuDisplayManager(this);
            mLuDispMan.setInterface(this);
            mDisplayLayout.addView(mLuDispMan, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (mDevType == LuDataCenter.LuDevType_FH) {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            // FH renders through a GLES 2 surface that uses GLRecorder's config chooser, with the
            // renderer given the display metrics and this screen as its callback.
            glFrameSurface = new GLFrameSurface(this);
            glFrameSurface.setEGLContextClientVersion(2);
            glFrameSurface.setEGLConfigChooser(GLRecorder.getEGLConfigChooser());
            mFrameRender = new GLFrameRenderer(m_context, glFrameSurface, metrics);
            mFrameRender.setInterface(this);
            glFrameSurface.setRenderer(mFrameRender);
            mDisplayLayout.addView(glFrameSurface);
        }

        mRecordBtn = (ImageButton)findViewById(R.id.record_button);
        led_state_textview = (TextView)findViewById(R.id.led_state_textview);
        // The LED text is hidden in both branches. Only a USB camera attaches the click handler
        // that cycles the light.
        if (led_state_textview != null && mDevType == LuDataCenter.LuDevType_USB) {
            led_state_textview.setVisibility(View.GONE);
            led_state_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cycleUsbLedState();
                }
            });
        } else {
            led_state_textview.setVisibility(View.GONE);
        }
        // The flag is false before this call, so the toggle turns single mode on and lays out the
        // display for the first time.
        changeSigleMode(null);
        // mCustomModel is still null here, as cleared in onCreate, so the query receives null as
        // the customer ID.
        initSnapBitmaps();
        loadSnapBitmaps();
    }


    @Override
    public void willReturnBack() {
        // 停止视频和录像
        isDestroyed = true;
        videoSessionActive = false;
        stopGoPlusStatusPoll();
        if (mDevType == LuDataCenter.LuDevType_USB) {
            LuDataCenter.mUVCCamera.closeCamera();
        }
        stopVideo();
        mUIHandler.removeMessages(g_handler_get_battery);
        // The display manager is removed and nulled. GoPlus worker threads that read mLuDispMan
        // after this see null and treat the call as failed (-1).
        if (mDevType == LuDataCenter.LuDevType_GoPlus) {
            if (mLuDispMan != null) {
                mDisplayLayout.removeView(mLuDispMan);
                mLuDispMan = null;
            }
        } else if (mDevType == LuDataCenter.LuDevType_FH) {
            // Only the view is removed. The renderer and surface fields stay set.
            mDisplayLayout.removeView(glFrameSurface);
        }
        
        super.willReturnBack();
    }

    
    //display view callback
    @Override
    public void didDisplayVideo() {
        // GoPlus first-frame callback. It hides the placeholder once per opened session, the same
        // way as the USB preview path.
        if (isOpenedVideo && !isPlaying) {
            isPlaying = true;
            mUIHandler.sendEmptyMessage(g_handler_opened_video);
        }
    }
    
    @Override
    public void didSingleTapDisplayView() {
       
    }
    
    @Override
    public void didDisplayTimestamp(long timestampInMS, int indexFlag) {
        // On the first timestamp after opening, the layout is redone on the UI thread because the
        // video size needed by isPreviewSquare and the FH aspect ratio may only be known now.
        if (isOpenedVideo && !isPlaying) {
            isPlaying = true;
            mUIHandler.sendEmptyMessage(g_handler_opened_video);
        
            //Display the correct STREAM type
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relayoutDisplayview();
                }
            });
        }
    }
    
    private void startVideo() {
        // A repeated call is a no-op while the stream is open. onStart, the texture callback and
        // the onAttached broadcast may all call it.
        if (isOpenedVideo) return;
        isOpenedVideo = true;
        videoSessionActive = true;
        if (mDevType == LuDataCenter.LuDevType_USB) {
            LuLog.d(TAG, "will start video with start preview");
            // For USB, starting means requesting permission for the attached device. Playback is
            // marked later by the first preview frame.
            LuDataCenter.mUVCCamera.requestPermission(LuDataCenter.getInstance().mAttachedUsbDevice);
            LuLog.d(TAG, "did start video with start preview");
            relayoutDisplayview();
        } else if (mDevType == LuDataCenter.LuDevType_GoPlus) {
            // The GoPlus start blocks on network calls, so it runs on a worker thread. See
            // startGoPlusVideo.
            new Thread( new Runnable () {
                public void run () {
                    startGoPlusVideo();
                }
            }).start();
        } else if (mDevType == LuDataCenter.LuDevType_FH) {
            FHSDK.startPlay();
            // Removing before sending keeps a single battery polling chain when the stream is
            // restarted.
            mUIHandler.removeMessages(g_handler_get_battery);
            mUIHandler.sendEmptyMessage(g_handler_get_battery);
        }
    }

    // 灯光状态只接受 0~3
    private void updateLedStateText(int ledState) {
        // The value is stored before the text is updated, so cycleUsbLedState steps from the last
        // accepted level.
        if (ledState < 0 || ledState > 3) return;
        mCurrentLedState = ledState;
        applyLedStateText(ledState);
    }

    private void cycleUsbLedState() {
        // A cycle is skipped when the camera is missing or closed, leaving the state and text
        // unchanged.
        if (LuDataCenter.mUVCCamera == null || !LuDataCenter.mUVCCamera.isCameraOpen()) {
            LuLog.d(TAG, "PU_HUE(0x06) cycle skip, camera not open");
            return;
        }
        // The level wraps after 3. For example, 3 becomes 0 and 1 becomes 2.
        int next = mCurrentLedState + 1;
        if (next > 3) {
            next = 0;
        }
        boolean ok = LuDataCenter.mUVCCamera.setHueRaw(next);
        LuLog.d(TAG, "PU_HUE(0x06) cycle " + mCurrentLedState + " -> " + next + " ok=" + ok);
        // The state, the text and the one-second hold change only when the camera accepts the new
        // value. A failed set changes nothing.
        if (ok) {
            mLedPreviewIgnoreUntilMs = SystemClock.elapsedRealtime() + 1000;
            updateLedStateText(next);
        }
    }

    private void applyLedStateText(int ledState) {
        final String text;
        // Each level from 0 to 3 maps to a fixed label. Any other value returns before the view is
        // touched.
        if (ledState == 0) {
            text = "灯光关闭";
        } else if (ledState == 1) {
            text = "灯光1";
        } else if (ledState == 2) {
            text = "灯光2";
        } else if (ledState == 3) {
            text = "灯光3";
        } else {
            return;
        }
        if (led_state_textview == null) return;
        // The text is set through mUIHandler, which is created on the thread that builds the
        // activity, so the view is updated there whichever thread calls this.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (led_state_textview != null) {
                    led_state_textview.setText(text);
                }
            }
        });
    }

    private void startGoPlusVideo() {
        // Runs on a worker thread. startRealPlay is retried once after 300 ms, then the RTSP
        // stream is started and retried once after another 300 ms with a fresh startRealPlay.
        // videoSessionActive and the live devType are checked after each blocking step, so a stop
        // during startup abandons the rest.
        if (!videoSessionActive || isDestroyed) return;
        LuDataCenter dataCenter = LuDataCenter.getInstance();
        boolean realPlayOK = dataCenter.startRealPlay();
        if (!videoSessionActive) return;
        if (!realPlayOK) {
            LuLog.d(TAG, "GoPlus startRealPlay failed, retry after reconnect");
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!videoSessionActive || dataCenter.devType != LuDataCenter.LuDevType_GoPlus) return;
            realPlayOK = dataCenter.startRealPlay();
        }
        // The RTSP start goes ahead even if both startRealPlay calls failed. realPlayOK is only
        // logged.
        if (!videoSessionActive || dataCenter.devType != LuDataCenter.LuDevType_GoPlus) return;

        final String url = dataCenter.streamingURL();
        LuLog.d(TAG, "GoPlus startRTSPVideo: " + url + " realPlayOK=" + realPlayOK);
        // mLuDispMan is read into a local so that willReturnBack nulling the field cannot change
        // the object between the null test and the call.
        LuDisplayManager dispMan = mLuDispMan;
        int iRet = dispMan != null ? dispMan.startRTSPVideo(url, false) : -1;
        // Only a non-zero result from an active GoPlus session triggers the single retry. The
        // retry's result is only logged, and the status poll and battery loop start either way.
        if (iRet != 0 && videoSessionActive && dataCenter.devType == LuDataCenter.LuDevType_GoPlus) {
            LuLog.d(TAG, "GoPlus startRTSPVideo failed: " + iRet + ", retry once");
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!videoSessionActive || dataCenter.devType != LuDataCenter.LuDevType_GoPlus) return;
            dataCenter.startRealPlay();
            LuDisplayManager retryDispMan = mLuDispMan;
            int retryRet = retryDispMan != null ? retryDispMan.startRTSPVideo(url, false) : -1;
            LuLog.d(TAG, "GoPlus startRTSPVideo retry ret: " + retryRet);
        }
        if (!videoSessionActive) return;
        // The status poll is started through the handler, because starting it removes and sends
        // messages on the handler's thread.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                startGoPlusStatusPoll();
            }
        });
        mUIHandler.removeMessages(g_handler_get_battery);
        mUIHandler.sendEmptyMessage(g_handler_get_battery);
    }

    private void startGoPlusStatusPoll() {
        // Removing first keeps exactly one poll chain. The first poll runs now and each later one
        // 120 ms after the last.
        stopGoPlusStatusPoll();
        if (mDevType != LuDataCenter.LuDevType_GoPlus) return;
        mUIHandler.sendEmptyMessage(g_handler_gp_status_poll);
    }

    private void stopGoPlusStatusPoll() {
        mUIHandler.removeMessages(g_handler_gp_status_poll);
    }

    private void stopVideo() {
        // Clearing videoSessionActive first makes a GoPlus start thread still running give up, and
        // it ends the status poll chain even if a poll message slips through.
        videoSessionActive = false;
        stopGoPlusStatusPoll();
        // Recording is ended before the stream is stopped. For GoPlus and USB the recording UI is
        // reset here directly, and the others go through doStartRecord(false), which also stores the
        // file.
        if (isRecording) {
            if (mDevType == LuDataCenter.LuDevType_USB) {
                LuDataCenter.mUVCCamera.stopRecord();
                isRecording = false;
                mRecordBtn.setSelected(false);
            } else if (mDevType == LuDataCenter.LuDevType_GoPlus) {
                if (mLuDispMan != null)
                    mLuDispMan.stopRecord();
                isRecording = false;
                mRecordBtn.setSelected(false);
                mUIHandler.removeMessages(g_handler_rec_flag);
                mRecFlagImgView.setVisibility(View.GONE);
            } else
                doStartRecord(false);
        }
        // Stream teardown only runs for an opened session. The posted message shows the
        // placeholder again.
        if (isOpenedVideo) {
            isOpenedVideo = false;
            if (mDevType == LuDataCenter.LuDevType_USB) {
                LuDataCenter.mUVCCamera.stopPreview();
            } else if (mDevType == LuDataCenter.LuDevType_GoPlus) {
                if (mLuDispMan != null)
                    mLuDispMan.stopRTSPVideo();
            } else if (mDevType == LuDataCenter.LuDevType_FH) {
                FHSDK.stopPlay();
            }
            mUIHandler.sendEmptyMessage(g_handler_stop_video);
        }
        // Cleared in every case, so the next first frame after a restart hides the placeholder
        // again.
        isPlaying = false;
    }

    //Snap Map
    public void changeSigleMode(View v) {
        // Single mode hides both thumbnail layouts. The display is re-laid out because its
        // portrait width is full in single mode and half otherwise.
        isSigleMode = !isSigleMode;
        if (isSigleMode) {
            findViewById(R.id.snap_layout_1).setVisibility(View.GONE);
            findViewById(R.id.other_snap_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.snap_layout_1).setVisibility(View.VISIBLE);
            findViewById(R.id.other_snap_layout).setVisibility(View.VISIBLE);
        }
        relayoutDisplayview();
    }

    public void initSnapBitmaps() {
        // 读取最新的3张截图
        List<LuLocalFileModel> pictures = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryLatest3Picture(mCustomModel == null ? null : String.valueOf(mCustomModel.customID));
        // All slots are cleared first, so slots with no matching photo show the placeholder.
        mSnapBitmap1 = mSnapBitmap2 = mSnapBitmap3 = null;
        for (int i = 0; i < pictures.size(); i++) {
            Bitmap mBitmap = LuUtils.getLocalBitmap(pictures.get(i).filePath);
            // A file that fails to decode leaves its slot null without moving the others. For
            // example, if photo 0 fails, slot 1 is empty and slot 2 holds photo 1.
            if (mBitmap != null) {
                if (i == 0) {
                    mSnapBitmap1 = mBitmap;
                } else if (i == 1) {
                    mSnapBitmap2 = mBitmap;
                } else if (i == 2) {
                    mSnapBitmap3 = mBitmap;
                }
            }
        }
    }

    public void loadSnapBitmaps() {
        // Real photos get the scale for the current preview. Empty slots show the default icon
        // with FIT_CENTER.
        final ImageView.ScaleType snapScale = snapScaleTypeForCurrentPreview();
        if (mSnapBitmap1 != null) {
            mSnapImgView1.setImageBitmap(mSnapBitmap1);
            mSnapImgView1.setScaleType(snapScale);
        } else {
            mSnapImgView1.setImageResource(R.mipmap.icon_pai_def);
            mSnapImgView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (mSnapBitmap2 != null) {
            mSnapImgView2.setImageBitmap(mSnapBitmap2);
            mSnapImgView2.setScaleType(snapScale);
        } else {
            mSnapImgView2.setImageResource(R.mipmap.icon_pai_def);
            mSnapImgView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (mSnapBitmap3 != null) {
            mSnapImgView3.setImageBitmap(mSnapBitmap3);
            mSnapImgView3.setScaleType(snapScale);
        } else {
            mSnapImgView3.setImageResource(R.mipmap.icon_pai_def);
            mSnapImgView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void snapBtnAction(View v) {
        // The name is the time to the millisecond (yyyyMMddHHmmssSSS, 17 digits) plus ".jpg"
        // under IMAGE_FILE_PATH.
        final String filepath = LuFileManager.IMAGE_FILE_PATH + DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMddHHmmssSSS") + ".jpg";
        
        // For USB the result arrives later in the camera's onPictureTaken callback, which stores
        // the photo and updates the thumbnails.
        if (mDevType == LuDataCenter.LuDevType_USB) {
            LuDataCenter.mUVCCamera.takePicture(filepath);
        } else if (mDevType == LuDataCenter.LuDevType_GoPlus) {
            // For GoPlus the snapshot, the database row and the camera-folder copy all run on one
            // worker thread. Only a result of 0 counts as success.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int iRet = -1;
                    if (mLuDispMan != null)
                        iRet = mLuDispMan.snapsot(filepath);
                    if (iRet == 0) {
                        int customID = -1, checkID = -1;
                        if (mCustomModel != null) {
                            customID = mCustomModel.customID;
                        }
                        if (mCheckModel != null) {
                            checkID = mCheckModel.checkID;
                        }
                        // 拍照成功后本地数据持久化
                        LuLocalFileModel model = new LuLocalFileModel(m_context, filepath, customID, checkID, LuLocalFileModel.LuLocalFileType_photo);
                        LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
                        LuUtils.saveFileToDCIMCamera(m_context, new File(filepath));
                        Bitmap bmp = LuUtils.getLocalBitmap(filepath);
                        Bitmap bd2 = mSnapBitmap1;
                        Bitmap bd3 = mSnapBitmap2;
                        mSnapBitmap1 = bmp;
                        mSnapBitmap2 = bd2;
                        mSnapBitmap3 = bd3;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUIHandler.sendEmptyMessage(g_handler_update_capture);
                                showMessage(m_context, getResources().getString(R.string.liveview_snap_succeed));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(m_context, getResources().getString(R.string.liveview_snap_failed));
                            }
                        });
                    }
                }
            }).start();
        } else {
            // For FH the snapshot runs on the calling thread and a null bitmap means failure. The
            // returned bitmap goes straight into slot 1 without re-reading the file.
            Bitmap bmp = mFrameRender.snapShot(filepath);
            if (bmp != null) {
                int customID = -1, checkID = -1;
                if (mCustomModel != null) {
                    customID = mCustomModel.customID;
                }
                if (mCheckModel != null) {
                    checkID = mCheckModel.checkID;
                }
                // 拍照成功后本地数据持久化
                LuLocalFileModel model = new LuLocalFileModel(m_context, filepath, customID, checkID, LuLocalFileModel.LuLocalFileType_photo);
                LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuUtils.saveFileToDCIMCamera(m_context, new File(filepath));
                    }
                }).start();
                Bitmap bd2 = mSnapBitmap1;
                Bitmap bd3 = mSnapBitmap2;
                mSnapBitmap1 = bmp;
                mSnapBitmap2 = bd2;
                mSnapBitmap3 = bd3;
                mUIHandler.sendEmptyMessage(g_handler_update_capture);
                showMessage(m_context, getResources().getString(R.string.liveview_snap_succeed));
            } else {
                showMessage(m_context, getResources().getString(R.string.liveview_snap_failed));
            }
        }
    }

    //Record
    public void doStartRecord(final boolean isStart) {
        if (isStart) {
            // The recording state and button are set before the device call, so the button reacts
            // at once. A later GoPlus failure undoes them.
            isRecording = true;
            mRecordBtn.setSelected(true);
            // The name is the time to the second (yyyyMMddHHmmss, 14 digits) plus ".mp4" under
            // VIDEO_FILE_PATH.
            final String recPath = LuFileManager.VIDEO_FILE_PATH + DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss") + ".mp4";
            if (mDevType == LuDataCenter.LuDevType_USB) {
                // For USB the outcome arrives in the camera's didEndRecord callback, which stores
                // the file.
                LuDataCenter.mUVCCamera.startRecord(recPath);
            } else if (mDevType == LuDataCenter.LuDevType_GoPlus) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int iRet = -1;
                        if (mLuDispMan != null) iRet = mLuDispMan.startRecord(recPath);
                        // Any negative result from the GoPlus start undoes the recording state on
                        // the UI thread and shows a failure toast.
                        if (iRet < 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isRecording = false;
                                    mRecordBtn.setSelected(false);
                                    mUIHandler.removeMessages(g_handler_rec_flag);
                                    mRecFlagImgView.setVisibility(View.GONE);
                                    showMessage(m_context, getResources().getString(R.string.liveview_snap_failed));
                                }
                            });
                        }
                    }
                }).start();
            } else {
                mFrameRender.startRecord(recPath);
            }
            // Blinking starts right away for every type. For GoPlus, a failed startRecord later
            // clears it on the UI thread.
            mUIHandler.sendEmptyMessage(g_handler_rec_flag);
            showMessage(m_context, getResources().getString(R.string.lu_liveview_record_started));
        } else {
            // For USB, stopping only calls the camera, and storing the file is left to its
            // didEndRecord callback.
            isRecording = false;
            mRecordBtn.setSelected(false);
            if (mDevType == LuDataCenter.LuDevType_USB) {
                LuDataCenter.mUVCCamera.stopRecord();
            } else if (mDevType == LuDataCenter.LuDevType_GoPlus) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The GoPlus stop runs off the UI thread. The blinking flag is cleared
                        // after it returns, and the stopped toast is shown here only when the
                        // result is negative.
                        final int iRet = mLuDispMan != null ? mLuDispMan.stopRecord() : -1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mUIHandler.removeMessages(g_handler_rec_flag);
                                mRecFlagImgView.setVisibility(View.GONE);
                                if (iRet < 0)
                                    showMessage(m_context, getResources().getString(R.string.lu_liveview_record_stoped));
                            }
                        });
                    }
                }).start();
            } else {
                // For FH, stopRecord returns the file path, which is stored and copied right away
                // on this thread, with the copy to the camera folder on its own thread.
                final String filepath = mFrameRender.stopRecord();
                int customID = -1, checkID = -1;
                if (mCustomModel != null) {
                    customID = mCustomModel.customID;
                }
                if (mCheckModel != null) {
                    checkID = mCheckModel.checkID;
                }
                LuLocalFileModel model = new LuLocalFileModel(m_context, filepath, customID, checkID, LuLocalFileModel.LuLocalFileType_video);
                LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuUtils.saveFileToDCIMCamera(m_context, new File(filepath));
                    }
                }).start();
                mUIHandler.removeMessages(g_handler_rec_flag);
                mRecFlagImgView.setVisibility(View.GONE);
                showMessage(m_context, getResources().getString(R.string.lu_liveview_record_stoped));
            }
        }

    }

    public void recordBtnAction(View v) {
        // A single button toggles recording based on isRecording.
        if (isRecording) {
            doStartRecord(false);
        } else {
            doStartRecord(true);
        }
    }


    //UI Handler
    private static final long GP_STATUS_POLL_INTERVAL_MS = 120L;
    private static final int g_handler_opened_video = 1;
    private static final int g_handler_stop_video = 2;
    private static final int g_handler_update_capture = 3;
    private static final int g_handler_get_battery = 4;
    private static final int g_handler_update_battery = 5;
    private static final int g_handler_rec_flag = 6;
    private static final int g_handler_gp_status_poll = 7;
    /**
     * Every message is ignored once isDestroyed is set, which ends the battery, blink and poll
     * chains. The callback always returns false.
     */
    Handler mUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isDestroyed) return false;
            switch (msg.what) {
                case g_handler_opened_video:
                    mPreviewImgView.setVisibility(View.GONE);
                    break;
                case g_handler_stop_video:
                    mPreviewImgView.setVisibility(View.VISIBLE);
                    break;
                case g_handler_update_capture:
                    loadSnapBitmaps();
                    break;
                case g_handler_get_battery:
                    // The battery level is read on a new thread. The thread posts it as an update
                    // message and schedules the next read in 60 seconds, unless the screen was
                    // destroyed meanwhile.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int batteryInfo = LuDataCenter.getInstance().getBatteryInfo();
                            if (!isDestroyed) {
                                Message msg = new Message();
                                msg.what = g_handler_update_battery;
                                msg.arg1 = batteryInfo;
                                mUIHandler.sendMessage(msg);
                                mUIHandler.sendEmptyMessageDelayed(g_handler_get_battery, 60000);
                            }
                        }
                    }).start();

                    break;
                case g_handler_update_battery:
                    // Levels 1, 2 and 3 have their own icons. Every other value, including 0 and
                    // negatives, shows the level-4 icon.
                    int v = msg.arg1;
                    if (v == 1) {
                        mBatteryImgView.setImageResource(R.mipmap.video_icon_battery_1);
                    } else if (v == 2) {
                        mBatteryImgView.setImageResource(R.mipmap.video_icon_battery_2);
                    } else if (v == 3) {
                        mBatteryImgView.setImageResource(R.mipmap.video_icon_battery_3);
                    } else {
                        mBatteryImgView.setImageResource(R.mipmap.video_icon_battery_4);
                    }
                   
                    break;
                case g_handler_rec_flag:
                    // Visibility flips every 500 ms, one full on-and-off blink per second. The
                    // chain only stops when g_handler_rec_flag messages are removed.
                    if (mRecFlagImgView.getVisibility() == View.VISIBLE) {
                        mRecFlagImgView.setVisibility(View.GONE);
                    } else {
                        mRecFlagImgView.setVisibility(View.VISIBLE);
                    }
                    mUIHandler.sendEmptyMessageDelayed(g_handler_rec_flag, 500);
                    break;
                case g_handler_gp_status_poll:
                    // The poll reschedules only while the session is active and the device is
                    // GoPlus, so stopVideo clearing videoSessionActive ends the chain on its next
                    // run.
                    if (videoSessionActive && mDevType == LuDataCenter.LuDevType_GoPlus) {
                        LuDataCenter.getInstance().pollGoPlusDeviceStatus();
                        mUIHandler.sendEmptyMessageDelayed(g_handler_gp_status_poll, GP_STATUS_POLL_INTERVAL_MS);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    //LuDisplayManager delegate
    @Override
    public void onSwipeOnDisplay(int direction) {
    }

    @Override
    public void handleMediaData(LuMediaObject mediaMsg) {

    }
    
    @Override
    public void didEndRecord(final int iRet, final String filepath) {
        // Called by the display manager when a recording ends. The UI reset and storage run on the
        // UI thread, and a file is stored only when iRet is not negative and a path is given.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRecording = false;
                mRecordBtn.setSelected(false);
                mUIHandler.removeMessages(g_handler_rec_flag);
                mRecFlagImgView.setVisibility(View.GONE);
                if (iRet >= 0 && filepath != null) {
                    int customID = -1, checkID = -1;
                    if (mCustomModel != null) {
                        customID = mCustomModel.customID;
                    }
                    if (mCheckModel != null) {
                        checkID = mCheckModel.checkID;
                    }
                    LuLocalFileModel model = new LuLocalFileModel(m_context, filepath, customID, checkID, LuLocalFileModel.LuLocalFileType_video);
                    LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LuUtils.saveFileToDCIMCamera(m_context, new File(filepath));
                        }
                    }).start();
                }
                showMessage(m_context, getResources().getString(R.string.lu_liveview_record_stoped));
            }
        });
    }

    @Override
    public void onLuDialogCommit(int type) {
        // The base class's handler still runs after this type-specific action.
        if (type == LuDialogType_bind_custom) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isSelectMode", true);
            LuUtils.gotoActivity(m_context, LuCustomListActivity.class, bundle);
        } else if (type == LuDialogType_permission) {
            LuUtils.toSelfSetting(m_context);
        }
        super.onLuDialogCommit(type);
    }
    
    //全屏监听
    @Override
    public void willEnterEditMode(boolean isFull) {
        // Entering or leaving edit mode toggles single mode, whatever isFull says.
        changeSigleMode(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the landscape orientation counts as landscape. Every other orientation is treated
        // as portrait.
        boolean isToLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        checkScreenOrigination(isToLandscape);
    }

    public void checkScreenOrigination(boolean isToLandscape) {
        // Portrait shows the action bar on a white background and hides the fullscreen button.
        // Landscape goes fullscreen on black and shows the button. Insets and layout are redone
        // afterwards because both depend on isLandscape.
        if (!isToLandscape) {
            LuLog.d(TAG, "default is landscape false");

            isLandscape = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            hideActionBar(false);
            findViewById(R.id.fullscreen_button).setVisibility(View.GONE);

            findViewById(R.id.ll_root).setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorWhite));
        } else {
            //到横屏模式，全屏并隐藏标题栏
            LuLog.d(TAG, "default is landscape true");

            isLandscape = true;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideActionBar(true);
            findViewById(R.id.fullscreen_button).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_root).setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorBlack));
        }
        applyContentInsets();
        relayoutDisplayview();
    }

    private void applyContentInsets() {
        // The root's layout params are cast to LinearLayout params. The margins are skipped when
        // the root view is not found.
        ConstraintLayout cl = (ConstraintLayout) findViewById(R.id.cl_root);
        if (cl == null) {
            return;
        }
        LinearLayout.LayoutParams lLayout = (LinearLayout.LayoutParams) cl.getLayoutParams();
        // Landscape uses the captured side and bottom insets. Portrait uses a top margin from
        // LuScreenUtil.getNavigationHeight and keeps only the bottom inset.
        if (isLandscape) {
            lLayout.setMargins(insetLeft, 0, insetRight, insetBottom);
        } else {
            lLayout.setMargins(0, LuScreenUtil.getNavigationHeight(m_context,0), 0, insetBottom);
        }
        cl.setLayoutParams(lLayout);
    }

    /**
     * USB never matches a branch, so it always counts as non-square. An unknown size of 0 also
     * counts as non-square. For example, 1080x1080 is square and 1920x1080 is not.
     */
    private boolean isPreviewSquare() {
        int previewW = 0;
        int previewH = 0;
        if (mDevType == LuDataCenter.LuDevType_GoPlus && mLuDispMan != null) {
            previewW = mLuDispMan.getVideoWidth();
            previewH = mLuDispMan.getVideoHeight();
        } else if (mDevType == LuDataCenter.LuDevType_FH && mFrameRender != null) {
            previewW = mFrameRender.mVideoWidth;
            previewH = mFrameRender.mVideoHeight;
        }
        return previewW > 0 && previewH > 0 && previewW == previewH;
    }

    private ImageView.ScaleType snapScaleTypeForCurrentPreview() {
        // Portrait always uses FIT_CENTER. In landscape a square preview uses CENTER_CROP and any
        // other uses FIT_XY.
        if (!isLandscape) {
            return ImageView.ScaleType.FIT_CENTER;
        }
        if (isPreviewSquare()) {
            return ImageView.ScaleType.CENTER_CROP;
        }
        return ImageView.ScaleType.FIT_XY;
    }

    public void relayoutDisplayview() {
        // Starts as fill-parent and centred. Landscape, and GoPlus in portrait, use it as is,
        // while USB and FH in portrait get a computed width and height.
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        vlp.addRule(RelativeLayout.CENTER_IN_PARENT);

        final ImageView.ScaleType snapScale = snapScaleTypeForCurrentPreview();
        // Applied before the branches, so orientation changes reach the GoPlus view as well.
        applyGoPlusPreviewScaleMode();

        if (isLandscape) {
            if (mDevType == LuDataCenter.LuDevType_USB) {
                mUVCTextureView.setLayoutParams(vlp);
            } else {
                mDisplayLayout.setLayoutParams(vlp);
            }
            
            // Only slots with a real bitmap get the preview scale. Placeholder icons keep the
            // FIT_CENTER set in loadSnapBitmaps.
            if (mSnapBitmap1 != null)
                mSnapImgView1.setScaleType(snapScale);
            if (mSnapBitmap2 != null)
                mSnapImgView2.setScaleType(snapScale);
            if (mSnapBitmap3 != null)
                mSnapImgView3.setScaleType(snapScale);
            
            mPreviewImgView.setScaleType(snapScale);
        } else {
            // In portrait only GoPlus fills its parent. The others get a width plus a height
            // derived from an aspect ratio.
            if (mDevType == LuDataCenter.LuDevType_GoPlus) {
                mDisplayLayout.setLayoutParams(vlp);
            } else {
                // Portrait width is the full screen width in single mode and half of it otherwise.
                if (isSigleMode) {
                    vlp.width = DisplayUtil.widthPixels(m_context);
                } else {
                    vlp.width = DisplayUtil.widthPixels(m_context) / 2;
                }
                if (mDevType == LuDataCenter.LuDevType_USB) {
                    // USB uses a fixed 1280x720 ratio with integer division. For example, a width
                    // of 1080 gives a height of 607, and a half width of 540 gives 303.
                    vlp.height = vlp.width * 720 / 1280;
                } else if (mDevType == LuDataCenter.LuDevType_FH) {
                    // FH uses the decoded video size once both dimensions are non-zero. For
                    // example, 1920x1080 at width 540 gives 303.
                    if (mFrameRender != null && mFrameRender.mVideoWidth != 0 && mFrameRender.mVideoHeight != 0) {
                        vlp.height = vlp.width * mFrameRender.mVideoHeight / mFrameRender.mVideoWidth;
                    } else {
                        // Before the size is known, the saved stream type picks the ratio: 0 gives
                        // 1920x1080, 1 gives 1280x720, 2 gives 720x576, and any other value gives
                        // 1920x1080. For example, type 2 at width 1080 gives 864.
                        int streamType = LuDefaultSetting.getStreamtype(m_context);
                        if (streamType == 0) {
                            vlp.height = vlp.width * 1080 / 1920;
                        } else if (streamType == 1) {
                            vlp.height = vlp.width * 720 / 1280;
                        } else if (streamType == 2) {
                            vlp.height = vlp.width * 576 / 720;
                        } else {
                            vlp.height = vlp.width * 1080 / 1920;
                        }
                    }
                }
                
                LuLog.e(TAG, "-------onSurfaceTextureSizeChanged = " + vlp.width + "x" + vlp.height);
                if (mDevType == LuDataCenter.LuDevType_USB) {
                    mUVCTextureView.setLayoutParams(vlp);
                } else {
                    mDisplayLayout.setLayoutParams(vlp);
                }
            }
            
            // Portrait resets every thumbnail and the placeholder to FIT_CENTER, including slots
            // that hold real bitmaps.
            mSnapImgView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mSnapImgView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mSnapImgView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPreviewImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    private void applyGoPlusPreviewScaleMode() {
        // The three cases follow snapScaleTypeForCurrentPreview: portrait, landscape with a square
        // preview, and other landscape each pass a different pair of flags to the display manager.
        if (mLuDispMan == null || mDevType != LuDataCenter.LuDevType_GoPlus) return;
        if (!isLandscape) {
            mLuDispMan.setPreviewScaleMode(false, false);
        } else if (isPreviewSquare()) {
            mLuDispMan.setPreviewScaleMode(false, true);
        } else {
            mLuDispMan.setPreviewScaleMode(true, false);
        }
    }

    //收到广播执行拍照
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LuLog.i(TAG, "LuGlobalIntentReceiver " + intent.getAction());
            if (intent.getAction().equals("g_captureNotification")) {
                if (mDevType == LuDataCenter.LuDevType_GoPlus) {
                    // The flag alternates, so only every other capture broadcast takes a snapshot.
                    // For other devices the flag is the static GLFrameRenderer.isPaused
                    // shared with the renderer.
                    if (isPaused) {
                        isPaused = false;
                    } else {
                        snapBtnAction(null);
                        isPaused = true;
                    }
                } else {
                    if (GLFrameRenderer.isPaused) {
                        GLFrameRenderer.isPaused = false;
                    } else {
                        snapBtnAction(null);
                        GLFrameRenderer.isPaused = true;
                    }
                }
            } else if (intent.getAction().equals("g_sigleModeNotification")) {
                // For GoPlus this broadcast takes a snapshot instead of toggling single mode.
                if (mDevType == LuDataCenter.LuDevType_GoPlus) {
                    snapBtnAction(null);
                } else {
                    changeSigleMode(null);
                }
               
            } else if (intent.getAction().equals("g_deviceDisconnectedNotification")) {
                // Later disconnect broadcasts are ignored once the alert has been shown.
                if (deviceDisconnectedAlertShown) return;
                deviceDisconnectedAlertShown = true;
                // The stream and any recording stop before the alert appears. Pressing OK leaves
                // the screen through willReturnBack.
                stopVideo();
                LuUtils.showOnlyOKDialog(m_context, getResources().getString(R.string.global_tip), 
                        LuLiveviewActivity.this.getString(R.string.liveview_device_disconnected), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                willReturnBack();
                            }
                        });
            } else if (intent.getAction().equals("g_usbDeviceNotification")) {
                Bundle bundle = intent.getExtras();
                // A broadcast without extras or without a "state" string is ignored. Unknown
                // states fall through the switch unchanged.
                if (bundle == null) return;
                final String state = bundle.getString("state");
                LuLog.d(TAG, "usb notification: " + state);
                if (state == null) return;


                switch (state) {
                    case "onAttached":
                        // Attaching starts video. This is a no-op when the stream is already open.
                        startVideo();
                        break;
                    case "onDettachDev":
                        // Detaching closes the camera and shows the alert only when this screen
                        // uses a USB camera.
                        if (mDevType == LuDataCenter.LuDevType_USB) {
                            LuDataCenter.mUVCCamera.closeCamera();
                            LuUtils.showOnlyOKDialog(m_context, getResources().getString(R.string.global_tip), "连接中断，请检查您的USB接口是否正常。", new LuUtils.LuConfirmDialogInterface() {
                                @Override
                                public void didClickedOK() {
                                    willReturnBack();
                                }
                            });
                        }
                        break;
                    case "onConnectDev":
                        // Unlike the detach case, opening the camera is not limited to the USB
                        // device type.
                        LuDataCenter.mUVCCamera.openCamera();
                        break;
                }

            }
        }
    }
}
