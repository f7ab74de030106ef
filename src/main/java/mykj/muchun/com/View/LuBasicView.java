/*
 * A FrameLayout base that gives subclasses a log tag set to their simple class name and a
 * repeating timer built on a Handler. startTimer posts a TimerRunnable that calls timerAction
 * after the given delay and then reposts itself. stopTimer cancels it and drops the Handler, so a
 * later startTimer builds a fresh one. Subclasses override timerAction for periodic work.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class LuBasicView extends FrameLayout {

    /**
     * Starts as the full class name and is cut to the part after the last dot in init; example:
     * mykj.muchun.com.View.LuAlbumToolView becomes LuAlbumToolView.
     */
    public String TAG = getClass().getName();

    private Handler mHandler = null;
    private boolean isStartTimer = false;
    private TimerRunnable mRunnable = null;
    private int mTimerMSecond = 0;
    /**
     * Reset to 0 by startTimer and raised by one in each base timerAction call.
     */
    public int mTimerCount = 0;

    public LuBasicView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LuBasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LuBasicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        String className = this.getClass().getName();

        if (className.lastIndexOf(".") > 0) {
            TAG = className.substring(className.lastIndexOf(".") + 1);
        }
    }

    /**
     * Calling this again while the timer runs resets the count and interval but does not post a
     * second runnable; the running one picks up the new interval on its next repost.
     */
    public void startTimer(int millsecond) {
        mTimerCount = 0;
        mTimerMSecond = millsecond;

        // 启动定时器
        if (mHandler == null){
            // The no-argument Handler binds to the calling thread's Looper, so startTimer must run
            // on a thread that has one, such as the main thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Ticks come from TimerRunnable, not from messages. This only acts on sent
                    // messages while isStartTimer is set.
                    if (isStartTimer) {
                        timerAction();
                    }
                }
            };
        }

        if (mRunnable == null) {
            mRunnable = new TimerRunnable();
            mHandler.postDelayed(mRunnable, mTimerMSecond);
        }
    }

    public void stopTimer() {
        isStartTimer = false;

        Log.d(TAG, "stopTimer...");

        // Removes any pending tick; clearing mHandler also stops a tick that is already running
        // from reposting itself.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mHandler = null;
        }
    }

    /**
     * Overrides should call super so that mTimerCount keeps counting.
     */
    public void timerAction(){
        Log.d(TAG, "timer action...");

        mTimerCount++;
    }

    /**
     * Runs on the Handler's thread, calls timerAction, then reposts with the current mTimerMSecond
     * as long as mHandler is still set.
     */
    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            timerAction();

            if (mHandler != null)
                mHandler.postDelayed(this, mTimerMSecond);
        }
    }
}
