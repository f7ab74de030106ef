package mykj.muchun.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import mykj.muchun.com.Activity.LuCheckInfoDetailActivity;
import mykj.muchun.com.Activity.LuCompareActivity;
import mykj.muchun.com.Activity.LuCustomListActivity;
import mykj.muchun.com.Activity.LuLiveviewActivity;
import mykj.muchun.com.Activity.LuMainActivity;
import mykj.muchun.com.DataCenter.LuDataCenter;
import mykj.muchun.com.DataCenter.LuLocalFileModel;
import mykj.muchun.com.DataCenter.LuLocalFileSQLiteOpenHelper;
import mykj.muchun.com.Tools.LuFileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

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
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        LuCheckInfoDetailActivity.mAddedList.clear();
        LuCheckInfoDetailActivity.mDeletedList.clear();
        LuCompareActivity.mDefaultCheckModel = null;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The phone's Wi-Fi: its address and network name. */
    public static void wifi(String ip, String ssid) throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Starts the app as the launcher does and lets the splash hand over to the home screen. */
    public static ActivityController<LuMainActivity> launchHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<LuMainActivity> main = Robolectric.buildActivity(LuMainActivity.class, home).setup();
        splash.pause().stop();
        return main;
    }

    public static LuMainActivity launch() throws Exception {
        return launchHome().get();
    }

    /** Taps a view and lets the main looper run. */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** The home screen on the given Wi-Fi, once its silent connect shows the camera connected. */
    public static LuMainActivity connect(String ip, String ssid) throws Exception {
        wifi(ip, ssid);
        LuMainActivity main = launch();
        waitFor(() -> main.findViewById(R.id.connect_state_layout).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The Check tile's live view, bound through its prompt's OK to the first customer listed. */
    public static ActivityController<LuLiveviewActivity> openLiveviewBound(LuMainActivity main) {
        click(main.findViewById(R.id.liveview_layout).findViewById(R.id.clickTextView));
        ActivityController<LuLiveviewActivity> live = Robolectric.buildActivity(LuLiveviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        clickDialog(R.id.lxDialogPromptCommitBtn);
        LuCustomListActivity list = next(live.get(), LuCustomListActivity.class);
        clickRow((ListView) list.findViewById(R.id.listview), 0);
        assertTrue(list.isFinishing());
        return live.pause().resume();
    }

    /** Row i of a list: the one on screen, else as its adapter makes it. */
    public static View row(AdapterView<?> list, int i) {
        settle();
        View shown = list.getChildAt(i - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(i, null, list);
    }

    /** Lets the main looper run, a frame included. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main looper run until work from other threads has made the condition true. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The view lies below the action bar and above the window's bottom, where a finger reaches it. */
    public static void assertReachable(AppCompatActivity activity, View view) {
        settle();
        View bar = (View) activity.getSupportActionBar().getCustomView().getParent();
        int[] barAt = new int[2], at = new int[2];
        bar.getLocationOnScreen(barAt);
        view.getLocationOnScreen(at);
        assertTrue(at[1] >= barAt[1] + bar.getHeight());
        assertTrue(at[1] + view.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }

    /** Taps the button of the dialog on screen. */
    public static void clickDialog(int buttonId) {
        click(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    /** Taps row i of a list. */
    public static void clickRow(AdapterView<?> list, int i) {
        list.performItemClick(row(list, i), i, i);
        settle();
    }

    /** The activity that the given one started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Times are stored to the second: this makes the next one later. */
    public static void nextSecond() throws InterruptedException {
        Thread.sleep(1000);
    }

    public static LuLocalFileSQLiteOpenHelper db() {
        return LuLocalFileSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores the customer Alice as the add screen does; returns her id. */
    public static int storeAlice() {
        db().insertCustomInfo("Alice", "30", "0", "13800001111", "North", "1 Road");
        return db().searchCustom("Alice").get(0).customID;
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
