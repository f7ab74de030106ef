/*
 * Burns a white text label into the top-left corner of NV21 frames, changing the array in place.
 * One shared instance holds the frame size, the paint and a cached alpha mask. init sets the
 * geometry and paint. overlay rebuilds the mask from an ARGB bitmap only when the string changes,
 * then blends it into the luma plane and neutralizes chroma under solid strokes. overlay does
 * nothing until init has run with positive dimensions, and release returns the object to that
 * state.
 */
package com.lorlalia.uvccamera.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

public class YuvTextOverlay {

    /**
     * Every caller of getInstance shares this object, so all of them see the same frame size and
     * cached mask.
     */
    private static YuvTextOverlay instance;

    // Y 平面的白色亮度（YUV 标准白色）
    private static final int LUMA_WHITE = 235;
    // UV 平面的中性值，128 = 无色度（黑白）
    private static final int CHROMA_NEUTRAL = 128;
    // 文字 alpha 达到此阈值时才写入 UV（色度），否则只写 Y（透明区域）
    private static final int CHROMA_ALPHA_THRESHOLD = 128;

    private Bitmap mTextBitmap;    // 文字 Bitmap（ARGB_8888，透明背景）
    private Canvas mTextCanvas;    // 绑定到 mTextBitmap 的画布
    private int[] mTextPixels;     // 从 Bitmap 读取的像素缓冲区
    private byte[] mTextMask;      // 灰度 alpha 掩码，0=透明，255=文字
    private String mCachedText;    // 上次渲染的文字，相同时跳过重建
    private int mMaskWidth;        // 掩码当前宽度
    private int mMaskHeight;       // 掩码当前高度
    private Paint mPaint;          // 文字画笔

    private int mFrameWidth;
    private int mFrameHeight;
    private int mTextLeft;
    private int mTextTop;

    private YuvTextOverlay() {
    }

    public static synchronized YuvTextOverlay getInstance() {
        if (instance == null) {
            instance = new YuvTextOverlay();
        }
        return instance;
    }

    public void init(int width, int height) {
        if (width <= 0 || height <= 0) return;
        // The same size keeps the current mask cache. The mPaint check makes a call after release
        // rebuild everything.
        if (mFrameWidth == width && mFrameHeight == height && mPaint != null) return;

        mFrameWidth = width;
        mFrameHeight = height;
        // 文字放在左上角，偏移为画面尺寸的 1/40
        mTextLeft = width / 40;
        mTextTop = height / 40;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(height / 20f);
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // 分辨率变化后强制重建掩码
        mTextBitmap = null;
        mTextCanvas = null;
        mTextPixels = null;
        mTextMask = null;
        mCachedText = null;
    }

    public void release() {
        if (mTextBitmap != null) {
            mTextBitmap.recycle();
        }
        mTextBitmap = null;
        mTextCanvas = null;
        mTextPixels = null;
        mTextMask = null;
        mCachedText = null;
        mPaint = null;
        mFrameWidth = 0;
        mFrameHeight = 0;
    }

    /**
     * 将文字水印叠加到 NV21 数据上（原地修改）。
     * 文字相同时复用缓存的掩码，保持低开销。
     * 跳过掩码中完全透明的像素。
     */
    public void overlay(byte[] nv21Data, String text) {
        if (nv21Data == null || text == null || text.length() == 0) return;
        if (mPaint == null || mFrameWidth <= 0 || mFrameHeight <= 0) return;
        // An NV21 frame needs width*height luma bytes plus half that again for the interleaved VU
        // plane. For example, 640x480 needs 460800 bytes.
        if (nv21Data.length < mFrameWidth * mFrameHeight * 3 / 2) return;

        // A null cache never equals the text, so the first call after init or release always
        // builds a mask.
        if (!text.equals(mCachedText)) {
            buildTextMask(text);
        }
        // The mask is null when the text measured zero width or height.
        if (mTextMask == null) return;

        blendMask(nv21Data);
    }

