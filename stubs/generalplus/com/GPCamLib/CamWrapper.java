package generalplus.com.GPCamLib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the GoPlus camera SDK (a native device library that is not served). It acts as one
 * camera, with no network I/O: connecting succeeds (status 2), commands are taken, and a status
 * request is answered through the view handler with the bytes of STATUS (battery level in byte 2,
 * charging in bit 0 of byte 3, the camera's buttons in bytes 28 and 29).
 */
public class CamWrapper {
    public static final int STATUS_IDLE = 0, STATUS_CONNECTED = 2, STATUS_FAILED = 3;
    /** The camera's status block; byte 2 battery level, byte 3 bit 0 charging, 28/29 buttons. */
    public static final byte[] STATUS = new byte[32];
    private static boolean sStreaming = false;
    private Handler mHandler = null;
    private int mStatus = STATUS_IDLE;
    private int mCmdIndex = 0;

    static {
        STATUS[2] = 3;
    }

    public void SetViewHandler(Handler handler, int flag) {
        mHandler = handler;
    }

    public int GPCamGetStatus() {
        return mStatus;
    }

    public int GPCamConnectToDevice(String ip, int port) {
        mStatus = STATUS_CONNECTED;
        return 0;
    }

    public void GPCamDisconnect() {
        mStatus = STATUS_IDLE;
        sStreaming = false;
    }

    public void GPCamClearCommandQueue() {
    }

    public int GPCamSendSetMode(int mode) {
        return ++mCmdIndex;
    }

    public int GPCamSendRestartStreaming() {
        sStreaming = mStatus == STATUS_CONNECTED;
        return ++mCmdIndex;
    }

    public int GPCamSendVendorCmd(byte[] data, int size) {
        return mStatus == STATUS_CONNECTED ? ++mCmdIndex : -1;
    }

    public int GPCamSendGetStatus() {
        int index = ++mCmdIndex;
        if (mHandler != null) {
            Bundle data = new Bundle();
            data.putInt("CmdIndex", index);
            data.putInt("CmdType", 2);
            data.putInt("CmdMode", 0);
            data.putInt("CmdID", 1);
            data.putInt("DataSize", STATUS.length);
            data.putByteArray("Data", STATUS.clone());
            Message msg = mHandler.obtainMessage(0);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
        return index;
    }

    /** Whether the camera streams (for the stream library stand-in). */
    public static boolean isStreaming() {
        return sStreaming;
    }
}
