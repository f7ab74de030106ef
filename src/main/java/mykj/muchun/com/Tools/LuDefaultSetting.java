/*
 * Static accessors that keep app-wide settings and per-device values in one private
 * SharedPreferences file. Most getters open the file and read one key with a fixed default, and
 * every setter writes through an editor and calls commit(), which writes synchronously, so the
 * next read sees the value once the setter returns. Per-device values (listen state, access time,
 * power-off duration and start) use a key prefix with the device id appended. Two entries hold
 * JSON text: a map from Wi-Fi SSID to password, and an array of device ids. Account name and
 * password are joined into one string with a separator. Nothing is cached in memory between calls.
 */
package mykj.muchun.com.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static and each call rereads the preferences file.
 */
public class LuDefaultSetting {
    
    /**
     * Sort modes written by setDeviceSortType. getDeviceSortType falls back to addTime (0) when
     * none is saved. Stored ints are not checked against this set.
     */
    public static final int LuDevListSortType_addTime = 0;
    public static final int LuDevListSortType_accessTime = 1;
    public static final int LuDevListSortType_devid = 2;
    public static final int LuDevListSortType_alias = 3;
    
    /**
     * Every method opens this file name in MODE_PRIVATE. Changing the name makes all earlier saved
     * values unreachable, so every getter would return its default.
     */
    private static final String preferenceName = "APPPreference";
    private static final String g_accountinfoKey = "g_accountinfoKey";
    private static final String g_isFirstLaunchKey = "g_isFirstLaunchKey";
    /**
     * The stored flag lives under this exact string. Changing the string makes isNeedShowPrivacy
     * fall back to its default of true for every user.
     */
    private static final String g_needShowPrivacyKey = "g_needShowPrivacyKey_1221"; // 是否显示隐私声明
    private static final String g_autoLoginKey = "g_autoLoginKey";
    private static final String g_streamLevelKey = "g_streamLevelKey";
    private static final String g_lastSelectedDevid = "g_lastSelectedDevid";
    private static final String g_lastPushTokenKey = "g_lastPushTokenKey";
    private static final String g_lastMessageDevidKey = "g_lastMessageDevidKey"; //上次点击消息通知对应的设备id
    private static final String g_configedWifiInfoKey = "g_configedWifiInfoKey";
    private static final String g_devlistSortTypeKey = "g_devlistSortTypeKey";
    /**
     * Prefix only. Each device's timestamp is stored under this string followed by the device id.
     */
    private static final String g_accessTimeKey = "g_accessTimeKey";
    private static final String g_ptzSpeedKey = "g_ptzSpeedKey";
    private static final String g_onlineTopKey = "g_onlineTopKey";
    private static final String g_addedDevidKey = "g_addedDevidKey";
    private static final String g_lastDevTypeKey = "g_lastDevTypeKey";
    /**
     * Prefix only. The device id is appended, and a null id uses the bare prefix as a single
     * shared key.
     */
    private static final String g_ListenStateKey = "g_ListenStateKey"; /*设备listen状态**/
    private static final String g_tipedDeviceKey = "g_tipedDeviceKey";
    private static final String g_isLocalModeKey = "g_isLocalModeKey"; //纯本地功能模式
    private static final String g_needSyncLocalDeviceKey = "g_needSyncLocalDeviceKey"; //是否需要刷新纯本地设备列表
    /**
     * Prefix with devid appended. Java string concatenation turns a null devid into the text
     * "null", so all null calls share one key.
     */
    private static final String g_poweroffDurationKey = "g_poweroffDurationKey"; //关机时长
    private static final String g_poweroffBeginKey = "g_poweroffBeginKey"; //关机开始计时的时间
    private static final String g_didSyncOldFilesKey = "g_didSyncOldFilesKey"; //是否同步过老版本的数据
    private static final String g_userDeviceInfo = "g_userDeviceInfo";


    private static final String TAG = "LuDefaultSetting";
    /// ==================== 第一次启动
    //判断是否为第一次启动
    public static boolean isFirstLaunch(Context content) {
        SharedPreferences prefs = content.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install reports a first launch until
        // setIsFirstLaunch(context, false) is called.
        boolean isFirst = prefs.getBoolean(g_isFirstLaunchKey, true);
        return isFirst;
    }
    //设置是否为第一次启动
    public static void setIsFirstLaunch(Context content, boolean isFirst) {
        SharedPreferences prefs = content.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putBoolean(g_isFirstLaunchKey, isFirst);
        // commit() blocks until the write is on disk. Its boolean result is ignored here and in
        // every other setter.
        spEditor.commit();
    }