    /**
     * 使用 Android 画笔（抗锯齿）将文字渲染为灰度掩码，
     * 并将每个像素的 alpha 提取到 mTextMask。
     */
    private void buildTextMask(String text) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int maskWidth = (int) Math.ceil(mPaint.measureText(text));
        // The height spans the font's top-to-bottom extent so descenders fit. The width is the
        // string's advance.
        int maskHeight = (int) Math.ceil(fm.bottom - fm.top);
        if (maskWidth <= 0 || maskHeight <= 0) {
            mTextMask = null;
            return;
        }

        // Buffers are reallocated only when the measured size changes. Different text with the
        // same size redraws into the existing bitmap.
        if (mTextBitmap == null || mMaskWidth != maskWidth || mMaskHeight != maskHeight) {
            if (mTextBitmap != null) mTextBitmap.recycle();
            mTextBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            mTextCanvas = new Canvas(mTextBitmap);
            mTextPixels = new int[maskWidth * maskHeight];
            mTextMask = new byte[maskWidth * maskHeight];
            mMaskWidth = maskWidth;
            mMaskHeight = maskHeight;
        }

        // The bitmap may be reused, so it must be cleared first, or strokes from the previous text
        // would remain.
        mTextCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // fm.top is negative, so placing the baseline at -top puts the highest glyph extent at row
        // 0.
        mTextCanvas.drawText(text, 0f, -fm.top, mPaint);
        mTextBitmap.getPixels(mTextPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);

        for (int i = 0; i < mTextPixels.length; i++) {
            // The unsigned shift keeps the alpha channel. With white paint, alpha alone carries
            // the stroke coverage.
            mTextMask[i] = (byte) (mTextPixels[i] >>> 24);
        }
        mCachedText = text;
    }

    /**
     * 将文字掩码混合到 NV21 的 Y（亮度）和 UV（色度）平面。
     * Y 平面：按每像素 alpha 进行 alpha 混合。
     * UV 平面：仅在文字像素 alpha >= 阈值时写入中性色度值（128），
     *          使文字笔画区域去色，其余区域保持不变。
     */
    private void blendMask(byte[] nv21Data) {
        int frameW = mFrameWidth;
        int frameH = mFrameHeight;
        int uvOffset = frameW * frameH; // NV21 中 UV 平面从该偏移开始

        // Clips the mask so it never runs past the frame's right or bottom edge.
        int maxRows = Math.min(mMaskHeight, frameH - mTextTop);
        int maxCols = Math.min(mMaskWidth, frameW - mTextLeft);

        for (int row = 0; row < maxRows; row++) {
            int frameY = mTextTop + row;
            int maskOffset = row * mMaskWidth;
            int yRowBase = frameY * frameW;
            // NV21 UV 平面每 2 行像素对应 1 行，步长与 Y 平面相同
            int uvRowBase = uvOffset + (frameY >> 1) * frameW;

            for (int col = 0; col < maxCols; col++) {
                int alpha = mTextMask[maskOffset + col] & 0xFF;
                if (alpha == 0) continue;

                int frameX = mTextLeft + col;

                // Y（亮度）：按 alpha 混合原始亮度与白色亮度
                int yIdx = yRowBase + frameX;
                int original = nv21Data[yIdx] & 0xFF;
                // This is an integer blend toward luma 235. For example, an original value of 100
                // at alpha 128 gives (100*127 + 235*128)/255 = 167.
                nv21Data[yIdx] = (byte) ((original * (255 - alpha) + LUMA_WHITE * alpha) / 255);

                // UV（色度）：文字区域仅写入中性值，使背景色在有文字时消失
                if (alpha >= CHROMA_ALPHA_THRESHOLD) {
                    // Clearing the low bit sends odd and even columns to the same pair. For
                    // example, columns 32 and 33 both use index 32.
                    int uvIdx = uvRowBase + (frameX & ~1); // 对齐到偶数列，NV21 的 U 和 V 交错存放
                    if (uvIdx + 1 < nv21Data.length) {
                        nv21Data[uvIdx] = (byte) CHROMA_NEUTRAL;
                        nv21Data[uvIdx + 1] = (byte) CHROMA_NEUTRAL;
                    }
                }
            }
        }
    }

}
