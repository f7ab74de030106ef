/*
 * A ListView that measures tall enough to lay out every row, with no scroll bar and no dividers,
 * for use inside a scrolling parent.
 */
package mykj.muchun.com.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class LuBasicListView extends ListView {
    public LuBasicListView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LuBasicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LuBasicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    //重写这个方法使ListView全部显示
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size part of a MeasureSpec has 30 bits, so Integer.MAX_VALUE >> 2 (536870911) is the
        // largest value that fits beside the mode bits. With AT_MOST, the list sums all row
        // heights instead of limiting itself to the parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Hides the scroll bar and sets the divider height to 0, so rows sit flush.
        setVerticalScrollBarEnabled(false);
        setDividerHeight(0);
    }
}
