/*
 * Keeps a static handle to itself, sets the image, video and thumbnail folder paths under the
 * app's external files directory, creates those folders, and then initializes LuDataCenter. It
 * counts started activities through the lifecycle callbacks. When the count drops to zero, it
 * finishes every activity registered through addActivity, unless isIgnoreAutoExitAPP is set or the
 * stop comes from a configuration change.
 */
package mykj.muchun.com.Tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mykj.muchun.com.DataCenter.LuDataCenter;

/**
 * The app: it sets up the data center and the folders at start, keeps the live activities, and
 * exits when it leaves the foreground unless isIgnoreAutoExitAPP is set (system player, share).
 */
public class LuBasicApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LuBasicApplication";
    private static LuBasicApplication g_application = null;
    private final List<Activity> mActivityList = new ArrayList<>();
    private int mStartedCount = 0;
    public boolean isIgnoreAutoExitAPP = false;

    public static LuBasicApplication shareInstance() {
        return g_application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // shareInstance returns null until this line has run.
        g_application = this;
        String root = getExternalFilesDir(null).getAbsolutePath();
        LuFileManager.IMAGE_FILE_PATH = root + "/image/";
        LuFileManager.VIDEO_FILE_PATH = root + "/video/";
        LuFileManager.THUMB_FILE_PATH = root + "/thumb/";
        LuFileManager.createDirectory(LuFileManager.IMAGE_FILE_PATH);
        LuFileManager.createDirectory(LuFileManager.VIDEO_FILE_PATH);
        LuFileManager.createDirectory(LuFileManager.THUMB_FILE_PATH);
        LuDataCenter.getInstance().initDataCenter(this);
        registerActivityLifecycleCallbacks(this);
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    // 结束所有页面
    public void exit() {
        // Iterates over a copy, so changes to mActivityList during the finish calls cannot break
        // the loop; only activities passed to addActivity are finished.
        for (Activity activity : new ArrayList<>(mActivityList)) {
            activity.finish();
        }
        mActivityList.clear();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // mStartedCount is the number of activities between onStart and onStop. When moving from
        // one activity to another, the new one starts before the old one stops, so the count stays
        // above zero.
        mStartedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
        // 切到后台时自动退出
        if (mStartedCount == 0 && !isIgnoreAutoExitAPP && !activity.isChangingConfigurations()) {
            LuLog.d(TAG, "app left the foreground, exit");
            exit();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
