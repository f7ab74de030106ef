/*
 * Converts NV21 camera frames into Bitmaps by encoding them to an in-memory JPEG and decoding that
 * back, and rotates or rescales Bitmaps with a Matrix. The rotate and scale helpers recycle their
 * input whenever they return a different bitmap. As a result, the rotating yuv2Bitmap overload
 * hands back only the final rotated bitmap.
 */
package com.lorlalia.uvccamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * Returns null if JPEG compression reports failure or if any exception is thrown along the
     * way. The stream capacity is only a starting size for the buffer.
     */
    public static Bitmap yuv2Bitmap(byte[] data, int width, int height) {
        Bitmap bitmap = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
            if (new YuvImage(data, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(new Rect(0, 0, width, height), 100, baos)) {
                byte[] rawImage = baos.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            }
            baos.flush();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap yuv2Bitmap(Context ctx, byte[] data, int width, int height, float degree) {
        // A failed decode yields null, which rotateBimap passes straight through. The decoded
        // intermediate bitmap is recycled once a rotated copy exists.
        Bitmap bitmap = yuv2Bitmap(data, width, height);
        bitmap = rotateBimap(bitmap, degree);
        return bitmap;
    }

    /**
     * A null source or a 0 angle returns the input unchanged. Otherwise src is recycled, unless
     * the turn left it as it was, so callers must use only the returned bitmap.
     */
    public static Bitmap rotateBimap(Bitmap src, float degree) {
        if (src == null || degree == 0)
            return src;

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        if (bmp != src && !src.isRecycled()) {
            src.recycle();
        }

        return bmp;
    }

    public static Bitmap scaleBitmap(Bitmap src, int w, int h) {
        if (src == null)
            return null;

        int width = src.getWidth();
        int height = src.getHeight();

        Matrix matrix = new Matrix();
        // Each axis gets its own ratio, so the aspect ratio is not kept. For example, scaling
        // 640x480 to 320x320 gives factors 0.5 and 0.667.
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
            while (null == bmp) {
                System.gc();
                System.runFinalization();
                bmp = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
            }
        }

        // The identity check stops the helper from recycling the very bitmap it is about to
        // return.
        if (src != bmp && !src.isRecycled()) {
            src.recycle();
        }

        return bmp;
    }
}
