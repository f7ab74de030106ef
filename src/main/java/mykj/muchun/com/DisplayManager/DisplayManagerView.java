/*
 * Splits its width evenly among a chosen number of video panes, tracks which pane is current, and
 * reports touches to a listener. setDisplayNum builds the panes and makes the first one current;
 * setLayout and setExclusive then choose which panes are visible, and the scale flags are pushed
 * into every pane. A tap on a pane makes it current. A horizontal move of more than a quarter of
 * the width between finger down and up is reported as a swipe on the current pane.
 */
package mykj.muchun.com.DisplayManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The video panes of the live view, side by side; the first one is the current display.
 */
public class DisplayManagerView extends LinearLayout {
    public interface OnDisplayManagerViewListener {
        void onTouchStart();

        void onSelectionChanged(LuDisplayView lastSelection, LuDisplayView newSelection);

        void onSwipeOnDisplay(LuDisplayView displayView, int direction);
    }

    private final List<LuDisplayView> mDisplays = new ArrayList<>();
    private OnDisplayManagerViewListener mListener = null;
    private LuDisplayView mCurrent = null;
    private boolean mExclusive = false;
    private float mDownX = 0;

    public DisplayManagerView(Context context) {
        super(context);
    }

    public DisplayManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDisplayManagerViewListener(OnDisplayManagerViewListener listener) {
        mListener = listener;
    }

    /**
     * Drops the old panes and adds num new ones with zero width and weight 1, so each gets an
     * equal share; num 0 leaves no pane and no current display.
     */
    public void setDisplayNum(int num) {
        removeAllViews();
        mDisplays.clear();
        for (int i = 0; i < num; i++) {
            LuDisplayView display = new LuDisplayView(getContext());
            mDisplays.add(display);
            addView(display, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mCurrent = mDisplays.isEmpty() ? null : mDisplays.get(0);
    }

    // 同时显示的窗格数
    public void setLayout(int layout) {
        // Panes with an index below layout are shown and the rest are gone; the current pane is
        // not changed, so it may end up hidden.
        for (int i = 0; i < mDisplays.size(); i++) {
            mDisplays.get(i).setVisibility(i < layout ? VISIBLE : GONE);
        }
    }

    // 独占: 只显示当前窗格
    public void setExclusive(boolean exclusive) {
        // With exclusive false every pane is made visible again, which undoes any narrower
        // setLayout.
        mExclusive = exclusive;
        for (LuDisplayView display : mDisplays) {
            display.setVisibility(!exclusive || display == mCurrent ? VISIBLE : GONE);
        }
    }

    public void setAspectFill(boolean aspectFill) {
        for (LuDisplayView display : mDisplays) {
            display.mAspectFill = aspectFill;
            display.invalidate();
        }
    }

    public void setStretchToFit(boolean stretchToFit) {
        for (LuDisplayView display : mDisplays) {
            display.mStretchToFit = stretchToFit;
            display.invalidate();
        }
    }

    public LuDisplayView currentDisplay() {
        return mCurrent;
    }

    /**
     * Consumes every event once a listener and a current pane exist; consuming ACTION_DOWN is what
     * keeps the matching ACTION_UP coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || mCurrent == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mListener.onTouchStart();
            for (LuDisplayView display : mDisplays) {
                // getLeft and getRight are in this view's coordinates, as is event.getX, so the
                // half-open range picks the single pane under the finger; in exclusive mode the
                // selection never moves.
                if (!mExclusive && display != mCurrent && event.getX() >= display.getLeft() && event.getX() < display.getRight()) {
                    LuDisplayView last = mCurrent;
                    mCurrent = display;
                    mListener.onSelectionChanged(last, display);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - mDownX) > getWidth() / 4f) {
            // 0: 向左滑, 1: 向右滑
            mListener.onSwipeOnDisplay(mCurrent, event.getX() < mDownX ? 0 : 1);
        }
        return true;
    }
}
