/*
 * Page indicator that shows one bullet-character TextView per page and dims every bullet except
 * the current one. setPageCount rebuilds the bullets, setTintColor recolours the existing ones and
 * sets the colour for later ones, and setCurrentPage sets their alpha. The constructor applies
 * white, then zero pages, then page 0.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LuPageControl extends LinearLayout {
    private int mTotalPage = 0;
    private int mCurPage = 0;
    private int mColor = 0;

    private static final int PAGE_CONTROL_PADDING = 15;
    private ArrayList<TextView> pageCircleList = new ArrayList<>();

    public LuPageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTintColor(Color.WHITE);
        setPageCount(context, 0);
        setCurrentPage(0);
    }

    public void setPageCount(Context context, int pageCount)
    {
        mTotalPage = pageCount;
        // Only the bullets this control added are removed before the list is rebuilt, so a second
        // call doesn't stack old dots. A count of 0 or less leaves no bullets.
        for (final TextView view : pageCircleList)
            removeView(view);
        pageCircleList.clear();
        for (int i = 0; i < mTotalPage; i++) {
            TextView view = new TextView(context);
            view.setText("\u25cf");
            view.setTextColor(mColor);
            view.setTextSize(12);
            // Only bullets after the first get left padding, so 3 pages give 0, 15 and 15 px.
            if (i != 0)
                view.setPadding(PAGE_CONTROL_PADDING, 0, 0, 0);
            pageCircleList.add(view);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // hidden when there is at most one page
        setVisibility(mTotalPage <= 1 ? GONE : VISIBLE);
    }

    public void setTintColor(int color)
    {
        mColor = color;
        for (int i =0;i<pageCircleList.size();i++) {
            pageCircleList.get(i).setTextColor(mColor);
        }
    }

    public void setCurrentPage(int pos)
    {
        for (int i=0;i<pageCircleList.size();i++) {
            // The current bullet is fully opaque and the others are at 0.3. A pos outside 0 to
            // count-1 dims every bullet.
            pageCircleList.get(i).setAlpha(i == pos ? 1 : 0.3f);
        }
    }
}
