package com.android.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * Stand-in for the FH renderer's surface (a native GL library that is not served): no GL thread;
 * it draws the renderer stand-in's current frame, fitted, as a plain view.
 */
public class GLFrameSurface extends GLSurfaceView {
    private GLFrameRenderer mRenderer = null;
    private final Rect mDst = new Rect();

    public GLFrameSurface(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // Android's GLSurfaceView starts a GL thread here that calls the renderer's surface and
        // draw methods; this stub starts none and only keeps the renderer for onDraw.
        mRenderer = (GLFrameRenderer) renderer;
    }

    public void rigisterListener() {
        if (mRenderer != null) {
            mRenderer.startFrames();
        }
    }

    public void unRigisterListener() {
        if (mRenderer != null) {
            mRenderer.stopFrames();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = mRenderer == null ? null : mRenderer.currentFrame();
        if (frame == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
        int w = (int) (frame.getWidth() * scale), h = (int) (frame.getHeight() * scale);
        mDst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(frame, null, mDst, null);
    }
}
