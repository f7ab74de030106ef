/*
 * Static Android helpers for a camera app: reading the Wi-Fi address and network name, launching
 * activities, sharing and playing media files, copying a file into the public DCIM gallery,
 * formatting byte counts, opening settings screens, reading version strings, saving and loading
 * bitmaps, and showing confirm dialogs. The share and play helpers turn each path into a URI
 * through getFileUriForPath. That method hands out content URIs from a FileProvider on API 24 and
 * later, and plain file URIs below that. The dialog helpers report only the OK tap, through
 * LuConfirmDialogInterface. The only shared state is the public static fields.
 */
package mykj.muchun.com.Tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lorlalia.uvccamera.utils.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mykj.muchun.com.R;

public class LuUtils {
    public static String TAG = "LuUtils";
    public static int g_oem_muchun = 1;
    /**
     * Set from g_oem_muchun when the class loads, so it reads 1 until some caller assigns it.
     */
    public static int g_current_oem = g_oem_muchun;

    public static String getLocalIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ipAddress = "";
        try {
            if (wifiManager != null) {
                int addr = wifiManager.getConnectionInfo().getIpAddress();
                ipAddress = intToIp(addr);
            }
        } catch (Exception e) {
        }
        return ipAddress;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public static String getConnectedSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        String ssid = null;
        if (connectionInfo != null) {
            ssid = connectionInfo.getSSID();
        }
        Log.d("wifiname", "ssid is " + (ssid == null ? "null" : ssid));
        // When the system hides the name as "<unknown ssid>", this looks up the saved network
        // whose networkId matches the current connection and uses its stored SSID instead.
        if (ssid.equals("<unknown ssid>")) {
            int id = connectionInfo.getNetworkId();
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration next : configuredNetworks) {
                    if (next.networkId == id) {
                        ssid = next.SSID;
                        break;
                    }
                }
            }
        }
        // The system wraps UTF-8 names in double quotes, so the first and last characters are
        // dropped. For example, "\"Home\"" becomes "Home".
        if (ssid != null && ssid.charAt(0) == '\"') {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        Log.d("wifiname", "ssid is " + (ssid == null ? "null" : ssid));
        return ssid;
    }

    /**
     * Does nothing if the class or the context is null. NEW_TASK lets a non-activity context start
     * the activity. CLEAR_TOP with SINGLE_TOP reuses an instance already in the task, finishing
     * the activities above it instead of stacking a second copy.
     */
    public static void gotoActivity(Context pContext, Class<?> activity, Bundle bundle) {
        if (activity == null || pContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(pContext, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        pContext.startActivity(intent);
    }

    //高亮显示搜索关键字
    public static SpannableString matcherSearchTitle(int color, String content, String[] searchCon) {
        SpannableString s = new SpannableString(content);
        Pattern p;
        Matcher m;
        for (int i = 0; i < searchCon.length; i++) {
            // Each keyword is matched as literal text, so characters such as "." or "(" match
            // themselves. Every match of every keyword gets its own span.
            p = Pattern.compile(Pattern.quote(searchCon[i]));//要匹配的关键字p
            // The matcher scans the SpannableString itself. Adding spans never changes the text,
            // so match offsets stay valid from one keyword to the next, and overlapping keywords
            // each add their own span.
            m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                // EXCLUSIVE_EXCLUSIVE keeps text typed later at either edge of a match from taking
                // on the highlight color.
                s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }


    /**
     * 点击非编辑款收起软键盘
     */
    public static boolean isShouldHideSoftKeyBoard(View v, MotionEvent ev) {
        // Returns true only when v is an EditText and the touch lies outside its window-relative
        // bounds. The test is only meaningful when the event's coordinates share the window
        // origin, as in an activity's dispatchTouchEvent.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. For
            // example, a field at left 100 with width 200 has right 300, and a touch at x = 300
            // returns true.
            return !(ev.getX() > left) || !(ev.getX() < right)
                    || !(ev.getY() > top) || !(ev.getY() < bottom);
        }
        return false;
    }

    /**
     * A null token does nothing. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with
     * SHOW_FORCED.
     */
    public static void hideSoftKeyBoard(Context pContext, IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) pContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns null for a null context, a null path or an empty path, and callers pass that null on
     * unchanged.
     */
    public static Uri getFileUriForPath(Context pContext, String pPath) {
        if (pContext == null || pPath == null || pPath.equals("")) {
            return null;
        }
        File file = new File(pPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority is the package name plus ".fileprovider". It must match a provider
            // declared in the manifest whose paths cover the file, or getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider
                    .getUriForFile(pContext, pContext.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Paths must hold at least one entry, because the single-item branch reads get(0) and an empty
     * list throws there. Any null URI from an empty path is passed along unchanged.
     */
    public static void shareImages(Context pContext, ArrayList<String> paths, String dialog_title) {
        Log.v(TAG, "will share images " + paths);
        Intent intent = new Intent();
        //这里是要发送多张图片，所以需要将多张图片的uri放在一个集合里面
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        Uri uri;
        for (String filePath : paths) {
            uri = getFileUriForPath(pContext, filePath);
            uriArrayList.add(uri);
        }
        if (uriArrayList.size() > 1) { // 分享多张
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The grant flags are added after setFlags because setFlags replaces every flag
            // already set. They let the receiving app read the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        } else { //只有一张时
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uriArrayList.get(0));
        }
        // Wrapping the intent in a chooser shows the app picker titled dialog_title every time,
        // instead of reusing a default app.
        pContext.startActivity(Intent.createChooser(intent, dialog_title));
    }

    public static void shareVideos(Context pContext, ArrayList<String> paths, String dialog_title) {
        Log.v(TAG, "will share videos " + paths);
        //这里是要发送多个视频，所以需要将多个视频的uri放在一个集合里面
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            uriArrayList.add(getFileUriForPath(pContext, paths.get(i)));
        }
        // The same empty-list rule as shareImages holds here. With exactly one URI, it goes out as
        // a single EXTRA_STREAM value with ACTION_SEND.
        boolean isMultipleVideo = uriArrayList.size() > 1;
        //构造intent对象，多个视频用ACTION_SEND_MULTIPLE，单个用ACTION_SEND
        Intent intent = new Intent(isMultipleVideo ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (isMultipleVideo) {//分享多个视频时
            //指定要分享视频的类型
            intent.setType("video/*");
            // 传递分享的视频uri的集合
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        } else {
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uriArrayList.get(0));
        }
        pContext.startActivity(Intent.createChooser(intent, dialog_title));
    }

    public static void playVideoBySystem(String videoFile, Context pContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Grants the viewing app read access to the content URI returned on API 24 and later.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getFileUriForPath(pContext, videoFile), "video/*");
        pContext.startActivity(intent);
    }

    public static String getMimeType(File file) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // The type is looked up from the file name's extension in the JDK's built-in table, so an
        // unknown extension gives null.
        String type = fileNameMap.getContentTypeFor(file.getName());
        return type;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    public static void saveFileToDCIMCamera(Context pContext, File pFile) {
        String mimeType = getMimeType(pFile);
        // On Android 10 and later, the file is added through MediaStore under the DCIM relative
        // path. Videos, as judged by LuFileManager.isVideo on the name, go to the video collection
        // and all other files go to the image collection. The bytes are then streamed into the new
        // entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String fileName = pFile.getName();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);//这里定义源文件的名称
            cv.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);//媒体的类型，自行定义
            ContentResolver cr = pContext.getContentResolver();
            Uri uri;
            if (LuFileManager.isVideo(pFile.getName())) {
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);//源文件将要存储的目录
                uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
            } else {
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);//源文件将要存储的目录
                uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            }
            // If the insert fails, there is no destination to write to, so it logs and returns
            // without copying.
            if (uri == null) {
                Log.d(TAG, "\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
                return;
            }
            // The nested try-with-resources blocks close the input stream first and then the
            // MediaStore output stream, whether or not the copy throws.
            try (OutputStream out = cr.openOutputStream(uri)) {
                try (FileInputStream fis = new FileInputStream(pFile)) {
                    FileUtils.copy(fis, out);

                    Log.d(TAG, "\u56fe\u7247\u4fdd\u5b58\u6210\u529f");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Below Android 10, it writes straight to the public DCIM folder and creates that
            // folder first. It uses DCIM/Camera only if that folder already exists, and otherwise
            // falls back to the DCIM root.
            String savePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath();
            Log.d("FileUtil", savePath);
            LuFileManager.createDirectory(savePath);
            savePath += "/Camera";
            Log.d("FileUtil", savePath);
            if (!new File(savePath).exists()) {
                savePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath();
            }
            File destinationFile = new File(savePath + "/" + pFile.getName());
            LuFileManager.copyFile(pFile, destinationFile);
            // Scanning the copied file adds it to the media index, so gallery apps can list it.
            MediaScannerConnection.scanFile(pContext, new String[]{destinationFile.getPath()}, null, null);
        }
    }


    /**
     * 字节单位转易读的单位
     */
    public static String stringFromBytes(long input) {
        // The cutoffs are 1024 and 1024 * 1024 bytes. For example, 1023 gives "1023.0 B" and 1536
        // gives "1.5 KB". Negative inputs fall into the byte branch, and the default locale sets
        // the decimal separator.
        if (input < 1024) {
            return String.format("%.1f B", (double) input);
        } else if (input < 1024 * 1024) {
            return String.format("%.1f KB", (float) input / 1024.0f);
        } else {
            return String.format("%.1f MB", (float) input / (1024.0f * 1024.0f));
        }
    }

    /**
     * 字节单位转易读的M单位
     */
    public static String MBFromBytes(long input) {
        // Zero is special-cased to "0 MB" instead of "0.0 MB". For example, 5242880 gives "5.0
        // MB", and 1000 rounds down to "0.0 MB".
        if (input == 0) {
            return "0 MB";
        }
        return String.format("%.1f MB", (float) input / (1024.0f * 1024.0f));
    }

    public static boolean lacksPermission(Context pContext, String permission) {
        // Returns true only for PERMISSION_DENIED, so a granted permission gives false.
        return ContextCompat.checkSelfPermission(pContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    public static void toSelfSetting(Context pContext) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity context open this app's system details page. The page is
        // chosen by a package: URI built from the app's own package name.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", pContext.getPackageName(), null);
        intent.setData(uri);
        pContext.startActivity(intent);
    }

    public static void gotoWiFiSetting(Context pContext) {
        pContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Calls VMRuntime.getRuntime().is64Bit() through reflection. Any Throwable, such as a missing
     * class or a blocked access, gives false.
     */
    public static boolean is64BitImpl() {
        boolean _is64Bit = false;
        try {
            Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            if (vmRuntimeClass == null) return false;
            Method getVMRuntime = vmRuntimeClass.getDeclaredMethod("getRuntime", new Class[]{});
            if (getVMRuntime == null) return false;
            Object vmRuntime = getVMRuntime.invoke(null, new Object[]{});
            if (vmRuntime == null) return false;
            Method is64Bit = vmRuntimeClass.getDeclaredMethod("is64Bit", new Class[]{});
            if (is64Bit == null) return false;
            Object result = is64Bit.invoke(vmRuntime, new Object[]{});
            // A result that is not a Boolean leaves the answer false.
            if (result instanceof Boolean) {
                _is64Bit = ((Boolean) result).booleanValue();
            }
        } catch (Throwable e) {
            return false;
        }
        return _is64Bit;
    }

    /**
     * 设置view相对布局参数.单位为像素
     */
    public static void setViewRelativeLayout(float x, float y, float view_width, float view_height, View view) {
        if (view == null) {
            return;
        }

        // Sizes and offsets are cast to int, which drops any fraction, so 10.9 becomes 10. Only
        // the left and top margins are set. The new params replace the view's old ones and take
        // effect only inside a RelativeLayout parent.
        RelativeLayout.LayoutParams rlayout = new RelativeLayout.LayoutParams((int) view_width, (int) view_height);
        rlayout.setMargins((int) x, (int) y, 0, 0);
        view.setLayoutParams(rlayout);
    }


    /**
     * 获取App的版本名
     *
     * @return versionName
     */
    public static String getAPPVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Returns "" when the package lookup fails. If the manifest declares no version name,
            // the result may be null.
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @SuppressLint("WrongConstant")
    public static String getAppVersion(Context pContext) {
        try {
            // Builds "V<name>(<code>)". For example, name "1.2.3" and code 45 give "V1.2.3(45)".
            // API 28 and later read getLongVersionCode, which only exists from that level; older
            // versions read the int versionCode field. Any failure gives "".
            if (Build.VERSION.SDK_INT < 28) {
                PackageManager packageManager = pContext.getPackageManager();
                try {
                    PackageInfo packInfo = packageManager.getPackageInfo(pContext.getPackageName(), 0);
                    return String.format("V%s(%d)", packInfo.versionName, packInfo.versionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//安卓9.0以上版本用这个方法才行
                PackageManager packageManager = pContext.getPackageManager();
                PackageInfo packInfo;
                try {
                    packInfo = packageManager.getPackageInfo(pContext.getPackageName(), 0);
                    return String.format("V%s(%d)", packInfo.versionName, packInfo.getLongVersionCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * 将yuv数据转换为jpeg的图片文件
     *
     * @return Bitmap of Yuv2JPeg image
     */
    public static Bitmap saveYuv2Jpeg(Context pContext, File file, byte[] data, int width, int height, float rotate) {
        // The bitmap is returned even when saving fails, because the path that saveBitmap returns
        // is ignored here.
        Bitmap bitMap = ImageUtil.yuv2Bitmap(pContext, data, width, height, rotate);
        saveBitmap(file, bitMap);
        return bitMap;
    }


    /**
     * Opening the FileOutputStream truncates an existing file, so an earlier image at that path is
     * overwritten. Success returns the absolute path.
     */
    public static String saveBitmap(File file, Bitmap bitmap) {
        if (file == null || bitmap == null) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100. The bitmap stays usable for the caller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        // Null comes from null arguments or a failed write.
        return file.getAbsolutePath();
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLocalBitmap(String url) {
        // A missing file throws FileNotFoundException, which is caught here and gives null.
        // decodeStream also gives null when the bytes are not a decodable image. The stream is
        // closed after decoding.
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The caller supplies both button labels. Cancel only closes the dialog, while OK runs the
     * callback first, if one was given. The dialog shown by builder.show() closes itself after
     * either button is tapped.
     */
    public static void showConfirmDialog(Context pContext, String title, String content, String cancel, String ok, LuConfirmDialogInterface callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
        if (title != null) {
            builder.setTitle(title);
        }
        if (content != null) {
            builder.setMessage(content);
        }
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        }).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.didClickedOK();
                }
                builder.create().dismiss();
            }
        });
        builder.show();
    }

    /**
     * Like the version with custom labels, but the button texts come from the global_ok and
     * global_cancel string resources. Cancel has no listener, so it only closes the dialog.
     */
    public static void showConfirmDialog(Context pContext, String title, String content, LuConfirmDialogInterface callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
        if (title != null) {
            builder.setTitle(title);
        }
        if (content != null) {
            builder.setMessage(content);
        }

        builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.didClickedOK();
                }
                builder.create().dismiss();
            }
        });
        builder.setNegativeButton(R.string.global_cancel, null);
        builder.show();
    }

    public static void showOnlyOKDialog(Context pContext, String title, String content, LuConfirmDialogInterface callback) {
        // Passes false, so the dialog cannot be closed with the back key or an outside tap; the
        // user must tap OK.
        showOnlyOKDialog(pContext, title, content, false, callback);
    }

    public static void showOnlyOKDialog(Context pContext, String title, String content, boolean canceled, LuConfirmDialogInterface callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
        if (title != null) {
            builder.setTitle(title);
        }
        if (content != null) {
            builder.setMessage(content);
        }
        builder.setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.didClickedOK();
                }
                builder.create().dismiss();
            }
        });
        // When canceled is false, both the back key and a touch outside the dialog are ignored.
        builder.setCancelable(canceled);//能否msk上全屏关闭
        builder.show();
    }

    /**
     * Carries only the OK tap; cancelling or dismissing a dialog triggers no callback.
     */
    public interface LuConfirmDialogInterface {
        public void didClickedOK();
    }
}
