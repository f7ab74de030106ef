package mykj.muchun.com.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Formats the date with the pattern, e.g. "yyyyMMddHHmmss" gives "20260801120000".
     */
    public static String parseDateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
