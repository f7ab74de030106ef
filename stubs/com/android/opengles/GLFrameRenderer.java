package com.android.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.fh.lib.FHSDK;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import stubcamera.StubPicture;

/**
 * Stand-in for the FH renderer (a native GL library that is not served): while the FH camera
 * stand-in plays, it takes a frame of the stand-in picture every 100 ms, shows it on its surface,
 * saves it as a JPEG on snapShot and, while recording, writes each frame (motion JPEG) to the file.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    public interface GLFrameRendererInterface {
        void didDisplayVideo();
    }

    public static boolean isPaused = false;
    public int mVideoWidth = 0;
    public int mVideoHeight = 0;
    private final GLFrameSurface mSurface;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GLFrameRendererInterface mInterface = null;
    private Bitmap mFrame = null;
    private StubPicture.Recording mRecord = null;
    private boolean mRunning = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            if (FHSDK.isPlaying() && !isPaused) {
                onFrame();
            }
            mHandler.postDelayed(this, 100);
        }
    };

    public GLFrameRenderer(Context context, GLFrameSurface surface, DisplayMetrics metrics) {
        mSurface = surface;
    }

    public void setInterface(GLFrameRendererInterface callback) {
        mInterface = callback;
    }

    void startFrames() {
        if (!mRunning) {
            mRunning = true;
            mHandler.post(mTick);
        }
    }

    void stopFrames() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    Bitmap currentFrame() {
        return mFrame;
    }

    private void onFrame() {
        if (mFrame == null) {
            mFrame = StubPicture.bitmap(StubPicture.WIDTH, StubPicture.HEIGHT);
            mVideoWidth = StubPicture.WIDTH;
            mVideoHeight = StubPicture.HEIGHT;
        }
        if (mRecord != null) {
            mRecord.write(mFrame);
        }
        mSurface.invalidate();
        if (mInterface != null) {
            mInterface.didDisplayVideo();
        }
    }

    /** Saves the current frame as a JPEG; null when no frame has come yet. */
    public Bitmap snapShot(String path) {
        if (mFrame == null || !StubPicture.save(mFrame, path)) {
            return null;
        }
        return mFrame.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void startRecord(String path) {
        mRecord = StubPicture.Recording.start(path);
    }

    /** The recording's file; null when none was recording. */
    public String stopRecord() {
        if (mRecord == null) {
            return null;
        }
        mRecord.stop();
        String path = mRecord.path;
        mRecord = null;
        return path;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