    public static String lastSelectDevID(Context context){
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Returns null when the id was never saved or was removed by passing null to
        // updateLastSelectDevID.
        String str = prefs.getString(g_lastSelectedDevid, null);
        return str;
    }

    public static void updateLastSelectDevID(Context context, String deviceid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        // A null id deletes the key instead of storing anything, so lastSelectDevID returns null
        // again afterwards.
        if (null == deviceid) {
            spEditor.remove(g_lastSelectedDevid);
        } else {
            spEditor.putString(g_lastSelectedDevid, deviceid);
        }
        spEditor.commit();
    }

    /**
     * Looks the SSID up in the JSON object stored under g_configedWifiInfoKey. It returns "" for a
     * null ssid, when nothing is saved, when the SSID is absent, or when the stored text does not
     * parse. For example, with {"Home":"abc"} stored, "Home" gives "abc" and "Office" gives "".
     */
    public static String getPasswordBySSID(Context context, String ssid) {
        if(null == ssid){
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        String wifiInfo = prefs.getString(g_configedWifiInfoKey, null);
        String password = "";
        if (wifiInfo != null) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(wifiInfo);
                if (obj.has(ssid)) {
                    password = obj.getString(ssid);
                }
            }  catch (JSONException e) {
                // A parse failure is only printed. The method still returns the initial "".
                e.printStackTrace();
            }
        }
        Log.d(TAG, "ssid = " + ssid);
        return password;
    }

    /**
     * Does a read-modify-write of the whole SSID map: it parses the stored object, puts this entry
     * and writes the full object back. A null ssid or password returns without touching storage.
     * For example, {"Home":"abc"} plus ("Cafe","x") becomes {"Home":"abc","Cafe":"x"}.
     */
    public static void setPasswordToSSID(Context context, String ssid, String password) {
        if(null == ssid || null == password){
            return;
        }
        JSONObject obj = null;
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String wifiInfo = prefs.getString(g_configedWifiInfoKey, null);
        if (wifiInfo != null) {
            try {
                obj = new JSONObject(wifiInfo);
            }  catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            obj = new JSONObject();
        }
        try {
            // put replaces any existing entry with the same SSID, so each SSID keeps exactly one
            // password.
            obj.put(ssid, password);
            SharedPreferences.Editor spEditor = prefs.edit();
            spEditor.putString(g_configedWifiInfoKey, obj.toString());
            spEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isListenForDevid(Context context, String deviceid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Builds the key as prefix plus id, for example "A1" gives "g_ListenStateKeyA1". The
        // default is false, so a device never set reads as not listening.
        String keyString = deviceid != null ? g_ListenStateKey + deviceid : g_ListenStateKey;

        return prefs.getBoolean(keyString, false);

    }

    public static void setListenForDevid(Context context, String deviceid, boolean listen) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        SharedPreferences.Editor spEditor = prefs.edit();
        // Must build the key the same way as isListenForDevid, or reads and writes would use
        // different slots.
        String keyString = deviceid != null ? g_ListenStateKey + deviceid : g_ListenStateKey;
        spEditor.putBoolean(keyString, listen);
        spEditor.commit();
    }

    public static String lastAddedDevID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to "" rather than null, unlike lastSelectDevID, so callers get an empty string
        // when no device was added.
        String str = prefs.getString(g_addedDevidKey, "");
        return str;
    }

    public static void updateLastAddedDevID(Context context, String deviceid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        if (null == deviceid) {
            spEditor.remove(g_addedDevidKey);
        } else {
            spEditor.putString(g_addedDevidKey, deviceid);
        }
        spEditor.commit();
    }

    /**
     * Appends devid to the JSON array under g_tipedDeviceKey only if it is not already there, so
     * the array holds no duplicates. A new array is started when nothing is stored. If the stored
     * text does not parse, array stays null and nothing is written.
     */
    public static void addTipedModifyPwdDevid(Context context, String devid) {
        if (devid == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String deviceList = prefs.getString(g_tipedDeviceKey, null);
        JSONArray array = null;
        if (deviceList == null) {
            array = new JSONArray();
        } else {
            try {
                array = new JSONArray(deviceList);
            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (array != null) {
            try {
                // Linear scan using String.equals, which is exact and case-sensitive. A match
                // returns before any write.
                for (int i = 0; i < array.length(); i ++) {
                    String old = array.getString(i);
                    if (old.equals(devid))
                        return;
                }
                array.put(devid);
                SharedPreferences.Editor spEditor = prefs.edit();
                spEditor.putString(g_tipedDeviceKey, array.toString());
                spEditor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the first array entry equal to devid. Because addTipedModifyPwdDevid prevents
     * duplicates, that is the only one. When no list is stored or devid is not found, storage is
     * left unchanged.
     */
    public static void removeTipedModifyPwdDevid(Context context, String devid) {
        if (devid == null)
            return;
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String deviceList = prefs.getString(g_tipedDeviceKey, null);
        JSONArray array = null;
        if (deviceList != null) {
            try {
                array = new JSONArray(deviceList);
                int index = -1;
                for (int i = 0; i < array.length(); i ++) {
                    String old = array.getString(i);
                    if (old.equals(devid)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    array.remove(index);
                    SharedPreferences.Editor spEditor = prefs.edit();
                    spEditor.putString(g_tipedDeviceKey, array.toString());
                    spEditor.commit();
                }
            }  catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a list is stored, parses, and lacks devid. With ["A"] stored, "B"
     * gives true and "A" gives false. When no list was ever saved, or the text fails to parse, it
     * returns false.
     */
    public static boolean needTipModifyPwdForDevid(Context context, String devid) {
        boolean need = false;
        if (devid == null)
            return need;

        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String deviceList = prefs.getString(g_tipedDeviceKey, null);
        if (deviceList != null) {
            try {
                JSONArray array = new JSONArray(deviceList);
                int index = -1;
                for (int i = 0; i < array.length(); i ++) {
                    String old = array.getString(i);
                    if (old.equals(devid)) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    need = true;
                }
            }  catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return need;
    }

    public static int getPTZSpeed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to 8 when never set. Values passed to setPTZSpeed are stored without any range
        // check.
        int speed = prefs.getInt(g_ptzSpeedKey, 8);
        return speed;
    }

    public static void setPTZSpeed(Context context, int speed) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putInt(g_ptzSpeedKey, speed);
        spEditor.commit();
    }

    public static int getLastDevType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to 0 when no type has been saved.
        int devType = prefs.getInt(g_lastDevTypeKey, 0);
        return devType;
    }

    public static void setLastDevType(Context context, int devtype) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putInt(g_lastDevTypeKey, devtype);
        spEditor.commit();
    }


    /// ==================== 帐户信息
    /**
     * 获取帐号信息
     */
    public static Map<String, String> getAccountInfo(Context context) {
        // Splits the stored text on the separator written by setAccountInfo. "user_####_pw" gives
        // account "user" and password "pw". String.split drops trailing empty parts, so
        // "user_####_" yields only the account. Returns null if nothing was ever saved.
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String str = prefs.getString(g_accountinfoKey, null);
        if (null != str) {
            String[] strs = str.split("_####_");
            Map<String, String> info = new HashMap<>();
            if (strs.length > 0) {
                info.put("account", strs[0]);
            }
            if (strs.length > 1) {
                info.put("password", strs[1]);
            }
            return info;
        } else {
            return null;
        }
    }

    /**
     * 设置帐号信息
     */
    public static void setAccountInfo(Context context, String strName, String strPwd) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        // Joins name and password with the separator that getAccountInfo splits on, so the two
        // must change together. Java concatenation stores a null argument as the text "null".
        strName += ("_####_" + strPwd);
        spEditor.putString(g_accountinfoKey, strName);
        spEditor.commit();
    }

    /**
     * 判断是否自动登录, 默认不自动登录
     */
    public static boolean getLoginState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to false, so auto login stays off until setLoginState(context, true) is called.
        boolean autoLogin = prefs.getBoolean(g_autoLoginKey, false);

        return autoLogin;
    }
    /**
     * 设置是否自动登录
     */
    public static void setLoginState(Context context, boolean autoLogin) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putBoolean(g_autoLoginKey, autoLogin);
        spEditor.commit();
    }

    /**
     * push token
     */
    public static String lastPushToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String token = prefs.getString(g_lastPushTokenKey, null);

        return token;
    }

    public static void setLastPushToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        // A null token deletes the key, so lastPushToken returns null again.
        if (null == token) {
            spEditor.remove(g_lastPushTokenKey);
        } else {
            spEditor.putString(g_lastPushTokenKey, token);
        }
        spEditor.commit();
    }

    /**
     * 上次推送消息对应的设备id
     */
    public static String lastMessageDevid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String devid = prefs.getString(g_lastMessageDevidKey, null);
        return devid;
    }

    public static void setLastMessageDevid(Context context, String devid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        // A null id removes the entry rather than storing it.
        if (null == devid) {
            spEditor.remove(g_lastMessageDevidKey);
        } else {
            spEditor.putString(g_lastMessageDevidKey, devid);
        }
        spEditor.commit();
    }

    /**
     * If the device has no stored timestamp, this stamps the current time, persists it and returns
     * it. That write means a device first seen now keeps that time on later calls. The contains
     * check means the getLong default is used only if the key vanishes between the two calls.
     */
    public static long getLastAccessTime(Context context, String deviceid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String accessTimeKey = g_accessTimeKey + deviceid;
        if(prefs.contains(accessTimeKey)){
            long ret = prefs.getLong(accessTimeKey, System.currentTimeMillis());
            return  ret;
        } else {
            long curMilliSeconds = System.currentTimeMillis();
            setLastAccessTime(context, curMilliSeconds, deviceid);
            return curMilliSeconds;
        }
    }

    public static void setLastAccessTime(Context context, long timeStamp, String deviceid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        // Key is the prefix plus the device id, the same rule getLastAccessTime reads with.
        spEditor.putLong(g_accessTimeKey + deviceid, timeStamp);
        spEditor.commit();
    }

    public static int getDeviceSortType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to LuDevListSortType_addTime when no sort mode has been chosen.
        int sortType = prefs.getInt(g_devlistSortTypeKey, LuDevListSortType_addTime);
        return sortType;
    }

    public static void setDeviceSortType(Context context, int sortType) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putInt(g_devlistSortTypeKey, sortType);
        spEditor.commit();
    }

    /**
     * 判断在线设备是否排在前面
     */
    public static boolean isOnlineDeviceTop(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to true, so online devices sort first unless turned off.
        boolean onlineTop = prefs.getBoolean(g_onlineTopKey, true);
        return onlineTop;
    }

    /**
     * 设置在线设备排在前面
     */
    public static void setOnlineDeviceTop(Context context, boolean onlineTop) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putBoolean(g_onlineTopKey, onlineTop);
        spEditor.commit();
    }

    //是否为本地模式
    public static boolean isLoginAsLocalMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Reads the local-mode flag, with a default of false.
        boolean onlineTop = prefs.getBoolean(g_isLocalModeKey, false);
        return onlineTop;
    }


    /**
     * 设置本地模式
     */
    public static void setLoginAsLocalMode(Context context, boolean isLocalMode) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putBoolean(g_isLocalModeKey, isLocalMode);
        spEditor.commit();
    }

    /**
     * 是否需要刷新本地设备列表
     */
    public static boolean isNeedSyncLocalDevice(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to true, so a sync is requested until setNeedSyncLocalDevice(context, false) is
        // stored.
        boolean isNeed = prefs.getBoolean(g_needSyncLocalDeviceKey, true);
        return isNeed;
    }

    public static void setNeedSyncLocalDevice(Context context, boolean isNeed) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putBoolean(g_needSyncLocalDeviceKey, isNeed);
        spEditor.commit();
    }

    /**
     * 是否需要弹出隐私声明, 默认需要
     */
    public static boolean isNeedShowPrivacy(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to true, so the notice shows until a false value is committed under the key.
        boolean isNeed = prefs.getBoolean(g_needShowPrivacyKey, true);
        return isNeed;
    }

    public static void setNeedShowPrivacy(Context context, boolean isNeed) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putBoolean(g_needShowPrivacyKey, isNeed);
        spEditor.commit();
    }

    /**
     * Returns true for any context. No stored key is consulted.
     */
    public static boolean isEnableReportAppInfo(Context context) {
        return true;
    }

    //关机时长
    public static int getPoweroffDuration(Context context, String devid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to 1 for a device with no stored duration. The key is the prefix plus devid.
        int duration = prefs.getInt(g_poweroffDurationKey + devid, 1);
        return duration;
    }

    public static void setPoweroffDuration(Context context, int duration, String devid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putInt(g_poweroffDurationKey + devid, duration);
        spEditor.commit();
    }

    //关机开始时间
    public static long getPoweroffBeginTimestamp(Context context, String devid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Returns 0 when no start time has been stored for that device.
        long duration = prefs.getLong(g_poweroffBeginKey + devid, 0);
        return duration;
    }

    public static void setPoweroffBeginTimestamp(Context context, long timestamp, String devid) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putLong(g_poweroffBeginKey + devid, timestamp);
        spEditor.commit();
    }

    public static int getStreamtype(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to 0 when no stream type has been saved.
        int streamType = prefs.getInt(g_streamLevelKey, 0);
        return streamType;
    }

    public static void setStreamtype(Context context, int streamType) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putInt(g_streamLevelKey, streamType);
        spEditor.commit();
    }

    public static boolean getDidSyncOldFile(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to false, so the old-data sync counts as pending until
        // setDidSyncOldFile(context, true) is committed.
        boolean didSyncOldFile = prefs.getBoolean(g_didSyncOldFilesKey, false);
        return  didSyncOldFile;
    }

    public static void setDidSyncOldFile(Context context, boolean didSync) {
        SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = prefs.edit();
        spEditor.putBoolean(g_didSyncOldFilesKey,  didSync);
        spEditor.commit();
    }
}
