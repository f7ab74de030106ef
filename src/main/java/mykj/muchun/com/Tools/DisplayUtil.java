/*
 * Returns the screen width in pixels from the context's current display metrics.
 */
package mykj.muchun.com.Tools;

import android.content.Context;

public class DisplayUtil {
    // 屏幕宽度(像素)
    public static int widthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
