/*
 * Holds the latest video frame as a bitmap and draws it centred in the view. displayVideo converts
 * a YUV frame to RGBA with LuMediaDecoder into a reused buffer, copies it into a new bitmap and
 * asks for a redraw; clear drops the frame. The shared lock keeps onDraw from reading the bitmap
 * while a frame is being swapped in.
 */
package mykj.muchun.com.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.nio.ByteBuffer;

import mykj.ppcstool.com.LuMediaDecoder;

/**
 * One video pane: it shows the YUV 4:2:0 planar frames it is given, fitted, filled or stretched.
 */
public class LuDisplayView extends View {
    private Bitmap mBitmap = null;
    private byte[] mRGBA = null;
    private final Object mLock = new Object();
    private final Rect mDstRect = new Rect();
    boolean mAspectFill = false;
    boolean mStretchToFit = false;

    public LuDisplayView(Context context) {
        super(context);
    }

    public void clear() {
        synchronized (mLock) {
            mBitmap = null;
        }
        postInvalidate();
    }

    // yuv420p: Y 平面, 然后 U、V 平面各 w/2 x h/2; 与拍照同一转换 (LuMediaDecoder)
    public void displayVideo(byte[] yuv, int w, int h, int flag) {
        // Non-positive sizes are ignored and the previous frame stays.
        if (w <= 0 || h <= 0) {
            return;
        }
        synchronized (mLock) {
            // Four bytes per pixel, and the buffer is kept while the size stays the same; for
            // example, 640x480 needs 1228800 bytes.
            if (mRGBA == null || mRGBA.length != w * h * 4) {
                mRGBA = new byte[w * h * 4];
            }
            int len = LuMediaDecoder.convertYUV2RGB(yuv, w, h, mRGBA, 0);
            // A zero length from the converter leaves the last shown frame in place.
            if (len == 0) {
                return;
            }
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mRGBA, 0, len));
        }
        // postInvalidate queues the redraw on the UI thread, so it also works when frames arrive
        // from another thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            if (mBitmap == null) {
                return;
            }
            int vw = getWidth(), vh = getHeight(), bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
            // Stretch wins over fill and distorts the frame to the view's shape.
            if (mStretchToFit) {
                mDstRect.set(0, 0, vw, vh);
            } else {
                // Fit (min) keeps the whole frame with bars; fill (max) covers the view and lets
                // the overflow be clipped. With a 1280x480 view and a 640x480 frame, fit uses
                // scale 1 and draws at (320,0,960,480), while fill uses scale 2 and draws at
                // (0,-240,1280,720).
                float scale = mAspectFill ? Math.max((float) vw / bw, (float) vh / bh) : Math.min((float) vw / bw, (float) vh / bh);
                int dw = (int) (bw * scale), dh = (int) (bh * scale);
                mDstRect.set((vw - dw) / 2, (vh - dh) / 2, (vw + dw) / 2, (vh + dh) / 2);
            }
            canvas.drawBitmap(mBitmap, null, mDstRect, null);
        }
    }
}
