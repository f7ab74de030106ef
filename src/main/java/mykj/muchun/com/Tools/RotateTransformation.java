/*
 * A Glide bitmap transformation that rotates each decoded picture 90 degrees clockwise. Glide
 * compares transformations through equals, hashCode and the disk cache key, and all three rest on
 * the constant ID, so every instance shares the same cached results.
 */
package mykj.muchun.com.Tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Turns a landscape camera picture a quarter turn clockwise, to fit the portrait history cell.
 */
public class RotateTransformation extends BitmapTransformation {
    private static final String ID = "mykj.muchun.com.Tools.RotateTransformation.90";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // outWidth and outHeight are not used: the whole bitmap is rotated, so width and height
        // swap, for example 1920x1080 becomes 1080x1920; filter true smooths the resampling.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Changing the rotation without changing ID would let Glide serve stale cached results.
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
