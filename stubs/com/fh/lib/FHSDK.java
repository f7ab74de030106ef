package com.fh.lib;

/**
 * Stand-in for the FH Wi-Fi camera SDK (a native device library that is not served). It answers
 * as one camera does, with no network I/O: accounts admin/admin and netuser/netuser, the battery's
 * voltage (batteryMillivolts), encode and time settings taken, its button reported to the GPIO
 * callback (pressButton); once playing, the renderer stand-in (com.android.opengles.GLFrameRenderer)
 * shows its frames.
 */
public class FHSDK {
    /** The camera's battery voltage, in millivolts. */
    public static volatile int batteryMillivolts = 3600;
    private static Define.GPIODataCallBackInterface sGPIOCallback = null;
    private static long sNextHandle = 1;
    private static long sLoggedIn = 0;
    private static boolean sPlaying = false;

    public static void registerNotifyCallBack(Define.CbDataInterface callback) {
    }

    public static void registerGPIOCallBack(Define.GPIODataCallBackInterface callback) {
        sGPIOCallback = callback;
    }

    /** The camera's button (GPIO 0 the shutter, 60 the view mode), as the SDK reports it. */
    public static void pressButton(int gpio) {
        if (sGPIOCallback != null) {
            sGPIOCallback.gpioEventCallback(gpio);
        }
    }

    public static void apiInit() {
    }

    public static void setCryptKey(String key) {
    }

    /** Returns a handle, or 0 with err[0] = 8 for an unknown user. */
    public static synchronized long login(String ip, int port, String user, String pwd, int[] err) {
        if (("admin".equals(user) && "admin".equals(pwd)) || ("netuser".equals(user) && "netuser".equals(pwd))) {
            sLoggedIn = sNextHandle++;
            err[0] = 0;
            return sLoggedIn;
        }
        err[0] = 8;
        return 0;
    }

    public static synchronized void logout(long handle) {
        if (handle == sLoggedIn) {
            sLoggedIn = 0;
            sPlaying = false;
        }
    }

    public static void setPlayInfo(PlayInfo info) {
    }

    public static void registerDevNotifyFun() {
    }

    public static synchronized void startPlay() {
        sPlaying = sLoggedIn != 0;
    }

    public static synchronized void stopPlay() {
        sPlaying = false;
    }

    /** Whether the camera sends frames (for the renderer stand-in). */
    public static synchronized boolean isPlaying() {
        return sPlaying;
    }

    public static boolean setEncodeVideoConfig(long handle, int channel, Define.VideoEncode encode) {
        return handle == sLoggedIn && handle != 0;
    }

    public static boolean setDeviceTime(long handle, Define.DeviceTime time) {
        return handle == sLoggedIn && handle != 0;
    }

    /** "b" asks for the battery: "OK: <millivolts>\r\n". */
    public static byte[] getDevConfigEx(long handle, byte[] cmd, int len) {
        if (handle == 0 || handle != sLoggedIn) {
            return null;
        }
        if (len == 1 && cmd[0] == 'b') {
            return ("OK: " + batteryMillivolts + "\r\n").getBytes();
        }
        return "ERR\r\n".getBytes();
    }
}
