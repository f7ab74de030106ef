/*
 * Shows a drawable in the owner's scale type and zooms it between 1x and 4x about the pinch focus.
 * The first pinch step copies the on-screen matrix into mMatrix and switches to MATRIX. Later
 * steps scale mMatrix by the ratio of the new zoom to the old one. A gesture ending at 1x gives
 * the owner's scale type back, and any non-MATRIX type set from outside resets mScale.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its picture fitted and zooms it with a pinch (1x to 4x).
 */
public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener {
    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    // 拥有者给的缩放方式, 缩回 1 倍时恢复
    private ScaleType mOwnerScaleType;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // 拥有者换了缩放方式 (如转屏): 放大作废
        if (scaleType != ScaleType.MATRIX) {
            mScale = 1f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // 放大时不让 ViewPager 翻页
        getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        // Always claims the stream; returning false on the first down would cut off the later
        // events a pinch needs.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Drawable d = getDrawable();
        if (d == null) {
            return false;
        }
        // At mScale 3.5 a factor of 1.5 gives 5.25, which the clamp holds at 4.
        float scale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
        if (getScaleType() != ScaleType.MATRIX) {
            // 以屏幕上的样子为起点: FIT_XY 拉伸的是 drawable 的边界, 不是矩阵
            mOwnerScaleType = getScaleType();
            // Read before switching to MATRIX, while it still describes the fitted layout.
            mMatrix.set(getImageMatrix());
            if (mOwnerScaleType == ScaleType.FIT_XY) {
                mMatrix.setScale((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / d.getIntrinsicWidth(),
                        (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / d.getIntrinsicHeight());
            }
            setScaleType(ScaleType.MATRIX);
        }
        // postScale multiplies onto the current matrix, so the step is new over old zoom: 4/3.5 in
        // the example above, or 1 when the clamp leaves scale equal to mScale.
        mMatrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
        mScale = scale;
        setImageMatrix(mMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Runs only when the pinch has gone back down to 1x.
        if (mScale <= 1f && getScaleType() == ScaleType.MATRIX) {
            setScaleType(mOwnerScaleType);
        }
    }
}
