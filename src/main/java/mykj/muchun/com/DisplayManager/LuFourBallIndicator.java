/*
 * Draws four balls in the four static colours, centred in the quarters of the bounds, and lifts
 * the one nearest the current phase.
 */
package mykj.muchun.com.DisplayManager;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

/**
 * The loading animation of the live view: four balls in the ball colours, rising in turn.
 */
public class LuFourBallIndicator extends Indicator {
    public static int ball1Color = 0xffe53935;
    public static int ball2Color = 0xfffdd835;
    public static int ball3Color = 0xff43a047;
    public static int ball4Color = 0xff1e88e5;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        int[] colors = {ball1Color, ball2Color, ball3Color, ball4Color};
        float w = getBounds().width(), h = getBounds().height();
        // This radius keeps each ball inside its quarter of the width, and inside the bounds when
        // it is lifted a full radius.
        float radius = Math.min(w / 10, h / 4);
        float phase = getFraction() * 4;
        for (int i = 0; i < 4; i++) {
            // Ball i rises by radius times one minus its distance from phase; for example, phase
            // 1.5 lifts balls 1 and 2 by half a radius each.
            float lift = Math.max(0, 1 - Math.abs(phase - i)) * radius;
            paint.setColor(colors[i]);
            canvas.drawCircle(getBounds().left + w * (2 * i + 1) / 8, getBounds().centerY() - lift, radius, paint);
        }
    }
}
