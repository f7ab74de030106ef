package mykj.muchun.com;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import mykj.muchun.com.Activity.LuCheckInfoDetailActivity;
import mykj.muchun.com.Activity.LuMainActivity;
import mykj.muchun.com.DataCenter.LuDataCenter;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.Tools.LuFileManager;

import org.robolectric.RuntimeEnvironment;

/** Robolectric keeps the app's statics between tests: each test starts from a new process's state. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void newProcess() throws Exception {
        setStatic(LuLocalFileSQLiteOpenHelper.class, "g_localFileDB", null);
        setStatic(LuMainActivity.class, "isFirstAppear", true);
        LuDataCenter dc = LuDataCenter.getInstance();
        dc.devType = LuDataCenter.LuDevType_Unknown;
        dc.camModel = null;
        dc.cachedWifiSSID = null;
        dc.isAttachUSBDevice = false;
        LuCheckInfoDetailActivity.mAddedList.clear();
        LuCheckInfoDetailActivity.mDeletedList.clear();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Times are stored to the second: this makes the next one later. */
    public static void nextSecond() throws InterruptedException {
        Thread.sleep(1000);
    }

    public static LuLocalFileSQLiteOpenHelper db() {
        return LuLocalFileSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores a photo (type 0) or video (type 1) as the live view does: a file and its row. */
    public static File storeFile(String name, int type, int customID, int checkID, long modified) throws IOException {
        File file = new File((type == 0 ? LuFileManager.IMAGE_FILE_PATH : LuFileManager.VIDEO_FILE_PATH) + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        file.setLastModified(modified);
        db().insertModel(new LuLocalFileModel(RuntimeEnvironment.getApplication(), file.getPath(), customID, checkID, type));
        return file;
    }
}
