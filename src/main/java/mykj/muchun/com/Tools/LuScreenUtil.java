/*
 * Computes screen header sizes in pixels: the status bar height from the system dimension
 * resource, and that height plus the theme's action bar height and the caller's extra.
 */
package mykj.muchun.com.Tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class LuScreenUtil {
    /**
     * Height of the top navigation: the status bar plus the action bar, plus extra pixels.
     */
    public static int getNavigationHeight(Context context, int extra) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme has no actionBarSize, the action bar counts as 0; otherwise its dimension
        // is converted with the current display metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return getStatusBarHeight() + actionBarHeight + extra;
    }

    // 状态栏高度
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system has no status_bar_height resource.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
