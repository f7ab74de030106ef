/*
 * Shows a compressed video stream in a FrameLayout and can record or snapshot it. Frames come in
 * through pushMediaData, either from callers or from this view's own RTSP reader thread, and wait
 * in a queue. A decoder thread turns them into YUV and draws them on the inner DisplayManagerView,
 * optionally feeding a recording on the way. That thread keeps three locks: one for the input
 * queue, one for recording state and its pre-roll cache, and one for the latest decoded frame that
 * snapshots copy. initMediaDecoder must run before pushing, snapshotting or recording does
 * anything, and deinitMediaDecoder or stopRTSPVideo ends that thread. A loading spinner shows
 * while connecting and is hidden through the main-thread handler once frames are drawn.
 */
package mykj.muchun.com.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wang.avi.AVLoadingIndicatorView;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;

import mykj.muchun.com.DataCenter.LuDataCenter;
import mykj.muchun.com.R;
import mykj.muchun.com.Tools.LuFileManager;
import mykj.muchun.com.Tools.LuLog;
import mykj.ppcstool.com.LuMediaDecoder;
import mykj.ppcstool.com.LuRtspPlayer;

public class LuDisplayManager extends FrameLayout implements DisplayManagerView.OnDisplayManagerViewListener{

    /**
     * Starts as the full class name; init trims it to the simple name used as the log tag.
     */
    public String TAG = this.getClass().getName();
    /**
     * When non-null at the moment the spinner is hidden, a snapshot of the frame then shown is
     * saved to this path about 200 ms later, and the field is reset to null.
     */
    public String previewPath = null;
    private Context m_context = null;

    private DisplayManagerView mDispMan = null;
    private LuDecodeMediaRunable mDecodeRunnable = null;

    private AVLoadingIndicatorView mLoadingView = null;
    private LinearLayout mRecordLayout = null;
    private ImageView mRecordImageView = null;
    private TextView mRecordTextview = null;
    private TextView tv_connect_state = null;

    /**
     * In playback mode pushData queues every video frame; otherwise it drops non-key frames while
     * the queue is backed up.
     */
    public boolean isPlaybackMode = false;
    public static boolean isWhiteBackground; //是否是白色背景


    private String mDevid = "defaultDevid";


    /**
     * Receives taps, swipes, per-frame data, display timestamps and end-of-record results; it may
     * be null, and each call site checks it.
     */
    private LuDisplayManagerCallback mInterface = null;
    /**
     * GoPlus RTSP 直连：RTSP 送回的 H.264/H.265/MJPEG 帧经解码渲染、录制和回调。
     * 调用 {@link #startRTSPVideo(String, boolean)} / {@link #stopRTSPVideo()}。
     */
    private volatile boolean rtspCancelled = false;
    /**
     * rtspCancelled is set by stopRTSPVideo and checked around each connection attempt and in the
     * reader loop; rtspRunning is set only after a successful open. Both are volatile because the
     * caller's thread and the reader thread both read them.
     */
    private volatile boolean rtspRunning = false;
    /**
     * stopRTSPVideo swaps this to null before joining, so a repeated stop doesn't join the same
     * thread again.
     */
    private Thread rtspThread = null;
    /**
     * Reset to 0 on each successful start and pre-incremented per frame, so the first frame is
     * number 1 and the decoder's gap check sees consecutive numbers.
     */
    private long rtspFrameNum = 0;

    private int LuUIHandler_stop_animal = 0;
    private int LuUIHandler_start_animal = 1;
    private int LuUIHandler_show_softdecode = 2;

