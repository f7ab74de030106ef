package mykj.muchun.com.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * One video pane: it shows the YUV 4:2:0 planar frames it is given, fitted, filled or stretched.
 */
public class LuDisplayView extends View {
    private Bitmap mBitmap = null;
    private int[] mPixels = null;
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

    // yuv420p: Y 平面, 然后 U、V 平面各 w/2 x h/2
    public void displayVideo(byte[] yuv, int w, int h, int flag) {
        if (yuv == null || w <= 0 || h <= 0 || yuv.length < w * h * 3 / 2) {
            return;
        }
        synchronized (mLock) {
            if (mPixels == null || mPixels.length != w * h) {
                mPixels = new int[w * h];
            }
            int uBase = w * h, vBase = uBase + (w / 2) * (h / 2);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = (y / 2) * (w / 2) + x / 2;
                    int Y = yuv[y * w + x] & 0xff, U = (yuv[uBase + c] & 0xff) - 128, V = (yuv[vBase + c] & 0xff) - 128;
                    int r = clamp(Y + (int) (1.402f * V));
                    int g = clamp(Y - (int) (0.344f * U + 0.714f * V));
                    int b = clamp(Y + (int) (1.772f * U));
                    mPixels[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            mBitmap = Bitmap.createBitmap(mPixels, w, h, Bitmap.Config.ARGB_8888);
        }
        postInvalidate();
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            if (mBitmap == null) {
                return;
            }
            int vw = getWidth(), vh = getHeight(), bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
            if (mStretchToFit) {
                mDstRect.set(0, 0, vw, vh);
            } else {
                float scale = mAspectFill ? Math.max((float) vw / bw, (float) vh / bh) : Math.min((float) vw / bw, (float) vh / bh);
                int dw = (int) (bw * scale), dh = (int) (bh * scale);
                mDstRect.set((vw - dw) / 2, (vh - dh) / 2, (vw + dw) / 2, (vh + dh) / 2);
            }
            canvas.drawBitmap(mBitmap, null, mDstRect, null);
        }
    }
}
