/*
 * Dialog subclass whose window sits against the right edge of the screen. It declares constants
 * for two update kinds, firmware and app, and for seven upgrade steps. Both constructors set the
 * same gravity.
 */
package mykj.muchun.com.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

public class LuUpdateDialog extends Dialog {
    private static final String TAG = "LuUpdateDialog";
    public static final int LuUpdateDialogType_firmware = 1;                           // 设备版本更新
    public static final int LuUpdateDialogType_app = 2;                                     // app版本更新

    /**
     * The step values run from 0 to 6 and are private, so only this class can refer to them.
     */
    private static final int LuUpgradeStep_tip =  0;                                                // 初始提示
    private static final int LuUpgradeStep_confirm = 1;                                           // 确认更新
    private static final int LuUpgradeStep_downloading = 2;                                  // 下载ing
    private static final int LuUpgradeStep_updating = 3;                                             // 安装ing
    private static final int LuUpgradeStep_updated = 4;                                             // 安装成功
    private static final int LuUpgradeStep_failed = 5;                                                // 更新失败
    private static final int LuUpgradeStep_downloaded = 6;                                     // app下载完成

    public LuUpdateDialog(Context context) {
        super(context);
        // The gravity is written straight into the window's current attributes object. The themed
        // constructor does the same, so both give a right-aligned dialog.
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public LuUpdateDialog(Context context, int themeResId)
    {
        super(context, themeResId);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }
    public static class Builder{

    }
}
