/*
 * Describes one settings list row: a type constant that picks its layout, an id or title string, a
 * bottom-divider flag and an optional payload. The int constants run from 0 to 13 for row kinds,
 * and LuSettingItemType_max, 14, is the count of kinds that LuSettingAdapter uses as its view-type
 * count.
 */
package mykj.muchun.com.Adapter;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LuSettingItem {

    /**
     * Lets annotation-aware tools flag ints outside these constants where LuSettingItemType is
     * applied. CLASS retention keeps it in class files but not at runtime.
     */
    @IntDef({
            LuSettingItemType_general,
            LuSettingItemType_switch,
            LuSettingItemType_slider,
            LuSettingItemType_detail_bottom,
            LuSettingItemType_split_title,
            LuSettingItemType_split,
            LuSettingItemType_cell_button,
            LuSettingItemType_button, //底部按钮
            LuSettingItemType_righttext,//输入框右边提示文字
            LuSettingItemType_check,//选择项
            LuSettingItemType_tip,
            LuSettingItemType_center_text,
            LuSettingItemType_custom,
            LuSettingItemType_check_info,
            LuSettingItemType_max
    })

    @Retention(RetentionPolicy.CLASS)
    public @interface LuSettingItemType {}

    public static final int LuSettingItemType_general = 0;
    public static final int LuSettingItemType_switch = 1;
    public static final int LuSettingItemType_slider = 2;
    public static final int LuSettingItemType_detail_bottom = 3;
    public static final int LuSettingItemType_split_title = 4;
    public static final  int LuSettingItemType_split = 5;
    public static final int LuSettingItemType_cell_button = 6;
    public static final int LuSettingItemType_button = 7;
    public static final int LuSettingItemType_righttext = 8;
    public static final int LuSettingItemType_check = 9;
    public static final int LuSettingItemType_tip = 10;
    public static final int LuSettingItemType_center_text = 11;
    public static final int LuSettingItemType_custom = 12;
    public static final int LuSettingItemType_check_info = 13;
    /**
     * Not a row kind but the number of kinds, and it must stay one above the largest type so
     * adapter view types stay in range.
     */
    public static final int LuSettingItemType_max = 14;

    /**
     * LuOptionSetActivity stores the row index as a string here, for example "2".
     */
    public String cellid;//item的标题id
    public int celltype;
    public boolean bHasBottomLine;
    /**
     * Free slot for caller data. Nothing in this class reads it.
     */
    public Object userdata = null;

    /**
     * The IntRange bound includes LuSettingItemType_max, even though that value is a count rather
     * than a row kind. This constructor leaves the bottom line off.
     */
    public LuSettingItem(@IntRange(from = 0, to = LuSettingItemType_max) int itemtype,
                         String cellId) {
        this.cellid = cellId;
        this.celltype = itemtype;
        bHasBottomLine = false;
    }

    /**
     * Same as the other constructor, except that the caller sets whether a bottom divider is
     * shown. LuOptionSetActivity passes false only for its last option.
     */
    public LuSettingItem(@IntRange(from = 0, to = LuSettingItemType_max) int itemtype,
                         String title,boolean hasBottomLine) {
        this.cellid = title;
        this.celltype = itemtype;
        this.bHasBottomLine = hasBottomLine;
    }

}
