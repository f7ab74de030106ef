package mykj.muchun.com.Tools;

import java.security.MessageDigest;

public class MD5Util {
    private static final String TAG = "MD5Util";

    /**
     * MD5 encode
     */
    public static String MD5(String str) {
        try {
            // UTF-8, so text outside ASCII gives its own digest; ASCII text hashes as before.
            byte[] bt = str.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bt);

            StringBuffer buffer = new StringBuffer();

            bt = md.digest(); // 获取bt类型的摘要
            // Two lowercase hex digits per byte give 32 characters. "abc" gives
            // 900150983cd24fb0d6963f7d28e17f72.
            for (byte b : bt) {
                buffer.append(String.format("%02x", b & 0xff));
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * MD5 encode two rounds
     */
    public static String MD5D(String str) {
        // The second round hashes the 32-character hex string of the first.
        return MD5(MD5(str));
    }
}
