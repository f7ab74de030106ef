/*
 * Only the corner radius and solid colour are built; the library's Builder also offers strokes and
 * gradients.
 */
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Replacement for the "background" library's DrawableCreator (not served here): a solid rounded
 * rectangle.
 */
public class DrawableCreator {
    public static class Builder {
        private float mRadius = 0;
        private int mSolidColor = 0;

        public Builder setCornersRadius(float radius) {
            mRadius = radius;
            return this;
        }

        public Builder setSolidColor(int color) {
            mSolidColor = color;
            return this;
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(mRadius);
            drawable.setColor(mSolidColor);
            return drawable;
        }
    }
}
