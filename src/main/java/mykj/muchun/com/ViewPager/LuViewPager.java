/*
 * Pages like a ViewPager until setScroll(false); after that it neither intercepts nor handles
 * touches, so swipes reach the children and never turn the page.
 */
package mykj.muchun.com.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose paging by swipe can be turned off (while the album is edited).
 */
public class LuViewPager extends ViewPager {
    private boolean mIsScroll = true;

    public LuViewPager(Context context) {
        super(context);
    }

    public LuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        mIsScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is off, the ViewPager's own handling is not run at all.
        return mIsScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mIsScroll && super.onTouchEvent(ev);
    }
}