    /**
     * A Handler built without an explicit Looper binds to the looper of the thread that constructs
     * this view; the decoder thread sends it messages to show the display view and hide the
     * spinner.
     */
    Handler mUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == LuUIHandler_stop_animal) {
                LuDisplayManager.this.startAnimal(false);
                //停止动画后延时保存预览图
                if(previewPath != null)
                {
                    // The snapshot runs on its own thread after a 200 ms pause, which keeps the
                    // YUV conversion and the file write off the handler's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                Thread.sleep(200);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            LuDisplayManager.this.snapsot(previewPath);
                            previewPath = null;
                        }
                    }).start();
                }
            }
            else if (msg.what == LuUIHandler_start_animal)
            {
                LuDisplayManager.this.startAnimal(true);
            }
            else if (msg.what == LuUIHandler_show_softdecode)
            {
                mDispMan.setVisibility(View.VISIBLE);
            }

            return false;
        }
    });


    public LuDisplayManager(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LuDisplayManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LuDisplayManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Keeps only the part after the last dot, e.g. "a.b.LuDisplayManager" becomes
        // "LuDisplayManager"; a name with no dot is left as is.
        String classname = this.getClass().getName();
        if (classname.lastIndexOf(".") > 0)
        {
            TAG = classname.substring(classname.lastIndexOf(".") + 1);
        }

        this.m_context = context;
        // The layout is attached to this view, so the children looked up below live inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_lu_display_manager, this, true);
        mDispMan = (DisplayManagerView) view.findViewById(R.id.display_view);
        mDispMan.setOnDisplayManagerViewListener(this);
        // One exclusive pane; doDecodeVideo always draws into its currentDisplay.
        mDispMan.setDisplayNum(1);
        mDispMan.setLayout(1);
        mDispMan.setExclusive(true);
        mLoadingView = (AVLoadingIndicatorView) view.findViewById(R.id.loading_view);

        // The indicator colours are static fields, so they are shared by every instance of that
        // class and are set again from resources on each construction.
        LuFourBallIndicator.ball1Color = ContextCompat.getColor(context, R.color.ball1_color);
        LuFourBallIndicator.ball2Color = ContextCompat.getColor(context, R.color.ball2_color);
        LuFourBallIndicator.ball3Color = ContextCompat.getColor(context, R.color.ball3_color);
        LuFourBallIndicator.ball4Color = ContextCompat.getColor(context, R.color.ball4_color);
        // The indicator is named by its full class-name string, so this string has to follow the
        // class if it moves package.
        mLoadingView.setIndicator("mykj.muchun.com.DisplayManager.LuFourBallIndicator");
        mDispMan.setVisibility(View.VISIBLE);


        View surfaceview = view.findViewById(R.id.display_surfaceview);
        if (surfaceview != null)
        {
            surfaceview.setVisibility(GONE);
        }

        mRecordLayout = (LinearLayout) view.findViewById(R.id.recordflag_layout);
        mRecordImageView = (ImageView) view.findViewById(R.id.recordflag_imageview);
        mRecordTextview = (TextView) view.findViewById(R.id.recordtime_textview);

        tv_connect_state = (TextView) view.findViewById(R.id.loading_textview);


        // The record flag starts hidden; recordFlagHandler blinks its icon and updates its timer
        // text.
        if (mRecordLayout != null)
        {
            mRecordLayout.setVisibility(GONE);
        }
    }

    public void setConnectString(String str)
    {
        if (tv_connect_state != null)
        {
            tv_connect_state.setText(str);
        }
    }

    /**
     * Only drops a pending preview snapshot path; decoding and RTSP are stopped separately.
     */
    public void destroyDisplayManager()
    {
        this.previewPath = null;
    }

    /**
     * Size of the last decoded frame; 0 before initMediaDecoder and before the first frame has
     * been decoded.
     */
    public int getVideoWidth()
    {
        if (this.mDecodeRunnable == null)
        {
            return 0;
        }

        return this.mDecodeRunnable.mOutWidth;
    }

    public int getVideoHeight()
    {
        if (this.mDecodeRunnable == null)
        {
            return 0;
        }

        return this.mDecodeRunnable.mOutHeight;
    }

    /**
     * Aspect fill takes precedence over stretch. Only the final branch clears both flags; each of
     * the first two sets one flag and leaves the other as it was.
     */
    public void setPreviewScaleMode(boolean bStretchToFit, boolean bAspectFill)
    {
        if (mDispMan == null)
        {
            return;
        }
        if (bAspectFill)
        {
            mDispMan.setAspectFill(true);
        }
        else if (bStretchToFit)
        {
            mDispMan.setStretchToFit(true);
        }
        else
        {
            mDispMan.setStretchToFit(false);
            mDispMan.setAspectFill(false);
        }
    }

    public void setInterface(LuDisplayManagerCallback intf)
    {
        mInterface = intf;
    }

    /**
     * Callable from any thread: off the main looper it reposts itself with View.post and returns,
     * so the loading view and its text are touched only on the main thread.
     */
    public void startAnimal(final boolean bStart)
    {
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimal(bStart);
                }
            });
            return;
        }

        if (bStart)
        {
            mLoadingView.smoothToShow();
            tv_connect_state.setVisibility(VISIBLE);
        }
        else
        {
            mLoadingView.smoothToHide();
            tv_connect_state.setVisibility(GONE);
        }
    }

    /**
     * Only one decoder thread per view. If one exists, the call returns at once and the new devid
     * is not used; the devid keys every LuMediaDecoder call made by that thread.
     */
    public void initMediaDecoder(String devid)
    {
        if (mDecodeRunnable != null)
        {
            return;
        }

        mDevid = devid;

        mDecodeRunnable = new LuDecodeMediaRunable(devid, mDispMan);
        new Thread(mDecodeRunnable).start();
    }

    /**
     * Signals the decoder thread without waiting for it; the thread frees its native decoder
     * itself on the way out. The display is cleared at once.
     */
    public void deinitMediaDecoder()
    {
        if (mDecodeRunnable != null)
        {
            mDecodeRunnable.exitThread();
            mDecodeRunnable = null;
        }

        mDispMan.currentDisplay().clear();
    }

    /**
     * Does nothing until initMediaDecoder has created the decoder thread.
     */
    public void pushMediaData(LuMediaObject mediaObject)
    {
        if (mDecodeRunnable != null)
        {
            mDecodeRunnable.pushData(mediaObject);
        }
    }

    //清除显示
    public void clearDisplay()
    {
        mDispMan.currentDisplay().clear();
    }

    //抓拍图片
    public int snapsot(String photoPath)
    {
        // -1 when there is no decoder thread; otherwise the decoder's result, which is also -1
        // before any frame has been decoded.
        int ret = -1;
        do
        {
            if (mDecodeRunnable != null)
            {
                ret = mDecodeRunnable.snapsot(photoPath);
            }
        } while (false);


        return ret;
    }

    //开始录制
    public int startRecord(String recordPath)
    {
        // -1 when there is no decoder thread; otherwise the result of
        // LuDecodeMediaRunable.startRecord.
        int ret = -1;

        if (mDecodeRunnable != null)
        {
            ret = mDecodeRunnable.startRecord(recordPath);
        }

        return ret;
    }
    //停止录制
    public int stopRecord()
    {
        // -1 when there is no decoder thread or nothing is recording.
        int ret = -1;

        if (mDecodeRunnable != null)
        {
            ret = mDecodeRunnable.stopRecord();
        }

        return ret;
    }

    /**
     * Pausing leaves pushed frames queued; decoding resumes from them when unpaused.
     */
    public void pauseDecode(boolean bPause)
    {
        if (mDecodeRunnable != null)
        {
            mDecodeRunnable.pauseDecode(bPause);
        }
    }

    /** 检查是否仍可继续 GoPlus RTSP：未取消、设备类型为 GoPlus，且当前 IP 仍属于 GoPlus 网段。 */
    public boolean canContinueGoPlusRTSP()
    {
        // Polled before and during connection attempts and in the retry waits, so a stop or a
        // network change ends startRTSPVideo early.
        if (rtspCancelled)
        {
            return false;
        }
        LuDataCenter dc = LuDataCenter.getInstance();
        if (dc.devType != LuDataCenter.LuDevType_GoPlus)
        {
            LuLog.d(TAG, "startRTSPVideo abort: not GoPlus connected type=" + dc.devType);
            return false;
        }
        // An empty IP skips the segment check, so in that case only the device type decides.
        String ip = dc.currentWifiIPAddress();
        if (ip.length() > 0 && dc.deviceTypeForIP(ip) != LuDataCenter.LuDevType_GoPlus)
        {
            LuLog.d(TAG, "startRTSPVideo abort: ip left GoPlus segment ip=" + ip);
            return false;
        }
        return true;
    }

    /**
     * 打开 GoPlus RTSP（H.264 / H.265 / MJPEG）。
     * 阻塞调用：连接失败最多尝试 5 次；期间会轮询 {@link #canContinueGoPlusRTSP()}。
     *
     * @param rtspUrl      完整 RTSP URL
     * @param useTcpOverTcp 作为传输标志（1/0）传给 openRtspUrl
     */
    public int startRTSPVideo(String rtspUrl, boolean useTcpOverTcp)
    {
        // stopRTSPVideo sets rtspCancelled, so it is cleared right after; the stop also ends any
        // earlier decoder thread, so initMediaDecoder below creates a fresh one.
        stopRTSPVideo();
        rtspCancelled = false;

        LuLog.d(TAG, "will play rtsp address: " + rtspUrl);
        if (!canContinueGoPlusRTSP())
        {
            return -1;
        }

        initMediaDecoder("GoPlusDevid");
        startAnimal(true);

        int ret = -1;
        // Up to 5 opens. Between failures it waits up to 4 × 50 ms = 200 ms, cut short once
        // canContinueGoPlusRTSP fails, which then also ends this loop at its next check.
        for (int attempt = 0; attempt < 5; attempt++)
        {
            if (!canContinueGoPlusRTSP())
            {
                ret = -1;
                break;
            }
            ret = LuRtspPlayer.openRtspUrl(rtspUrl, useTcpOverTcp ? 1 : 0);
            // A stop that arrives while openRtspUrl is blocking is seen here: the stream just
            // opened is closed and the result forced to -1.
            if (rtspCancelled)
            {
                LuRtspPlayer.closeRtsp();
                LuRtspPlayer.doCloseRtsp();
                ret = -1;
                break;
            }
            if (ret == 0)
            {
                break;
            }
            LuLog.d(TAG, "startRTSPVideo play failed ret=" + ret + ", retry " + (attempt + 1));
            // Both close calls run before the next attempt, so each open starts from a closed
            // player.
            LuRtspPlayer.closeRtsp();
            LuRtspPlayer.doCloseRtsp();
            for (int w = 0; w < 4; w++)
            {
                if (!canContinueGoPlusRTSP())
                {
                    break;
                }
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // On failure nothing is left running: stopRTSPVideo closes the player and ends the decoder
        // thread started above, and the open's error code is returned.
        if (ret != 0)
        {
            stopRTSPVideo();
            return ret;
        }

        rtspRunning = true;
        rtspFrameNum = 0;
        rtspThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // One 1 MiB buffer is reused for every read; getMediaData fills it and reports
                // width, height and codec code through the one-element arrays.
                final int bufSize = 1024 * 1024;
                byte[] buf = new byte[bufSize];
                int[] frameWidth = new int[1];
                int[] frameHeight = new int[1];
                int[] codecCode = new int[1];
                while (rtspRunning && !rtspCancelled)
                {
                    int size = LuRtspPlayer.getMediaData(frameWidth, frameHeight, codecCode, buf);
                    // An empty read is skipped and the loop polls again; only the two flags end
                    // the loop.
                    if (size <= 0)
                    {
                        continue;
                    }
                    handleRtspFrame(buf, size, frameWidth[0], frameHeight[0], codecCode[0]);
                }
                LuLog.d(TAG, "rtsp read thread exit");
            }
        }, "GoPlus-RTSP");
        rtspThread.start();
        return 0;
    }

    /**
     * Both flags are set before closeRtsp so the reader loop leaves at its next check. The join
     * waits at most 3 s, and teardown continues even if the thread is still running.
     */
    public void stopRTSPVideo()
    {
        rtspCancelled = true;
        rtspRunning = false;
        LuRtspPlayer.closeRtsp();

        Thread readThread = rtspThread;
        rtspThread = null;
        if (readThread != null)
        {
            try
            {
                readThread.join(3000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        LuRtspPlayer.doCloseRtsp();
        // This also ends a decoder thread that was started through initMediaDecoder outside
        // startRTSPVideo.
        deinitMediaDecoder();
    }

    // 编码码值：20 = MJPEG，10/11 = H264（10 为关键帧），30/31 = H265（30 为关键帧）
    private void handleRtspFrame(byte[] data, int size, int width, int height, int codecCode)
    {
        // Example: code 31 at 1920×1080 becomes a non-key H265 frame of that size; code 20 with
        // width 0 takes its size from parseJpegSize. Any other code, or a size still zero, drops
        // the frame.
        String vType;
        boolean isKey = false;
        int outW = 0;
        int outH = 0;

        if (codecCode == 20)
        {
            vType = "MJPEG";
            isKey = true;
            if (width > 0 && height > 0)
            {
                outW = width;
                outH = height;
            }
            else
            {
                int[] sz = parseJpegSize(data, size);
                outW = sz[0];
                outH = sz[1];
            }
        }
        else if (codecCode == 10
                || codecCode == 11)
        {
            vType = "H264";
            isKey = (codecCode == 10);
            outW = width;
            outH = height;
        }
        else if (codecCode == 30
                || codecCode == 31)
        {
            vType = "H265";
            isKey = (codecCode == 30);
            outW = width;
            outH = height;
        }
        else
        {
            return;
        }

        if (outW <= 0 || outH <= 0 || size <= 0)
        {
            return;
        }

        LuMediaObject mo = new LuMediaObject(data, size, outW, outH, vType, true, isKey);
        // Wall-clock milliseconds at arrival; the decoder thread passes this value to
        // didDisplayTimestamp.
        mo.timestamp = System.currentTimeMillis();
        mo.framenum = ++rtspFrameNum;
        pushMediaData(mo);
    }

    // 从 JPEG 的 SOF 段读取 {宽, 高}，找不到时返回 {0, 0}
    private static int[] parseJpegSize(byte[] data, int size)
    {
        // Walks the JPEG marker segments from the start of the buffer until an SOF segment
        // supplies the size, or until the scan data, an end marker or a malformed length stops the
        // walk.
        int width = 0;
        int height = 0;
        if (data == null || size < 4)
        {
            return new int[] { width, height };
        }
        // Stops 9 bytes short of the end, so the SOF reads up to data[i + 8] stay inside size.
        for (int i = 0; i + 9 < size; i++)
        {
            if ((data[i] & 0xFF) != 0xFF)
            {
                continue;
            }
            int marker = data[i + 1] & 0xFF;
            // SOI (0xD8) has no length field, so only its two bytes are skipped: i += 1 here plus
            // the loop's i++.
            if (marker == 0xD8)
            {
                i += 1;
                continue;
            }
            // EOI, or SOS followed by entropy-coded data, ends the search with no size found.
            if (marker == 0xD9 || marker == 0xDA)
            {
                break;
            }
            if (i + 3 >= size)
            {
                break;
            }
            // Big-endian segment length that counts its own two bytes but not the marker; a length
            // running past size stops the walk.
            int segLen = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
            if (segLen < 2 || i + 2 + segLen > size)
            {
                break;
            }
            // SOF markers C0 to CF, leaving out C4 (DHT), C8 (JPG) and CC (DAC), which share that
            // range.
            if ((marker >= 0xC0 && marker <= 0xC3)
                    || (marker >= 0xC5 && marker <= 0xC7)
                    || (marker >= 0xC9 && marker <= 0xCB)
                    || (marker >= 0xCD && marker <= 0xCF))
            {
                if (segLen >= 7)
                {
                    // After the marker come length (2), precision (1), height (2) and width (2).
                    // Example: FF C0 00 11 08 01 E0 02 80 gives height 0x01E0 = 480 and width
                    // 0x0280 = 640.
                    height = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
                    width = ((data[i + 7] & 0xFF) << 8) | (data[i + 8] & 0xFF);
                    break;
                }
            }
            // Together with the loop's i++, this skips the 2 marker bytes and segLen more, landing
            // on the next marker.
            i += 1 + segLen;
        }
        return new int[] { width, height };
    }

    @Override
    public void onTouchStart()
    {
        if (mInterface != null)
        {
            // A touch on the display is reported as a single tap.
            mInterface.didSingleTapDisplayView();
        }
    }

    @Override
    public void onSelectionChanged(LuDisplayView lastSelection, LuDisplayView newSelection)
    {

    }

    // 窗格切换
    @Override
    public void onSwipeOnDisplay(LuDisplayView displayView, int direction)
    {
        if (mInterface != null)
        {
            // Only the direction is forwarded; the pane that was swiped is not passed on.
            mInterface.onSwipeOnDisplay(direction);
        }
    }

    /**
     * handleMediaData and didDisplayTimestamp are called on the decoder thread, and didEndRecord
     * on the thread that calls stopRecord.
     */
    public interface LuDisplayManagerCallback
    {
        /**
         * Called for each video frame before it is cached for recording and decoded.
         */
        public void handleMediaData(LuMediaObject mediaObject);

        /**
         * Called after each decoded frame, with that frame's timestamp and the number of frames
         * still queued.
         */
        public void didDisplayTimestamp(long timestamp, int leftdatacount);

        /**
         * Called from stopRecord with mRecordLock held, so the decoder thread blocks in
         * handleRecordData until it returns; the result is 0 or more on success and -1 on failure,
         * and the name is the file path.
         */
        public void didEndRecord(int ret, String recordname);
        public void didSingleTapDisplayView();
        public void onSwipeOnDisplay(int direction);
    }

    /**
     * Each message toggles the record icon's alpha, adds 500 ms and sends the next message 500 ms
     * later through recordFlagHandler, so one sent message starts a tick that repeats until its
     * messages are removed. The no-argument Handler constructor binds it to the constructing
     * thread's looper.
     */
    class LuRecordFlagHandler extends Handler
    {
        /**
         * Starts true, so the first tick hides the icon.
         */
        private boolean mIsVisible = true;
        private int mRecMillis = 0;

        public LuRecordFlagHandler()
        {

        }

        /**
         * Only the counter is reset; the blink phase and any pending tick are left as they are.
         */
        public void resetRecTime()
        {
            mRecMillis = 0;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (mIsVisible)
            {
                LuLog.d(TAG, "recordFlagHandler hide");
                mRecordImageView.setImageAlpha(0);
            }
            else
            {
                LuLog.d(TAG, "recordFlagHandler show");
                mRecordImageView.setImageAlpha(255);
            }

            mIsVisible = !mIsVisible;

            // The counter advances in milliseconds, one 500 ms tick per message. After 7200 ticks
            // it reaches 3,600,000 ms and shows 01:00:00.
            mRecMillis += 500;
            // Example: 3,725,000 ms is 3725 s, giving hour 1, min 125 / 60 = 2, second 5, shown as
            // "01:02:05".
            int hour = mRecMillis / 1000 / 3600;
            int min = mRecMillis / 1000 % 3600 / 60;
            int second = mRecMillis / 1000 % 60;

            String timestr = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, second);
            mRecordTextview.setText(timestr);

            recordFlagHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    public LuRecordFlagHandler recordFlagHandler = new LuRecordFlagHandler();

    /**
     * Body of the decoder thread. pushData fills dataList from any thread; run takes frames one at
     * a time, hands each to handleRecordData, then to doDecodeVideo, which keeps the latest YUV
     * frame for snapshots and draws it.
     */
    public class LuDecodeMediaRunable implements Runnable
    {
        /**
         * Number of frames in dataList, raised by pushData and lowered by run; the live drop rule
         * reads it.
         */
        private int mVideoCount = 0;
        private LinkedList<LuMediaObject> dataList = new LinkedList<>();
        /**
         * Pre-roll for recording: for H.264/H.265 the frames since the latest key frame, that key
         * frame first; for MJPEG the last 5 frames.
         */
        private LinkedList<LuMediaObject> recordCacheList = new LinkedList<>();
        private final Object mDataLock = new Object();
        private final Object mRecordLock = new Object();
        /**
         * Cleared by exitThread; run leaves its loop once it sees false.
         */
        private boolean isRunning = true;

        private int mOutWidth = 0;
        private int mOutHeight = 0;
        private String mDevid = "defaultDevid";

        private DisplayManagerView mDisplayView = null;

        /**
         * Latest decoded frame as YUV, kept together with mOutWidth and mOutHeight under mYUVLock;
         * null until the first decode.
         */
        private byte[] mYUVBuf = null;
        private Object mYUVLock = new Object();

        private String mRecordPath = null;
        private boolean isRecording = false;
        /**
         * True when the active recording takes decoded YUV through mYuvRecorder instead of
         * compressed frames through LuMediaDecoder.
         */
        private boolean isMjpegRecording = false;
        private LuYuvMp4Recorder mYuvRecorder = null;
        /**
         * Type of the latest video frame seen; startRecord uses it to pick between the two
         * recording paths.
         */
        private LuMediaObject.LuVideoType mRecordVideoType = LuMediaObject.LuVideoType.LuVideoType_H264;

        private long mLastLocalTime = -1;
        private long mLastFrameTime = 0;

        /**
         * Set at start and whenever frame numbers skip; decoding resumes at the next key frame.
         */
        private boolean bWaitKeyframe = true;
        /**
         * -1, so a first frame numbered 1 or more counts as a gap and waits for a key frame.
         */
        private long mLastFrameNum = -1;
        /**
         * Set while pushData discards non-key frames because more than 30 are queued.
         */
        private boolean bDropFrame = false;
        /**
         * The native decoder is created lazily by the first decodable frame and freed when run
         * ends.
         */
        private boolean bDecoderInited = false;

        private boolean isPause = false;

        public LuDecodeMediaRunable(String devid, DisplayManagerView dmv)
        {
            isRunning = true;
            mDisplayView = dmv;
            if (devid != null && devid.length() > 0)
            {
                this.mDevid = devid;
            }
        }

        /**
         * Non-video objects are ignored. Example in live mode: with 31 frames queued, the next
         * push sets bDropFrame; non-key frames are then discarded until a key frame arrives, which
         * clears the flag and is queued, and the resulting frame-number gap makes doDecodeVideo
         * wait for that same key frame.
         */
        public void pushData(LuMediaObject mediaObject)
        {
            if (!mediaObject.isVideo)
            {
                return;
            }

            // Playback frames are never dropped.
            if (!LuDisplayManager.this.isPlaybackMode)
            {
                if (!bDropFrame && mVideoCount > 30)
                {
                    this.bDropFrame = true;
                }

                if (bDropFrame && !mediaObject.isKeyFrame())
                {
                    LuLog.d(LuDisplayManager.this.TAG, "will drop frame...");
                    return;
                }

                if (bDropFrame && mediaObject.isKeyFrame())
                {
                    this.bDropFrame = false;
                }
            }

            synchronized (mDataLock)
            {
                mVideoCount += 1;
                dataList.add(mediaObject);
                // Wakes run if it is waiting for data.
                mDataLock.notify();
            }
        }

        public void exitThread()
        {
            // Clears the flag before notifying so the woken run loop sees it and exits. The
            // recorder is released under mRecordLock; a frame that decode appends meanwhile is
            // refused by the finished recorder or left behind its end marker.
            isRunning = false;
            synchronized (mRecordLock)
            {
                if (mYuvRecorder != null)
                {
                    try
                    {
                        mYuvRecorder.release();
                    }
                    catch (Exception ignore)
                    {
                    }
                    mYuvRecorder = null;
                }
                isMjpegRecording = false;
                isRecording = false;
            }

            synchronized (mDataLock)
            {
                mDataLock.notify();
            }
        }

        public int snapsot(String path)
        {
            int dstWidth = 0;
            int dstHeight = 0;
            byte[] ycbrbuf = null;

            // -1 until the first frame has been decoded.
            if (mYUVBuf == null)
            {
                return -1;
            }

            LuLog.d(TAG, "will snapshot with path: " + path);

            long lastTime = System.currentTimeMillis();


            do
            {
                // Buffer and size are copied together under the lock, so they match even if the
                // decoder stores a new frame meanwhile.
                synchronized (mYUVLock)
                {
                    ycbrbuf = new byte[mYUVBuf.length];
                    System.arraycopy(mYUVBuf, 0, ycbrbuf, 0, mYUVBuf.length);
                    dstWidth = mOutWidth;
                    dstHeight = mOutHeight;
                }
            } while (false);

            LuLog.d(TAG, "did duration " + (System.currentTimeMillis() - lastTime));

            // 4 bytes per pixel, e.g. 640×480 needs 1,228,800 bytes; a zero return from the
            // converter fails the snapshot.
            byte[] rgbbuf = new byte[dstWidth * dstHeight * 4];
            int rgbbuflen = LuMediaDecoder.convertYUV2RGB(ycbrbuf, dstWidth, dstHeight, rgbbuf, 0);
            if (rgbbuflen == 0)
            {
                return -1;
            }

            LuLog.d(TAG, "rgbbuf length = " + rgbbuflen);

            Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
            // Only the rgbbuflen bytes the converter reports are copied into the ARGB_8888 bitmap.
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgbbuf, 0, rgbbuflen));

            // Returns 0 once the bitmap has been handed to saveBitmap; its result is not checked
            // here.
            LuFileManager.saveBitmap(bitmap, path);


            LuLog.d(TAG, "take photo duration " + (System.currentTimeMillis() - lastTime));

            return 0;
        }

        public int startRecord(String recordPath)
        {
            synchronized (mRecordLock)
            {
                if (isRecording)
                {
                    return -1;
                }

                // The MJPEG path is chosen if the latest video frame was MJPEG or the cached
                // pre-roll starts with one.
                boolean useMjpegMp4 = (mRecordVideoType == LuMediaObject.LuVideoType.LuVideoType_MJPEG);
                if (!useMjpegMp4 && recordCacheList.size() > 0)
                {
                    useMjpegMp4 = (recordCacheList.get(0).videoType == LuMediaObject.LuVideoType.LuVideoType_MJPEG);
                }

                if (useMjpegMp4)
                {
                    // Size comes from the last decoded frame, else from the first cached frame;
                    // with neither, the start fails.
                    int w = mOutWidth;
                    int h = mOutHeight;
                    if ((w <= 0 || h <= 0) && recordCacheList.size() > 0)
                    {
                        LuMediaObject first = recordCacheList.get(0);
                        w = first.width;
                        h = first.height;
                    }
                    if (w <= 0 || h <= 0)
                    {
                        LuLog.d(TAG, "startRecord MJPEG failed: invalid size");
                        return -1;
                    }
                    try
                    {
                        // From here on doDecodeVideo appends every decoded YUV frame to this
                        // recorder; cached MJPEG frames are not written. The path in use is read
                        // back from the recorder.
                        mYuvRecorder = new LuYuvMp4Recorder(recordPath, w, h, 15);
                        mRecordPath = mYuvRecorder.getFilePath();
                        isMjpegRecording = true;
                        isRecording = true;
                        LuLog.d(TAG, "MJPEG record start: YUV→H264→MP4 path=" + mRecordPath);
                        return 0;
                    }
                    catch (Exception e)
                    {
                        LuLog.d(TAG, "startRecord MJPEG failed: " + e);
                        mYuvRecorder = null;
                        isMjpegRecording = false;
                        return -1;
                    }
                }

                // Compressed recording needs pre-roll; for an H.264/H.265 stream its head is the
                // key frame that opened the cache.
                if (recordCacheList.size() == 0)
                {
                    return -1;
                }

                LuMediaObject mediaObject = recordCacheList.get(0);
                // Codec id for the recorder: 13 for H.265 and 10 otherwise, the same ids
                // doDecodeVideo gives its decoder.
                int videoCodecId = 10;
                if (mediaObject.videoType == LuMediaObject.LuVideoType.LuVideoType_H265)
                {
                    videoCodecId = 13;
                }

                // The head frame's data goes to the recorder's init. On success (0 or more) the
                // whole pre-roll is written with the timestamps stored when each frame was cached,
                // so the file starts at a key frame.
                int inited = LuMediaDecoder.initVideoRecord(mDevid, recordPath, 15,
                        videoCodecId, mOutWidth, mOutHeight,
                        mediaObject.mediadata, mediaObject.length, 5, 0);

                if (inited >= 0)
                {
                    LuLog.d(TAG, "will cache data...");
                    for (int i = 0; i < recordCacheList.size(); ++i)
                    {
                        LuMediaObject obj = recordCacheList.get(i);
                        doWriteRecordData(obj, obj.recordTimestamp);
                    }
                    LuLog.d(TAG, "write cache data ok");
                    // Later frames reach the file through writeRecordData.
                    recordCacheList.clear();

                    mRecordPath = recordPath;
                    isRecording = true;
                    isMjpegRecording = false;
                }

                return inited;
            }
        }

        public int stopRecord()
        {
            synchronized (mRecordLock)
            {
                if (!isRecording)
                {
                    return -1;
                }

                isRecording = false;

                int recordResult = -1;
                String recordName = mRecordPath;

                if (isMjpegRecording)
                {
                    isMjpegRecording = false;
                    LuYuvMp4Recorder rec = mYuvRecorder;
                    mYuvRecorder = null;
                    if (rec != null)
                    {
                        // finishWriting maps to 0 or -1, and the name reported is the recorder's
                        // own path.
                        boolean ok = rec.finishWriting();
                        recordName = rec.getFilePath();
                        recordResult = ok ? 0 : -1;
                    }
                    LuLog.d(TAG, "stop MJPEG→H264→MP4 record " + recordResult + " path=" + recordName);
                }
                else
                {
                    recordResult = LuMediaDecoder.closeVideoRecorder(mDevid);
                    LuLog.d(TAG, "stop record " + recordResult);
                }

                if (mInterface != null)
                {
                    mInterface.didEndRecord(recordResult, recordName);
                }

                mRecordPath = null;
                return recordResult;
            }
        }

        public void pauseDecode(boolean bPause)
        {
            synchronized (mDataLock)
            {
                this.isPause = bPause;
                // Wakes run so it re-checks the pause flag.
                mDataLock.notify();
            }
        }

        public int getRecordingSecond()
        {
            synchronized (mRecordLock)
            {
                // While an MJPEG recording runs, its recorder is asked under the lock; otherwise
                // LuMediaDecoder is asked for this devid.
                if (isMjpegRecording && mYuvRecorder != null)
                {
                    return mYuvRecorder.getRecordSeconds();
                }
            }
            return LuMediaDecoder.getRecordingSecond(mDevid);
        }

        /**
         * Called by run for each video frame, before the frame is decoded.
         */
        public void handleRecordData(LuMediaObject mediaObject)
        {
            if (mInterface != null)
            {
                mInterface.handleMediaData(mediaObject);
            }

            synchronized (mRecordLock)
            {
                if (mediaObject.isVideo)
                {
                    this.mRecordVideoType = mediaObject.videoType;
                }

                // Each MJPEG frame stands alone, so a rolling window of the last 5 is kept.
                if (mediaObject.isVideo && mediaObject.videoType == LuMediaObject.LuVideoType.LuVideoType_MJPEG)
                {
                    mediaObject.recordTimestamp = System.nanoTime() / 1000;
                    recordCacheList.add(mediaObject);
                    while (recordCacheList.size() > 5)
                    {
                        recordCacheList.removeFirst();
                    }
                }
                else
                {
                    // Example: K1 P P K2 P leaves [K2] after K2 and [K2, P] after the last P; a
                    // non-key frame is not cached while the cache is empty.
                    if (mediaObject.isVideo && mediaObject.isKeyFrame())
                    {
                        recordCacheList.clear();
                    }

                    if ((mediaObject.isVideo && recordCacheList.size() == 0 && mediaObject.isKeyFrame()) || recordCacheList.size() > 0)
                    {
                        mediaObject.recordTimestamp = System.nanoTime() / 1000;
                        recordCacheList.add(mediaObject);
                    }
                }
            }

            // Written at once, stamped with the current time in microseconds, when a compressed
            // recording is running.
            writeRecordData(mediaObject, System.nanoTime() / 1000);
        }

        public void writeRecordData(LuMediaObject mediaObject, long timestamp)
        {
            synchronized (mRecordLock)
            {
                // MJPEG recordings are fed decoded YUV from doDecodeVideo instead.
                if (isRecording && !isMjpegRecording)
                {
                    doWriteRecordData(mediaObject, timestamp);
                }
            }
        }

        /**
         * Takes no lock itself; startRecord and writeRecordData call it with mRecordLock held.
         * Non-video objects are ignored.
         */
        public void doWriteRecordData(LuMediaObject mediaObject, long timestamp)
        {
            if (mediaObject.isVideo)
            {
                LuLog.d(TAG, "frame id " + mediaObject.framenum);
                LuMediaDecoder.writeVideoData(mDevid, mediaObject.mediadata, mediaObject.length, timestamp, mediaObject.isKeyFrame() ? 1 : 0);
            }
        }

        @Override
        public void run()
        {
            LuLog.d(TAG, "will start LuDecodeMediaRunable");

            while (isRunning)
            {
                LuMediaObject mediaObj = null;
                synchronized (mDataLock)
                {
                    // Waits once, then re-checks below, because the notify may come from
                    // pauseDecode or exitThread rather than new data. An exit before the lock
                    // was taken is seen here, so no wait misses its notify.
                    if ((dataList.size() == 0 || isPause) && isRunning)
                    {
                        try
                        {
                            mDataLock.wait();
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (dataList.size() == 0 || isPause || !isRunning)
                    {
                        continue;
                    }

                    mediaObj = dataList.poll();
                    mVideoCount -= 1;
                }

                if (mediaObj == null)
                {
                    continue;
                }

                // Per frame: the media callback and recording come first, then decode and display,
                // then the timestamp callback with the remaining queue length.
                if (mediaObj.isVideo)
                {
                    handleRecordData(mediaObj);
                    doDecodeVideo(mediaObj);

                    mLastFrameTime = mediaObj.timestamp;
                    mLastLocalTime = System.currentTimeMillis();

                    if (mInterface != null)
                    {
                        mInterface.didDisplayTimestamp(mediaObj.timestamp, dataList.size());
                    }
                }
            }

            // This runs on the decoder thread, so the native decoder is freed by the thread that
            // created and used it.
            dataList.clear();
            mVideoCount = 0;
            if (bDecoderInited)
            {
                LuMediaDecoder.deinitDecoder(mDevid);
                bDecoderInited = false;
            }

            LuLog.d(TAG, "did exit LuDecodeMediaRunable");
        }

        public void doDecodeVideo(LuMediaObject mediaObj)
        {
            if (mediaObj.length == 0) return;

            // Example: last number 40, this frame 43, so frames are skipped until a key frame; 41
            // after 40 keeps decoding.
            if ((mediaObj.framenum - mLastFrameNum) > 1)
            {
                bWaitKeyframe = true;
            }

            this.mLastFrameNum = mediaObj.framenum;

            if (bWaitKeyframe && mediaObj.isKeyFrame())
            {
                bWaitKeyframe = false;
            }

            if (bWaitKeyframe)
            {
                LuLog.d(TAG, "11111 wait key frame");
                return;
            }

            if (!bDecoderInited)
            {
                LuLog.d(TAG, String.format(Locale.ENGLISH, "mediaObj.width == %d && mediaObj.height == %d", mediaObj.width, mediaObj.height));

                // Created once, from the type of the first decodable frame: 13 for H.265, 11 for
                // MJPEG, 10 otherwise; a later codec change keeps this decoder.
                int videoCodecId = 10;
                if (mediaObj.videoType == LuMediaObject.LuVideoType.LuVideoType_H265)
                {
                    videoCodecId = 13;
                }
                else if (mediaObj.videoType == LuMediaObject.LuVideoType.LuVideoType_MJPEG)
                {
                    videoCodecId = 11;
                }
                // Makes the display view visible on the handler's thread before the first frame is
                // drawn.
                LuDisplayManager.this.mUIHandler.sendEmptyMessage(LuUIHandler_show_softdecode);
                LuMediaDecoder.initDecoder(mDevid, videoCodecId);
                bDecoderInited = true;
            }

            int result = LuMediaDecoder.decodeVideo(mDevid, mediaObj.mediadata, mediaObj.width, mediaObj.height);
            // A failed decode leaves the previous frame on screen and in the snapshot buffer.
            if (result < 0) return;

            int[] width = new int[1];
            int[] height = new int[1];

            // A fresh buffer of the size the decoder reports receives this frame and its
            // dimensions.
            int buflen = LuMediaDecoder.getYUBBufferSize(mDevid);
            byte[] yubBuffer = new byte[buflen];
            LuMediaDecoder.getYUVBuffer(mDevid, width, height, yubBuffer);

            synchronized (mYUVLock)
            {
                // Reallocated only when the decoded frame size changes. Buffer and size change
                // together under the lock, so a snapshot copies a matching pair.
                if (mYUVBuf == null || mYUVBuf.length != yubBuffer.length)
                {
                    mYUVBuf = new byte[buflen];
                }
                System.arraycopy(yubBuffer, 0, mYUVBuf, 0, buflen);
                mOutWidth = width[0];
                mOutHeight = height[0];
            }

            do
            {
                // The recorder is fetched under the lock but fed outside it, so a slow encoder
                // doesn't hold up startRecord or stopRecord; it receives yubBuffer, this frame's
                // own copy.
                LuYuvMp4Recorder recorder = null;
                synchronized (mRecordLock)
                {
                    if (isMjpegRecording)
                    {
                        recorder = mYuvRecorder;
                    }
                }
                if (recorder != null)
                {
                    recorder.appendYUV420pData(yubBuffer, mOutWidth, mOutHeight);
                }


                try
                {
                    // Drawn from mYUVBuf without mYUVLock; only this thread writes that buffer.
                    mDisplayView.currentDisplay().displayVideo(mYUVBuf, mOutWidth, mOutHeight, 0);
                    // While the spinner is shown, each drawn frame sends a stop message; the
                    // handler hides the spinner and may save the preview.
                    if (LuDisplayManager.this.mLoadingView.isShown())
                    {
                        LuDisplayManager.this.mUIHandler.sendEmptyMessage(LuUIHandler_stop_animal);
                    }

                }
                catch (Exception e)
                {
                    // A drawing error is logged and the frame skipped; the decode loop continues.
                    LuLog.d(TAG, "exception: " + e.toString());
                }
            }
            while (false);

        }
    }

}
