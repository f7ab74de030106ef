package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the AVLoadingIndicatorView library (not served here): shows the indicator named
 * by its class name, animated while visible, with fading show and hide.
 */
public class AVLoadingIndicatorView extends View {
    private Indicator mIndicator = null;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(String className) {
        // The library looks up a name without a package in its own indicators package and only
        // logs a missing class; this stub takes the name as given and throws.
        try {
            mIndicator = (Indicator) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("no indicator " + className, e);
        }
        invalidate();
    }

    public void smoothToShow() {
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200).start();
    }

    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicator != null) {
            mIndicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            mIndicator.draw(canvas);
            postInvalidateOnAnimation();
        }
    }
}
